// Stand-in for the DiscreteScrollView library widget: a horizontal RecyclerView picker whose
// current item is the one at the centre once a scroll or fling settles, or the one scrolled to
// by scrollToPosition.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

public class DiscreteScrollView extends RecyclerView {
    private final LinearLayoutManager layoutManager;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private ScaleTransformer itemTransformer;
    private int currentItem;
    private boolean centrePending;
    private int paddedWidth = -1;
    private boolean slideOnFling;
    private int slideOnFlingThreshold;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Scrolls to the item and makes it current. */
    @Override
    public void scrollToPosition(int position) {
        currentItem = position;
        centrePending = true;
        super.scrollToPosition(position);
    }

    /**
     * The flag is stored but never read in this stub, so a fling snaps however LinearSnapHelper
     * decides; in the library, turning it on lets a fling slide across several items.
     */
    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    /**
     * This is also stored but never read here; in the library it is the fling speed above which
     * sliding across items starts.
     */
    public void setSlideOnFlingThreshold(int threshold) {
        this.slideOnFlingThreshold = threshold;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
        transformItems();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0 && paddedWidth != getWidth()) {
            // Room on both sides, so the first and last items can reach the centre; then lay
            // out again with it.
            paddedWidth = getWidth();
            int room = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            setPadding(room, getPaddingTop(), room, getPaddingBottom());
            super.onLayout(changed, l, t, r, b);
        }
        if (centrePending) {
            View view = layoutManager.findViewByPosition(currentItem);
            if (view != null) {
                centrePending = false;
                int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, view);
                scrollBy(distance[0], distance[1]);
            }
        }
        transformItems();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View view = snapHelper.findSnapView(layoutManager);
            if (view != null && getChildAdapterPosition(view) != NO_POSITION) {
                currentItem = getChildAdapterPosition(view);
            }
        }
    }

    private void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() > 0) {
                float childCentre = (child.getLeft() + child.getRight()) / 2f;
                itemTransformer.transformItem(child, (childCentre - centre) / child.getWidth());
            }
        }
    }
}
