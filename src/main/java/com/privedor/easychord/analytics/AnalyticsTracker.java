/*
 * Reports usage to three analytics backends by implementing the main screen's presenter contract.
 * Every callback writes a Crashlytics breadcrumb, and some also log a named event to both Firebase
 * and Facebook app events through logEvent. start and onProUnlocked run logUserSegments, which
 * reads the installed launcher packages, matches them against the AppPackageLists lists and sets
 * five boolean user properties on both backends. The purchased flag is the only state shared
 * between calls. The query callbacks return fixed values (0, false or null), so no caller can get
 * screen data from this class.
 */
package com.privedor.easychord.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privedor.easychord.main.MainContract;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AnalyticsTracker implements MainContract.MainPresenter {
    private Context context;
    private FirebaseAnalytics firebaseAnalytics;
    private CallbackManager callbackManager;
    private AppEventsLogger appEventsLogger;
    /**
     * Read by logUserSegments for the purchaser property; it starts false, only onProUnlocked sets
     * it, and nothing in this class resets it.
     */
    private boolean purchased = false;

    /**
     * Creates the Firebase, callback manager and Facebook logger handles up front so every later
     * callback can log at once; the context is kept for the package query in logUserSegments.
     */
    public AnalyticsTracker(Context context) {
        this.context = context;
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.callbackManager = CallbackManager.Factory.create();
        this.appEventsLogger = AppEventsLogger.newLogger(context);
    }

    // Derives user-segment properties from the installed launcher apps and reports them
    private void logUserSegments() {
        // The result is a fresh ArrayList, so the removeAll below may modify it; a package with
        // several launcher activities appears once per activity.
        List<String> launcherApps = queryLauncherPackages(context);
        // removeAll drops every occurrence of each excluded package before any segment test, so an
        // excluded package can never set a flag.
        launcherApps.removeAll(AppPackageLists.excludedSystemApps);

        // One Bundle gathers all five flags for the single Facebook update at the end, while each
        // Firebase property is set as soon as its flag is known.
        Bundle params = new Bundle();

        {
            // disjoint is true only when the two lists share no element, so the negation is true
            // as soon as any single entry of guitaristApps is among the launcher packages.
            boolean guitarist = !Collections.disjoint(AppPackageLists.guitaristApps, launcherApps);
            params.putBoolean("guitarist", guitarist);
            // Firebase user properties take strings, so each flag is stored as the text true or
            // false while the Bundle keeps the boolean.
            firebaseAnalytics.setUserProperty("guitarist", guitarist ? "true" : "false");
        }
        {
            boolean pianist = !Collections.disjoint(AppPackageLists.pianistApps, launcherApps);
            params.putBoolean("pianist", pianist);
            firebaseAnalytics.setUserProperty("pianist", pianist ? "true" : "false");
        }
        {
            // Unlike the other segments this needs every package in privedorApps, all three, to
            // be present, not just one of them.
            boolean myFan = launcherApps.containsAll(AppPackageLists.privedorApps);
            params.putBoolean("my_fan", myFan);
            firebaseAnalytics.setUserProperty("my_fan", myFan ? "true" : "false");
        }
        {
            // Same any-one-match test as the guitarist flag, applied to shopperApps.
            boolean shopper = !Collections.disjoint(AppPackageLists.shopperApps, launcherApps);
            params.putBoolean("shopper", shopper);
            firebaseAnalytics.setUserProperty("shopper", shopper ? "true" : "false");
        }
        {
            // Not derived from installed apps: it mirrors the purchased field, so it is false
            // after start and true once onProUnlocked has run.
            params.putBoolean("purchaser", purchased);
            firebaseAnalytics.setUserProperty("purchaser", purchased ? "true" : "false");
        }

        // The callback argument is null, so the outcome of the Facebook property update is not
        // observed here.
        AppEventsLogger.updateUserProperties(params, null);
    }

    /**
     * Collects the package of every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, in
     * the order PackageManager returns them; entries may repeat.
     */
    private static List<String> queryLauncherPackages(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<String> pkgNames = new ArrayList<>();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            pkgNames.add(info.activityInfo.packageName);
        }

        return pkgNames;
    }

    /**
     * Firebase gets an empty parameter Bundle and Facebook gets only the name, so callback
     * arguments reach neither backend and appear only in the Crashlytics breadcrumb.
     */
    private void logEvent(String event) {
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent(event, params);
        appEventsLogger.logEvent(event);
    }

    private String intToString(final int i) {
        return String.valueOf(i);
    }

    @Override
    public void start() {
        // The breadcrumb labels in this class differ from the method names (init here for start),
        // so crash logs must be searched by the label text.
        Crashlytics.log("init()");
        logUserSegments();
    }

    /**
     * Must be called from the hosting activity's onActivityResult so the callback manager created
     * in the constructor receives the results.
     */
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Crashlytics.log("onActivityResult()");
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void attachView(MainContract.SequenceView view) {
        Crashlytics.log("setAdapterView(mvpViewAdapter)");
    }

    @Override
    public void onTitleChanged(String title) {
        Crashlytics.log("onDialogSaveEditUpdated(" + title + ")");
    }

    @Override
    public void onDialogBuyOneTimeClick() {
        Crashlytics.log("onDialogBuyOneTimeClick()");
        logEvent("my_buy_one_time_click");
    }

    @Override
    public void onChordTypeSelected(final int value) {
        // value goes only into the breadcrumb; the event name is the same whatever chord type was
        // chosen.
        Crashlytics.log("onSpinnerDiatonicSelected(" + intToString(value) + ")");
        logEvent("my_chord_type_selected");
    }

    @Override
    public void onToggleMenuClick() {
        Crashlytics.log("onToggleMenuClick()");
    }

    @Override
    public void onDialogSettingsOk(final int tempoProgress, final int key, final int mode) {
        Crashlytics.log("onDialogSettingsOk(" + intToString(tempoProgress) + "," + intToString(key) + "," + intToString(mode) + ")");
        logEvent("my_settings_selected");
    }

    @Override
    public void moveSequence(final int from, final int to) {
        Crashlytics.log("onAdapterItemMove(" + intToString(from) + "," + intToString(to) + ")");
    }

    @Override
    public void onTutorialDone() {
        Crashlytics.log("onTutorialFinished()");
    }

    @Override
    public void onToggleMoreClick() {
        Crashlytics.log("onToggleMoreClick()");
    }

    @Override
    public void saveProgression(String editTitle) {
        Crashlytics.log("onDialogSaveClickOk(" + editTitle + ")");
        logEvent("my_save_progression");
    }

    @Override
    public void onNavBuyProClick() {
        Crashlytics.log("onNavBuyProClick()");
        logEvent("my_nav_buy_pro");
    }

    @Override
    public void onDialogSaveCancel() {
        Crashlytics.log("onDialogSaveCancel()");
    }

    @Override
    public void onNavLeaveFeedbackClick() {
        Crashlytics.log("onNavLeaveFeedbackClick()");
    }

    @Override
    public int getSequenceCount() {
        Crashlytics.log("onAdapterGetItemCount()");
        // Fixed return values like this carry no data; the breadcrumb is the method's only effect.
        return 0;
    }

    @Override
    public int getSequenceType(final int postion) {
        Crashlytics.log("onAdapterGetItemViewType(" + intToString(postion) + ")");
        return 0;
    }

    @Override
    public void onDialogBuySubscriptionClick() {
        Crashlytics.log("onDialogBuySubscriptionClick()");
        logEvent("my_buy_subscription_click");
    }

    @Override
    public boolean isSelected(final int position) {
        Crashlytics.log("onAdapterBindIsSelected(" + intToString(position) + ")");
        return false;
    }

    @Override
    public String getChordLabel(final int position) {
        // Logs the position and returns null; none of the chord text getters supplies a label.
        Crashlytics.log("onAdapterBindChordPrimaryText(" + intToString(position) + ")");
        return null;
    }

    @Override
    public String getChordTitle(final int position) {
        Crashlytics.log("onAdapterBindChordSecondaryText(" + intToString(position) + ")");
        return null;
    }

    @Override
    public String getChordMeter(final int position) {
        Crashlytics.log("onAdapterBindChordTertiaryText(" + intToString(position) + ")");
        return null;
    }

    @Override
    public void onPrivacyPolicy() {
        Crashlytics.log("onNavPrivacyPolicyClick()");
        logEvent("my_nav_privacy_policy");
    }

    @Override
    public String getChordRhythm(final int position) {
        Crashlytics.log("onAdapterBindChordQuaternaryText(" + intToString(position) + ")");
        return null;
    }

    @Override
    public void onSequenceSelected(final int index) {
        Crashlytics.log("onSequenceChordClick(" + intToString(index) + ")");
    }

    @Override
    public void onAddChord(final int index) {
        Crashlytics.log("onPickChordClick(" + intToString(index) + ")");
    }

    @Override
    public void onBackPressed() {
        Crashlytics.log("onBackPressed()");
    }

    @Override
    public void onDialogLoadClickCancel() {
        Crashlytics.log("onDialogLoadClickCancel()");
    }

    @Override
    public void onExportMidi() {
        Crashlytics.log("onPopupExportToMidiClick()");
        logEvent("my_export_midi");
    }

    @Override
    public void onNavShareClick() {
        Crashlytics.log("onNavShareClick()");
        logEvent("my_nav_share");
    }

    @Override
    public void onToggleNotes() {
        Crashlytics.log("onToggleBottomMenuChangeClick()");
    }

    @Override
    public boolean isPlaying() {
        Crashlytics.log("isPlaying()");
        return false;
    }

    @Override
    public void onSaveRequested() {
        Crashlytics.log("onPopupSaveClick()");
    }

    @Override
    public void onFrameSettingsClick() {
        Crashlytics.log("onFrameSettingsClick()");
    }

    @Override
    public void onProgressionDeleted(final int index) {
        Crashlytics.log("onDialogLoadItemRemoved(" + intToString(index) + ")");
        // Unlike onSequenceRemoved, deleting a saved progression also sends an event.
        logEvent("my_remove_progression");
    }

    @Override
    public void onProgressionLoaded(int index) {
        Crashlytics.log("onDialogLoadClickOk(" + intToString(index) + ")");
    }

    @Override
    public void onScaleSelected(final int value) {
        Crashlytics.log("onSpinnerBorrowSelected(" + intToString(value) + ")");
        logEvent("my_borrow_selected");
    }

    @Override
    public void onRefresh() {
        Crashlytics.log("updateUiOnUiThread()");
    }

    @Override
    public void onSaveMidi() {
        Crashlytics.log("onWriteStoragePermissionGranted()");
    }

    @Override
    public void onPlayToggle() {
        Crashlytics.log("onFramePlayPauseClick()");
        logEvent("my_play_pause_click");
    }

    @Override
    public void onSnackbarActionClick() {
        Crashlytics.log("onSnackbarActionClick()");
    }

    @Override
    public void onProUnlocked() {
        Crashlytics.log("onProPurchasedOrLoaded()");
        // purchased has to be set before logUserSegments so the purchaser property goes out as
        // true in the same update.
        purchased = true;
        logUserSegments();
        // Logs a purchase of amount zero in US dollars, marking that a purchase happened without
        // reporting a price.
        appEventsLogger.logPurchase(BigDecimal.ZERO, Currency.getInstance("USD"));
    }

    @Override
    public void onVoicingSelected(int value) {
        Crashlytics.log("onSpinnerArpeggioSelected(" + intToString(value) + ")");
        logEvent("my_arpeggio_selected");
    }

    @Override
    public void onLoopToggle() {
        Crashlytics.log("onFrameLoopClick()");
        logEvent("my_loop_click");
    }

    @Override
    public void onSequenceRemoved(final int index) {
        Crashlytics.log("onAdapterItemSwipe(" + intToString(index) + ")");
    }

    @Override
    public void onPopupLoadClick() {
        Crashlytics.log("onPopupLoadClick()");
    }

    @Override
    public void onTimeSignatureSelected(int value) {
        Crashlytics.log("onSpinnerLengthSelected(" + intToString(value) + ")");
        logEvent("my_length_selected");
    }

    @Override
    public void onTempoChanged(int value) {
        // Each seekbar move writes only a breadcrumb; the settings event is sent from
        // onDialogSettingsOk.
        Crashlytics.log("onDialogSettingsSeekbarMove(" + intToString(value) + ")");
    }
}
