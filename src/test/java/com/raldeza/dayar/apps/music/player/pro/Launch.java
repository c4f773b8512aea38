/*
 * Drives a full app start under Robolectric. It grants storage access, points the media store at a
 * real folder and adds an accelerometer. It then starts the launcher activity, waits until that
 * activity starts the next one, and starts that one too. With the player up, it prints the toolbar
 * title, every list row and the current song line, and saves an image of the screen under target.
 */
package com.raldeza.dayar.apps.music.player.pro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raldeza.dayar.apps.music.player.pro.host.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does, with Robolectric as the host, on the audio files of the folder
 * -Dmusic.dir names: mvn -B test -Dtest=Launch -Dmusic.dir=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The music.dir property must be set, because getProperty otherwise returns null and new
        // File(null) throws NullPointerException.
        MediaStoreProvider.register(new File(System.getProperty("music.dir")));
        // Robolectric's sensor manager lists no sensors by default, so an accelerometer is added
        // for any code that looks one up.
        shadowOf((SensorManager) app.getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        Intent next;
        // Each round both sleeps and advances the main looper. The sleep gives other threads time
        // to post their results, and idleFor moves the virtual clock so that delayed posts run.
        // The loop has no limit, so it waits until the splash starts something.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The cast holds only if the activity started next is an AppCompatActivity, which
        // getSupportActionBar needs.
        AppCompatActivity player = (AppCompatActivity) start(next);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toolbar: " + player.getSupportActionBar().getTitle());
        RecyclerView list = player.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Rows are created and bound by hand, not read from the list's children, so every item
        // prints even when the list has not laid it out.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            System.out.println("Row: " + text(row.itemView, R.id.text_title) + " | " + text(row.itemView, R.id.text_artist)
                    + " | " + text(row.itemView, R.id.text_duration));
        }
        View screen = player.getWindow().getDecorView();
        System.out.println("Song: " + text(screen, R.id.text_song_name) + "  " + text(screen, R.id.text_prsent_seek_time)
                + " / " + text(screen, R.id.text_max_seek_time));

        // The decor view must already be laid out, because createBitmap throws on a zero width or
        // height. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/player.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Robolectric needs the activity class, so the class named in the intent's component is
        // loaded by reflection. asSubclass throws ClassCastException if that class is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static CharSequence text(View root, int id) {
        // Throws if id is missing under root or names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText();
    }
}
