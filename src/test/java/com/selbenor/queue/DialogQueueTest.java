/*
 * Drives DialogQueue with three requests that all target one view and records each listener
 * callback as a string, so the order of events can be compared in one assertion. Screen.tap
 * offsets choose the spot hit: the view itself, the area above it, or a spot far below. setUp
 * builds the activity, view, requests and queue; each test sets the queue flags before start.
 */
package com.selbenor.queue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.privedor.easychord.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.privedor.easychord.Screen.tap;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {

    private View anchor;
    private DialogQueue queue;
    private final List<DialogRequest> requests = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    /** Three requests on one 40x40 view at (140,200); the text and outer circle lie above it. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        anchor = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 40);
        params.leftMargin = 140;
        params.topMargin = 200;
        frame.addView(anchor, params);
        activity.setContentView(frame);
        Screen.idle();
        for (int i = 0; i < 3; i++) requests.add(DialogRequest.forView(anchor, "Title " + i, "Description " + i));
        queue = new DialogQueue(activity).setListener(new DialogQueue.QueueListener() {
            @Override
            public void onDialogDismissed(DialogRequest request) {
                // indexOf maps each request back to its list position, so the events read as
                // request numbers.
                events.add("dismissed " + requests.indexOf(request));
            }

            @Override
            public void onDialogStateChanged(DialogRequest request, boolean accepted) {
                events.add(requests.indexOf(request) + " " + accepted);
            }

            @Override
            public void onQueueEmpty() {
                events.add("empty");
            }
        });
    }

    /** Accept advances; a hide is ignored; a dismissal reports onDialogDismissed and stops; start twice shows one. */
    @Test
    public void acceptAdvancesAndDismissStops() {
        queue.enqueue(requests.get(0), requests.get(1), requests.get(2));
        queue.start();
        // The repeated start must not show a second dialog: the single accept below moves the
        // queue on to request 1.
        queue.start();
        tap(anchor, 0, 0);
        assertEquals(Arrays.asList("0 true"), events);
        // A tap 150 px up lands in the area above the view; without dismissOnHide it reports
        // nothing, and request 1 stays up.
        tap(anchor, 0, -150);
        assertEquals(Arrays.asList("0 true"), events);
        // A tap 240 px down lands outside; the queue reports onDialogDismissed for request 1 and
        // stops without showing request 2 or calling onQueueEmpty.
        tap(anchor, 0, 240);
        assertEquals(Arrays.asList("0 true", "dismissed 1"), events);
        assertNull(Screen.tapTarget(anchor.getRootView()));
    }

    /** With replaceOnDismiss and dismissOnHide, hide and cancel report (request, false) and advance to onQueueEmpty. */
    @Test
    public void replaceOnDismissAdvancesToEmpty() {
        queue.replaceOnDismiss = true;
        queue.dismissOnHide = true;
        queue.enqueue(requests.get(0), requests.get(1));
        queue.start();
        tap(anchor, 0, -150);
        tap(anchor, 0, 240);
        // With both flags set, the hide and the cancel each report false and advance the queue,
        // and onQueueEmpty comes last.
        assertEquals(Arrays.asList("0 false", "1 false", "empty"), events);
        assertNull(Screen.tapTarget(anchor.getRootView()));
    }
}
