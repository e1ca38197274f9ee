/*
 * Starts MainActivity fresh in each test and drives the main screen only through views: clicks on
 * cards and sequence items, spinner selections, and touch events sent to the sequence
 * RecyclerView. Results are read back as text. items() flattens each laid-out sequence item into
 * one string, with "+" for the add slot, and the helpers also read card selection, indicator
 * tints, spinner positions and the key labels the piano chart draws onto a recording Canvas. Each
 * test assigns activity before any helper runs, and drag and touch share downTime so that every
 * event of one gesture carries the same down time.
 */
package com.privedor.easychord.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.privedor.easychord.R;
import com.privedor.easychord.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's chord cards, sequence strip, spinners and bottom panel, driven through their views. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set at the start of every test; each helper reads it, so no helper may run before
     * Screen.start.
     */
    private MainActivity activity;

    private RecyclerView sequence() {
        return activity.findViewById(R.id.sequence_recycler);
    }

    /** The laid-out sequence items as "label notation meter rhythm", "+" for the add slot. */
    private List<String> items() {
        // Idling first lets pending adapter changes lay out. The size check then fails the test if
        // any item is not laid out, since only laid-out children are read.
        Screen.idle();
        RecyclerView sequence = sequence();
        assertEquals(sequence.getAdapter().getItemCount(), sequence.getChildCount());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < sequence.getChildCount(); i++) {
            View item = sequence.getChildAt(i);
            // A child without a primary text view counts as the add slot; trim removes the spaces
            // left at the ends when the outer fields are blank.
            items.add(item.findViewById(R.id.text_chord_primary) == null ? "+" : (Screen.text(item, R.id.text_chord_primary) + " "
                    + Screen.text(item, R.id.text_chord_secondary) + " " + Screen.text(item, R.id.text_chord_tertiary) + " "
                    + Screen.text(item, R.id.text_chord_quaternary)).trim());
        }
        return items;
    }

    private void select(int position) {
        // The position is a child index, which matches the adapter position only while every item
        // is laid out, as items() checks.
        Screen.click(sequence().getChildAt(position));
    }

    private void pick(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Idling after setSelection lets the spinner's selection callback run before the next step
        // reads anything.
        Screen.idle();
    }

    private int spinner(int spinnerId) {
        return ((Spinner) activity.findViewById(spinnerId)).getSelectedItemPosition();
    }

    private List<Integer> selectedCards() {
        List<Integer> selected = new ArrayList<>();
        // Returns card indices in ascending order, using each card view's selected state.
        for (int i = 0; i < 8; i++) if (Screen.card(activity, i).isSelected()) selected.add(i);
        return selected;
    }

    /** Job 1: cards, tempo, key, and the four spinners with their locked entries. */
    @Test
    public void startShowsKeyCardsAndSpinners() {
        activity = Screen.start();
        // Card 7 has no degree symbol and reads "Empty"; cards 0 to 6 follow the C major scale.
        String[] symbols = {"I", "ii", "iii", "IV", "V", "vi", "vii°", ""};
        String[] names = {"C", "Dm", "Em", "F", "G", "Am", "B°", "Empty"};
        for (int i = 0; i < 8; i++) {
            assertEquals(symbols[i], Screen.cardText(activity, i, 0));
            assertEquals(names[i], Screen.cardText(activity, i, 1));
        }
        assertEquals("128 BPM", Screen.text(activity, R.id.text_bpm));
        assertEquals("C Major", Screen.text(activity, R.id.text_key_mode));
        assertEquals(Arrays.asList("+"), items());
        assertEquals("Triad Seventh Ninth Power Sus2* Sus4*", rows(R.id.spinner_diatonic_type));
        assertEquals("1/4 2/4 3/4 4/4", rows(R.id.spinner_length));
        assertEquals("ABCD PressX2 PressX4* AB* ABBB*", rows(R.id.spinner_arpeggio_type));
        assertEquals("Major Minor Dorian* Phrygian* Lydian* Mixolydian* Locrian*", rows(R.id.spinner_mode));
        // Position 3 of the length spinner is 4/4, which new entries get by default.
        assertEquals(3, spinner(R.id.spinner_length));
    }

    /** Each row as the spinner draws it, "*" where the lock image shows. */
    private String rows(int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // getView builds the closed spinner view for each position, with a fresh row each time
            // because convertView is null.
            View row = spinner.getAdapter().getView(i, null, spinner);
            rows.append(i > 0 ? " " : "").append(Screen.text(row, R.id.spinner_text_view))
                    .append(row.findViewById(R.id.spinner_image).getVisibility() == View.VISIBLE ? "*" : "");
        }
        return rows.toString();
    }

    /** A finger on the item: down, a long press if asked, ten moves to (dx, dy) and up; then the animations settle and a frame draws. */
    private void drag(int position, float dx, float dy, boolean longPress) {
        View item = sequence().getChildAt(position);
        // The start point is the item's centre in the RecyclerView's own coordinates, since the
        // events are dispatched to the RecyclerView.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Holding still for one second lets the long-press timeout pass before the first move, so
        // the gesture can start a drag; without it, the moves act as a plain swipe.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // For dx 100, the ten moves land at +10, +20 … +100 px, so the item travels in steps
        // instead of jumping.
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        // Two seconds lets the settle or remove animations finish; the list is then drawn once,
        // since Robolectric draws nothing by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        sequence().draw(new Canvas());
    }

    /**
     * Down time shared by every event of one gesture; drag sets it before the first touch.
     */
    private long downTime;

    private void touch(int action, float x, float y) {
        // The event time is the current uptime; after dispatch the event is recycled and about one
        // frame of 16 ms passes before the next event.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        sequence().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Job 3: a card appends its chord, replaces the selected entry, and card 7 adds an empty entry. */
    @Test
    public void cardAddsOrReplacesChord() {
        activity = Screen.start();
        // With the add slot chosen at start, card 0 appends C and leaves it selected, so the next
        // card, 5, replaces it with Am instead of appending.
        Screen.click(Screen.card(activity, 0));
        assertEquals(Arrays.asList("C I 4/4 ABCD", "+"), items());
        assertEquals(Arrays.asList(0), selectedCards());
        Screen.click(Screen.card(activity, 5));
        assertEquals(Arrays.asList("Am vi 4/4 ABCD", "+"), items());
        // Selecting position 1, the add slot, makes the next card append; card 7 adds an empty
        // entry, and card 7 becomes the selected card.
        select(1);
        Screen.click(Screen.card(activity, 7));
        assertEquals(Arrays.asList("Am vi 4/4 ABCD", "Empty 4/4", "+"), items());
        assertEquals(Arrays.asList(7), selectedCards());
        select(2);
        Screen.click(Screen.card(activity, 4));
        assertEquals(Arrays.asList("Am vi 4/4 ABCD", "Empty 4/4", "G V 4/4 ABCD", "+"), items());
    }

    /** Job 4: selecting an item or the add slot moves the highlight, the spinners and the piano chart. */
    @Test
    public void selectionMovesHighlightSpinnersAndChart() {
        activity = Screen.start();
        Screen.click(Screen.card(activity, 0));
        select(1);
        // A length picked while the add slot is selected applies to the next appended chord: G
        // gets 2/4, while C keeps 4/4.
        pick(R.id.spinner_length, 1);
        Screen.click(Screen.card(activity, 4));
        assertEquals(Arrays.asList("C I 4/4 ABCD", "G V 2/4 ABCD", "+"), items());

        select(0);
        assertEquals(Arrays.asList(0), selectedCards());
        assertEquals(3, spinner(R.id.spinner_length));
        assertEquals(Arrays.asList(true, false), indicators());
        assertEquals("C", Screen.text(activity, R.id.text_chord_view));
        assertEquals(Arrays.asList("C", "E", "G"), pianoLabels());

        select(1);
        assertEquals(Arrays.asList(4), selectedCards());
        assertEquals(1, spinner(R.id.spinner_length));
        assertEquals(Arrays.asList(false, true), indicators());
        assertEquals("G", Screen.text(activity, R.id.text_chord_view));
        assertEquals(Arrays.asList("G", "B", "D"), pianoLabels());

        // On the add slot, no card is selected, no indicator is tinted, and the chord text and
        // piano chart are empty.
        select(2);
        assertEquals(Arrays.asList(), selectedCards());
        assertEquals(Arrays.asList(false, false), indicators());
        assertEquals("", Screen.text(activity, R.id.text_chord_view));
        assertEquals(Arrays.asList(), pianoLabels());
    }

    /** Whether each chord item's indicator is tinted as selected. */
    private List<Boolean> indicators() {
        Screen.idle();
        // A tint counts as selected when it equals a SRC_ATOP filter of colorPrimary; the loop
        // stops before the last child, the add slot.
        PorterDuffColorFilter selected = new PorterDuffColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        List<Boolean> tints = new ArrayList<>();
        for (int i = 0; i < sequence().getChildCount() - 1; i++) {
            tints.add(selected.equals(((ImageView) sequence().getChildAt(i).findViewById(R.id.image_indicator)).getColorFilter()));
        }
        return tints;
    }

    /** The key labels the piano chart draws. */
    private List<String> pianoLabels() {
        final List<String> labels = new ArrayList<>();
        // The anonymous Canvas records each drawText call that takes a String, so the key labels
        // are captured without any pixels being drawn.
        activity.findViewById(R.id.piano_chart_view).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        return labels;
    }

    /** Job 5: the four spinners edit the selected entry (Minor borrows bIII), or the defaults on the add slot. */
    @Test
    public void spinnersEditEntryOrDefaults() {
        activity = Screen.start();
        Screen.click(Screen.card(activity, 2));
        // The mode is changed after the card is added, so the existing entry turns from Em into Eb
        // and bIII.
        pick(R.id.spinner_mode, 1);
        assertEquals(Arrays.asList("Eb bIII 4/4 ABCD", "+"), items());
        pick(R.id.spinner_diatonic_type, 1);
        pick(R.id.spinner_length, 1);
        pick(R.id.spinner_arpeggio_type, 1);
        // Position 1 in each spinner gives Seventh, 2/4 and PressX2, all applied to the selected
        // entry.
        assertEquals(Arrays.asList("Ebmaj7 bIIImaj7 2/4 PressX2", "+"), items());

        select(1);
        // On the add slot, the spinners show the defaults (Triad, 4/4, ABCD, Major), not the
        // values of the last entry.
        assertEquals(Arrays.asList(0, 3, 0, 0), spinners());
        // Ninth, 3/4, PressX2 and Minor picked on the add slot shape the next chord, so card 4
        // appends Gm7(b9) v7(b9).
        pick(R.id.spinner_diatonic_type, 2);
        pick(R.id.spinner_length, 2);
        pick(R.id.spinner_arpeggio_type, 1);
        pick(R.id.spinner_mode, 1);
        Screen.click(Screen.card(activity, 4));
        assertEquals(Arrays.asList("Ebmaj7 bIIImaj7 2/4 PressX2", "Gm7(b9) v7(b9) 3/4 PressX2", "+"), items());
        select(0);
        // Reselecting the first entry brings back its own values, position 1 in each of the four
        // spinners.
        assertEquals(Arrays.asList(1, 1, 1, 1), spinners());
    }

    private List<Integer> spinners() {
        return Arrays.asList(spinner(R.id.spinner_diatonic_type), spinner(R.id.spinner_length),
                spinner(R.id.spinner_arpeggio_type), spinner(R.id.spinner_mode));
    }

    /** Job 6: long-press drag reorders, a vertical swipe deletes; the add slot never moves, nothing moves while playing. */
    @Test
    public void dragReordersAndSwipeDeletes() {
        activity = Screen.start();
        Screen.click(Screen.card(activity, 0));
        select(1);
        Screen.click(Screen.card(activity, 4));
        select(0);
        // A long-press drag of 100 px to the right moves C past G, and selection stays with the
        // dragged entry, so card 5 then replaces C with Am.
        drag(0, 100, 0, true);
        assertEquals(Arrays.asList("G V 4/4 ABCD", "C I 4/4 ABCD", "+"), items());
        Screen.click(Screen.card(activity, 5));
        assertEquals(Arrays.asList("G V 4/4 ABCD", "Am vi 4/4 ABCD", "+"), items());
        // Dragging the add slot left and dragging the last chord 80 px onto the add slot both
        // leave the order unchanged.
        drag(2, -100, 0, true);
        drag(1, 80, 0, true);
        assertEquals(Arrays.asList("G V 4/4 ABCD", "Am vi 4/4 ABCD", "+"), items());

        select(0);
        // Once play starts, a downward swipe on item 0 removes nothing.
        Screen.click(activity, R.id.frame_play_pause);
        drag(0, 0, 100, false);
        select(1);
        assertEquals(Arrays.asList("G V 4/4 ABCD", "Am vi 4/4 ABCD", "+"), items());

        // The same swipe after select(1) deletes G; Am is left, and its card, 5, is the selected
        // one.
        drag(0, 0, 100, false);
        assertEquals(Arrays.asList("Am vi 4/4 ABCD", "+"), items());
        assertEquals(Arrays.asList(5), selectedCards());
    }

    /** Job 9: the toggle swaps the chord cards and the piano chart. */
    @Test
    public void toggleSwapsCardsAndPianoChart() {
        activity = Screen.start();
        View cards = activity.findViewById(R.id.bottom_main_chord_pick_layout);
        View piano = activity.findViewById(R.id.bottom_main_chord_view_layout);
        // The two bottom panels swap between VISIBLE and INVISIBLE on each toggle, so both keep
        // their layout space.
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(View.INVISIBLE, piano.getVisibility());
        Screen.click(activity, R.id.toggle_bottom_menu_changer);
        assertEquals(View.INVISIBLE, cards.getVisibility());
        assertEquals(View.VISIBLE, piano.getVisibility());
        Screen.click(activity, R.id.toggle_bottom_menu_changer);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(View.INVISIBLE, piano.getVisibility());
    }
}
