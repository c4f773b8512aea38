/*
 * Checks the storage permission flow of the player screen under Robolectric. When access is
 * already granted, the screen opens with its toolbar title. Without access it asks for read
 * permission and loads the songs once a grant comes back. On a denial it shows a dialog: OK opens
 * this app's settings page, and the exit button finishes the activity. A grant made on the
 * settings page is picked up when the user returns. The song tests write a WAV file into a
 * temporary folder and register that folder as the media store.
 */
package com.raldeza.dayar.apps.music.player.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.raldeza.dayar.apps.music.player.pro.activity.AudioFilesActivity;
import com.raldeza.dayar.apps.music.player.pro.activity.PlaybackTest;
import com.raldeza.dayar.apps.music.player.pro.host.MediaStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * This one array is granted to the shadow application and also passed back as the result, and
     * it must equal what the activity requests, as assertArrayEquals checks.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String songName(AudioFilesActivity player) {
        return ((TextView) player.findViewById(R.id.text_song_name)).getText().toString();
    }

    @Test
    public void opensWithItsToolbarAndNoAudio() {
        // Granting before setup means no request is made, and with no songs registered the name
        // line shows the empty-library text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        AudioFilesActivity player = Robolectric.buildActivity(AudioFilesActivity.class).setup().get();
        assertEquals("Music Player", player.getSupportActionBar().getTitle());
        assertEquals("NO Audio Files", songName(player));
    }

    @Test
    public void storagePermissionIsAskedAndAGrantLoadsTheSongs() throws Exception {
        File music = tmp.newFolder("Albums");
        PlaybackTest.wav(music, "a.wav", 1000);
        MediaStoreProvider.register(music);
        AudioFilesActivity player = Robolectric.buildActivity(AudioFilesActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(player).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Before access is granted nothing is loaded, so the name line is empty rather than
        // showing the no-audio text.
        assertEquals("", songName(player));
        // The shadow grant comes before the callback so that any permission check made during the
        // callback already sees access as given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        player.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("a.wav", songName(player));
    }

    @Test
    public void aDenialShowsTheDialogWhoseOkOpensSettingsAndExitCloses() {
        ActivityController<AudioFilesActivity> controller = Robolectric.buildActivity(AudioFilesActivity.class).setup();
        AudioFilesActivity player = controller.get();
        player.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own details page through a package: uri.
        assertEquals("package:" + player.getPackageName(), settings.getData().toString());

        // Pausing and resuming with storage still denied shows the dialog again. assertNotSame
        // confirms it is a new dialog instance.
        controller.pause().resume();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the activity rather than only dismissing the dialog.
        assertTrue(player.isFinishing());
    }

    @Test
    public void aGrantOnTheSettingsScreenLoadsTheSongsOnReturn() throws Exception {
        File music = tmp.newFolder("Albums");
        PlaybackTest.wav(music, "a.wav", 1000);
        MediaStoreProvider.register(music);
        ActivityController<AudioFilesActivity> controller = Robolectric.buildActivity(AudioFilesActivity.class).setup();
        AudioFilesActivity player = controller.get();
        player.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The return from settings is modelled as a pause followed by a resume, and the grant made
        // while away is what lets a.wav load.
        controller.pause().resume();
        assertEquals("a.wav", songName(player));
    }
}
