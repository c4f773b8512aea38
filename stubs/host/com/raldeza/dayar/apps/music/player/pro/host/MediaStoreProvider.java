// Host stand-in for the device's media store, which Robolectric lacks: registered for the
// authority "media", it answers the external-audio query with one row per audio file of one folder,
// as Android's scanner lists untagged files ("<unknown>" artist, the folder's name as album), and,
// like the device's, refuses it while READ_EXTERNAL_STORAGE is not granted.
// Audio files are those that javax.sound.sampled reads (WAV, AIFF, AU).
package com.raldeza.dayar.apps.music.player.pro.host;

import android.content.ContentProvider;
import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class MediaStoreProvider extends ContentProvider {
    static File folder;

    /** Serves the audio files of folder as the device's external audio, and plays them. */
    public static void register(File folder) {
        MediaStoreProvider.folder = folder;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        AudioDecoder.install();
    }

    /** The file's length in milliseconds, or -1 when it is no audio that javax.sound reads. */
    static long durationOf(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            return (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return -1;
        }
    }

    static File[] audioFiles() {
        File[] files = folder.listFiles(file -> durationOf(file) >= 0);
        Arrays.sort(files);
        return files;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.equals(Media.EXTERNAL_CONTENT_URI)) {
            // Other URIs get null here, though the device's media store serves them too.
            return null;
        }
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("READ_EXTERNAL_STORAGE is not granted");
        }
        // Projection, selection and sort order are ignored here, unlike the device's provider,
        // which applies them.
        MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.DISPLAY_NAME, Media.TITLE,
                Media.ARTIST, Media.ALBUM, Media.DURATION, Media.DATA});
        long id = 0;
        for (File file : audioFiles()) {
            String name = file.getName();
            String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            // IDs count from 1 in sorted file order on every query, so adding a file can renumber
            // the rows, whereas device IDs stay fixed.
            cursor.addRow(new Object[]{++id, name, title, "<unknown>", folder.getName(), durationOf(file),
                    file.getAbsolutePath()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
