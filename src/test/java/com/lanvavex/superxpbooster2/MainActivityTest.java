/*
 * Drives MainActivity under Robolectric through Launch.start(), which grants the network
 * permission, sets up the activity and runs the main looper. It then checks what the app leaves
 * behind: screen labels, the progress bar, dialogs, toasts, started intents, and what the stubbed
 * Play services recorded. The helpers press, tap and text click views and read labels, and tap
 * idles the main looper after its click. Achievement steps and leaderboard scores are read from
 * the static maps of the Games stub, which are emptied before each test.
 */
package com.lanvavex.superxpbooster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * STORE is the https store page, expected both as the shared link and as the web fallback when
     * rating.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.lanvavex.superxpbooster2";

    /**
     * Games.steps and Games.scores are static fields, so clearing them here keeps each test's
     * assertions about steps and scores limited to what that test sent.
     */
    @Before
    public void clearGames() {
        Games.steps.clear();
        Games.scores.clear();
    }

    /**
     * press clicks without idling, so anything the activity posts to the main looper only runs at
     * a later idle.
     */
    private static void press(MainActivity activity, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(R.id.pressButton).performClick();
        }
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The count label is compared as its decimal text, and the bar's progress and maximum are
     * compared as numbers with zero tolerance.
     */
    private static void assertScreen(MainActivity activity, String level, int count, int progress, int max) {
        RoundCornerProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(level, text(activity, R.id.levelTxt));
        assertEquals("" + count, text(activity, R.id.txtMsg));
        assertEquals(progress, bar.getProgress(), 0);
        assertEquals(max, bar.getMax(), 0);
    }

    private static String achievement(int level) {
        return "achievement_level_" + level;
    }

    /**
     * Each call takes the next started intent off the shadow's record, so two calls in a row read
     * two different starts.
     */
    private static Uri startedUri(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void pressesFillTheBarRollLevelsOverAndIncrementAchievements() {
        MainActivity activity = Launch.start().get();
        assertScreen(activity, "Level: 1", 1, 0, 5);
        press(activity, 1);
        assertScreen(activity, "Level: 1", 2, 1, 5);
        press(activity, 4);
        assertScreen(activity, "Level: 1", 6, 5, 5);
        // The press after a full bar (5 of 5 at count 6) opens the next level with progress 1, not
        // 0, so level 1 spans counts 1 to 6 and level 2 counts 7 to 11.
        press(activity, 1);
        assertScreen(activity, "Level: 2", 7, 1, 5);
        // Five presses from count 7 reach 12: level 2 is full at 11, and count 12 opens level 3,
        // whose bar maximum is 20.
        press(activity, 5);
        assertScreen(activity, "Level: 3", 12, 1, 20);
        // Levels 1 to 14 hold 1040 presses; level 15 holds 600 and level 16 1200.
        press(activity, 1041 - 11);
        // From count 12, the 1030 presses reach 1042, the first count of level 15 with progress 1.
        assertScreen(activity, "Level: 15", 1042, 1, 600);
        press(activity, 600);
        assertScreen(activity, "Level: 16", 1642, 1, 1200);
        // After reaching level 16 only 14 achievement ids hold steps; level 1 got 5 and level 3
        // got 20, the bar maximums seen above.
        assertEquals(14, Games.steps.size());
        assertEquals(5, (int) Games.steps.get(achievement(1)));
        assertEquals(20, (int) Games.steps.get(achievement(3)));
        assertEquals(300, (int) Games.steps.get(achievement(14)));
    }

    @Test
    public void aRestartRestoresTheGameAndLoadsTheInterstitial() {
        // The first activity is torn down before the second starts, so the second reads what was
        // saved: 79 presses from count 1 give 80, which the new screen shows as level 5 at 29 of
        // 50.
        ActivityController<MainActivity> controller = Launch.start();
        press(controller.get(), 79);
        assertEquals("80", text(controller.get(), R.id.txtMsg));
        controller.pause().stop().destroy();
        MainActivity activity = Launch.start().get();
        assertScreen(activity, "Level: 5", 80, 29, 50);
        // Six presses reach count 86 with no dialog, and the seventh, count 87, shows the
        // interstitial stub's dialog titled Ad; a fresh start in the next test also sees it first
        // at count 87, so the ad follows the saved count.
        press(activity, 6);
        assertNull(ShadowDialog.getLatestDialog());
        press(activity, 1);
        assertEquals("Ad", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void theAdCycleLoadsShowsAndSubmitsTheScore() {
        MainActivity activity = Launch.start().get();
        // 85 presses bring the count to 86 with no score sent and no dialog; count 87 then shows
        // the first ad.
        press(activity, 85);
        assertTrue(Games.scores.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        press(activity, 1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The press to count 88 is the point by which score 88 sits in the scores map under the
        // leaderboard's string id.
        press(activity, 1);
        assertEquals(88L, (long) Games.scores.get(activity.getString(R.string.leaderboard_super_xp_booster_2)));
        // 86 more presses reach count 174, twice 87, by which time two ad dialogs have been shown
        // in all.
        press(activity, 86);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theBannerShowsOnlyWithANetwork() {
        MainActivity activity = Launch.start().get();
        View banner = activity.findViewById(R.id.adView);
        // Launch.start's idle has already run the stub banner's posted onAdLoaded on the default
        // connected network, and the container's bottom padding must equal the banner's laid-out
        // height.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getHeight() > 0);
        assertEquals(banner.getHeight(), activity.findViewById(R.id.container).getPaddingBottom());

        // With no active network, AdRequest.online is false, so the next activity's banner gets
        // onAdFailedToLoad and must end up gone.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Launch.start().get();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void achievementsAndLeaderboardScreensOpenOnceConnected() {
        ActivityController<MainActivity> controller = Launch.start();
        MainActivity activity = controller.get();
        // The stub client reports onConnected only from a runnable posted to the main looper, so
        // after this stop-start cycle the click before idling must start nothing; the idle that
        // follows completes the connection.
        controller.pause().stop().start().resume();
        activity.findViewById(R.id.achivementBtn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, R.id.achivementBtn);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
                shadowOf(activity).getNextStartedActivity().getAction());
        tap(activity, R.id.leaderboardBtn);
        assertEquals(activity.getString(R.string.leaderboard_super_xp_booster_2),
                shadowOf(activity).getNextStartedActivity().getStringExtra("leaderboardId"));
    }

    @Test
    public void sharesCarryTheDescriptionAndStoreLink() {
        MainActivity activity = Launch.start().get();
        tap(activity, R.id.facebookShareBtn);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        // The feed share goes through the SDK's FacebookActivity, and its fields sit in the params
        // bundle inside the METHOD_ARGS extra.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        Bundle feed = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("Do Not Press", feed.getString("name"));
        assertEquals(activity.getString(R.string.appDescription), feed.getString("description"));
        assertEquals(STORE, feed.getString("link"));
        assertEquals(activity.getString(R.string.appIconURL), feed.getString("picture"));

        tap(activity, R.id.googleBtn);
        Intent plus = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, plus.getAction());
        assertEquals("text/plain", plus.getType());
        // The PlusShare stub appends the link after a space, giving description, space, store URL
        // in EXTRA_TEXT.
        assertEquals(activity.getString(R.string.appDescription) + " " + STORE, plus.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Back must show the Liked It? prompt, and whichever button is clicked, the activity must be
     * finishing after the idle.
     */
    private static void rate(MainActivity activity, int button) {
        activity.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Liked It?", ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        ((AlertDialog) prompt).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeLinksOpenTheStoreAppElseTheWeb() {
        MainActivity activity = Launch.start().get();
        tap(activity, R.id.moreAppsBtn);
        // Robolectric is not yet checking that an activity resolves each intent, so the market:
        // links are started as they are.
        assertEquals("market://dev?id=YOUR_DEVELOPER_ID", startedUri(activity).toString());
        rate(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.lanvavex.superxpbooster2", startedUri(activity).toString());

        // No app handles market: here, only a browser handles the web pages.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A ResolveInfo is registered for the exact ACTION_VIEW intent of each web page, one http
        // and one https, so only those two resolve once activity checks are on.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (String web : new String[]{"http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", STORE}) {
            shadowOf(activity.getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        }
        activity = Launch.start().get();
        tap(activity, R.id.moreAppsBtn);
        assertEquals("http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", startedUri(activity).toString());
        rate(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, startedUri(activity).toString());
    }

    @Test
    public void theRatePromptClosesAndNeverStopsAsking() {
        // The negative and the neutral answer both close the app, and after them the stored rate
        // flag is true.
        rate(Launch.start().get(), DialogInterface.BUTTON_NEGATIVE);
        rate(Launch.start().get(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("rate", false));
        // After the reset, any dialog seen must come from the next activity; none appears, and
        // back finishes at once.
        ShadowDialog.reset();
        MainActivity activity = Launch.start().get();
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInStateFollowsTheConnectionAndTheMenu() {
        ActivityController<MainActivity> controller = Launch.start();
        MainActivity activity = controller.get();
        assertEquals("Google Play Connected", ShadowToast.getTextOfLatestToast());
        assertEquals("Sign Out", text(activity, R.id.signOut));

        // Play services reports the suspension of the stopped client; the menu then signs in again.
        controller.pause().stop();
        // The callback is invoked by hand with cause 1 on the stopped activity, and the toast
        // reports it as Google Play Suspended 1.
        activity.onConnectionSuspended(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Google Play Suspended 1", ShadowToast.getTextOfLatestToast());
        assertEquals("Sign In", text(activity, R.id.signOut));
        // Tapping the item, now labelled Sign In, connects again; tap's idle delivers the stub
        // client's posted onConnected.
        tap(activity, R.id.signOut);
        assertEquals("Google Play Connected", ShadowToast.getTextOfLatestToast());
        assertEquals("Sign Out", text(activity, R.id.signOut));

        // A second tap signs out and finishes the activity, and a press after that sends no
        // achievement steps.
        tap(activity, R.id.signOut);
        assertEquals("User Signed Out", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        press(activity, 1);
        assertTrue(Games.steps.isEmpty());
    }

    @Test
    public void connectionFailuresAreResolvedOnceOrReported() {
        MainActivity activity = Launch.start().get();
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"),
                PendingIntent.FLAG_IMMUTABLE);
        // An error that carries a resolution starts it with request code 9001.
        activity.onConnectionFailed(new ConnectionResult(4, resolution));
        assertEquals(9001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A second failure while the first resolution is outstanding starts nothing new: the last
        // request still holds the first resolution's sender.
        activity.onConnectionFailed(new ConnectionResult(4, PendingIntent.getActivity(activity, 1,
                new Intent("again"), PendingIntent.FLAG_IMMUTABLE)));
        assertEquals(resolution.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);
        // Once the resolution returns, cancelled here, a later failure is resolved again.
        shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
        resolution = PendingIntent.getActivity(activity, 2, new Intent("later"),
                PendingIntent.FLAG_IMMUTABLE);
        activity.onConnectionFailed(new ConnectionResult(4, resolution));
        assertEquals(resolution.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);

        activity = Launch.start().get();
        // Error 7 has no resolution, so each failure gets its own fallback dialog from
        // BaseGameUtils, with the message Other Error.
        activity.onConnectionFailed(new ConnectionResult(7, null));
        activity.onConnectionFailed(new ConnectionResult(7, null));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("Other Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
