package com.lanvavex.superxpbooster2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.os.Looper;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, its host here: `mvn test -Dtest=Launch -Dpresses=12` presses
 * the game button that many times and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** The host's part: what the device gives the Facebook SDK, then the activity's start. */
    static ActivityController<MainActivity> start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.INTERNET);
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void run() {
        MainActivity activity = start().get();
        int presses = Integer.getInteger("presses", 0);
        for (int i = 0; i < presses; i++) {
            activity.findViewById(R.id.pressButton).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        RoundCornerProgressBar bar = activity.findViewById(R.id.progressBar);
        System.out.println(((TextView) activity.findViewById(R.id.levelTxt)).getText());
        System.out.println("Count: " + ((TextView) activity.findViewById(R.id.txtMsg)).getText());
        System.out.println("Bar: " + bar.getProgress() + " of " + bar.getMax());
    }
}
