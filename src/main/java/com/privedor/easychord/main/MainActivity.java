/*
 * Runs the main screen of a chord-progression app as the passive view of a presenter. Every click,
 * spinner pick, seek-bar move, text edit, billing result and permission result is forwarded to
 * MainContract.MainPresenter. The presenter calls back through the MainView methods to fill the
 * spinners, chord cards, bottom-sheet dialogs, piano chart and snackbars. onCreate wires all
 * widgets and four dialogs first and calls presenter.start() last, so the presenter pushes state
 * only into views that already exist. A billing client checks owned purchases at startup and on
 * every purchase update, and unlocks pro features through the presenter.
 */
package com.privedor.easychord.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.privedor.easychord.R;
import com.privedor.easychord.analytics.AnalyticsTracker;
import com.privedor.easychord.main.adapter.ChordListAdapter;
import com.privedor.easychord.main.adapter.ChordRecyclerAdapter;
import com.privedor.easychord.main.adapter.SpinnerAdapter;
import com.privedor.easychord.main.adapter.StringListAdapter;
import com.privedor.pianochartview.PianoChartView;
import com.elbetro.PopupMenu;
import com.selbenor.queue.DialogPresenter;
import com.selbenor.queue.DialogQueue;
import com.selbenor.queue.DialogRequest;
import com.ohoussein.playpause.PlayPauseView;
import com.garletix.playback.MidiPlayer;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

import com.afollestad.materialdialogs.util.TypefaceHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the drawer-menu listener, the billing purchase listener and the presenter's view.
 * Widgets and dialogs are built once in onCreate and kept in fields, so the view methods can
 * update them later without inflating anything again.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener, MainContract.MainView {

    /**
     * Created in onCreate before any listener is attached. Every UI event in this class ends up in
     * one of its methods.
     */
    private MainContract.MainPresenter presenter;
    private RecyclerView sequenceRecycler;
    /**
     * Also handed to the presenter. It receives every onActivityResult this activity gets.
     */
    private AnalyticsTracker activityResultHandler;
    /**
     * Kept in a field so the asynchronous price lookup can write the price into it. It stays null
     * until the buy dialog is built further down in onCreate, which is why the price callback
     * checks it.
     */
    private Button oneTimeOfferButton;

    private Spinner diatonicSpinner;
    private Spinner arpeggioSpinner;
    private Spinner lengthSpinner;
    private Spinner modeSpinner;
    private NavigationView navigationView;
    /**
     * Holds the eight chord-pick cards in layout order. The list index is the slot number passed
     * to presenter.onAddChord and setChordSlot: 0 to 3 for the first row and 4 to 7 for the
     * second.
     */
    private List<CardView> chordCards;

    /**
     * Each sheet is inflated once and then shown and dismissed again and again. Their child views
     * are looked up with findViewById whenever they are needed.
     */
    private BottomSheetDialog settingsDialog;
    private BottomSheetDialog loadDialog;
    private BottomSheetDialog saveDialog;
    private BottomSheetDialog buyDialog;

    /**
     * Holds the most recently shown snackbar so dismissSnackbar can close it. It is null until the
     * first one is shown.
     */
    private Snackbar snackbar;
    private PopupMenu moreMenu;
    /**
     * Built and connected in onCreate. The two launch*Flow methods reuse it.
     */
    private BillingClient billingClient;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so text views inflated by this activity get the app's
        // custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before the presenter because the presenter takes it as a constructor argument.
        activityResultHandler = new AnalyticsTracker(this);
        presenter = new MainPresenterImpl(this, activityResultHandler);
        // Hands the shared MIDI player this activity as its context.
        MidiPlayer.getInstance().setContext(this);

        // Registers this activity as the purchase listener, so results of launched billing flows
        // arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // 0 is the billing library's OK code. On any other setup result the owned-purchase
                // check and the price lookup are skipped, and pro stays locked until a later
                // purchase update.
                if (billingResponseCode == 0) {
                    // queryPurchases returns the owned items of one type at once, without a
                    // callback. Subscriptions are checked first and one-time products second.
                    // onProUnlocked runs once for each matching purchase, so it can be called more
                    // than once.
                    Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
                    for (int i = 0; i < result.getPurchasesList().size(); i++) {
                        if (result.getPurchasesList().get(i).getSku().equals("month_subscription")) {
                            presenter.onProUnlocked();
                        }
                    }
                    result = billingClient.queryPurchases("inapp");
                    for (int i = 0; i < result.getPurchasesList().size(); i++) {
                        if (result.getPurchasesList().get(i).getSku().equals("one_time_purchase")) {
                            presenter.onProUnlocked();
                        }
                    }

                    // Asks the store for details of the one-time product so its localized price
                    // can be shown on the buy button.
                    List<String> skuList = new ArrayList<> ();
                    skuList.add("one_time_purchase");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp");
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            // On a successful reply, the price string of the matching product is
                            // put into the button text through the format resource. A failed or
                            // empty reply leaves the text from onCreate in place.
                            if (responseCode == 0 && skuDetailsList != null) {
                                for (int i = 0; i < skuDetailsList.size(); i++) {
                                    if (skuDetailsList.get(i).getSku().equals("one_time_purchase") && oneTimeOfferButton != null) {
                                        oneTimeOfferButton.setText(getString(R.string.dialog_buy_one_time_purchase, skuDetailsList.get(i).getPrice()));
                                    }
                                }
                            }
                        }
                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // Drawer item taps are handled by onNavigationItemSelected in this class.
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ImageView menuButton = findViewById(R.id.toggle_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onToggleMenuClick();
            }
        });

        final ImageView moreButton = findViewById(R.id.toggle_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onToggleMoreClick();
            }
        });

        ImageView bottomMenuChanger = findViewById(R.id.toggle_bottom_menu_changer);
        bottomMenuChanger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onToggleNotes();
            }
        });


        // From Lollipop on, the three toggles must already have RippleDrawable backgrounds from
        // the layout, or these casts throw ClassCastException. Only the ripple color is replaced.
        // Older versions get the static background_toggle drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int accentColor = ContextCompat.getColor(MainActivity.this, R.color.colorToggleRipple);
            RippleDrawable rippleBackground1 = (RippleDrawable) menuButton.getBackground();
            RippleDrawable rippleBackground2 = (RippleDrawable) moreButton.getBackground();
            RippleDrawable rippleBackground3 = (RippleDrawable) bottomMenuChanger.getBackground();
            rippleBackground1.setColor(ColorStateList.valueOf(accentColor));
            rippleBackground2.setColor(ColorStateList.valueOf(accentColor));
            rippleBackground3.setColor(ColorStateList.valueOf(accentColor));
        } else {
            menuButton.setBackgroundResource(R.drawable.background_toggle);
            moreButton.setBackgroundResource(R.drawable.background_toggle);
            bottomMenuChanger.setBackgroundResource(R.drawable.background_toggle);
        }

        // The popup is anchored to the more button. It is only built here and opens when the
        // presenter calls showMoreMenu.
        moreMenu = new PopupMenu(this, moreButton);
        moreMenu.inflate(R.menu.menu_more);
        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items other than save, export and load do nothing, but true is still returned,
                // so every click counts as handled.
                switch (item.getItemId()) {
                    case R.id.item_save:
                        presenter.onSaveRequested();
                        break;
                    case R.id.item_export_midi:
                        presenter.onExportMidi();
                        break;
                    case R.id.item_load:
                        presenter.onPopupLoadClick();
                        break;
                }
                return true;
            }
        });

        // The adapter and the custom layout manager both take the presenter, so the chord sequence
        // is drawn from and reports back to presenter state.
        ChordRecyclerAdapter adapter = new ChordRecyclerAdapter(presenter, this);

        sequenceRecycler = findViewById(R.id.sequence_recycler);
        sequenceRecycler.setAdapter(adapter);

        SequenceLayoutManager manager = new SequenceLayoutManager(sequenceRecycler, presenter);
        sequenceRecycler.setLayoutManager(manager);

        // All four spinners share one adapter class and start with no items. The presenter fills
        // them later through setChordTypes, setTimeSignatures, setVoicings and setScaleOptions.
        // Each listener forwards the picked position as an index into that list.
        diatonicSpinner = findViewById(R.id.spinner_diatonic_type);
        diatonicSpinner.setAdapter(new SpinnerAdapter(this));
        diatonicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.onChordTypeSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The length spinner maps to time signatures in the presenter.
        lengthSpinner = findViewById(R.id.spinner_length);
        lengthSpinner.setAdapter(new SpinnerAdapter(this));
        lengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.onTimeSignatureSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The arpeggio spinner maps to voicings in the presenter.
        arpeggioSpinner = findViewById(R.id.spinner_arpeggio_type);
        arpeggioSpinner.setAdapter(new SpinnerAdapter(this));
        arpeggioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.onVoicingSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The mode spinner maps to scales in the presenter.
        modeSpinner = findViewById(R.id.spinner_mode);
        modeSpinner.setAdapter(new SpinnerAdapter(this));
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.onScaleSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Takes the first four children of each row as cards, in order. Each row must have at
        // least four children and they must be CardViews. For example, the second card of the
        // second row gets index 5.
        chordCards = new ArrayList<>();
        LinearLayout chordPick1 = findViewById(R.id.linear_chord_pick_1);
        for (int i = 0; i < 4; i++) chordCards.add((CardView) chordPick1.getChildAt(i));
        LinearLayout chordPick2 = findViewById(R.id.linear_chord_pick_2);
        for (int i = 0; i < 4; i++) chordCards.add((CardView) chordPick2.getChildAt(i));

        // Finds the clicked card by reference in chordCards and passes its index as the slot.
        // Tapping the first card of the second row calls onAddChord(4).
        final View.OnClickListener chordListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < chordCards.size(); i++) {
                    if (v == chordCards.get(i)) {
                        presenter.onAddChord(i);
                    }
                }
            }
        };

        for (int i = 0; i < chordCards.size(); i++) {
            // Turns off the system click sound for the chord cards.
            chordCards.get(i).setSoundEffectsEnabled(false);
            chordCards.get(i).setOnClickListener(chordListener);

            // Each card's first child must be a LinearLayout whose first two children are
            // TextSwitchers: the chord title, then the chord name. setChordSlot relies on the same
            // structure.
            TextSwitcher primary = (TextSwitcher) ((LinearLayout) chordCards.get(i).getChildAt(0)).getChildAt(0);
            TextSwitcher secondary = (TextSwitcher) ((LinearLayout) chordCards.get(i).getChildAt(0)).getChildAt(1);

            // A TextSwitcher builds the two views it alternates between through this factory. Both
            // views need the style and font so the text looks the same whichever view is showing.
            primary.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView textView = new TextView(MainActivity.this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextAppearance(MainActivity.this, R.style.AppTheme_ChordPickTextPrimary);
                    textView.setTypeface(TypefaceHelper.get(MainActivity.this, "maven_regular.ttf"));
                    return textView;
                }
            });

            secondary.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView textView = new TextView(MainActivity.this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextAppearance(MainActivity.this, R.style.AppTheme_ChordPickTextSecondary);
                    textView.setTypeface(TypefaceHelper.get(MainActivity.this, "maven_regular.ttf"));
                    return textView;
                }
            });

            // With these fade animations, each setText on a switcher cross-fades from the old text
            // to the new.
            primary.setInAnimation(this, android.R.anim.fade_in);
            primary.setOutAnimation(this, android.R.anim.fade_out);
            secondary.setInAnimation(this, android.R.anim.fade_in);
            secondary.setOutAnimation(this, android.R.anim.fade_out);
        }

        // A single listener serves the three control frames and tells them apart by view id.
        View.OnClickListener controlsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.frame_loop:
                        presenter.onLoopToggle();
                        break;
                    case R.id.frame_play_pause:
                        presenter.onPlayToggle();
                        break;
                    case R.id.frame_settings:
                        presenter.onFrameSettingsClick();
                        break;
                }
            }
        };

        FrameLayout playPause = findViewById(R.id.frame_play_pause);
        playPause.setOnClickListener(controlsListener);

        FrameLayout loop = findViewById(R.id.frame_loop);
        loop.setOnClickListener(controlsListener);

        FrameLayout settings = findViewById(R.id.frame_settings);
        settings.setOnClickListener(controlsListener);

        // The settings sheet's carousels and tempo seek bar stay empty until the presenter calls
        // setKeyChoices.
        settingsDialog = new BottomSheetDialog(MainActivity.this, R.style.AppTheme_BottomDialog);
        settingsDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_settings, null));
        // Closing the sheet in any way sends the current tempo, root note and scale to the
        // presenter. On Android a cancelled dialog is also dismissed, so a cancel reaches
        // savePlaybackSettings twice.
        settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                savePlaybackSettings();
            }
        });
        settingsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                savePlaybackSettings();
            }
        });

        // The save sheet can be closed by back or by an outside tap without calling
        // onDialogSaveCancel.
        saveDialog = new BottomSheetDialog(MainActivity.this, R.style.AppTheme_BottomDialog);
        saveDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_save, null));
        saveDialog.setCancelable(true);
        saveDialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDialogSaveCancel();
            }
        });
        saveDialog.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the title as it is at the moment of the click and hands the raw text to
                // the presenter.
                EditText editText = saveDialog.findViewById(R.id.edit_text);
                presenter.saveProgression(editText.getText().toString());
            }
        });

        // The load sheet cannot be cancelled, so it closes only when the presenter calls
        // dismissLoadDialog.
        loadDialog = new BottomSheetDialog(MainActivity.this, R.style.AppTheme_BottomDialog);
        loadDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_load, null));
        loadDialog.setCancelable(false);
        loadDialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDialogLoadClickCancel();
            }
        });
        loadDialog.findViewById(R.id.button_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recycler's adapter is set by setProgressionList, so that must have run
                // before this click. A selected position of -1 means no row is picked, and the
                // click is ignored.
                int index = ((ChordListAdapter) ((RecyclerView) loadDialog.findViewById(R.id.recycler_load)).getAdapter()).getSelectedPosition();
                if (index == -1) return;
                presenter.onProgressionLoaded(index);
            }
        });

        // The buy sheet's two buttons only notify the presenter. The presenter chooses which
        // billing flow to launch.
        buyDialog = new BottomSheetDialog(MainActivity.this, R.style.AppTheme_BottomDialog);
        buyDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_buy, null));
        buyDialog.findViewById(R.id.button_buy_subscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDialogBuySubscriptionClick();
            }
        });
        oneTimeOfferButton = buyDialog.findViewById(R.id.button_buy_one_time_offer);
        oneTimeOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDialogBuyOneTimeClick();
            }
        });
        // The button starts with the format filled by an empty placeholder. The price is written
        // in when the product-details query succeeds.
        oneTimeOfferButton.setText(getString(R.string.dialog_buy_one_time_purchase, ""));

        // The layout manager is set once. The adapter is replaced each time setProgressionList
        // runs.
        RecyclerView loadRecycler = loadDialog.findViewById(R.id.recycler_load);
        loadRecycler.setLayoutManager(new LinearLayoutManager(this));

        EditText editText = saveDialog.findViewById(R.id.edit_text);
        // onTitleChanged fires on every edit, and also when setNameField sets the text from code.
        // This lets the presenter re-check the title, for example to drive setSaveEnabled.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.onTitleChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Called last so that every view, listener and dialog above exists before the presenter
        // starts pushing state.
        presenter.start();
    }

    /**
     * Can be called from any thread. The refresh is posted to the UI thread because the
     * presenter's redraw touches views.
     */
    @Override
    public void highlightChord() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.onRefresh();
            }
        });
    }

    /**
     * Starts the monthly subscription purchase. The result arrives in onPurchasesUpdated.
     */
    @Override
    public void launchSubscriptionFlow() {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku("month_subscription")
                .setType("subs")
                .build();
        billingClient.launchBillingFlow(this, flowParams);
    }

    /**
     * Starts the one-time purchase. The result arrives in onPurchasesUpdated.
     */
    @Override
    public void launchOneTimePurchaseFlow() {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku("one_time_purchase")
                .setType("inapp")
                .build();
        billingClient.launchBillingFlow(this, flowParams);
    }

    /**
     * The request code is ignored because checkStoragePermission makes the only permission
     * request. If the first result is a grant, the MIDI save is retried. A denial, or an empty
     * result from an interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            presenter.onSaveMidi();
        }
    }

    /**
     * Every activity result goes on to the tracker after the framework has handled it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResultHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Accepts the same two product ids as the startup check. Other products, failed or cancelled
     * flows and a null list are ignored.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals("month_subscription") || purchase.getSku().equals("one_time_purchase")) {
                    presenter.onProUnlocked();
                }
            }
        }
    }

    /**
     * super is not called, so the framework's default back handling never runs here. The presenter
     * alone decides what back does.
     */
    @Override
    public void onBackPressed() {
        presenter.onBackPressed();
    }

    /**
     * Closes the drawer before passing the choice on. Returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        switch (item.getItemId()) {
            case R.id.nav_share:
                presenter.onNavShareClick();
                break;
            case R.id.nav_buy_pro:
                presenter.onNavBuyProClick();
                break;
            case R.id.nav_leave_feedback:
                presenter.onNavLeaveFeedbackClick();
                break;
            case R.id.nav_privacy_policy:
                presenter.onPrivacyPolicy();
                break;
        }

        return true;
    }

    /**
     * The drawer is looked up on each call. Open, close and the open check all act on the
     * start-edge drawer.
     */
    @Override
    public boolean isDrawerOpen() {
        return ((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    @Override
    public void openDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
    }

    @Override
    public void closeDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
    }

    /**
     * INVISIBLE rather than GONE keeps the layout's space, so swapping between the pick and view
     * panels does not shift the other views.
     */
    @Override
    public void setChordPickVisible(boolean b) {
        findViewById(R.id.bottom_main_chord_pick_layout).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setChordViewVisible(boolean b) {
        findViewById(R.id.bottom_main_chord_view_layout).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sends the share text straight to ACTION_SEND without a chooser, unlike sendFeedback.
     */
    @Override
    public void shareApp() {
        Intent sharingIntent = new Intent();
        sharingIntent.setType("text/plain");
        sharingIntent.setAction(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text));
        startActivity(sharingIntent);
    }

    @Override
    public void hideBuyProItem() {
        navigationView.getMenu().findItem(R.id.nav_buy_pro).setVisible(false);
    }

    /**
     * A disabled save button is also dimmed to half opacity.
     */
    @Override
    public void setSaveEnabled(boolean enabled) {
        Button save = saveDialog.findViewById(R.id.button_save);
        save.setEnabled(enabled);
        save.setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public void setNameField(String name) {
        ((EditText) saveDialog.findViewById(R.id.edit_text)).setText(name);
    }

    @Override
    public void showLoadDialog() {
        loadDialog.show();
    }

    /**
     * Posts to the UI thread and then applies the same change as setPlayingState.
     */
    @Override
    public void setPlayingStateOnUiThread(boolean play, final boolean animated) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayingState(play, animated);
            }
        });
    }

    /**
     * The index is a position in the key list given to setKeyChoices.
     */
    @Override
    public void setRootNote(int index) {
        ((DiscreteScrollView) settingsDialog.findViewById(R.id.dialog_dsv_keys)).scrollToPosition(index);
    }

    @Override
    public void dismissSnackbar() {
        if (snackbar != null) snackbar.dismiss();
    }

    @Override
    public void setScaleValue(int index) {
        ((DiscreteScrollView) settingsDialog.findViewById(R.id.dialog_dsv_modes)).scrollToPosition(index);
    }

    @Override
    public void setLoopEnabled(boolean loopEnabled) {
        ((Switch) findViewById(R.id.switch_loop)).setChecked(loopEnabled);
    }

    @Override
    public void showMoreMenu() {
        moreMenu.show();
    }

    @Override
    public void dismissLoadDialog() {
        loadDialog.dismiss();
    }

    @Override
    public void dismissBuyDialog() {
        buyDialog.dismiss();
    }

    /**
     * Replaces the remembered snackbar, so dismissSnackbar always acts on the latest one.
     */
    @Override
    public void showSnackbar(String message) {
        snackbar = Snackbar.make(findViewById(R.id.snackbar_coordinator), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void setTempoText(String text) {
        ((TextView) findViewById(R.id.text_bpm)).setText(text);
    }

    /**
     * The action text and its meaning come from the presenter. A tap on the action only reports
     * back through onSnackbarActionClick.
     */
    @Override
    public void showActionSnackbar(String message, String action) {
        snackbar = Snackbar.make(findViewById(R.id.snackbar_coordinator), message, Snackbar.LENGTH_LONG)
                .setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSnackbarActionClick();
            }
        });
        snackbar.show();
    }

    @Override
    public void showBuyDialog() {
        buyDialog.show();
    }

    /**
     * Collects the settings sheet's state: the seek bar's progress and the centred item of each
     * carousel. With the seek bar at 120, the keys carousel on item 3 and the modes carousel on
     * item 0, this calls onDialogSettingsOk(120, 3, 0).
     */
    private void savePlaybackSettings() {
        final int bpm = ((SeekBar) settingsDialog.findViewById(R.id.dialog_seek_bpm)).getProgress();
        final DiscreteScrollView keysRecycler = settingsDialog.findViewById(R.id.dialog_dsv_keys);
        final DiscreteScrollView modesRecycler = settingsDialog.findViewById(R.id.dialog_dsv_modes);
        final int rootNote = keysRecycler.getCurrentItem();
        final int scale = modesRecycler.getCurrentItem();
        presenter.onDialogSettingsOk(bpm, rootNote, scale);
    }

    @Override
    public void dismissSaveDialog() {
        saveDialog.dismiss();
    }

    /**
     * Replaces the time-signature items. Positions in this list are what onTimeSignatureSelected
     * receives.
     */
    @Override
    public void setTimeSignatures(List<SpinnerAdapter.SpinnerItem> timeSignatures) {
        ((SpinnerAdapter) lengthSpinner.getAdapter()).setItems(timeSignatures);
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW for it.
     */
    @Override
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public String getStringResource(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Replaces the voicing items. Positions in this list are what onVoicingSelected receives.
     */
    @Override
    public void setVoicings(List<SpinnerAdapter.SpinnerItem> voicings) {
        ((SpinnerAdapter) arpeggioSpinner.getAdapter()).setItems(voicings);
    }

    /**
     * Replaces the chord-type items. Positions in this list are what onChordTypeSelected receives.
     */
    @Override
    public void setChordTypes(List<SpinnerAdapter.SpinnerItem> chords) {
        ((SpinnerAdapter) diatonicSpinner.getAdapter()).setItems(chords);
    }

    @Override
    public void setTimeSignatureIndex(int timeSignature) {
        // Detach the listener so the programmatic selection does not notify the presenter
        AdapterView.OnItemSelectedListener listener = lengthSpinner.getOnItemSelectedListener();
        lengthSpinner.setOnItemSelectedListener(null);
        lengthSpinner.setSelection(timeSignature, false);
        lengthSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * Offers a chooser of apps that can send the feedback message, with the subject and body
     * filled from string resources.
     */
    @Override
    public void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@example.com"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.leave_feedback_main));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.leave_feedback_dear_devs));
        startActivity(Intent.createChooser(intent, getString(R.string.leave_feedback_topic)));
    }

    @Override
    public void setVoicingIndex(int voicing) {
        // Detach the listener so the programmatic selection does not notify the presenter
        AdapterView.OnItemSelectedListener listener = arpeggioSpinner.getOnItemSelectedListener();
        arpeggioSpinner.setOnItemSelectedListener(null);
        arpeggioSpinner.setSelection(voicing, false);
        arpeggioSpinner.setOnItemSelectedListener(listener);
    }

    @Override
    public void setScaleIndex(int keyIndex) {
        // Detach the listener so the programmatic selection does not notify the presenter
        AdapterView.OnItemSelectedListener listener = modeSpinner.getOnItemSelectedListener();
        modeSpinner.setOnItemSelectedListener(null);
        modeSpinner.setSelection(keyIndex, false);
        modeSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * Fills the settings sheet. Indices into keys and modes are what setRootNote, setScaleValue
     * and savePlaybackSettings use.
     */
    @Override
    public void setKeyChoices(List<String> keys, List<String> modes, int maxBpm) {
        final DiscreteScrollView rootNoteRecycler = settingsDialog.findViewById(R.id.dialog_dsv_keys);
        rootNoteRecycler.setAdapter(new StringListAdapter(keys, 1));
        // The centred item is drawn at full size and items further out shrink down to 70 percent.
        // The keys carousel scales about its bottom edge and the modes carousel about its top
        // edge.
        rootNoteRecycler.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.0f)
                .setMinScale(0.7f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());
        // Lets a fling move by more than one item, with 700 passed as the fling threshold.
        rootNoteRecycler.setSlideOnFling(true);
        rootNoteRecycler.setSlideOnFlingThreshold(700);

        final DiscreteScrollView scaleRecycler = settingsDialog.findViewById(R.id.dialog_dsv_modes);
        scaleRecycler.setAdapter(new StringListAdapter(modes, 2));
        scaleRecycler.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.0f)
                .setMinScale(0.7f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.TOP)
                .build());
        scaleRecycler.setSlideOnFling(true);
        scaleRecycler.setSlideOnFlingThreshold(700);

        final SeekBar bpmSeek = settingsDialog.findViewById(R.id.dialog_seek_bpm);
        // The seek bar runs from 0 up to maxBpm, and its progress is the value handed to the
        // presenter.
        bpmSeek.setMax(maxBpm);

        // fromUser is ignored, so the presenter also hears changes made from code, including
        // setTempoValue.
        bpmSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                presenter.onTempoChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void setKeyText(String key) {
        ((TextView) findViewById(R.id.text_key_mode)).setText(key);
    }

    /**
     * Replaces the scale items. Positions in this list are what onScaleSelected receives.
     */
    @Override
    public void setScaleOptions(List<SpinnerAdapter.SpinnerItem> modes) {
        ((SpinnerAdapter) modeSpinner.getAdapter()).setItems(modes);
    }

    /**
     * Setting progress here fires onTempoChanged through the seek-bar listener.
     */
    @Override
    public void setTempoValue(int progress) {
        ((SeekBar) settingsDialog.findViewById(R.id.dialog_seek_bpm)).setProgress(progress);
    }

    @Override
    public void setTempoLabel(String label) {
        ((TextView) settingsDialog.findViewById(R.id.dialog_text_bpm)).setText(label);
    }

    @Override
    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.text_chord_view)).setText(text);
    }

    /**
     * A new adapter is built on each call, so any row picked earlier is lost. The load button
     * reads its selection from this adapter.
     */
    @Override
    public void setProgressionList(List<ChordListAdapter.ChordItem> progs) {
        ChordListAdapter adapter = new ChordListAdapter(progs, presenter);
        ((RecyclerView) loadDialog.findViewById(R.id.recycler_load)).setAdapter(adapter);
    }

    /**
     * The id is a slot index from 0 to 7 in chordCards.
     */
    @Override
    public void setChordCardSelected(int id, boolean isSelected) {
        chordCards.get(id).setSelected(isSelected);
    }


    /**
     * Writing through the TextSwitchers makes both labels cross-fade, using the card structure set
     * up in onCreate.
     */
    @Override
    public void setChordSlot(int slot, String chordTitle, String chordName) {
        CardView cardView = chordCards.get(slot);
        TextSwitcher chordTitleTextView = (TextSwitcher) ((LinearLayout) cardView.getChildAt(0)).getChildAt(0);
        TextSwitcher chordNameTextView = (TextSwitcher) ((LinearLayout) cardView.getChildAt(0)).getChildAt(1);
        chordTitleTextView.setText(chordTitle);
        chordNameTextView.setText(chordName);
    }

    /**
     * Below Android M the permission is granted at install time, so the method returns true. From
     * M on, if the permission is missing, a request with code 1 is made and false is returned. The
     * answer then arrives in onRequestPermissionsResult, which retries the MIDI save.
     */
    @Override
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The first tutorial step highlights chord card 0. Accepting it adds that chord, queues the
     * remaining steps and then dismisses itself.
     */
    @Override
    public void showTutorial() {
        DialogPresenter.show(MainActivity.this, buildTutorialTarget(chordCards.get(0), R.string.tutorial_0_title, R.string.tutorial_0_description),
                new DialogPresenter.DialogCallback() {
                    @Override
                    public void onAccept(DialogPresenter ds) {
                        presenter.onAddChord(0);
                        showTutorialSequence();
                        ds.dismiss(true);
                    }
                });
    }

    /**
     * Queues four highlights: the first view in the sequence, card 4, the loop switch and the
     * play/pause view. The first target is child 0 of the sequence layout manager, so a chord view
     * must already be laid out there.
     */
    private void showTutorialSequence() {
        DialogRequest b1 = buildTutorialTarget(sequenceRecycler.getLayoutManager().getChildAt(0), R.string.tutorial_1_title, R.string.tutorial_1_description);
        DialogRequest b2 = buildTutorialTarget(chordCards.get(4), R.string.tutorial_2_title, R.string.tutorial_2_description);
        DialogRequest b3 = buildTutorialTarget(findViewById(R.id.switch_loop), R.string.tutorial_3_title, R.string.tutorial_3_description);
        DialogRequest b4 = buildTutorialTarget(findViewById(R.id.view_play_pause), R.string.tutorial_4_title, R.string.tutorial_4_description);

        DialogQueue sequence = new DialogQueue(this);
        sequence.enqueue(b1, b2, b3, b4).setListener(new DialogQueue.QueueListener() {
            // Counts accepted steps inside the listener. Each accepted step runs the action for
            // its index. The last one starts playback and marks the tutorial done.
            int step = 0;
            @Override
            public void onDialogDismissed(DialogRequest request) {

            }

            @Override
            public void onDialogStateChanged(DialogRequest request, boolean accepted) {
                // Only accepted steps advance the counter. A step that is not accepted runs no
                // action and does not move the counter.
                if (!accepted) return;
                switch (step) {
                    case 0:
                        presenter.onSequenceSelected(1);
                        break;
                    case 1:
                        presenter.onAddChord(4);
                        break;
                    case 2:
                        presenter.onLoopToggle();
                        break;
                    case 3:
                        presenter.onPlayToggle();
                        presenter.onTutorialDone();
                        break;
                }
                step ++;
            }

            @Override
            public void onQueueEmpty() {

            }
        }).start();
    }

    /**
     * Sets the key names shown on the piano chart.
     */
    @Override
    public void setChordLabels(String[] labels) {
        ((PianoChartView) findViewById(R.id.piano_chart_view)).setNamesOfKeys(labels);
    }

    /**
     * Marks which piano keys are shown as checked.
     */
    @Override
    public void setChordIndices(int[] indices) {
        ((PianoChartView) findViewById(R.id.piano_chart_view)).setCheckedKeys(indices);
    }

    @Override
    public void setChordTypeIndex(int id) {
        // Detach the listener so the programmatic selection does not notify the presenter
        AdapterView.OnItemSelectedListener listener = diatonicSpinner.getOnItemSelectedListener();
        diatonicSpinner.setOnItemSelectedListener(null);
        diatonicSpinner.setSelection(id, false);
        diatonicSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * The play flag is inverted before it is passed to the view's change call.
     */
    @Override
    public void setPlayingState(boolean play, final boolean animated) {
        ((PlayPauseView) findViewById(R.id.view_play_pause)).change(!play, animated);
    }

    @Override
    public void showSettingsDialog() {
        settingsDialog.show();
    }

    @Override
    public void showSaveDialog() {
        saveDialog.show();
    }

    /**
     * Builds a non-cancellable highlight with a shadow, a transparent target and an outer circle
     * in the light primary color at 0.9 alpha. The title and description are read from string
     * resources.
     */
    private DialogRequest buildTutorialTarget(View v, int text, int description) {
        return DialogRequest.forView(v, getStringResource(text), getStringResource(description))
                .cancelable(false).drawShadow(true).transparentTarget(true).outerCircleColor(R.color.colorPrimaryLight)
                .outerCircleAlpha(0.9f);
    }

}
