/*
 * Main screen of a streaming radio player: it plays one stream URL through ExoPlayer, shows the
 * current artist and title fetched by a SongWebController, and limits features for users without a
 * subscription. onCreate finds the views, builds billing, the song manager and the listeners, then
 * starts playback at once. onLoadingData starts billing when online, and the billing callbacks
 * choose between light mode and full mode through Application.setLight. In light mode a
 * LiteTimeManager timer counts the remaining play time; player state changes start and stop it.
 * Song info is polled by refreshSong, which is re-posted every 5 s while the server answers and
 * also every minute from onStart.
 */
package com.velsalix.app.main.ui.main;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplicationCache;
import com.velsalix.app.avm.core.BaseContext;
import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.dialogues.constructor.AutoClosebleConstructor;
import com.velsalix.app.avm.dialogues.constructor.ErrorConstructor;
import com.velsalix.app.avm.dialogues.constructor.MessageConstructor;
import com.velsalix.app.avm.dialogues.dialog.base.HandlerDialogResult;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;
import com.velsalix.app.avm.utils.DateUtils;
import com.velsalix.app.avm.utils.Utils;
import com.velsalix.app.avm.views.ImageButton;
import com.velsalix.app.avm.views.TextView;
import com.velsalix.app.avm.webservice.ControllerHandler;
import com.velsalix.app.avm.webservice.exceptions.ConnectionException;
import com.velsalix.app.avm.webservice.exceptions.ResponseException;
import com.velsalix.app.core2.core.Application;
import com.velsalix.app.core2.core.SongManager;
import com.velsalix.app.core2.core.model.Song;
import com.velsalix.app.core2.service.LiteTimeManager;
import com.velsalix.app.core2.service.MediaPlayerService;
import com.velsalix.app.core2.view.SeekArc;
import com.velsalix.app.core2.webservice.controller.get.SongWebController;
import com.velsalix.app.core2.webservice.model.ShoutCastServer;
import com.velsalix.app.main.billing.BillingSubscription;
import com.velsalix.app.main.billing.OnBillingListener;
import com.velsalix.app.main.billing.util.IabResult;
import com.velsalix.app.main.billing.util.Inventory;
import com.velsalix.app.main.billing.util.Purchase;
import com.velsalix.app.main.billing.util.SkuDetails;
import com.velsalix.app.main.ui.BaseActivity;
import com.velsalix.app.main.ui.history.SongHistoryActivity;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Activity that owns the player, the ad banner, the subscription picker and the volume arc; every
 * listener is wired in setListeners, so that method must run before the screen is used.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getName();
    public static boolean test;
    /**
     * Released in onDestroy; the stream itself plays through the ExoPlayer in player.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Drives the once-a-minute song refresh loop that onStart schedules, using delay (60,000 ms).
     */
    Handler handler = new Handler();
    int delay = 1000 * 60; //milliseconds

    /**
     * Filled in onQueryInventoryFinished with "None" first and then one title per SKU detail, so
     * spinner position i > 0 maps to purchase index i - 1.
     */
    ArrayAdapter<String> adapterSpinner;

    /**
     * Keys into the shared GUI cache; onSaveInstanceState writes both, and onCreate reads back
     * only the time text.
     */
    public static final String KEY_BUNDLE_TIME = TAG + ".key_bundle_TIME";
    public static final String KEY_BUNDLE_IS_PLAYED = TAG + ".key_bundle_IS_PLAYED";

    /**
     * Subscription product IDs; they go into skuIdList in this order and are matched against the
     * active purchase list in hasActiveBilling.
     */
    private static final String COM_VELSALIX_ONEMONTH = "com.velsalix.onemonth";
    private static final String COM_VELSALIX_THREEMONTH = "com.velsalix.threemonth";
    private static final String COM_VELSALIX_SIXMONTH = "com.velsalix.sixmonth";
    private static final String COM_VELSALIX_ONEYEAR = "com.velsalix.oneyear";

    private ImageButton actMainListImageButton;
    private ImageButton actMainCartImageButton;
    private TextView actMainArtistTextView;
    private TextView actMainTitleTextView;
    private ImageButton actMainDislikeImageButton;
    private ImageButton actMainLikeImageButton;
    private SeekArc actMainVolumeSeekBar;
    private AdView actMainBannerAdView;
    private InterstitialAd interstitial;
    private ConstraintLayout actMainPlayRelativeLayout;
    private ConstraintLayout actMainShadowRelativeLayout;

    /**
     * Runs the song list, current song and vote tasks; results come back through the handlers set
     * in setListeners.
     */
    private final SongWebController controller = new SongWebController();
    /**
     * Holds at most one pending refreshSong, because every poster removes it before posting again.
     */
    private final Handler refreshSongHandler = new Handler();

    /**
     * Asks for the song list and then the current song; the list handler re-posts this runnable
     * after 5 s, so it keeps polling for as long as the server returns a result.
     */
    private final Runnable refreshSong = new Runnable() {
        @Override
        public void run() {
            Log.d("ClassicHits123", "MainActivity refreshSong running");
            MainActivity.this.controller.executeTaskGetSongList();
            MainActivity.this.controller.executeTaskGetSong(MainActivity.this);
        }
    };
    /**
     * Values put here outlive the activity instance, which is why state is saved here and not in
     * the Bundle.
     */
    private final AVMApplicationCache cache = AVMApplicationCache.cacheGUI;
    private AudioManager audioManager;
    private boolean isPlaying;
    /**
     * Delay in milliseconds before the next song poll; set to 5,000 when the song list arrives.
     */
    private long timeRefresh;
    private SongManager songManager;
    /**
     * True from onSaveInstanceState until the next onStart; while it is set, the time-limit dialog
     * is not shown.
     */
    private boolean isOnSaveInstanceState;
    private BillingSubscription billing;
    private LiteTimeManager.OnLiteTimeListener liteTimeListener;
    private TextView increseVolumeTextView;
    private TextView decreseVolumeTextView;
    private TextView actMainStatusTextView;
    private TextView actMainTimeTextView;
    private Spinner spinner;
    private ExoPlayer player;

    /**
     * Its order is the order of products handed to BillingSubscription.
     */
    private ArrayList<String> skuIdList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main_new);

        // Analytics and crash reporting are started before the rest of setup.
        AppCenter.start(getApplication(), "<APP_CENTER_SECRET>", Analytics.class, Crashes.class);

        setAsyncLoading(true);
        // All four IDs must be added before BillingSubscription is built, since the list is passed
        // to its constructor.
        skuIdList.add(COM_VELSALIX_ONEMONTH);
        skuIdList.add(COM_VELSALIX_THREEMONTH);
        skuIdList.add(COM_VELSALIX_SIXMONTH);
        skuIdList.add(COM_VELSALIX_ONEYEAR);
        // Views must be found first: billing callbacks, setListeners and initControls all
        // dereference these fields.
        findViews();
        billing = new BillingSubscription(this, getString(R.string.app_key_billing),skuIdList);

        // songManager and audioManager are created before setListeners and initControls, which
        // read them.
        songManager = new SongManager(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        setListeners();
        initControls();
        // A user who is already in full mode loses the subscribe button, banner, status and timer
        // at launch.
        if(!Application.getInstance().isLight()) {
            setFullSettings();
        }

        MobileAds.initialize(this, "<ADMOB_APP_ID>");

        String deviceId = Settings.Secure.getString(BaseContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        Log.d("ClassicHits123", "mainactivity adRequest1: " + adRequest1 + " android_id: " + deviceId);
        actMainBannerAdView.loadAd(adRequest1);

        // The adapter has to exist before billing reports its inventory, because that callback
        // adds the entries.
        setSpinner();

        // Playback starts on its own: the play layout is marked selected, so the first tap toggles
        // it off and calls stopMusic.
        isPlaying = true;
        actMainPlayRelativeLayout.setSelected(isPlaying);
        onPlayGuiChanged();
        playMusic();
        // Shows the last known song right away; playMusic has already fired a fresh request
        // through refreshSong.
        Song currentSong = songManager.getCurrentSong();
        if(currentSong != null) {
            actMainArtistTextView.setText(Utils.validString(currentSong.getAuthor()));
            actMainTitleTextView.setText(Utils.validString(currentSong.getTitle()));
        }
        // Restores the remaining-time text from the cache, or the default time string on first
        // launch.
        actMainTimeTextView.setText(cache.getString(KEY_BUNDLE_TIME, getString(R.string.default_time)));
    }

    private void setSpinner() {

        // The adapter starts empty; its entries arrive when the billing inventory query finishes.
        adapterSpinner = new SpinnerArrayAdapter(this, android.R.layout.simple_spinner_item);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterSpinner);
    }
    /**
     * Hides the subscription, ad and timer views; called at launch in full mode, after a purchase
     * and when an active subscription is found.
     */
    private void setFullSettings() {
        Log.d("ClassicHits123", "mainactivity subscribtion_fn setFullSettings fn_call ");
        headerTitleImageButton.setVisibility(View.GONE);
        actMainBannerAdView.setVisibility(View.GONE);
        actMainStatusTextView.setVisibility(View.GONE);
        actMainTimeTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved to the application cache, so onCreate can restore the time text when the activity
        // is recreated.
        cache.putString(KEY_BUNDLE_TIME, actMainTimeTextView.getText().toString());
        cache.putBoolean(KEY_BUNDLE_IS_PLAYED, isPlaying);
        isOnSaveInstanceState = true;
        Log.i("TEST", String.valueOf("onSaveInstanceState: " + isOnSaveInstanceState));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dialogs may be shown again once the activity is started.
        isOnSaveInstanceState = false;
        // Clears earlier posts so repeated onStart calls don't stack several minute loops.
        handler.removeCallbacksAndMessages(null);
        // First run is 60 s after onStart and then every 60 s: each run drops any pending 5 s
        // refresh, polls at once and re-posts itself.
        handler.postDelayed(new Runnable() {
            public void run() {

                refreshSongHandler.removeCallbacks(refreshSong);
                refreshSong.run();
                handler.postDelayed(this, delay);
            }
        }, delay);
    }

    @Override
    protected void onLoadingData(Bundle savedInstanceState) {
        super.onLoadingData(savedInstanceState);

        if (Application.getInstance().isOnline()) {
            billing.onCreate();
        } else {
            dialogManager.showDialog(new ErrorConstructor(new ConnectionException(), this, new HandlerDialogResult() {
                @Override
                public void onDialogResult(String requestCode, byte resultCode, Intent data) {
                    if (resultCode == InfoDialogFragment.RESULT_CODE_SECOND_BUTTON) {
                        onLoadingData(null);
                    } else {
                        closeApplication();
                    }
                }
            }));
        }
    }

    @Override
    protected void showShadow() {
        super.showShadow();
        actMainShadowRelativeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideShadow() {
        super.hideShadow();
        actMainShadowRelativeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Listener for the light-mode play-time budget, registered with the application-wide
        // LiteTimeManager below.
        liteTimeListener = new LiteTimeManager.OnLiteTimeListener() {
            @Override
            public void onTimeFinish() {
                Log.d("ClassicHits123", "billing_activity hasActiveBilling isLight: " + Application.getInstance().isLight());
                Log.i("TEST", String.valueOf("onTimeFinish: " + isOnSaveInstanceState));
                // Acts only in light mode: the time text is reset and performClick runs the play
                // button's listener, toggling its selection, which stops the stream if it was
                // playing.
                if(Application.getInstance().isLight()) {

                    actMainTimeTextView.setText(getString(R.string.default_time));

                    actMainPlayRelativeLayout.performClick();

                    // After state has been saved the limit message is skipped; the dialog result
                    // handler does nothing.
                    if (!isOnSaveInstanceState) {
                        dialogManager.showDialog(new MessageConstructor("You have reached time limit. Please subscribe to remove this limit.", null, new String[]{getString(android.R.string.ok)}, MainActivity.this, "REQUEST_CODE", new HandlerDialogResult() {
                            @Override
                            public void onDialogResult(String requestCode, byte resultCode, Intent data) {

                            }

                        }));
                    }
                }
            }

            @Override
            public void onTimeChanged(long time) {
                // Remaining time arrives in milliseconds and is shown as minutes and seconds.
                actMainTimeTextView.setText(DateUtils.dateToString(DateUtils.convertFromLong(time), "mm:ss"));
            }
        };
        Application.getInstance().getLiteTimeManager().addListener(liteTimeListener);

        // Each fetched song becomes the current song, which the cart, like and dislike buttons act
        // on.
        controller.setTaskGetSongHandler(new ControllerHandler<Song, Void>() {

            @Override
            protected void onPostExecute(Song result) {
                songManager.setCurrentSong(result);
                actMainArtistTextView.setText(Utils.validString(result.getAuthor()));
                actMainTitleTextView.setText(Utils.validString(result.getTitle()));
            }

        });

        // The subscribe button opens the hidden spinner as a plan picker; the selection listener
        // is set again on every tap.
        headerTitleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.setPrompt("Choose subscription");

                spinner.performClick();
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Example: with entries ["None", "A", "B"], picking "B" gives i = 2 and
                    // startPurchase(1); resetting to 0 lets the same plan be picked again and
                    // fires nothing, since i = 0 is ignored.
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // position 0 is the "None" entry, the rest map to the SKU list
                        if(i>0) {
                            billing.startPurchase(i-1);
                            spinner.setSelection(0);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        spinner.setSelection(0);
                    }
                });
                setFocus(spinner);
            }
        });

        billing.setOnBillingListener(new OnBillingListener() {

            // Ends the loading state, resets the picker and shows the billing message in an
            // auto-closing dialog; any exception while showing it is only printed.
            @Override
            public void onBillingError(IabResult result) {
                completeLoadingData();
                spinner.setSelection(0);
                try {
                    dialogManager.showDialog(new AutoClosebleConstructor(result.getMessage(), MainActivity.this));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onQueryInventoryFinished(Inventory inventory) {
                adapterSpinner.add("None");
                if (billing.getSkuDetailsList() != null) {
                    for (SkuDetails sku_detail : billing.getSkuDetailsList()) {
                        Log.d("ClassicHits123", "mainactivity subscribtion_fn sku_detail: " + sku_detail + " detail: " + billing.getSkuDetailsList()+ " skuIdList: " + skuIdList);
                        adapterSpinner.add(sku_detail.getTitle());

                    }
                }
                spinner.postInvalidate();
                adapterSpinner.notifyDataSetChanged();

                billing.checkSubscribe();
            }


            @Override
            public void onPurchaseFinished(IabResult result, Purchase info) {
                completeLoadingData();
                setFullSettings();
                Application.getInstance().setLight(false);
            }

            @Override
            public void hasActiveBilling(Bundle activeSubs) {
                Log.i("TEST", "hasActiveBilling");
                Log.d("ClassicHits123", "billing_activity hasActiveBilling Enter activeSubs: " + activeSubs);
                completeLoadingData();
                if (activeSubs != null && activeSubs.containsKey("INAPP_PURCHASE_ITEM_LIST") && (activeSubs.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").indexOf(COM_VELSALIX_ONEMONTH) != -1 ||
                        (activeSubs.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").indexOf(COM_VELSALIX_THREEMONTH) != -1)||
                        (activeSubs.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").indexOf(COM_VELSALIX_SIXMONTH) != -1)||
                        (activeSubs.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").indexOf(COM_VELSALIX_ONEYEAR) != -1))) {
                    Log.d("ClassicHits123", "billing_activity hasActiveBilling if_cond: bill has active");
                    setFullSettings();
                    Application.getInstance().setLight(false);
                } else {
                    Log.d("ClassicHits123", "billing_activity hasActiveBilling under_else: bill has not active");
                    Application.getInstance().setLight(true);
                }
            }
            @Override
            public void isBinding() {
                Log.d("ClassicHits123 ", "mainactivity subscribtion_fn isBinding ");
                billing.checkSubscribe();
            }

        });


        controller.setTaskGetSongListHandler(new ControllerHandler<ShoutCastServer, Void>() {

            @Override
            protected void onPostExecute(ShoutCastServer result) {
                if (result != null) {

                    timeRefresh = 5 * 1000;
                    refreshSongHandler.removeCallbacks(refreshSong);
                    refreshSongHandler.postDelayed(refreshSong, timeRefresh);
                }
            }

        });

        actMainPlayRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setSelected(!v.isSelected());
                onPlayGuiChanged();

                // Unselected means stop; selected plays at once in full mode, but in light mode
                // only if the shown time parses to a non-zero value.
                if (!v.isSelected()) {
                    stopMusic();

                } else  if(Application.getInstance().isLight()) {
                    // light mode plays only while there is time left
                    if (DateUtils.dateFromString(actMainTimeTextView.getText().toString(), "mm:ss").getTimeInMillis() != 0) {
                        playMusic();
                    }
                }
                else { 
                    playMusic();
                }
            }

        });


        // Song history is opened only for subscribers; light-mode users get the subscription
        // message.
        actMainListImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Application.getInstance().isLight()) {
                    Log.d("ClassicHits123 ", "MainActivity Goes to SongHistoryActivity");
                    startActivity(new Intent(MainActivity.this, SongHistoryActivity.class));
                } else {
                    showSubscribtionDialog();
                }
            }
        });

        // Looks up the current song only in full mode and only when one has been fetched.
        actMainCartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Application.getInstance().isLight()) {
                    if (songManager.getCurrentSong() != null) {
                        songManager.findSong(songManager.getCurrentSong());
                    }
                }   else {
                    showSubscribtionDialog();
                }
            }
        });


        // Sends a LIKE vote for the current song; an encoding failure is only printed and no vote
        // is sent.
        actMainLikeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("ClassicHits123 ", "MainActivity Click_on_like CurrentSong: " + songManager.getCurrentSong());
                if (!Application.getInstance().isLight()) {
                    if (songManager.getCurrentSong() != null) {
                        try {
                            controller.executeTaskLike(songManager.getCurrentSong(), SongManager.LIKE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showSubscribtionDialog();
                }
            }

        });

        // Same as the like button but with a DISLIKE vote.
        actMainDislikeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Application.getInstance().isLight()) {
                    if (songManager.getCurrentSong() != null) {
                        try {
                            controller.executeTaskLike(songManager.getCurrentSong(), SongManager.DISLIKE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showSubscribtionDialog();
                }
            }

        });

        controller.setTaskLikeHandler(new ControllerHandler<String, Void>() {

            @Override
            public void onError(BaseException baseException) {
                super.onError(baseException);
                if (baseException instanceof ResponseException) {
                    onPostExecute("Your vote has been accepted!");
                } else {
                    dialogManager.showDialog(new ErrorConstructor(baseException, MainActivity.this));
                }
            }

            @Override
            protected void onPostExecute(String result) {


                dialogManager.showDialog(new AutoClosebleConstructor(result, MainActivity.this));
            }

        });

        // The volume change is applied first and the arc is read back 100 ms later; the post is
        // queued before the adjust call but runs after it.
        decreseVolumeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actMainVolumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                }, 100);

                // FLAG_PLAY_SOUND makes the system play a feedback tone at the new level.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);

            }
        });
        increseVolumeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actMainVolumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                }, 100);

                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
            }
        });

        // The banner listener only logs ad events.
        actMainBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("ClassicHits123", "mainactivity Ad_view onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("ClassicHits123", "mainactivity Ad_view onAdFailedToLoad errorCode: " + errorCode);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("ClassicHits123", "mainactivity Ad_view onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("ClassicHits123", "mainactivity Ad_view onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                Log.d("ClassicHits123", "mainactivity Ad_view onAdClosed");
            }
        });
    }

    /**
     * Copies the play layout's selected state to each direct child so their drawables match;
     * stopped hides status and time, playing in light mode shows them, and playing in full mode
     * leaves them as they are.
     */
    private void onPlayGuiChanged() {
        View gui = actMainPlayRelativeLayout;
        for (int i = 0; i < ((ViewGroup) gui).getChildCount(); i++) {
            ((ViewGroup) gui).getChildAt(i).setSelected(gui.isSelected());
            Log.d("ClassicHits123", "MainActivity onPlayGuiChanged fn view_3: " + gui.isSelected());
        }
        if (!gui.isSelected()) {
            Log.d("ClassicHits123", "MainActivity onPlayGuiChanged before calling stopMusic fn ");
            actMainStatusTextView.setVisibility(View.GONE);
            actMainTimeTextView.setVisibility(View.GONE);

        } else if (Application.getInstance().isLight()) {
            Log.d("ClassicHits123", "MainActivity onPlayGuiChanged fn ");
            actMainStatusTextView.setVisibility(View.VISIBLE);
            actMainTimeTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Focus is briefly allowed in touch mode so requestFocus succeeds during touch interaction,
     * then touch-mode focusability is turned off again.
     */
    private void setFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setFocusableInTouchMode(false);
    }

    /**
     * Needs player to be non-null, which playMusic in onCreate ensures; the player is stopped but
     * kept, and playMusic releases it before building a new one.
     */
    private void stopMusic() {
        Log.d("ClassicHits123", "MainActivity MediaPlayer1 stopMusic 500");
        // No more song polls are queued while playback is stopped.
        refreshSongHandler.removeCallbacks(refreshSong);

          isPlaying = false;
          player.stop();
          Application.getInstance().getLiteTimeManager().stopTimer();
    }

    /**
     * Polls song info at once, then builds a fresh ExoPlayer for the stream URL; the light-mode
     * timer starts 1.5 s later and again whenever the player becomes ready.
     */
    private void playMusic() {

        refreshSongHandler.removeCallbacks(refreshSong);
        refreshSong.run();
        isPlaying = true;

        // The user agent is built from this context with an empty application name.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, ""), new DefaultBandwidthMeter());
        // Releasing the old player prevents two players streaming at once after repeated plays.
        if (player != null) {
            player.release();
        }
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        Uri mp3uri = Uri.parse(getResources().getString(R.string.stream_url));
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mp3uri);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        // Starts the light-mode timer 1.5 s after playback is requested, whether or not buffering
        // has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Application.getInstance().getLiteTimeManager().startTimer();
            }
        }, 1500);



        // The listener belongs to the new player only, so each playMusic call adds exactly one
        // listener to its own instance.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                Log.d("ClassicHits123 mp3_audo", "onTimelineChanged Timeline: " + timeline + " manifest: " + manifest + " reason: " + reason);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.d("ClassicHits123 mp3_audo", "onTracksChanged trackGroups: " + trackGroups + " trackSelections: " + trackSelections );
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("ClassicHits123 mp3_audo", "onLoadingChanged isLoading: " + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int PlaybackState) {
                Log.d("ClassicHits123 mp3_audo", "onPlayerStateChanged playWhenReady: " + playWhenReady + " PlaybackState: " + PlaybackState);
                // Buffering and ended stop the light-mode timer and ready-and-playing restarts it,
                // so time is counted only while audio is heard; idle changes nothing.
                switch (PlaybackState) {
                    case Player.STATE_BUFFERING:
                        // buffering/loading the stream
                        Log.d("ClassicHits123 mp3_audo", "onPlayerStateChanged STATE_BUFFERING");
                        Application.getInstance().getLiteTimeManager().stopTimer();
                        break;
                    case Player.STATE_READY:
                        // ready to start playing.
                        if (playWhenReady) {
                            Log.d("ClassicHits123 mp3_audo", "onPlayerStateChanged STATE_READY playing");
                            Application.getInstance().getLiteTimeManager().startTimer();
                        }
                        else {
                            Log.d("ClassicHits123 mp3_audo", "onPlayerStateChanged STATE_READY stop");
                        }
                        break;
                    case Player.STATE_IDLE:
                        // not ready.
                        Log.d("ClassicHits123 mp3_audo", "onPlayerStateChanged STATE_IDLE ");
                        break;
                    case Player.STATE_ENDED:
                        // when done playing
                        Application.getInstance().getLiteTimeManager().stopTimer();
                        Log.d("ClassicHits123 mp3_audo", "onPlayerStateChanged STATE_ENDED ");
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d("ClassicHits123 mp3_audo", "onRepeatModeChanged repeatMode: " + repeatMode );
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("ClassicHits123 mp3_audo", "onPlayerError ExoPlaybackException: " + error.getMessage() );
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("ClassicHits123 mp3_audo", "onPositionDiscontinuity reason: " + reason );
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.d("ClassicHits123 mp3_audo", "onPlaybackParametersChanged playbackParameters: " + playbackParameters);
            }
        });
    }

    @Override
    protected void findViews() {
        super.findViews();
        headerTitleImageButton = (ImageButton) findViewById(R.id.include_header_subscribe_image_button);
        actMainListImageButton = (ImageButton) findViewById(R.id.act_main_list_image_button);
        actMainCartImageButton = (ImageButton) findViewById(R.id.act_main_cart_image_button);
        actMainArtistTextView = (TextView) findViewById(R.id.act_main_artist_text_view);
        actMainTitleTextView = (TextView) findViewById(R.id.act_main_title_text_view);
        actMainDislikeImageButton = (ImageButton) findViewById(R.id.act_main_dislike_image_button);
        actMainLikeImageButton = (ImageButton) findViewById(R.id.act_main_like_image_button);
        actMainVolumeSeekBar = (SeekArc) findViewById(R.id.act_main_volume_seek_bar);
        actMainPlayRelativeLayout = (ConstraintLayout) findViewById(R.id.act_main_play_relative_layout);
        actMainShadowRelativeLayout = (ConstraintLayout) findViewById(R.id.act_main_shadow_relative_layout);
        increseVolumeTextView = (TextView) findViewById(R.id.act_main_volume_plus_text_view);
        decreseVolumeTextView = (TextView) findViewById(R.id.minus);
        actMainStatusTextView = (TextView) findViewById(R.id.act_main_status_text_view);
        actMainTimeTextView = (TextView) findViewById(R.id.act_main_time_text_view);
        actMainBannerAdView = (AdView) findViewById(R.id.act_main_adview);
        spinner = (Spinner) findViewById(R.id.act_main_spinner);
    }

    /**
     * The arc runs from 0 to the stream's maximum volume index, so its progress equals the volume
     * index; any failure is printed and leaves the arc unset.
     */
    private void initControls () {
        try {
            actMainVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            actMainVolumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            actMainVolumeSeekBar.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
                @Override
                public void onProgressChanged(SeekArc seekBar, int progress, boolean fromUser) {
                    // Flags 0 sets the volume with no system UI and no tone.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    Log.d("seekBar","progress: " + progress);

                }

                @Override
                public void onStartTrackingTouch(SeekArc seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekArc seekBar) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when a light-mode user taps a feature reserved for subscribers.
     */
    private void showSubscribtionDialog() {
        dialogManager.showDialog(new MessageConstructor("This function only available to subscribers.", "Sorry!", new String[]{getString(android.R.string.ok)}, MainActivity.this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ClassicHits123", "MainActivity subscribtion_fn onActivityResult requestCode_1: " + requestCode + " resultCode: " + resultCode + " intent_data: " + data);

        // The base class sees the result only when billing reports it handled it; otherwise the
        // result is dropped.
        if (billing != null && billing.onActivityResult(requestCode, resultCode, data)) {

            Log.d("ClassicHits123","MainActivity subscribtion_fn onActivityResult requestCode_2: " + requestCode + " resultCode: " + resultCode + " intent_data: " + data);
            super.onActivityResult(requestCode, resultCode, data);

        }

    }


    @Override
    public void onPause() {
        // The banner is paused before the base onPause.
        if(actMainBannerAdView!=null){
            actMainBannerAdView.pause();
        }
        super.onPause();
    }


    @Override
    public  void onResume() {
        super.onResume();
        actMainBannerAdView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ClassicHits123", "MainActivity onDestroy123");
        actMainBannerAdView.destroy();
        handler.removeCallbacksAndMessages(null);
        player.release();
        mediaPlayer.release();

        if (billing.isBound()) {
            Log.d("ClassicHits123", "MainActivity onDestroy123 isBound");
            billing.onDestroy();
        }
        closeApplication();
        stopService(new Intent(this, MediaPlayerService.class));
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        System.exit(0);
    }

    public void foreGroundServices(){
    }

}
