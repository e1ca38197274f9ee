// Stand-in for DiscreteScrollView's Pivot: where the scale transformer scales an item about.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {

    /**
     * The library adds LEFT, RIGHT.
     */
    public enum X {
        CENTER;

        void apply(View view) {
            view.setPivotX(view.getWidth() / 2f);
        }
    }

    public enum Y {
        TOP(0f),
        BOTTOM(1f);

        private final float fraction;

        Y(float fraction) {
            this.fraction = fraction;
        }

        void apply(View view) {
            view.setPivotY(view.getHeight() * fraction);
        }
    }
}
