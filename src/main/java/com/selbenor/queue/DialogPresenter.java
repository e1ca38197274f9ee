/*
 * Shows a DialogRequest's tap target over an activity or a dialog and forwards the target view's
 * three click outcomes to a DialogCallback. Each static show method builds the presenter, then
 * passes its listener and the request's target to TapTargetView.showFor and keeps the returned
 * view for dismiss to use. The default callback dismisses on a tap or a cancel and ignores
 * outer-circle clicks, so a subclass decides what else happens.
 */
package com.selbenor.queue;

import android.app.Activity;
import android.app.Dialog;

import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * Shows one request through TapTargetView and reports its clicks to a DialogCallback.
 */
public class DialogPresenter {
    final DialogRequest request;
    private final DialogCallback callback;
    /**
     * Set only by the show methods. The constructor is private, so every presenter that dismiss
     * can be called on already has its view.
     */
    private TapTargetView view;

    /**
     * Default work for each outcome; the target view's listener calls these.
     */
    public static class DialogCallback {
        /**
         * The target was tapped.
         */
        public void onAccept(DialogPresenter presenter) {
            // An override that does not call this leaves the target view on screen.
            presenter.dismiss(true);
        }

        /**
         * The target was cancelled.
         */
        public void onDismiss(DialogPresenter presenter) {
            presenter.dismiss(false);
        }

        /**
         * A tap outside the target.
         */
        public void onHide(DialogPresenter presenter) {
        }
    }

    /**
     * It is built as a field, so it already exists when show passes it to showFor. Each handler
     * hands this presenter to the callback.
     */
    private final TapTargetView.Listener listener = new TapTargetView.Listener() {
        @Override
        public void onTargetClick(TapTargetView view) {
            DialogPresenter.this.callback.onAccept(DialogPresenter.this);
        }

        @Override
        public void onTargetCancel(TapTargetView view) {
            DialogPresenter.this.callback.onDismiss(DialogPresenter.this);
        }

        @Override
        public void onOuterCircleClick(TapTargetView view) {
            DialogPresenter.this.callback.onHide(DialogPresenter.this);
        }
    };

    private DialogPresenter(DialogRequest request, DialogCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public static DialogPresenter show(Activity activity, DialogRequest request, DialogCallback callback) {
        DialogPresenter presenter = new DialogPresenter(request, callback);
        presenter.view = TapTargetView.showFor(activity, request.target, presenter.listener);
        return presenter;
    }

    public static DialogPresenter show(Dialog dialog, DialogRequest request, DialogCallback callback) {
        DialogPresenter presenter = new DialogPresenter(request, callback);
        presenter.view = TapTargetView.showFor(dialog, request.target, presenter.listener);
        return presenter;
    }

    public void dismiss(boolean accepted) {
        this.view.dismiss(accepted);
    }
}
