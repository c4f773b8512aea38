package com.raldeza.dayar.apps.music.player.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.raldeza.dayar.apps.music.player.pro.activity.AudioFilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    @Test
    public void opensWithItsToolbarAndNoAudio() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AudioFilesActivity player = Robolectric.buildActivity(AudioFilesActivity.class).setup().get();
        assertEquals("Music Player", player.getSupportActionBar().getTitle());
        assertEquals("NO Audio Files", ((TextView) player.findViewById(R.id.text_song_name)).getText().toString());
    }
}
