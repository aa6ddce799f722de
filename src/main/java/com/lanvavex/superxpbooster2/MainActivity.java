/*
 * Runs a tap-counting game screen. Each press of the main button advances a progress bar through a
 * fixed table of per-level targets, increments the matching Play Games achievement and saves the
 * counters to activity-scoped preferences. The GoogleApiClient connects in onStart and disconnects
 * in onStop, and its callbacks set the connected flag and refresh the options menu, whose sign
 * item switches between Sign In and Sign Out by that flag. Presses also drive interstitial ads:
 * each cycle loads an ad on its first press, which also submits the total to the leaderboard, and
 * shows it once the cycle reaches clickInterval. Other buttons open achievements, the leaderboard,
 * share dialogs and store pages, and Back offers a rate prompt until Never is chosen.
 */
package com.lanvavex.superxpbooster2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusShare;
import com.google.example.games.basegameutils.BaseGameUtils;

import info.hoang8f.widget.FButton;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    private Context context;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code handed to the sign-in resolution; onActivityResult matches it to clear the
     * resolving flag.
     */
    private static int RC_SIGN_IN = 9001;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private int msgLevel = 0;
    /**
     * Set in onConnected, cleared on suspension or sign-out; it decides whether presses reconnect
     * and which title the menu item shows.
     */
    private boolean connected = false;
    private int currentLevelSteps = 0;
    /**
     * Presses needed to finish each level; index i pairs with achivementLevelsStrings[i], and both
     * hold 14 entries. Past the last entry loadNextAchivement doubles the previous maximum
     * instead.
     */
    private int[] achivementLevels = {5, 5, 20, 20, 50, 40, 50, 50, 100, 100, 100, 100, 100, 300};
    /**
     * Zero-based level index; the shown level is this plus one, and it can grow past the end of
     * both tables.
     */
    private int currentAchivementLevel = 0;
    /**
     * A show is attempted when adClickCount reaches this value, after which the counter restarts
     * at zero.
     */
    private int clickInterval = 87;
    /**
     * Presses in the current ad cycle; persisted, so a cycle carries over restarts.
     */
    private int adClickCount = 0;
    private String[] achivementLevelsStrings;
    private boolean mResolvingConnectionFailure = false;
    private boolean mAutoStartSignInflow = true;
    private boolean mSignInClicked = false;
    private boolean mAutoStartSignInFlow = true;
    TextView txtMsg;
    RoundCornerProgressBar achivProgress;
    /**
     * All presses made; shown in txtMsg and submitted as the leaderboard score.
     */
    private int totalClick = 0;
    private TextView textLevel;
    private FButton btnPress;
    private AdRequest adRequest;
    private InterstitialAd mInterstitialAd;
    CallbackManager callbackManager;
    ShareDialog shareDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Built here but connected in onStart; the popup view lets Play Games attach its popups to
        // this layout.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .setViewForPopups(findViewById(android.R.id.content))
                .build();

        context = this;

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);


        // Preferences private to this activity hold the game state; onBackPressed uses the default
        // shared preferences, so the rate flag lives in a different file.
        sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // Achievement IDs in level order, indexed by currentAchivementLevel in onClick.
        achivementLevelsStrings = new String[]{
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_1),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_2),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_3),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_4),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_5),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_6),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_7),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_8),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_9),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_10),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_11),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_12),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_13),
                getApplicationContext().getResources().getString(R.string.achievement_complete_level_14)
        };

        txtMsg = findViewById(R.id.txtMsg);

        achivProgress = findViewById(R.id.progressBar);
        textLevel = findViewById(R.id.levelTxt);


        // Both must run before the first-launch branch: it clicks btnPress, which buttonInit
        // assigns, and that click loads the interstitial created by initAdMob.
        buttonInit();
        initAdMob();


        // get First boolean
        if (!sharedPref.getBoolean("first", false)) {

            // On first launch performClick runs onClick once, so that press counts in totalClick,
            // adClickCount and the level-1 achievement, while the bar is reset to 0 after it. With
            // max 5, level 1 then ends on the sixth further press.
            editor.putBoolean("first", true);
            editor.commit();
            currentAchivementLevel = 0;
            achivProgress.setMax(5);
            btnPress.performClick();
            achivProgress.setProgress(0);
            textLevel.setText("Level: 1");
            txtMsg.setText("" + totalClick);
            save();
        } else {
            // Later launches restore the saved level, bar and counters.
            getSave();
        }


    }

    private void buttonInit() {
        FButton btnAchievement = findViewById(R.id.achivementBtn);
        FButton btnFacebook = findViewById(R.id.facebookShareBtn);
        FButton btnGooglePlus = findViewById(R.id.googleBtn);
        FButton btnMoreApps = findViewById(R.id.moreAppsBtn);
        FButton btnLeaderboard = findViewById(R.id.leaderboardBtn);

        btnPress = findViewById(R.id.pressButton);
        btnPress.setOnClickListener(this);


        btnAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // connect() returns before the connection is made, so building the intent can
                // still fail on this press; the catch only retries the connection and opens
                // nothing.
                if (!connected) {
                    mGoogleApiClient.connect();
                }

                try {
                    startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 1);
                } catch (Exception e) {
                    mGoogleApiClient.connect();
                }
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When no dialog can show link content, the press does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle("Do Not Press")
                            .setContentDescription(getString(R.string.appDescription))
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))
                            .setImageUrl(Uri.parse(getString(R.string.appIconURL)))
                            .build();


                    shareDialog.show(linkContent);
                }


            }
        });


        btnGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareIntent = new PlusShare.Builder(context)
                        .setType("text/plain")
                        .setText(getString(R.string.appDescription))
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))
                        .getIntent();
                // Request code 0 gets no handling in onActivityResult beyond the superclass call.
                startActivityForResult(shareIntent, 0);
            }
        });

        btnMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Tries the Play Store app first and falls back to the web page when nothing
                    // handles the market scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://dev?id=YOUR_DEVELOPER_ID")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
                }
            }
        });

        btnLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pattern as the achievements button: an asynchronous connect, then a try
                // whose catch only reconnects.
                if (!connected) {
                    mGoogleApiClient.connect();
                }
                try {
                    startActivityForResult(
                            Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
                                    getString(R.string.leaderboard_super_xp_booster_2)), 1);
                } catch (Exception e) {
                    mGoogleApiClient.connect();
                }
            }
        });
    }

    private void initAdMob() {

        // One request object serves the banner and every interstitial load.
        adRequest = new AdRequest.Builder().build();

        mInterstitialAd = new InterstitialAd(this);
        // The interstitial is only created here; requestNewInterstitial loads it.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.InterstisialID));

        final AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                mAdView.setVisibility(View.GONE);
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                LinearLayout linearLayout = findViewById(R.id.container);
                // Keeps the side and top margins from resources and sets the bottom padding to the
                // loaded banner's height.
                linearLayout.setPadding(
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                        (int) getResources().getDimension(R.dimen.activity_vertical_margin),
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                        mAdView.getHeight()
                );

                super.onAdLoaded();
            }
        });

    }

    /**
     * Called after every press; apply() writes asynchronously, unlike the commit() for the
     * first-launch flag. The level text is stored as shown, e.g. "Level: 3".
     */
    private void save() {
        editor.putInt("currentAchivementLevel", currentAchivementLevel);
        editor.putFloat("achivProgressMax", achivProgress.getMax());
        editor.putFloat("achivProgress", achivProgress.getProgress());
        editor.putString("Level", "" + textLevel.getText());
        editor.putInt("adClick", adClickCount);
        editor.putInt("totalClick", totalClick);
        editor.apply();
    }

    /**
     * Inverse of save(); missing keys fall back to index 0, a zero maximum and progress, and
     * "Level: 1".
     */
    private void getSave() {
        currentAchivementLevel = sharedPref.getInt("currentAchivementLevel", 0);
        achivProgress.setMax(sharedPref.getFloat("achivProgressMax", 0));
        achivProgress.setProgress(sharedPref.getFloat("achivProgress", 0));
        textLevel.setText(sharedPref.getString("Level", "Level: 1"));
        adClickCount = sharedPref.getInt("adClick", 0);
        totalClick = sharedPref.getInt("totalClick", 0);
        txtMsg.setText("" + totalClick);

        // The InterstitialAd is new in each onCreate, so a cycle already under way repeats the
        // load normally done at press 1; this also resubmits the score.
        if (adClickCount >= 1) {
            requestNewInterstitial();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so the client is connected only between these two
        // calls.
        mGoogleApiClient.connect();

    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Refreshing the menu makes onPrepareOptionsMenu retitle the sign item.
        connected = true;
        mGoogleApiClient.connect();
        Toast.makeText(this, "Google Play Connected", Toast.LENGTH_SHORT).show();

        Log.d("Play\u00a0Connected", "Connected");

        invalidateOptionsMenu();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Clearing the flag makes the next press or button start a reconnect, and the menu shows
        // Sign In again.
        connected = false;
        Toast.makeText(this, "Google Play Suspended " + i, Toast.LENGTH_SHORT).show();

        Log.d("Play\u00a0Connected", "Suspended");

        invalidateOptionsMenu();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        invalidateOptionsMenu();

        Log.d("Play\u00a0Connected", "Connection Failed");

        // While a resolution is in progress, further failures are ignored. The flag is cleared
        // when no resolution could be started, or in onActivityResult when a started one returns.
        if (mResolvingConnectionFailure) {

        } else {
            mResolvingConnectionFailure = true;
            if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, RC_SIGN_IN, "Other Error")) {
                Log.d("Play Connected", "Not Solved: ");
                mResolvingConnectionFailure = false;
            } else {
                Log.d("Play Connected", "Solved");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the sign-in request, success or cancel, ends the resolution so later
        // failures can start a new one.
        if (requestCode == RC_SIGN_IN) {
            mResolvingConnectionFailure = false;
        }
    }

    //on click event for the game button
    @Override
    public void onClick(View view) {

        if (!connected) mGoogleApiClient.connect();


        // The rollover check runs before the increment: with max 5 and progress 5, 5 + 1 > 5
        // resets the bar and advances the level, and this press then counts as 1 toward the new
        // level and its achievement.
        if ((achivProgress.getProgress() + 1) > achivProgress.getMax()) {
            achivProgress.setProgress(0);
            loadNextAchivement();
        }
        // Achievements exist only for indexes 0 to 13; from 14 on, presses still fill the bar but
        // increment nothing.
        if (currentAchivementLevel < achivementLevelsStrings.length) {
            try {
                Games.Achievements.increment(mGoogleApiClient, achivementLevelsStrings[currentAchivementLevel], 1);
            } catch (Exception e) {
                mGoogleApiClient.connect();
            }
        }


        increaseProgressBar();
        totalClick++;
        txtMsg.setText("" + totalClick);
        adClickCount++;


        //try to save each time the play button is clicked
        save();

        // A cycle loads an ad at press 1 and tries to show it at press 87; an ad not yet loaded is
        // skipped. save() runs before the reset, so a stored count can equal clickInterval, and
        // after a restart the next press goes straight to the show branch.
        if (adClickCount >= clickInterval) {
            adClickCount = 0;
            showInterstitial();
        } else if (adClickCount == 1) {
            requestNewInterstitial();
        }


    }

    private void loadNextAchivement() {

        // Inside the table the next maximum comes from achivementLevels; after index 13 (max 300)
        // each level doubles the last: 600, 1200 and so on.
        if (currentAchivementLevel + 1 < achivementLevels.length) {
            currentAchivementLevel += 1;
            achivProgress.setMax(achivementLevels[currentAchivementLevel]);
        } else {
            currentAchivementLevel += 1;
            achivProgress.setMax(achivProgress.getMax() * 2);
        }
        // One-based display: index 1 shows "Level: 2".
        textLevel.setText("Level: " + (currentAchivementLevel + 1));
    }

    private void increaseProgressBar() {
        achivProgress.setProgress(achivProgress.getProgress() + 1);
    }

    private void showInterstitial() {

        // When no ad has finished loading nothing is shown; the next load comes at the next
        // cycle's first press.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    /**
     * Also submits totalClick, so the score is sent once per ad cycle and on restore, not on every
     * press.
     */
    private void requestNewInterstitial() {
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);


        try {
            // If submitScore throws, the score is not sent and only a reconnect starts.
            Games.Leaderboards.submitScore(mGoogleApiClient, getResources().getString(R.string.leaderboard_super_xp_booster_2), totalClick);
        } catch (Exception e) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onBackPressed() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Until Never is chosen Back shows the prompt instead of leaving; every button finishes
        // the activity, but only Never stops later prompts.
        if (!prefs.getBoolean("rate", false)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle("Liked It?")
                    .setMessage("Please rate this app.")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Yes button clicked
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            finish();
                        }
                    })

                    .setNeutralButton("Never", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Neutral button clicked
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("rate", true);
                            editor.commit();
                            finish();
                        }
                    })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //No button clicked
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert);

            dialog.show();
        }
        // Default back button action
        else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //this makes the menu bar to show
        getMenuInflater().inflate(R.menu.toolbar_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        int id = item.getItemId();

        // Branches on the title set by onPrepareOptionsMenu, so the one item signs in or out by
        // the connected state at the last menu refresh.
        if (id == R.id.signOut && item.getTitle() == "Sign Out") {
            //do the sign out here from google

            Games.signOut(mGoogleApiClient);
            connected = false;
            Toast.makeText(context, "User Signed Out", Toast.LENGTH_SHORT).show();
            // Signing out also closes the activity.
            finish();

        } else if (id == R.id.signOut && item.getTitle() == "Sign In") {
            //connect to google
            mGoogleApiClient.connect();
        } else {
            // Other items refresh the menu and take the default handling.
            invalidateOptionsMenu();
            ret = super.onOptionsItemSelected(item);
        }


        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs after each invalidateOptionsMenu, such as those in the connection callbacks.
        if (connected) {
            menu.findItem(R.id.signOut).setTitle("Sign Out");
        } else {
            menu.findItem(R.id.signOut).setTitle("Sign In");
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
