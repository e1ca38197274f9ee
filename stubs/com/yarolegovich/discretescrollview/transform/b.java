// Stand-in for DiscreteScrollView's scale transformer (transform.b, built by b.a_2 as the app
// calls them): an item scales from the max scale at the centre down to the min scale one item
// width away, about its pivot.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class b {
    private float minScale = 1f;
    private float maxScale = 1f;
    private Pivot.X pivotX = Pivot.X.CENTER;
    private Pivot.Y pivotY = Pivot.Y.BOTTOM;

    /** position: the item's distance from the centre, in item widths (0 at the centre). */
    public void transformItem(View item, float position) {
        pivotX.apply(item);
        pivotY.apply(item);
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + (maxScale - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    /** Builder: b(max scale), a(min scale), a(pivot x), a(pivot y), a() builds. */
    public static class a_2 {
        private final b transformer = new b();

        public a_2 b(float maxScale) {
            transformer.maxScale = maxScale;
            return this;
        }

        public a_2 a(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public a_2 a(Pivot.X pivotX) {
            transformer.pivotX = pivotX;
            return this;
        }

        public a_2 a(Pivot.Y pivotY) {
            transformer.pivotY = pivotY;
            return this;
        }

        public b a() {
            return transformer;
        }
    }
}
