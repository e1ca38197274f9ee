/*
 * Defines the three roles of the main screen's model-view-presenter split. MainView renders
 * controls, dialogs and snackbars for the screen. SequenceView relays list-change notifications
 * for the horizontal chord row. MainPresenter receives every user action and answers the row's
 * per-position queries, calling back into both views. Among the view methods, only
 * getStringResource, isDrawerOpen and checkStoragePermission return data; every other view call is
 * a command.
 */
package com.privedor.easychord.main;

import com.privedor.easychord.main.adapter.ChordListAdapter;
import com.privedor.easychord.main.adapter.SpinnerAdapter;

import java.util.List;

public interface MainContract {
    /**
     * Implemented by the screen; the presenter updates its own state first, then issues these
     * calls to mirror it.
     */
    interface MainView {

        void setKeyText(String name);

        void setTempoText(String text);

        void setChordTypes(List<SpinnerAdapter.SpinnerItem> items);

        void setTimeSignatures(List<SpinnerAdapter.SpinnerItem> items);

        void setVoicings(List<SpinnerAdapter.SpinnerItem> items);

        void setScaleOptions(List<SpinnerAdapter.SpinnerItem> items);

        void setChordCardSelected(int position, boolean selected);

        /**
         * Positions 0 to 6 are the chords built on the seven scale degrees, and 7 is the
         * empty-chord card; text is the chord symbol and title its mode name.
         */
        void setChordSlot(int position, String text, String title);

        void setChordTypeIndex(int position);

        void setScaleValue(int position);

        void setScaleIndex(int position);

        void setKeyChoices(List<String> notes, List<String> scales, int
                tempo);

        /**
         * Used from the playback listener's end callback; every other playing-state change goes
         * through setPlayingState.
         */
        void setPlayingStateOnUiThread(boolean play, boolean animated);

        /**
         * Each value is a semitone offset of one chord note; an empty array clears the display.
         */
        void setChordIndices(int[] ints);

        /**
         * Holds 24 slots indexed by the same offsets as setChordIndices, with an empty string
         * where no note sits.
         */
        void setChordLabels(String[] strings);

        void setChordPickVisible(boolean visible);

        void setChordViewVisible(boolean visible);

        void setTitleText(String text);

        void dismissLoadDialog();

        void showTutorial();

        void dismissSaveDialog();

        void setLoopEnabled(boolean b);

        void setPlayingState(boolean play, boolean animated);

        void setRootNote(int position);

        void setTempoLabel(String string);

        void dismissSnackbar();

        void highlightChord();

        void setTempoValue(int progress);

        void showSettingsDialog();

        void setVoicingIndex(int position);

        void setSaveEnabled(boolean enabled);

        void showSnackbar(String message);

        void openUrl(String url);

        void setProgressionList(List<ChordListAdapter.ChordItem> items);

        void setNameField(String name);

        void showLoadDialog();

        void showActionSnackbar(String message, String action);

        boolean checkStoragePermission();

        void dismissBuyDialog();

        void showSaveDialog();

        void openDrawer();

        void hideBuyProItem();

        void showBuyDialog();

        boolean isDrawerOpen();

        void closeDrawer();

        void launchSubscriptionFlow();

        void launchOneTimePurchaseFlow();

        String getStringResource(int id);

        void showMoreMenu();

        void setTimeSignatureIndex(int timeSignatureIndex);

        void sendFeedback();

        void shareApp();
    }

    /**
     * Mirrors RecyclerView.Adapter notifications; positions cover every progression entry plus one
     * trailing add slot whose index equals the entry count.
     */
    interface SequenceView {
        void scrollToPosition(int position);

        void onItemInserted(int position);

        void onItemChanged(int position);

        void onDataSetChanged();

        void onItemMoved(int from, int to);

        void onItemRangeChanged(int position, int itemCount);

        void onItemRemoved(int position);
    }

    interface MainPresenter {

        void start();

        void onChordTypeSelected(int position);

        void moveSequence(int fromPosition, int toPosition);

        /**
         * tempoProgress is the tempo control's value, offset by 60 BPM; key is the root pitch
         * class.
         */
        void onDialogSettingsOk(int tempoProgress, int key, int scale);

        void attachView(SequenceView view);

        void saveProgression(String name);

        void onTutorialDone();

        void onTimeSignatureSelected(int position);

        void onTitleChanged(String editable);

        void onToggleMenuClick();

        void onVoicingSelected(int position);

        void onToggleMoreClick();

        void onScaleSelected(int position);

        void onNavBuyProClick();

        void onSequenceSelected(int adapterPosition);

        void onNavLeaveFeedbackClick();

        /**
         * soundIndex 0 to 6 picks a scale degree; 7 inserts an empty entry.
         */
        void onAddChord(int soundIndex);

        void onNavShareClick();

        void onTempoChanged(int progress);

        void onPrivacyPolicy();

        /**
         * selectedIndex indexes the saved progression names in their stored order;
         * onProgressionDeleted ignores -1.
         */
        void onProgressionLoaded(int selectedIndex);

        void onSaveRequested();

        void onProgressionDeleted(int selectedIndex);

        void onPopupLoadClick();

        void onSequenceRemoved(int adapterPosition);

        /**
         * Returns 2 for the trailing add slot and 1 for an entry; SequenceLayoutManager uses 2 to
         * block dragging and swiping.
         */
        int getSequenceType(int adapterPosition);

        void onExportMidi();

        String getChordLabel(int position);

        void onSaveMidi();

        String getChordTitle(int position);

        void onToggleNotes();

        String getChordMeter(int position);

        void onRefresh();

        String getChordRhythm(int position);

        void onPlayToggle();

        void onLoopToggle();

        boolean isSelected(int position);

        void onFrameSettingsClick();

        void onDialogSaveCancel();

        void onDialogLoadClickCancel();

        void onSnackbarActionClick();

        void onBackPressed();

        void onProUnlocked();

        void onDialogBuySubscriptionClick();

        void onDialogBuyOneTimeClick();

        /**
         * Entry count plus one for the trailing add slot.
         */
        int getSequenceCount();

        boolean isPlaying();
    }
}
