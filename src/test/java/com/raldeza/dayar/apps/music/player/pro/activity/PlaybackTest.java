/*
 * Drives AudioFilesActivity under Robolectric against a temporary folder of silent WAV files
 * registered as the media store. An accelerometer is added and storage access is granted before
 * setup. Choreographer frames are paused, and the main looper moves only when a test calls idle,
 * so playback time, seek bar updates and song completions happen in exact virtual milliseconds.
 * The shake tests also sleep in real time because their window uses the wall clock. Each test then
 * checks one job of the player: rows, buttons, seeking, repeat and shuffle, completion order,
 * shake, odd media entries, or lifecycle handling of the sensor listener and the MediaPlayer.
 */
package com.raldeza.dayar.apps.music.player.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldeza.dayar.apps.music.player.pro.R;
import com.raldeza.dayar.apps.music.player.pro.host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** The playback jobs on a folder of three WAV files: a.wav 6 s, b.wav 2 s, c.wav 1 s. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * One millisecond more than a 15 ms frame, so idling FRAME lets at least one paused frame and
     * the 10 ms seek bar update run after each action.
     */
    static final int FRAME = 16;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<AudioFilesActivity> controller;
    AudioFilesActivity player;
    SensorManager sensors;
    File music;

    /** Writes a silent 8 kHz mono WAV file of the given length into folder. */
    public static void wav(File folder, String name, int millis) throws Exception {
        // 16 bytes per millisecond: 8000 samples a second of 2 bytes each. For 1000 ms that is
        // 16000 zero bytes.
        byte[] pcm = new byte[millis * 16];
        // 8000 Hz, 16-bit, one channel, signed, little-endian.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // The stream length is counted in frames, 8 per millisecond, so 1000 ms gives 8000 frames,
        // matching the 16000 bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, millis * 8),
                AudioFileFormat.Type.WAVE, new File(folder, name));
    }

    /** The media store as its scanner leaves files whose length it could not read: no duration. */
    public static class NoDurationStore extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Wraps the parent's cursor so that every column reads as before through getString,
            // except the duration column, which reads null.
            return new CursorWrapper(super.query(uri, projection, selection, args, order)) {
                @Override
                public String getString(int column) {
                    return column == getColumnIndex(MediaStore.Audio.Media.DURATION) ? null : super.getString(column);
                }
            };
        }
    }

    @Before
    public void startPlayer() throws Exception {
        music = tmp.newFolder("Albums");
        wav(music, "a.wav", 6000);
        wav(music, "b.wav", 2000);
        wav(music, "c.wav", 1000);
        MediaStoreProvider.register(music);
        Context app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added before setup so that the activity finds an accelerometer when it starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // currentSongIndex is static and carries over between tests, so it is reset to the first
        // song before each player is built.
        AudioFilesActivity.currentSongIndex = 0;
        // Frames (every 15 ms) run only when a test moves the clock: the player redraws its seek bar
        // every 10 ms while it plays, and unpaused frames would move the clock on without end.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(AudioFilesActivity.class).setup();
        player = controller.get();
        // One frame of idle runs the work that setup posted before a test begins.
        idle(FRAME);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int icon(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        idle(FRAME);
    }

    /**
     * Moves the main looper's virtual clock and runs everything due in that span, including song
     * completions and seek bar updates.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant and place make a single tap for gesture detectors.
        // FRAME of idle then runs any posted click handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(FRAME);
    }

    private void shake(float x, float y, float z) {
        // Delivers one accelerometer reading to every registered listener at once, independent of
        // any sensor rate.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, z}).build());
    }

    @Test
    public void listsTheSongsAndPreparesTheFirstPaused() {
        RecyclerView list = player.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Durations show as minutes:seconds, so 6000 ms reads 0:06. The artist column is expected
        // to show the folder name Albums.
        String[] rows = {"a.wav Albums 0:06", "b.wav Albums 0:02", "c.wav Albums 0:01"};
        for (int i = 0; i < 3; i++) {
            // Rows are created with view type 0 and bound by hand, so each one is checked whether
            // or not the list has laid it out.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            View v = row.itemView;
            assertEquals(rows[i], ((TextView) v.findViewById(R.id.text_title)).getText() + " "
                    + ((TextView) v.findViewById(R.id.text_artist)).getText() + " "
                    + ((TextView) v.findViewById(R.id.text_duration)).getText());
            assertEquals(R.drawable.defulticon02, icon((ImageView) v.findViewById(R.id.image)));
            // Only the current song, index 0, gets the equalizer icon and the ligh60Balck
            // background. The others get the play icon on transprent.
            assertEquals(i == 0 ? R.drawable.ic_equalizer_white_24dp : R.drawable.ic_play_arrow_white_24dp,
                    icon((ImageView) v.findViewById(R.id.image_list_play)));
            assertEquals(player.getResources().getColor(i == 0 ? R.color.ligh60Balck : R.color.transprent),
                    ((ColorDrawable) v.findViewById(R.id.lay_bg).getBackground()).getColor());
        }
        assertEquals("a.wav", text(R.id.text_song_name));
        // The first song is prepared but not started, so the player sits PAUSED and already knows
        // its 6000 ms duration.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.mediaPlayer).getState());
        assertEquals(6000, player.mediaPlayer.getDuration());
    }

    @Test
    public void songsWithoutDurationOrReadableTagsAreListedAndPlay() {
        // Reading b.wav's tags throws. The NoDurationStore registered next makes every song lack a
        // stored duration.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(new File(music, "b.wav").getPath()),
                new IllegalArgumentException("corrupt tags"));
        // media is the authority MediaStore uris use, so this provider now answers the new
        // activity's queries.
        Robolectric.setupContentProvider(NoDurationStore.class, "media");
        player = Robolectric.buildActivity(AudioFilesActivity.class).setup().get();
        // The list layout is made visible so rows are laid out and getChildAt returns real
        // children.
        player.findViewById(R.id.lay_recyclerview).setVisibility(View.VISIBLE);
        idle(FRAME);
        RecyclerView list = player.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // A missing duration shows as empty text, not as 0:00.
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.text_duration)).getText().toString());
        click(R.id.lay_nextsong);
        assertEquals("b.wav", text(R.id.text_song_name));
        // Even with no stored duration and unreadable tags, the seek bar's max is b.wav's 2000 ms
        // length.
        assertEquals(2000, player.seekBar.getMax());
    }

    @Test
    public void tapOnARowPlaysThatSong() {
        player.findViewById(R.id.lay_recyclerview).setVisibility(View.VISIBLE);
        idle(FRAME);
        RecyclerView list = player.findViewById(R.id.recyclerView);
        View second = list.getChildAt(1);
        // The tap lands 5 px inside the second row's top-left corner, in the list's coordinates,
        // so findChildViewUnder picks that row.
        tap(list, second.getX() + 5, second.getY() + 5);
        assertEquals("b.wav", text(R.id.text_song_name));
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(2000, player.seekBar.getMax());
        assertEquals("0:02", text(R.id.text_max_seek_time));
    }

    @Test
    public void playPauseTogglesPlaybackAndIcon() {
        ImageView image = player.findViewById(R.id.image_play_paus);
        click(R.id.lay_play_paus);
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_black_24dp, icon(image));
        // After 1000 virtual ms of play, the elapsed text reads 0:01.
        idle(1000);
        assertEquals("0:01", text(R.id.text_prsent_seek_time));
        click(R.id.lay_play_paus);
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(image));
    }

    @Test
    public void previousAndNextWrapAtBothEnds() {
        // Previous from the first song wraps to the last and starts it. Next from the last wraps
        // to the first.
        click(R.id.lay_privessong);
        assertEquals("c.wav", text(R.id.text_song_name));
        assertTrue(player.mediaPlayer.isPlaying());
        click(R.id.lay_nextsong);
        assertEquals("a.wav", text(R.id.text_song_name));
        click(R.id.lay_nextsong);
        assertEquals("b.wav", text(R.id.text_song_name));
        // One seek bar update loop runs, however many songs were started.
        StringBuilder queue = new StringBuilder();
        // Dumps the main looper's queue and counts entries naming an inner class of
        // AudioFilesActivity. split with -1 gives one more part than there are matches, so the
        // count is the number of parts minus one.
        Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        assertEquals(1, queue.toString().split("AudioFilesActivity\\$", -1).length - 1);
    }

    @Test
    public void forwardAndRewindStepFiveSeconds() {
        // Forward from 0 moves to 5000 ms, which is within a.wav's 6000. Rewind from 5000 goes
        // back to 0.
        click(R.id.lay_forword);
        assertEquals(5000, player.mediaPlayer.getCurrentPosition());
        assertEquals("0:05", text(R.id.text_prsent_seek_time));
        click(R.id.lay_rewind);
        assertEquals(0, player.mediaPlayer.getCurrentPosition());
        assertEquals("0:00", text(R.id.text_prsent_seek_time));
    }

    @Test
    public void onlyADragOnTheSeekBarSeeksThePlayer() {
        // Setting the progress from code does not seek, so the player stays at 0.
        player.seekBar.setProgress(4000);
        idle(FRAME);
        assertEquals(0, player.mediaPlayer.getCurrentPosition());
        View bar = player.seekBar;
        // Taps the middle of the track between the paddings. Half of a.wav's 6000 ms is 3000, and
        // 100 ms is allowed for pixel rounding.
        tap(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f,
                bar.getHeight() / 2f);
        assertEquals(3000, player.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void repeatAndShuffleAreNeverBothOn() {
        ImageView repeat = player.findViewById(R.id.image_repeate);
        ImageView shuffle = player.findViewById(R.id.image_shuffle);
        // Turning shuffle on turns repeat off and the reverse. Each icon shows the black variant
        // when on and the white one when off.
        click(R.id.image_repeate);
        assertEquals(R.drawable.ic_repeat_black_24dp, icon(repeat));
        click(R.id.image_shuffle);
        assertTrue(player.shuffleOn);
        assertFalse(player.repeatOn);
        assertEquals(R.drawable.ic_shuffle_black_24dp, icon(shuffle));
        assertEquals(R.drawable.ic_repeat_white_24dp, icon(repeat));
        click(R.id.image_repeate);
        assertFalse(player.shuffleOn);
        assertEquals(R.drawable.ic_shuffle_white_24dp, icon(shuffle));
    }

    @Test
    public void completionPlaysNextWrapsRepeatsAndShuffles() {
        // Next moves to b.wav and starts it. After its 2000 ms, c.wav plays, and 1000 ms later
        // playback wraps to a.wav.
        click(R.id.lay_nextsong);
        idle(2000);
        assertEquals("c.wav", text(R.id.text_song_name));
        idle(1000);
        assertEquals("a.wav", text(R.id.text_song_name));
        // With repeat on, a.wav ends after 6000 ms and starts again.
        click(R.id.image_repeate);
        idle(6000);
        assertEquals("a.wav", text(R.id.text_song_name));
        assertTrue(player.mediaPlayer.isPlaying());
        click(R.id.image_shuffle);
        // With shuffle on, each 6000 ms wait is at least as long as any song, and playback must
        // never stop. Which songs play is not checked.
        for (int i = 0; i < 5; i++) {
            idle(6000);
            assertTrue(player.mediaPlayer.isPlaying());
        }
    }

    @Test
    public void aShakeAboveTheThresholdChangesTheSongAtMostOncePer200Ms() throws Exception {
        // The shake window is measured with System.currentTimeMillis, which the clock above does not move.
        Thread.sleep(250);
        // (9, 9, 5) is below the threshold and leaves a.wav playing. (15, 0, 0) is above it and
        // moves to b.wav.
        shake(9, 9, 5);
        assertEquals("a.wav", text(R.id.text_song_name));
        shake(15, 0, 0);
        assertEquals("b.wav", text(R.id.text_song_name));
        // A second shake within 200 ms of the last is ignored.
        shake(15, 0, 0);
        assertEquals("b.wav", text(R.id.text_song_name));
        Thread.sleep(250);
        // Two shakes 250 ms apart go from b to c, then wrap to a.
        shake(15, 0, 0);
        Thread.sleep(250);
        shake(15, 0, 0);
        assertEquals("a.wav", text(R.id.text_song_name));
        // With repeat on, a shake restarts the current song, so after 1000 ms of play the position
        // drops back below 1000.
        click(R.id.image_repeate);
        idle(1000);
        Thread.sleep(250);
        shake(15, 0, 0);
        assertEquals("a.wav", text(R.id.text_song_name));
        assertTrue(player.mediaPlayer.getCurrentPosition() < 1000);
    }

    @Test
    public void aShakeWithShuffleOnAndNoSongsPlaysNothing() throws Exception {
        // A new player built on an empty folder has no songs. A shake with shuffle on must then
        // pick nothing and leave the no-audio text.
        MediaStoreProvider.register(tmp.newFolder("Empty"));
        player = Robolectric.buildActivity(AudioFilesActivity.class).setup().get();
        click(R.id.image_shuffle);
        Thread.sleep(250);
        shake(15, 0, 0);
        assertEquals("NO Audio Files", text(R.id.text_song_name));
    }

    @Test
    public void shakeListenerStaysWhilePlayingAndLeavingPausesPlayback() {
        // Pause unregisters the shake listener and resume registers it again. Once playing,
        // stopping the activity keeps both the listener and playback, and only destroy unregisters
        // the listener and releases the player.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(player));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(player));
        click(R.id.lay_play_paus);
        controller.pause().stop();
        assertTrue(shadowOf(sensors).hasListener(player));
        assertTrue(player.mediaPlayer.isPlaying());
        controller.destroy();
        assertFalse(player.mediaPlayer.isPlaying());
        // END is the state a released MediaPlayer enters.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
        assertFalse(shadowOf(sensors).hasListener(player));
    }
}
