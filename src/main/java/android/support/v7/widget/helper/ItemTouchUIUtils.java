/*
 * Gives a dragged RecyclerView item its look by moving the view with translation offsets.
 * DefaultItemTouchUIUtil only translates the view while drawing and zeroes both offsets in
 * clearView. ElevationItemTouchUIUtil also raises the active view above every sibling. It keeps
 * the view's earlier elevation in a view tag from the first active draw until clearView, so
 * clearView must follow a drag for the elevation to be restored.
 */
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.recyclerview.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemTouchUIUtils {

    static class DefaultItemTouchUIUtil implements ItemTouchUIUtil {
        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The offsets are absolute, not added to earlier ones, so drawing the same dX and dY
            // twice leaves the view where it was.
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }

        @Override
        public void onSelected(View view) {
        }

        @Override
        public void clearView(View view) {
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
        }
    }

    static class ElevationItemTouchUIUtil extends DefaultItemTouchUIUtil {
        /**
         * Scans every attached child except the dragged view. maxZ starts at 0, so with no
         * siblings, or only siblings at or below zero, the result is 0.
         */
        private float getMaxElevation(RecyclerView recyclerView, View view) {
            int childCount = recyclerView.getChildCount();
            float maxZ = 0.0f;
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (child != view) {
                    float z = ViewCompat.getElevation(child);
                    if (z > maxZ) {
                        maxZ = z;
                    }
                }
            }
            return maxZ;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            Object originalElevation;
            // Lift the active view above its siblings, remembering its original elevation once
            if (isCurrentlyActive && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                originalElevation = Float.valueOf(ViewCompat.getElevation(view));
                ViewCompat.setElevation(view, getMaxElevation(recyclerView, view) + 1.0f);
                view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
            super.onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(View view) {
            Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (tag != null && (tag instanceof Float)) {
                Float originalElevation = (Float) tag;
                ViewCompat.setElevation(view, originalElevation.floatValue());
            }
            // Clearing the tag lets the next drag store a fresh original elevation.
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            super.clearView(view);
        }
    }
}
