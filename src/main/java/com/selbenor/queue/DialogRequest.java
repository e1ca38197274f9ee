/*
 * Wraps a TapTarget built for a view. Each option method forwards its value to that target and
 * returns this request, so options chain after forView.
 */
package com.selbenor.queue;

import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;

/**
 * A tap target on a view with a title and a description; each option is handed on to its TapTarget.
 */
public class DialogRequest {
    /**
     * DialogPresenter's show methods read this field directly and pass it to
     * TapTargetView.showFor.
     */
    final TapTarget target;

    private DialogRequest(TapTarget target) {
        this.target = target;
    }

    public static DialogRequest forView(View view, String title, String description) {
        return new DialogRequest(TapTarget.forView(view, title, description));
    }

    public DialogRequest cancelable(boolean cancelable) {
        this.target.cancelable(cancelable);
        return this;
    }

    public DialogRequest drawShadow(boolean drawShadow) {
        this.target.drawShadow(drawShadow);
        return this;
    }

    public DialogRequest transparentTarget(boolean transparent) {
        this.target.transparentTarget(transparent);
        return this;
    }

    /**
     * The value goes to TapTarget unchanged; no resource lookup happens here.
     */
    public DialogRequest outerCircleColor(int colorRes) {
        this.target.outerCircleColor(colorRes);
        return this;
    }

    public DialogRequest outerCircleAlpha(float alpha) {
        this.target.outerCircleAlpha(alpha);
        return this;
    }
}
