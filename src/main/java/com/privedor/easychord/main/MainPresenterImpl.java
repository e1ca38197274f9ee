/*
 * Holds the editing state of one chord progression and drives the main screen. Each MainPresenter
 * call mutates the ChordProgression or the per-screen defaults, then re-pushes derived state to
 * MainView and notifies SequenceView of changed positions. selectedIndex is the shared cursor: an
 * index below progression.size() selects an entry whose own settings override the defaults, and
 * progression.size() selects the trailing add slot. start() creates the progression, and
 * attachView supplies the list, so both must run before other calls. Progressions persist in Prefs
 * as serialized strings under an underscore-prefixed name, with the ordered names under
 * PROGRESSIONS.
 */
package com.privedor.easychord.main;

import android.text.TextUtils;

import com.pixplicity.easyprefs.library.Prefs;
import com.privedor.easychord.R;
import com.privedor.easychord.analytics.AnalyticsTracker;
import com.privedor.easychord.main.MainContract.MainPresenter;
import com.privedor.easychord.main.MainContract.MainView;
import com.privedor.easychord.main.MainContract.SequenceView;
import com.privedor.easychord.main.adapter.ChordListAdapter.ChordItem;
import com.privedor.easychord.main.adapter.SpinnerAdapter.SpinnerItem;
import com.garletix.ChordType;
import com.garletix.InScaleChord;
import com.garletix.KeyParser;
import com.garletix.Note;
import com.garletix.Scale;
import com.garletix.playback.ChordProgression;
import com.garletix.playback.MidiPlayer;
import com.garletix.playback.ProgressionEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class MainPresenterImpl implements MainPresenter {


    private final MainView view;
    private final AnalyticsTracker tracker;

    /**
     * Null until start() builds it; onProgressionLoaded replaces it wholesale.
     */
    private ChordProgression progression;
    /**
     * Gates chord types from index 4, and voicings and scales from index 2, plus MIDI export; only
     * onProUnlocked sets it.
     */
    private boolean proUnlocked = false;

    /**
     * Index is the pitch class: rootNote + 60 maps index 0 to MIDI note 60, middle C.
     */
    private final List<String> noteNames = Arrays.asList("C", "C#/Db", "D", "D#/Eb", "E", "F", "F#/Gb", "G", "G#/Ab", "A", "A#/Bb", "B");
    /**
     * Names go to ChordType.fromName and are matched back by indexOf, so list order fixes the
     * spinner positions and the pro threshold of 4.
     */
    private final List<String> chordTypes = Arrays.asList("Triad", "Seventh", "Ninth", "Power", "Sus2", "Sus4");
    private final List<String> timeSignatures = Arrays.asList("1/4", "2/4", "3/4", "4/4");
    private final List<String> scaleNames = Arrays.asList("Major", "Minor", "Dorian", "Phrygian", "Lydian", "Mixolydian", "Locrian");
    /**
     * Passed as rhythm names to setRhythm and matched back through getRhythm().getName().
     */
    private final List<String> voicings = Arrays.asList("ABCD", "PressX2", "PressX4", "AB", "ABBB");

    private boolean notesVisible = true;
    private boolean looping = false;
    private boolean playing = false;
    /**
     * The progression's tempo in BPM; the settings slider shows tempo - 60.
     */
    private int tempo = 128;
    private int rootNote = 0;
    /**
     * Mode of the progression's key; defaultScaleIndex is the mode new chords use at the add slot
     * or on an empty entry.
     */
    private int scaleIndex = 0;
    /**
     * Like voicingIndex and timeSignatureIndex, a default read only when the add slot or an empty
     * entry is selected; 3 selects "4/4".
     */
    private int chordTypeIndex = 0;
    private int timeSignatureIndex = 3;
    private int voicingIndex = 0;
    private int defaultScaleIndex = 0;
    private int selectedIndex = 0;
    private int progressionsCount = 1;
    private int sessionsCount = 1;
    private SequenceView sequenceView;
    /**
     * Names in insertion order; dialog positions passed to onProgressionLoaded and
     * onProgressionDeleted index into this iteration order. Null until loadProgressions runs in
     * start().
     */
    private LinkedHashSet<String> savedProgressions;

    MainPresenterImpl(MainView view, AnalyticsTracker tracker) {
        this.view = view;
        this.tracker = tracker;
    }

    /**
     * Replaces the locked lists from start() with fully unlocked ones.
     */
    private void populateChordOptions() {
        view.setChordTypes(toChordItems(chordTypes));
        view.setTimeSignatures(toChordItems(timeSignatures));
        view.setVoicings(toChordItems(voicings));
        view.setScaleOptions(toChordItems(scaleNames));
    }

    /**
     * Rebuilds the key from scaleIndex and rootNote; e.g. rootNote 2 and scaleIndex 1 give MIDI 62
     * with the Minor mode, spelled "D Minor" in updateTempoViews.
     */
    private void resetSequence() {
        Scale scale = Scale.fromMode(KeyParser.parse(scaleNames.get(scaleIndex)));
        scale.setRoot(Note.fromMidi(rootNote + 60));
        progression.setKey(scale);
        progression.setTempo(tempo);
    }

    private void updateSelections() {
        view.setChordTypeIndex(getChordTypeIndex());
        view.setTimeSignatureIndex(getTimeSignatureIndex());
        view.setVoicingIndex(getVoicingIndex());
        view.setScaleIndex(getScaleIndex());
    }

    /**
     * Builds the seven diatonic chords of the effective scale on the key's root, so the cards
     * follow the selected entry's mode rather than only the key's.
     */
    private void updateSequenceItems() {
        int typeIndex = getChordTypeIndex();
        // This local shadows the field, so the comparison below tests the effective mode against
        // the key's mode; when they differ, symbols are formatted relative to the key.
        int scaleIndex = getScaleIndex();
        Note root = progression.getKey().getNote(0);
        Scale scale = Scale.fromMode(KeyParser.parse(scaleNames.get(scaleIndex)));
        scale.setRoot(root);

        for (int i = 0; i < 7; i++) {
            InScaleChord chord = InScaleChord.createInScale(scale, ChordType.fromName(chordTypes.get(typeIndex)), i);
            if (scaleIndex != this.scaleIndex) {
                view.setChordSlot(i, chord.formatSymbol(progression.getKey()), chord.getModeName());
            } else {
                view.setChordSlot(i, chord.getSymbol(), chord.getModeName());
            }
        }

        // Slot 7 is always the empty-chord card.
        view.setChordSlot(7, "", "Empty");
    }

    /**
     * Clears all eight cards, then lights the card of the selected entry: 7 for an empty entry,
     * else its phrase root degree. At the add slot no card stays lit.
     */
    private void updateSequenceHighlights() {
        for (int i = 0; i < 8; i++) {
            view.setChordCardSelected(i, false);
        }

        if (hasSequenceAt(selectedIndex)) {
            int position = progression.getEntry(selectedIndex).isEmpty() ? 7 : progression.getEntry(selectedIndex).getPhrase().getRoot();
            view.setChordCardSelected(position, true);
        }
    }

    private void updateTempoViews() {
        view.setTempoText(String.valueOf(tempo) + " BPM");
        view.setKeyText(progression.getKey().getNote(0).getSpelling() + " " + scaleNames.get(scaleIndex));
        view.setLoopEnabled(looping);
        view.setPlayingState(playing, true);
    }

    /**
     * Swaps between chord picker and note display and clears the note view; an empty entry or the
     * add slot leaves it cleared.
     */
    private void updateNotesView() {
        view.setChordPickVisible(notesVisible);
        view.setChordViewVisible(!notesVisible);
        view.setChordIndices(new int[]{});
        view.setChordLabels(new String[]{});
        view.setTitleText("");

        if (hasSequenceAt(selectedIndex)) {
            if (progression.getEntry(selectedIndex).isEmpty()) {
                return;
            }
            List<Note> notes = progression.getEntry(selectedIndex).getPhrase().getNotes();
            // Offsets are MIDI numbers minus 12 times the first note's octave; e.g. octave 5 and
            // MIDI 64 give 64 - 60 = 4.
            int octaveBase = notes.get(0).getOctave() * 12;
            int[] noteArray = new int[notes.size()];

            for (int i = 0; i < notes.size(); i++) {
                noteArray[i] = notes.get(i).getMidi() - octaveBase;
            }

            view.setChordIndices(noteArray);

            // Offsets 0 to 23 receive a spelling; any note outside that range is indexed but
            // unlabeled.
            String[] spellings = new String[24];

            // For each slot the first matching note writes its spelling and breaks; each
            // non-matching note writes "", so with at least one note an unmatched slot ends as "".
            for (int i = 0; i < 24; i++) {
                for (Note note : notes) {
                    if (note.getMidi() - octaveBase == i) {
                        spellings[i] = note.getSpelling();
                        break;
                    }
                    spellings[i] = "";
                }
            }

            view.setChordLabels(spellings);
            String title = progression.getEntry(selectedIndex).getPhrase().getModeName();
            view.setTitleText(title);
        }
    }

    /**
     * Builds one preview line per saved name from its stored serialization, for the load dialog.
     */
    private void loadProgressions() {
        List<ChordItem> list = new ArrayList<>();

        String prefix = "_";
        savedProgressions = (LinkedHashSet<String>) Prefs.getOrderedStringSet("PROGRESSIONS", new LinkedHashSet<String>());

        for (String key : savedProgressions) {
            ChordProgression parsed = ChordProgression.parse(Prefs.getString(prefix + key, ""));
            StringBuilder builder = new StringBuilder();

            // Previews at most four chords, then appends "..." with no space: five entries A, B,
            // C, D, E yield " A B C D..." before the leading space is cut.
            for (int j = 0; j < parsed.size(); ++j) {

                if (j == 4) {
                    builder.append("...");
                    break;
                }

                if (parsed.getEntry(j).isEmpty()) {
                    builder.append(" ").append(view.getStringResource(R.string.chord_empty));
                    continue;
                }

                builder.append(" ").append(parsed.getEntry(j).getPhraseName());
            }

            String text = builder.toString().substring(1);
            list.add(new ChordItem(key, text));
        }

        view.setProgressionList(list);
    }

    /**
     * Editing handlers call this first, so playback ends before the progression or selection
     * changes; it does nothing when already stopped.
     */
    private void stopPlaybackIfNeeded() {
        if (playing) {
            playing = false;
            view.setPlayingState(false, true);
            MidiPlayer.getInstance().stop();
        }
    }

    /**
     * Effective chord type: the selected entry's own, or chordTypeIndex at the add slot or on an
     * empty entry. indexOf returns -1 for a name not in the list.
     */
    private int getChordTypeIndex() {
        if (hasSequenceAt(selectedIndex)) {
            if (progression.getEntry(selectedIndex).isEmpty()) {
                return chordTypeIndex;
            }
            return chordTypes.indexOf(progression.getEntry(selectedIndex).getPhrase().getChordType().getName());
        } else {
            return chordTypeIndex;
        }
    }

    /**
     * No empty-entry check here, because empty entries still carry a meter from
     * createEmptyFromMeter.
     */
    private int getTimeSignatureIndex() {
        if (hasSequenceAt(selectedIndex)) {
            return timeSignatures.indexOf(progression.getEntry(selectedIndex).getMeterString());
        } else {
            return timeSignatureIndex;
        }
    }

    private int getVoicingIndex() {
        if (hasSequenceAt(selectedIndex)) {
            if (progression.getEntry(selectedIndex).isEmpty()) {
                return voicingIndex;
            }

            return voicings.indexOf(progression.getEntry(selectedIndex).getRhythm().getName());
        } else {
            return voicingIndex;
        }
    }

    /**
     * Effective mode: the selected entry's phrase scale, or defaultScaleIndex at the add slot or
     * on an empty entry.
     */
    private int getScaleIndex() {
        if (hasSequenceAt(selectedIndex)) {
            if (progression.getEntry(selectedIndex).isEmpty()) {
                return defaultScaleIndex;
            }

            return scaleNames.indexOf(progression.getEntry(selectedIndex).getPhrase().getScale().getMode().getName());
        } else {
            return defaultScaleIndex;
        }
    }


    private List<SpinnerItem> toChordItems(List<String> list) {
        List<SpinnerItem> items = new ArrayList<>();

        for (String item : list) {
            items.add(new SpinnerItem(item, false));
        }

        return items;
    }

    /**
     * The flag is true for positions from i on, matching the non-pro checks; with i = 4 on
     * chordTypes, "Sus2" and "Sus4" are flagged.
     */
    private List<SpinnerItem> toLockedChordItems(List<String> list, int i) {
        List<SpinnerItem> items = new ArrayList<>();

        for (int j = 0; j < list.size(); ++j) {
            items.add(new SpinnerItem(list.get(j), j >= i));
        }

        return items;
    }

    /**
     * Writes to the entry at position when it holds a chord; otherwise the value becomes the
     * default, as for the add slot.
     */
    private void setChordType(int position, int value) {
        if (hasSequenceAt(position)) {
            if (progression.getEntry(position).isEmpty()) {
                chordTypeIndex = value;
                return;
            }

            progression.getEntry(position).setChordType(ChordType.fromName(chordTypes.get(value)));
            sequenceView.onItemChanged(position);
        } else {
            chordTypeIndex = value;
        }
    }


    /**
     * Empty entries take the new meter too, unlike the other setters.
     */
    private void setTimeSignature(int position, int value) {
        if (hasSequenceAt(position)) {
            progression.getEntry(position).setTimeSignature(timeSignatures.get(value));
            sequenceView.onItemChanged(position);
        } else {
            timeSignatureIndex = value;
        }
    }


    private void setVoicing(int position, int value) {
        if (hasSequenceAt(position)) {
            if (progression.getEntry(position).isEmpty()) {
                voicingIndex = value;
                return;
            }

            progression.getEntry(position).setRhythm(voicings.get(value));
            sequenceView.onItemChanged(position);
        } else {
            voicingIndex = value;
        }
    }


    /**
     * Replaces the entry with a new one on the same key root, keeping its degree, chord type,
     * rhythm and meter.
     */
    private void setScale(int position, int value) {
        if (hasSequenceAt(position)) {
            if (progression.getEntry(position).isEmpty()) {
                defaultScaleIndex = value;
                return;
            }

            Scale target = Scale.fromMode(KeyParser.parse(scaleNames.get(value)));
            Scale source = progression.getKey();
            target.setRoot(source.getNote(0));
            ProgressionEntry item = ProgressionEntry.create(progression, target, progression.getEntry(position).getPhrase().getRoot(), progression.getEntry(position).getPhrase().getChordType(), progression.getEntry(position).getRhythm(), progression.getEntry(position).getTimeSignature());

            // When the chosen mode differs from the key's, the entry records a key-mode scale as
            // origin; e.g. in D Major choosing Minor gives target D Minor and origin D Major.
            if (value != scaleIndex) {
                Scale mode = Scale.fromMode(KeyParser.parse(scaleNames.get(scaleIndex)));
                mode.setRoot(target.getNote(0));
                item.setOrigin(mode);
            }

            progression.setEntry(position, item);
            sequenceView.onItemChanged(position);
        } else {
            defaultScaleIndex = value;
        }
    }

    /**
     * True for an existing entry; with three entries, indices 0 to 2 are true and 3, the add slot,
     * is false.
     */
    private boolean hasSequenceAt(int index) {
        return index < progression.size();
    }

    /**
     * Order matters: the progression must exist before the update* calls, which all read it.
     */
    @Override
    public void start() {
        tracker.start();
        // Locked lists match the pro thresholds checked in the selection handlers.
        view.setChordTypes(toLockedChordItems(chordTypes, 4));
        view.setTimeSignatures(toChordItems(timeSignatures));
        view.setVoicings(toLockedChordItems(voicings, 2));
        view.setScaleOptions(toLockedChordItems(scaleNames, 2));
        view.setKeyChoices(noteNames, scaleNames, 180);
        view.setSaveEnabled(false);
        Scale scale = Scale.fromMode(KeyParser.parse(scaleNames.get(scaleIndex)));
        scale.setRoot(Note.fromMidi(rootNote + 60));
        progression = new ChordProgression(scale, tempo);
        updateSelections();
        updateSequenceItems();
        updateSequenceHighlights();
        updateTempoViews();
        updateNotesView();
        loadProgressions();
        sessionsCount = Prefs.getInt("SESSIONS_COUNT", 1);
        progressionsCount = Prefs.getInt("PROGRESSIONS_COUNT", 1);

        // The tutorial shows on each start until onTutorialDone stores the flag.
        if (!Prefs.getBoolean("TUTORIAL", false)) {
            view.showTutorial();
        }
    }

    @Override
    public void onChordTypeSelected(int position) {
        tracker.onChordTypeSelected(position);
        stopPlaybackIfNeeded();

        // A locked choice only opens the buy dialog; the updateSelections call below then resets
        // the spinner to the effective index.
        if (!proUnlocked && position >= 4) {
            view.showBuyDialog();
        } else {
            setChordType(selectedIndex, position);
            updateSequenceItems();
        }

        updateSelections();
    }

    @Override
    public void moveSequence(int fromPosition, int toPosition) {
        tracker.moveSequence(fromPosition, toPosition);
        // The selection follows the dragged item; if the selection sat on the drop target, it
        // moves to the add slot and the whole screen refreshes.
        progression.swapEntries(fromPosition, toPosition);

        if (selectedIndex == fromPosition) {
            selectedIndex = toPosition;

        } else if (selectedIndex == toPosition) {
            selectedIndex = progression.size();
            sequenceView.onItemChanged(toPosition);
            sequenceView.onItemChanged(selectedIndex);
            updateSequenceItems();
            updateTempoViews();
            updateSequenceHighlights();
            updateSelections();
            updateNotesView();
        }

        sequenceView.onItemMoved(fromPosition, toPosition);
    }


    @Override
    public void onDialogSettingsOk(int tempoProgress, int key, int scale) {
        tracker.onDialogSettingsOk(tempoProgress, key, scale);
        // e.g. a progress of 68 gives 128 BPM.
        tempo = tempoProgress + 60;
        rootNote = key;

        // A locked scale is rejected, but the new tempo and root still apply.
        if (!proUnlocked && scale >= 2) {
            view.showSnackbar(view.getStringResource(R.string.dialog_settings_not_pro_alert));
        } else {
            scaleIndex = scale;
            defaultScaleIndex = scaleIndex;
        }

        resetSequence();
        updateSelections();
        updateSequenceItems();
        updateTempoViews();
        // Range includes the add slot, so every card redraws against the new key.
        sequenceView.onItemRangeChanged(0, progression.size() + 1);
    }

    @Override
    public void attachView(SequenceView view) {
        tracker.attachView(view);
        sequenceView = view;
    }

    @Override
    public void saveProgression(String name) {
        tracker.saveProgression(name);
        // A repeated name keeps its place in the set, and its stored string is overwritten.
        savedProgressions.add(name);
        Prefs.putString("_" + name, progression.serialize());
        Prefs.putOrderedStringSet("PROGRESSIONS", savedProgressions);
        view.showSnackbar(view.getStringResource(R.string.save_alert_success));
        view.dismissSaveDialog();
        view.setNameField("");
    }

    @Override
    public void onTutorialDone() {
        tracker.onTutorialDone();
        Prefs.putBoolean("TUTORIAL", true);
    }

    @Override
    public void onTimeSignatureSelected(int position) {
        tracker.onTimeSignatureSelected(position);
        stopPlaybackIfNeeded();
        setTimeSignature(selectedIndex, position);
    }

    @Override
    public void onTitleChanged(String editable) {
        tracker.onTitleChanged(editable);
        // Save is enabled only for a non-empty name.
        view.setSaveEnabled(!TextUtils.isEmpty(editable));
    }

    @Override
    public void onToggleMenuClick() {
        tracker.onToggleMenuClick();
        view.openDrawer();
    }

    @Override
    public void onVoicingSelected(int position) {
        tracker.onVoicingSelected(position);
        stopPlaybackIfNeeded();
        if (!proUnlocked && position >= 2) {
            view.showBuyDialog();
        } else {
            setVoicing(selectedIndex, position);
            updateSequenceItems();
        }
        updateSelections();
    }

    @Override
    public void onToggleMoreClick() {
        tracker.onToggleMoreClick();
        stopPlaybackIfNeeded();
        view.showMoreMenu();
    }

    @Override
    public void onScaleSelected(int position) {
        tracker.onScaleSelected(position);
        stopPlaybackIfNeeded();
        if (!proUnlocked && position >= 2) {
            view.showBuyDialog();
        } else {
            setScale(selectedIndex, position);
            updateSequenceItems();
        }
        updateSelections();
    }

    @Override
    public void onNavBuyProClick() {
        tracker.onNavBuyProClick();
        view.showBuyDialog();
    }

    @Override
    public void onSequenceSelected(int adapterPosition) {
        tracker.onSequenceSelected(adapterPosition);
        stopPlaybackIfNeeded();
        // Redraws both the old and the new selection so the highlight moves.
        sequenceView.onItemChanged(selectedIndex);
        selectedIndex = adapterPosition;
        sequenceView.onItemChanged(selectedIndex);
        updateSelections();
        updateSequenceItems();
        updateSequenceHighlights();
        updateNotesView();
        // Selecting an entry plays it once; selecting the add slot plays nothing.
        if (adapterPosition < progression.size()) {
            MidiPlayer.getInstance().stop();
            MidiPlayer.getInstance().playEntry(progression.getEntry(adapterPosition), tempo);
        }
    }

    @Override
    public void onNavLeaveFeedbackClick() {
        tracker.onNavLeaveFeedbackClick();
        view.sendFeedback();
    }

    @Override
    public void onAddChord(int soundIndex) {
        tracker.onAddChord(soundIndex);
        stopPlaybackIfNeeded();

        ProgressionEntry entry;
        final int timeSignatureIndex = getTimeSignatureIndex();

        // Slot 7 builds an empty entry that carries only the effective meter; other slots build a
        // chord from the effective type, voicing and scale.
        if (soundIndex == 7) {
            entry = ProgressionEntry.createEmptyFromMeter(progression, timeSignatures.get(timeSignatureIndex));
            setChordType(selectedIndex, chordTypeIndex);
            setScale(selectedIndex, defaultScaleIndex);
            updateSequenceItems();
            updateSelections();
        } else {
            int chordTypeIndex = getChordTypeIndex();
            int voicingIndex = getVoicingIndex();
            final int entryScaleIndex = getScaleIndex();
            Scale scale = Scale.fromMode(KeyParser.parse(scaleNames.get(entryScaleIndex)));
            scale.setRoot(progression.getKey().getNote(0));
            entry = ProgressionEntry.createFromStrings(progression, scale, soundIndex, chordTypes.get(chordTypeIndex), voicings.get(voicingIndex), timeSignatures.get(timeSignatureIndex));

            // As in setScale, a mode differing from the key's records the key as origin.
            if (entryScaleIndex != scaleIndex) {
                entry.setOrigin(progression.getKey());
            }
        }

        // Replaces the selected entry, or appends at the add slot and moves the selection to the
        // new last entry, which shifts the add slot one to the right.
        if (hasSequenceAt(selectedIndex)) {
            progression.setEntry(selectedIndex, entry);
            sequenceView.onItemChanged(selectedIndex);
        } else {
            progression.addEntry(entry);
            sequenceView.onItemChanged(selectedIndex);
            selectedIndex = this.progression.size() - 1;
            sequenceView.onItemInserted(selectedIndex);
        }

        MidiPlayer.getInstance().stop();
        MidiPlayer.getInstance().playEntry(this.progression.getEntry(selectedIndex), this.tempo);
        updateSequenceHighlights();
        view.dismissSnackbar();
    }

    @Override
    public void onNavShareClick() {
        tracker.onNavShareClick();
        view.shareApp();
    }


    @Override
    public void onTempoChanged(int progress) {
        tracker.onTempoChanged(progress);
        // Updates the label only; the tempo itself changes in onDialogSettingsOk. A progress of 68
        // shows "128 BPM".
        view.setTempoLabel(String.valueOf(progress + 60) + " BPM");
    }

    @Override
    public void onPrivacyPolicy() {
        tracker.onPrivacyPolicy();
        view.openUrl("http://musicapp.example/privacy_policy.html");
    }

    @Override
    public void onProgressionLoaded(int selectedIndex) {
        tracker.onProgressionLoaded(selectedIndex);
        // The set's iteration order matches the list loadProgressions built, so the dialog
        // position picks the same name.
        progression = ChordProgression.parse(Prefs.getString("_" + savedProgressions.toArray(new String[savedProgressions.size()])[selectedIndex], ""));
        view.setNameField(savedProgressions.toArray(new String[savedProgressions.size()])[selectedIndex]);
        // Selection returns to the first entry; tempo, mode and root are re-read from the loaded
        // key.
        this.selectedIndex = 0;
        tempo = progression.getTempo();
        // indexOf yields -1 for a mode name not in scaleNames.
        scaleIndex = scaleNames.indexOf(progression.getKey().getMode().getName());
        // The root's pitch class feeds back into rootNote, which keeps it in the range 0 to 11.
        rootNote = progression.getKey().getNote(0).getPitchClass();
        sequenceView.onDataSetChanged();
        updateSelections();
        updateSequenceItems();
        updateSequenceHighlights();
        updateTempoViews();
        view.showSnackbar(view.getStringResource(R.string.load_alert_success));
        view.dismissLoadDialog();
    }

    @Override
    public void onSaveRequested() {
        tracker.onSaveRequested();
        // Saving an empty progression is refused with a snackbar.
        if (progression.size() == 0) {
            view.showSnackbar(view.getStringResource(R.string.save_alert_progression_empty));
        } else {
            view.showSaveDialog();
        }
    }

    @Override
    public void onProgressionDeleted(int selectedIndex) {
        tracker.onProgressionDeleted(selectedIndex);
        // -1 returns without change.
        if (selectedIndex == -1) {
            return;
        }

        // Copies to a list because the set has no positional removal, then rebuilds it in the same
        // order.
        List<String> list = new ArrayList<>();
        list.addAll(savedProgressions);
        Prefs.remove("_" + list.get(selectedIndex));
        list.remove(selectedIndex);
        savedProgressions = new LinkedHashSet<>(list);
        Prefs.putOrderedStringSet("PROGRESSIONS", savedProgressions);
    }

    @Override
    public void onPopupLoadClick() {
        tracker.onPopupLoadClick();
        loadProgressions();
        view.showLoadDialog();
    }

    @Override
    public void onSequenceRemoved(int adapterPosition) {
        tracker.onSequenceRemoved(adapterPosition);
        progression.removeEntry(adapterPosition);
        sequenceView.onItemRemoved(adapterPosition);

        // Keeps the same entry selected when one before it is removed; e.g. with four entries,
        // selection 3 and removal of 1, selection becomes 2. If the selected entry itself is
        // removed, the index now points at the next entry or the add slot.
        if (selectedIndex > adapterPosition) {
            selectedIndex -= 1;
        }

        sequenceView.onItemChanged(selectedIndex);
        updateSequenceHighlights();
        updateSelections();
        updateSequenceItems();
        updateNotesView();
    }

    @Override
    public int getSequenceType(int adapterPosition) {
        tracker.getSequenceType(adapterPosition);
        return (adapterPosition == progression.size()) ? 2 : 1;
    }

    @Override
    public void onExportMidi() {
        tracker.onExportMidi();
        if (proUnlocked) {
            if (progression.size() == 0) {
                view.showSnackbar(view.getStringResource(R.string.midi_alert_progression_empty));
            } else {
                // Proceeds only for pro users with a non-empty progression and storage permission.
                if (view.checkStoragePermission()) {
                    MidiPlayer.getInstance().playProgression(progression);
                }

            }

        } else {
            view.showActionSnackbar(view.getStringResource(R.string.menu_item_midi_not_pro_alert), view.getStringResource(R.string.upgrade));
        }
    }

    /**
     * Expects an entry position, since it reads getEntry directly.
     */
    @Override
    public String getChordLabel(int position) {
        tracker.getChordLabel(position);

        if (progression.getEntry(position).isEmpty()) {
            return view.getStringResource(R.string.chord_empty);
        }

        return progression.getEntry(position).getPhraseName();
    }

    @Override
    public void onSaveMidi() {
        tracker.onSaveMidi();

        MidiPlayer.getInstance().playProgression(progression);
    }

    @Override
    public String getChordTitle(int position) {
        tracker.getChordTitle(position);

        // An empty entry shows its meter as the title.
        if (progression.getEntry(position).isEmpty()) {
            return progression.getEntry(position).getMeterString();
        }

        return progression.getEntry(position).getNotation();
    }

    @Override
    public void onToggleNotes() {

        // Switches between chord picker and note display.
        notesVisible = !notesVisible;
        updateNotesView();
    }

    @Override
    public String getChordMeter(int position) {
        tracker.getChordMeter(position);

        if (progression.getEntry(position).isEmpty()) {
            return "";
        }

        return progression.getEntry(position).getMeterString();
    }

    @Override
    public void onRefresh() {
        tracker.onRefresh();
        updateSelections();
        updateSequenceItems();
        updateSequenceHighlights();
        updateNotesView();
    }

    @Override
    public String getChordRhythm(int position) {
        tracker.getChordRhythm(position);

        if (progression.getEntry(position).isEmpty()) {
            return "";
        }

        return progression.getEntry(position).getRhythmName();
    }

    @Override
    public void onPlayToggle() {
        tracker.onPlayToggle();

        // With nothing to play, the toggle does nothing.
        if (!playing && progression.size() == 0) {
            playing = false;
            return;
        }

        // Starting from the add slot restarts at the first entry.
        if (!playing && selectedIndex == progression.size()) {
            selectedIndex = 0;
            sequenceView.onItemChanged(progression.size());
            sequenceView.onItemChanged(0);
            updateSequenceHighlights();
            updateSelections();
            updateSequenceItems();
        }

        playing = !playing;
        view.setPlayingState(playing, true);
        // The player is always stopped first, then restarted from selectedIndex only when the
        // toggle turned playback on.
        MidiPlayer.getInstance().stop();

        if (playing) {

            MidiPlayer.getInstance().playWithListener(progression, selectedIndex, new MidiPlayer.PlaybackListener() {

                @Override
                public void onEnd() {

                    // Looping restarts from entry 0 with this same listener.
                    if (looping) {
                        sequenceView.onItemChanged(selectedIndex);
                        selectedIndex = 0;
                        sequenceView.onItemChanged(selectedIndex);
                        view.highlightChord();
                        MidiPlayer.getInstance().playWithListener(progression, selectedIndex, this);
                    } else {
                        playing = false;
                        MidiPlayer.getInstance().stop();
                        // Reports the stop through setPlayingStateOnUiThread.
                        view.setPlayingStateOnUiThread(false, true);
                    }
                }

                @Override
                public void onPosition(int i) {
                    sequenceView.onItemChanged(i);
                    // Selection runs one ahead of the reported position: i = 2 sets selectedIndex
                    // to 3, which after the last entry is the add slot.
                    selectedIndex = i + 1;
                    sequenceView.onItemChanged(selectedIndex);
                    view.highlightChord();
                }
            });

        }
    }

    @Override
    public void onLoopToggle() {
        tracker.onLoopToggle();

        looping = !looping;
        view.setLoopEnabled(looping);
    }

    @Override
    public boolean isSelected(int position) {
        tracker.isSelected(position);
        return selectedIndex == position;
    }

    @Override
    public void onFrameSettingsClick() {
        tracker.onFrameSettingsClick();

        stopPlaybackIfNeeded();
        // Opening settings moves the selection to the add slot.
        selectedIndex = progression.size();
        view.dismissSnackbar();
        // The slider works in tempo - 60; 128 BPM shows as 68.
        view.setTempoValue(tempo - 60);
        view.setTempoLabel(String.valueOf(tempo) + " BPM");
        view.setRootNote(rootNote);
        view.setScaleValue(scaleIndex);
        view.showSettingsDialog();
    }

    @Override
    public void onDialogSaveCancel() {
        tracker.onDialogSaveCancel();
        view.dismissSaveDialog();
    }

    @Override
    public void onDialogLoadClickCancel() {
        tracker.onDialogLoadClickCancel();
        view.dismissLoadDialog();
    }

    @Override
    public void onSnackbarActionClick() {
        tracker.onSnackbarActionClick();
        view.showBuyDialog();
    }

    @Override
    public void onBackPressed() {
        tracker.onBackPressed();

        // Only closes an open drawer.
        if (view.isDrawerOpen()) {
            view.closeDrawer();
        }

    }

    @Override
    public void onProUnlocked() {
        tracker.onProUnlocked();

        proUnlocked = true;
        // Fresh lists reset the spinners, so updateSelections re-applies the effective indices.
        populateChordOptions();
        updateSelections();
        view.hideBuyProItem();
    }

    @Override
    public void onDialogBuySubscriptionClick() {
        tracker.onDialogBuySubscriptionClick();
        view.launchSubscriptionFlow();
        view.dismissBuyDialog();
    }

    @Override
    public void onDialogBuyOneTimeClick() {
        tracker.onDialogBuyOneTimeClick();
        view.launchOneTimePurchaseFlow();
        view.dismissBuyDialog();
    }

    @Override
    public int getSequenceCount() {
        tracker.getSequenceCount();
        // One extra position for the trailing add slot.
        return progression.size() + 1;
    }

    @Override
    public boolean isPlaying() {
        tracker.isPlaying();
        return playing;
    }
}
