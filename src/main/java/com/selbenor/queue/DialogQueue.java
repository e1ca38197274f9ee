/*
 * Shows queued dialog requests one at a time in an activity. start shows the first request. After
 * that the shared callback moves the queue along: an accept always shows the next request. A
 * dismiss (or a hide, when dismissOnHide is set) shows the next request only when replaceOnDismiss
 * is set; otherwise it reports the dismissal and the queue stops there. Once the queue is
 * exhausted, showNext reports onQueueEmpty to the listener.
 */
package com.selbenor.queue;

import android.app.Activity;
import android.app.Dialog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class DialogQueue {
    private final Activity activity;
    private DialogPresenter currentDialog;
    private final Dialog dialog;
    /**
     * No setter is shown for this flag or for replaceOnDismiss, so both stay false unless set from
     * this package.
     */
    boolean dismissOnHide;
    QueueListener listener;
    private final Queue<DialogRequest> queue;
    boolean replaceOnDismiss;
    private boolean running;
    private final DialogPresenter.DialogCallback callback = new DialogPresenter.DialogCallback() {
        @Override
        public void onAccept(DialogPresenter presenter) {
            super.onAccept(presenter);
            if (DialogQueue.this.listener != null) {
                DialogQueue.this.listener.onDialogStateChanged(presenter.request, true);
            }
            DialogQueue.this.showNext();
        }

        // When dismissOnHide is false, a hide neither moves the queue along nor notifies the
        // listener.
        @Override
        public void onHide(DialogPresenter presenter) {
            if (DialogQueue.this.dismissOnHide) {
                onDismiss(presenter);
            }
        }

        @Override
        public void onDismiss(DialogPresenter presenter) {
            super.onDismiss(presenter);
            // Without replaceOnDismiss, showNext is not called, so later requests stay queued
            // until an accept or another showNext call.
            if (DialogQueue.this.replaceOnDismiss) {
                if (DialogQueue.this.listener != null) {
                    DialogQueue.this.listener.onDialogStateChanged(presenter.request, false);
                }
                DialogQueue.this.showNext();
            } else if (DialogQueue.this.listener != null) {
                DialogQueue.this.listener.onDialogDismissed(presenter.request);
            }
        }
    };

    public interface QueueListener {
        void onDialogDismissed(DialogRequest dialogRequest);

        void onDialogStateChanged(DialogRequest dialogRequest, boolean accepted);

        void onQueueEmpty();
    }

    public DialogQueue(Activity activity) {
        // Rejecting null here means every DialogQueue holds an activity.
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null");
        }
        this.activity = activity;
        this.dialog = null;
        this.queue = new LinkedList<>();
    }

    public DialogQueue setListener(QueueListener listener) {
        this.listener = listener;
        return this;
    }

    public DialogQueue enqueue(DialogRequest... requests) {
        // Requests are added in argument order after any already queued, and the queue is first
        // in, first out.
        Collections.addAll(this.queue, requests);
        return this;
    }

    public void start() {
        // running is set here and never cleared in this class, so only the first start on a
        // non-empty queue shows anything. Later requests are reached through showNext from the
        // callbacks.
        if (!this.queue.isEmpty() && !this.running) {
            this.running = true;
            showNext();
        }
    }

    void showNext() {
        try {
            // Queue.remove throws NoSuchElementException on an empty queue. The catch below turns
            // that into the onQueueEmpty notification.
            DialogRequest nextRequest = this.queue.remove();
            if (this.activity != null) {
                this.currentDialog = DialogPresenter.show(this.activity, nextRequest, this.callback);
            } else {
                this.currentDialog = DialogPresenter.show(this.dialog, nextRequest, this.callback);
            }
        } catch (NoSuchElementException e) {
            // An empty queue means every request has been shown
            if (this.listener != null) {
                this.listener.onQueueEmpty();
            }
        }
    }
}
