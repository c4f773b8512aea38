/*
 * Tests when the splash screen hands on to the player. Online, it waits for its ad to close, then
 * starts AudioFilesActivity and finishes. Offline, it starts the player after 2000 ms on the main
 * looper's clock. A splash destroyed during that wait starts nothing.
 */
package com.raldeza.dayar.apps.music.player.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.raldeza.dayar.apps.music.player.pro.activity.AudioFilesActivity;
import com.raldeza.dayar.apps.music.player.pro.activity.SplashScreen;
import com.raldeza.dayar.apps.music.player.pro.common.PlaybackState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void onlineOpensThePlayerOnceTheAdHasClosed() throws Exception {
        // adClosed is static and shared between tests, so it is reset before the splash starts.
        // The test later expects the splash to have set it.
        PlaybackState.adClosed = false;
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        // Up to 200 rounds of a 10 ms real sleep plus a main looper idle, about 2 s of wall time.
        // The sleep gives other threads time, and idle runs what they post back.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(AudioFilesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PlaybackState.adClosed);
        // The splash finishes itself after handing on, so it does not stay under the player.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashDestroyedDuringItsWaitOpensNothing() {
        offline();
        // Destroying right after setup must cancel the pending start. Idling the full 2000 ms
        // afterwards shows that nothing fires later.
        ActivityController<SplashScreen> offline = Robolectric.buildActivity(SplashScreen.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(offline.get()).getNextStartedActivity());
    }

    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineOpensThePlayerAfter2000Ms() {
        offline();
        // Only create is called, so the delayed start is already posted during onCreate.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        // idleFor moves the virtual clock. At 1999 ms nothing has started, and one more
        // millisecond reaches the 2000 ms delay, which starts the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(AudioFilesActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
