/*
 * Lists the device's audio files from MediaStore and plays them through one MediaPlayer, with a
 * song list and an album view that the toolbar button swaps between. onCreate checks the storage
 * permission, then init finds the views and builds the player, and maininit loads the songs and
 * prepares the current one in a paused state. List taps, the previous and next buttons, track
 * completion and accelerometer shakes each set currentSongIndex and call playsong, which restarts
 * the progressUpdater loop that keeps the seek bar, time text and play icon in step. When online,
 * a banner ad is shown and DataLoadTask fills static app lists that the exit dialog's four promo
 * tiles read.
 */
package com.raldeza.dayar.apps.music.player.pro.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.raldeza.dayar.apps.music.player.pro.R;
import com.raldeza.dayar.apps.music.player.pro.adapters.AudioFilesAdapter;
import com.raldeza.dayar.apps.music.player.pro.common.PlaybackState;
import com.raldeza.dayar.apps.music.player.pro.common.RecyclerItemClickListener;
import com.raldeza.dayar.apps.music.player.pro.common.SongItem;
import com.raldeza.dayar.apps.music.player.pro.util.AltAppXmlParser;
import com.raldeza.dayar.apps.music.player.pro.util.AppInfo;
import com.raldeza.dayar.apps.music.player.pro.util.AppXmlParser;
import com.raldeza.dayar.apps.music.player.pro.util.ConnectionDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * One activity acts as its own listener for the accelerometer, player completion and preparation,
 * view clicks and seek bar changes, so onClick dispatches on view id and onSensorChanged filters
 * on sensor type.
 */
public class AudioFilesActivity extends AppCompatActivity implements SensorEventListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener
{

    /**
     * These lists are static, so they outlive any single activity instance.
     * DataLoadTask.onPostExecute replaces what promoApps holds with fetchedApps.
     */
    public static ArrayList<AppInfo> fetchedApps = new ArrayList<>(), extraApps = new ArrayList<>(), promoApps = new ArrayList<>();
    /**
     * Index into songs of the track that is loaded. It is static, so its value carries over to a
     * new instance of this activity, and playsong is always given this value or a neighbour of it.
     */
    public static int currentSongIndex = 0;
    /**
     * Built in init and started on the four promo images in exit, so exit relies on init having
     * run first.
     */
    public static Animation pulseAnimation;
    /**
     * The storage permission request code, which onRequestPermissionsResult matches.
     */
    private final int permissionRequestCode = 0;
    /**
     * repeatOn and shuffleOn are kept mutually exclusive by onClick; isOnline is read once in
     * onCreate and not refreshed afterwards.
     */
    boolean permissionDenied = false, isOnline, repeatOn, shuffleOn;
    ConnectionDetector networkChecker;
    DisplayMetrics displayMetrics;
    int screenHeight, screenWidth;
    Toolbar toolbar;
    RecyclerView recyclerView;
    AudioFilesAdapter songAdapter;
    /**
     * Filled by loadSongs, which appends one SongItem per MediaStore row; the adapter, playsong
     * and every index calculation read this same list.
     */
    ArrayList<SongItem> songs = new ArrayList<>();
    RelativeLayout recyclerLayout, prevSongLayout, rewindLayout, playPauseLayout, forwardLayout, nextSongLayout, statusBarLayout, moveUpLayout;
    LinearLayout albumLayout;
    ImageView prevSongImage, rewindImage, playPauseImage, forwardImage, nextSongImage, albumImage, repeatImage,
            shuffleImage, albumBackgroundImage;
    /**
     * Loaded once in init and reused each time the list and album panels swap, so the same
     * Animation objects run repeatedly.
     */
    Animation slideDownAnim, slideUpAnim, slideDownDownAnim, slideDownUpAnim;
    ObjectAnimator albumAnimator;
    MediaPlayer mediaPlayer;
    SeekBar seekBar;
    TextView currentTimeText, totalTimeText, songNameText;
    Random random;
    private Handler handler;
    private Dialog exitDialog;
    private int dialogWidth, dialogHeight;
    MenuItem composeItem;
    /**
     * Time of the last accepted shake in milliseconds; handleShake compares against it to drop
     * shakes that arrive within 200 ms of each other.
     */
    private long lastShakeTime = -1;
    SensorManager sensorManager = null;
    /**
     * The song shown before the current one; playsong puts its cover on the background image so
     * the slide and spin animations show the old cover leaving.
     */
    public int previousSongIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiofiles);

        // Below Android M storage permission is granted at install time, so the check is only made
        // on M and above and the result defaults to true.
        boolean mResult = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mResult = checkPermission();

        networkChecker = new ConnectionDetector(AudioFilesActivity.this);
        isOnline = networkChecker.isConnectingToInternet();
        if (isOnline)
            loadBannerAd();

        // Runs even without permission so the layout, player and controls exist when maininit is
        // called later from the permission callback.
        init();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Setting this to now means shakes in the first 200 ms after creation are ignored.
        lastShakeTime = System.currentTimeMillis();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        // When permission is still pending, maininit is called instead from
        // onRequestPermissionsResult or the permission dialog.
        if (mResult) {
            maininit();
        }

    }

    /**
     * A shake counts when the squared magnitude x*x+y*y+z*z divided by 96.17039 reaches 2, i.e.
     * the sum is at least about 192.34. For x=10, y=0, z=10 the sum is 200 and the ratio about
     * 2.08, which triggers; x=0, y=0, z=9.8 gives about 96.04 and a ratio near 1, which does not.
     */
    private void handleShake(SensorEvent event) {

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float acceleration = x * x + y * y + z * z;
        if (acceleration / 96.17039f >= 2) {
            long now = System.currentTimeMillis();
            // Debounce: a shake 150 ms after the last accepted one returns here, while one 250 ms
            // later goes on and becomes the new reference time.
            if (now - lastShakeTime < 200) {
                return;
            }
            lastShakeTime = now;

            // Repeat mode replays the current index instead of moving on, matching what
            // onCompletion does with repeat on.
            if (repeatOn) {
                playsong(currentSongIndex);
            } else {
                if (shuffleOn) {
                    // Random.nextInt needs a positive bound, so with no songs there is nothing to
                    // pick.
                    if (songs.isEmpty()) {
                        return;
                    }
                    // get random item
                    currentSongIndex = random.nextInt(songs.size());
                    playsong(currentSongIndex);
                } else {
                    // Plain advance with wrap-around: with 3 songs, index 1 plays 2, and index 2
                    // falls to the else branch and plays 0.
                    if (currentSongIndex < (songs.size() - 1)) {

                        playsong(currentSongIndex + 1);
                        currentSongIndex = currentSongIndex + 1;
                    } else {
                        // play first song
                        playsong(0);
                        currentSongIndex = 0;
                    }

                }
            }
        }
    }

    /**
     * Shown after a denial. Exit finishes the activity; Ok marks the denial so onResume checks the
     * permission again when the user comes back from the app settings screen it opens.
     */
    private void showPermissionDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside tap cannot dismiss it without choosing one of the
        // two buttons.
        alert.setCancelable(false);
        alert.setTitle("App requires Storage permissions to work perfectly..!");
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                permissionDenied = true;
                dialogInterface.dismiss();
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                        getPackageName(), null));
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
                // maininit also runs at once here; onResume will call it again once it finds the
                // permission granted and clears permissionDenied.
                maininit();
            }
        });
        alert.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        alert.show();
    }

    /**
     * Queries every column of external audio media and turns each row into a SongItem with path,
     * name, artist, duration, album and a small cover bitmap. A null cursor or an empty result
     * only logs and leaves songs as it was; any exception is printed and ends the listing.
     */
    private void loadSongs() {

        try {
            SongItem songListItem;
            ContentResolver musicResolver = getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // A null projection and selection return every column for every audio row, in the
            // provider's default order, which becomes the list order.
            Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
            Bitmap albumBitmap = null;

            if (musicCursor == null) {
                Log.e("Audio", "Failed to retrieve music: cursor is null :-(");
            } else if (!musicCursor.moveToFirst()) {
                Log.e("Audio", "Failed to move cursor to first row (no query results).");
            } else {
                Log.i("Audio", "Listing...");
                // retrieve the indices of the columns where the ID, title, etc. of the song are
                do {
                    // Column indexes are looked up again for each row. getColumnIndex gives -1 for
                    // a missing column, while getColumnIndexOrThrow throws for a missing DATA
                    // column, which the outer catch turns into an early stop.
                    int displayNameColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                    int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int albumColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int dataColumn = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);

                    Log.i("Audio", "Title column index: " + String.valueOf(titleColumn));
                    Log.i("Audio", "ID column index: " + String.valueOf(titleColumn));
                    Log.i("Final ", "ID: " + musicCursor.getString(idColumn)
                            + " Title: " + musicCursor.getString(titleColumn) + "Path: " + musicCursor.getString(dataColumn));


                    songListItem = new SongItem();
                    songListItem.setQueryDisplayName(musicCursor.getString(displayNameColumn));
                    songListItem.setFilepath(musicCursor.getString(dataColumn));

                    songListItem.setQueryArtist(musicCursor.getString(artistColumn));
                    songListItem.setQueryDuration(musicCursor.getString(durationColumn));
                    songListItem.setQueryAlbum(musicCursor.getString(albumColumn));
                    //set bitmap of album
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    byte[] albumArtByte = null;
                    albumBitmap = null;
                    if (mmr != null) {
                        try {
                            // A path that setDataSource rejects leaves this song without a cover,
                            // and the listing goes on.
                            mmr.setDataSource(songListItem.getFilepath());
                            // getEmbeddedPicture returns null when the file has no picture; then
                            // albumArtByte.length throws a NullPointerException, caught below, and
                            // the song is stored with a null bitmap.
                            albumArtByte = mmr.getEmbeddedPicture();
                            try {
                                albumBitmap = BitmapFactory.decodeByteArray(albumArtByte, 0, albumArtByte.length);
                                if (albumBitmap != null) {
                                    try {
                                        // Covers are cut to a square one seventh of the screen
                                        // height; with a 1920-pixel-high screen that is 274 by 274
                                        // pixels.
                                        albumBitmap = ThumbnailUtils.extractThumbnail(albumBitmap, screenHeight / 7,
                                                screenHeight / 7);

                                    } catch (NullPointerException np) {
                                        albumBitmap = null;
                                    }
                                }

                            } catch (NullPointerException np) {
                                albumBitmap = null;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mmr.release();

                    }
                    // Null here means no cover; playsong shows the default icon for such songs.
                    songListItem.setAlbumBitmap(albumBitmap);
                    songs.add(songListItem);
                }
                while (musicCursor.moveToNext());
            }
            if (musicCursor != null) {
                musicCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Makes the banner container visible, adds an AdView to its frame and requests an ad. Any
     * failure is swallowed, so a missing layout or ad error cannot stop onCreate.
     */
    private void loadBannerAd() {
        try {
            LinearLayout layout = (LinearLayout) findViewById(R.id.banner_lay);
            layout.setVisibility(View.VISIBLE);
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(this.getResources().getString(R.string.banner_ad_id));
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.banner);
            frameLayout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception exception) {
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * when the identifier is not found.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int nId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (nId > 0) {
            return resources.getDimensionPixelSize(nId);
        }
        return 0;
    }


    /**
     * Returns true only when storage read permission is already granted. Otherwise it asks for it
     * and returns false; the answer comes back asynchronously through onRequestPermissionsResult
     * with permissionRequestCode.
     */
    public boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(AudioFilesActivity.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(AudioFilesActivity.this,
                    READ_EXTERNAL_STORAGE)) {

            }
            ActivityCompat.requestPermissions(AudioFilesActivity.this, new String[]{READ_EXTERNAL_STORAGE}, permissionRequestCode);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Builds a full-screen exit dialog whose parts are sized from the screen. With a 1080 by 1920
     * screen, dialogWidth is 972 and dialogHeight 1840, so each promo image is 972/3-20 = 304
     * pixels square and each button 324 by 162. Any exception shows a toast instead of the dialog.
     */
    public void exit() {
        try {

            exitDialog = new Dialog(this);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.dialoge_exit);
            dialogWidth = screenWidth - screenWidth / 10;
            dialogHeight = screenHeight - screenHeight / 24;

            LinearLayout linearLayout;
            linearLayout = (LinearLayout) exitDialog.findViewById(R.id.exitlinear);
            // 1840 / 1.3 is about 1415.4, truncated to 1415 pixels.
            linearLayout.getLayoutParams().height = (int) (dialogHeight / 1.3);

            linearLayout = (LinearLayout) exitDialog.findViewById(R.id.linear442);
            linearLayout.getLayoutParams().width = dialogWidth;
            // Integer division comes first: 1840/11 is 167, so this is 668 + (int)(83.5) = 83 +
            // 1840/10 = 184, giving 935 pixels.
            linearLayout.getLayoutParams().height = ((dialogHeight / 11) * 4)
                    + (int) (dialogHeight / 11 * 0.5) + (dialogHeight / 10);

            linearLayout = (LinearLayout) exitDialog.findViewById(R.id.linear22);
            linearLayout.getLayoutParams().width = dialogWidth;
            linearLayout.getLayoutParams().height = (dialogHeight / 11) * 6;

            RelativeLayout relativeLayout;

            relativeLayout = (RelativeLayout) exitDialog.findViewById(R.id.real12);
            relativeLayout.getLayoutParams().width = dialogWidth;
            // 1840/11 is 167 before the multiply, so (int)(167 * 1.5) gives 250 pixels.
            relativeLayout.getLayoutParams().height = (int) (dialogHeight / 11 * 1.5);

            relativeLayout = (RelativeLayout) exitDialog.findViewById(R.id.real22);
            relativeLayout.getLayoutParams().width = dialogWidth;
            relativeLayout.getLayoutParams().height = (int) (dialogHeight / 11 * 1.5);

            View view2 = exitDialog.findViewById(R.id.view2);
            view2.getLayoutParams().width = dialogWidth;
            view2.getLayoutParams().height = dialogHeight / 11;

            final ImageView firstImage, secondImage, thirdImage, fourthImage;

            firstImage = (ImageView) exitDialog.findViewById(R.id.firstImage);
            firstImage.getLayoutParams().width = dialogWidth / 3 - 20;
            firstImage.getLayoutParams().height = dialogWidth / 3 - 20;

            secondImage = (ImageView) exitDialog.findViewById(R.id.secondImage);
            secondImage.getLayoutParams().width = dialogWidth / 3 - 20;
            secondImage.getLayoutParams().height = dialogWidth / 3 - 20;

            thirdImage = (ImageView) exitDialog.findViewById(R.id.thirdImage);
            thirdImage.getLayoutParams().width = dialogWidth / 3 - 20;
            thirdImage.getLayoutParams().height = dialogWidth / 3 - 20;

            fourthImage = (ImageView) exitDialog.findViewById(R.id.fourthImage);
            fourthImage.getLayoutParams().width = dialogWidth / 3 - 20;
            fourthImage.getLayoutParams().height = dialogWidth / 3 - 20;

            Button exitImage, cancelImage;

            exitImage = (Button) exitDialog.findViewById(R.id.exitImage);
            exitImage.getLayoutParams().width = dialogWidth / 3;
            exitImage.getLayoutParams().height = dialogWidth / 6;

            cancelImage = (Button) exitDialog.findViewById(R.id.cancelImage);
            cancelImage.getLayoutParams().width = dialogWidth / 3;
            cancelImage.getLayoutParams().height = dialogWidth / 6;

            // The images pulse right away, before any promo data is known, so the tiles animate
            // even when they keep their layout defaults.
            firstImage.startAnimation(pulseAnimation);
            secondImage.startAnimation(pulseAnimation);
            thirdImage.startAnimation(pulseAnimation);
            fourthImage.startAnimation(pulseAnimation);

            TextView firstText, secondText, thirdText, fourthText;

            firstText = (TextView) exitDialog.findViewById(R.id.firstText);
            secondText = (TextView) exitDialog.findViewById(R.id.secondText);
            thirdText = (TextView) exitDialog.findViewById(R.id.thirdText);
            fourthText = (TextView) exitDialog.findViewById(R.id.fourthText);

            // promoApps is static and refilled by DataLoadTask, so fewer than four entries (feed
            // not loaded yet or offline) leaves the names and images as the layout defines them.
            if (promoApps != null && promoApps.size() >= 4) {
                firstText.setText(promoApps.get(0).getAppName());
                secondText.setText(promoApps.get(1).getAppName());
                thirdText.setText(promoApps.get(2).getAppName());
                fourthText.setText(promoApps.get(3).getAppName());

            }


            if (promoApps != null && promoApps.size() >= 4) {
                // Glide loads each icon with a half-size thumbnail first, caches every version on
                // disk and shows ic_stub while loading and on error.
                Glide.with(this).load(promoApps.get(0).getImgUrl().toString()).thumbnail(0.5f).crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_stub)
                        .error(R.drawable.ic_stub).into(firstImage);

                Glide.with(this).load(promoApps.get(1).getImgUrl().toString()).thumbnail(0.5f).crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_stub)
                        .error(R.drawable.ic_stub).into(secondImage);

                Glide.with(this).load(promoApps.get(2).getImgUrl().toString()).thumbnail(0.5f).crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_stub)
                        .error(R.drawable.ic_stub).into(thirdImage);

                Glide.with(this).load(promoApps.get(3).getImgUrl().toString()).thumbnail(0.5f).crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_stub)
                        .error(R.drawable.ic_stub).into(fourthImage);

                firstImage.startAnimation(pulseAnimation);
                secondImage.startAnimation(pulseAnimation);
                thirdImage.startAnimation(pulseAnimation);
                fourthImage.startAnimation(pulseAnimation);
            }

            // Clicks are wired only when online with four entries; each handler checks the list
            // size again at click time because DataLoadTask can replace promoApps while the dialog
            // is open.
            if (isOnline) {
                if (promoApps != null && promoApps.size() >= 4) {
                    firstImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (promoApps != null && promoApps.size() >= 1) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promoApps.get(0).getAppUrl())));
                            }
                        }
                    });

                    secondImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (promoApps != null && promoApps.size() >= 2) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promoApps.get(1).getAppUrl())));
                            }
                        }
                    });

                    thirdImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (promoApps != null && promoApps.size() >= 3) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promoApps.get(2).getAppUrl())));
                            }
                        }
                    });

                    fourthImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (promoApps != null && promoApps.size() >= 4) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promoApps.get(3).getAppUrl())));
                            }
                        }
                    });
                }
            }

            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    exitDialog.dismiss();

                }
            });

            // Dismissing before finish closes the dialog window before the activity that owns it
            // goes away.
            exitImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    AudioFilesActivity.this.finish();
                }
            });

            // Not cancelable, so back cannot close it; only the Exit and Cancel buttons do.
            exitDialog.setCancelable(false);
            exitDialog.show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "error" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Measures the screen, finds and sizes the views, registers this activity as click and seek
     * listener, creates the single MediaPlayer and the pulse animation, and starts the feed
     * download when online. It must run before maininit, playsong and exit, which all use what it
     * creates.
     */
    public void init() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        handler = new Handler();
        random = new Random();

        statusBarLayout = (RelativeLayout) findViewById(R.id.lay_statusbar);
        // From KitKat up the spacer view takes the status bar height; on older versions it keeps
        // the height from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            statusBarLayout.getLayoutParams().height = getStatusBarHeight(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.text_audiofiles_toolbar));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitleMargin((int) getResources().getDimension(R.dimen.activity_vertical_margin), 0, 0, 0);
        this.setSupportActionBar(toolbar);

        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideDownAnim.setRepeatCount(0);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_up);
        slideDownDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_down);

        recyclerLayout = (RelativeLayout) findViewById(R.id.lay_recyclerview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        prevSongLayout = (RelativeLayout) findViewById(R.id.lay_privessong);
        prevSongLayout.setOnClickListener(this);

        rewindLayout = (RelativeLayout) findViewById(R.id.lay_rewind);
        rewindLayout.setOnClickListener(this);

        playPauseLayout = (RelativeLayout) findViewById(R.id.lay_play_paus);
        playPauseLayout.setOnClickListener(this);

        forwardLayout = (RelativeLayout) findViewById(R.id.lay_forword);
        forwardLayout.setOnClickListener(this);

        nextSongLayout = (RelativeLayout) findViewById(R.id.lay_nextsong);
        nextSongLayout.setOnClickListener(this);

        albumLayout = (LinearLayout) findViewById(R.id.lay_play_album);

        moveUpLayout = (RelativeLayout) findViewById(R.id.lay_move_up);
        moveUpLayout.setOnClickListener(this);

        prevSongImage = (ImageView) findViewById(R.id.image_privessong);
        rewindImage = (ImageView) findViewById(R.id.image_rewind);
        playPauseImage = (ImageView) findViewById(R.id.image_play_paus);
        forwardImage = (ImageView) findViewById(R.id.image_forword);
        nextSongImage = (ImageView) findViewById(R.id.image_nextsong);
        repeatImage = (ImageView) findViewById(R.id.image_repeate);
        repeatImage.setOnClickListener(this);

        shuffleImage = (ImageView) findViewById(R.id.image_shuffle);
        shuffleImage.setOnClickListener(this);

        albumImage = (ImageView) findViewById(R.id.image_album);
        // Cover and background are squares of four fifths of the screen width, e.g. 1080 - 216 =
        // 864 pixels.
        albumImage.getLayoutParams().width = screenWidth - (screenWidth / 5);
        albumImage.getLayoutParams().height = screenWidth - (screenWidth / 5);

        albumBackgroundImage = (ImageView) findViewById(R.id.image_album_background);
        albumBackgroundImage.getLayoutParams().width = screenWidth - (screenWidth / 5);
        albumBackgroundImage.getLayoutParams().height = screenWidth - (screenWidth / 5);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        currentTimeText = (TextView) findViewById(R.id.text_prsent_seek_time);
        totalTimeText = (TextView) findViewById(R.id.text_max_seek_time);
        songNameText = (TextView) findViewById(R.id.text_song_name);

        // The one player reused for every track; playsong resets it before each new data source
        // instead of creating a new one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        // Scales from full size to 90% around the view centre for 300 ms, then back, forever, so
        // one full pulse takes 600 ms.
        pulseAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(300);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        if (isOnline) {
            // A fresh empty list is set before the task starts, so what onPostExecute copies into
            // promoApps is whatever fetchedApps holds when the task finishes.
            fetchedApps = new ArrayList<>();
            new DataLoadTask().execute("");
        }
    }

    /**
     * Loads the songs and, if any exist, sets up the list, its tap handler and the current track.
     * With no songs the adapter stays null and only the no-files text is shown.
     */
    public void maininit() {

        loadSongs();
        if (songs.size() != 0) {
            songAdapter = new AudioFilesAdapter(getApplicationContext(), songs, screenWidth, screenHeight);
            recyclerView.setAdapter(songAdapter);
            recyclerView.setHasFixedSize(true);
            // One vertical column, so the staggered grid lays out as a plain list.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

            // A tap makes the tapped row current and starts it; the pause icon is set first
            // because playsong starts playback.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {

                            SongItem songItem = songs.get(position);
                            currentSongIndex = position;
                            playPauseImage.setImageResource(R.drawable.ic_pause_black_24dp);
                            playsong(currentSongIndex);
                            Log.e("title", " " + songItem.filepath + " \n " + songItem.queryArtist);

                        }

                    }));

            // playsong starts the track and then it is paused at once, so the first screen shows
            // the song loaded but silent; the progress loop started by playsong keeps running and
            // shows the play icon.
            playsong(currentSongIndex);
            mediaPlayer.pause();

        } else {
            songNameText.setText("NO Audio Files");
        }

    }

    /**
     * Resets the player, loads the file synchronously with prepare and starts it, then updates
     * seek range, cover, title, background cover and list, and starts the progress loop. Failing
     * files, bad player states and out-of-range indexes, including any index on an empty list, are
     * caught and printed, leaving the screen as it was.
     */
    public void playsong(int songIndex) {
        try {
            SongItem song = songs.get(songIndex);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song.filepath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            seekBar.setProgress(0);
            // The MediaStore duration is a string in milliseconds. For a null or non-numeric value
            // the seek bar takes the decoder's duration.
            long duration;
            try {
                // For a duration string of "215000" the seek bar range becomes 0 to 215000, i.e.
                // 3:35 of track.
                duration = new Long(song.queryDuration);
            } catch (NumberFormatException e) {
                duration = mediaPlayer.getDuration();
            }
            // The cast to int holds durations below about 24.8 days of milliseconds.
            seekBar.setMax((int) duration);

            if (songs.get(songIndex).getAlbumBitmap() != null) {
                albumImage.setImageBitmap(songs.get(songIndex).getAlbumBitmap());
            } else {
                albumImage.setImageResource(R.drawable.defulticon02);
            }

            songNameText.setText(songs.get(songIndex).getQueryDisplayName());
            // Publishes the playing index in the shared PlaybackState so other code can read it.
            PlaybackState.position = songIndex;


            // Uses the old previousSongIndex before it is updated: going from song 2 to 3, the
            // cover shows song 3 and the background song 2, then previousSongIndex becomes 3. On
            // the first call both show the same song.
            if (songs.get(previousSongIndex).getAlbumBitmap() != null) {
                albumBackgroundImage.setImageBitmap(songs.get(previousSongIndex).getAlbumBitmap());
            } else {
                albumBackgroundImage.setImageResource(R.drawable.defulticon02);
            }
            previousSongIndex = songIndex;


            // Redraws every row after the playing index changes.
            songAdapter.notifyDataSetChanged();
            updateProgressBar();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Removing before posting keeps exactly one progress chain running, however often playsong or
     * the play button call this.
     */
    public void updateProgressBar() {
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 10);
    }

    /**
     * Reschedules itself every 10 ms while the player exists, mirroring the play state in the icon
     * and the position in the time text and seek bar. It stops only when a removeCallbacks call
     * clears it, or when an exception skips the reschedule at the end.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        playPauseImage.setImageResource(R.drawable.ic_pause_black_24dp);
                    } else {
                        playPauseImage.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    }
                    currentTimeText.setText(PlaybackState.milliSecondsToTimer(mediaPlayer.
                            getCurrentPosition()));
                    // This programmatic update reaches onProgressChanged with fromUser false, so
                    // it refreshes the text without seeking.
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());

                    handler.postDelayed(this, 10);
                } else {
                    handler.removeCallbacks(progressUpdater);
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onClick(View v) {
        // All buttons share this handler; the view id picks the action.
        switch (v.getId()) {
            // Toggles repeat and always turns shuffle off, so repeat and shuffle are never on at
            // the same time.
            case R.id.image_repeate:

                if (!repeatOn) {
                    repeatImage.setImageResource(R.drawable.ic_repeat_black_24dp);
                    repeatOn = true;
                } else {
                    repeatImage.setImageResource(R.drawable.ic_repeat_white_24dp);
                    repeatOn = false;
                }

                if (shuffleOn) {
                    shuffleImage.setImageResource(R.drawable.ic_shuffle_white_24dp);
                    shuffleOn = false;
                }

                break;

            // Mirror of the repeat case: toggles shuffle and always turns repeat off.
            case R.id.image_shuffle:

                if (!shuffleOn) {
                    shuffleImage.setImageResource(R.drawable.ic_shuffle_black_24dp);
                    shuffleOn = true;
                } else {
                    shuffleImage.setImageResource(R.drawable.ic_shuffle_white_24dp);
                    shuffleOn = false;
                }

                if (repeatOn) {
                    repeatImage.setImageResource(R.drawable.ic_repeat_white_24dp);
                    repeatOn = false;
                }

                break;

            // Steps back one track with wrap-around: with 5 songs, index 0 becomes 4. The pause
            // icon is set first because playsong starts playback.
            case R.id.lay_privessong:
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        playPauseImage.setImageResource(R.drawable.ic_pause_black_24dp);
                    }
                    currentSongIndex--;
                    if (currentSongIndex < 0) {
                        currentSongIndex = songs.size() - 1;
                    }

                    // The old cover slides off to the left while the new one slides in from the
                    // right edge, both over 500 ms, as playsong swaps the images.
                    albumAnimator = ObjectAnimator.ofFloat(albumBackgroundImage, View.TRANSLATION_X, 0, -screenWidth);
                    albumAnimator.setDuration(500);
                    albumAnimator.start();

                    albumAnimator = ObjectAnimator.ofFloat(albumImage, View.TRANSLATION_X, screenWidth, 0);
                    albumAnimator.setDuration(500);
                    albumAnimator.start();

                    playsong(currentSongIndex);
                }
                break;

            // Jumps back 5000 ms from the seek bar position, which the progress loop keeps equal
            // to the player's; from 60000 the player seeks to 55000. The range check is made on
            // the position before the subtraction.
            case R.id.lay_rewind:
                if (mediaPlayer != null) {
                    int currentPosition = seekBar.getProgress();
                    if (currentPosition >= 0 && currentPosition <= seekBar.getMax()) {
                        currentPosition = currentPosition - 5000;
                        mediaPlayer.seekTo(currentPosition);
                        seekBar.setProgress(currentPosition);
                        currentTimeText.setText(PlaybackState.milliSecondsToTimer(seekBar.getProgress()));
                    }
                }
                break;

            // Pausing also stops the progress loop, so time and seek bar freeze; resuming restarts
            // it through updateProgressBar.
            case R.id.lay_play_paus:
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        playPauseImage.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                        mediaPlayer.pause();
                        handler.removeCallbacks(progressUpdater);
                    } else {
                        playPauseImage.setImageResource(R.drawable.ic_pause_black_24dp);
                        mediaPlayer.start();
                        updateProgressBar();
                    }
                }
                break;

            // Jumps ahead 5000 ms the same way rewind jumps back, e.g. from 60000 to 65000.
            case R.id.lay_forword:

                if (mediaPlayer != null) {
                    int currentPosition = seekBar.getProgress();
                    if (currentPosition >= 0 && currentPosition <= seekBar.getMax()) {
                        currentPosition = currentPosition + 5000;
                        mediaPlayer.seekTo(currentPosition);
                        seekBar.setProgress(currentPosition);
                        currentTimeText.setText(PlaybackState.milliSecondsToTimer(seekBar.getProgress()));
                    }
                }
                break;

            // Steps forward with wrap-around: with 5 songs, index 4 becomes 5 and then 0.
            case R.id.lay_nextsong:

                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        playPauseImage.setImageResource(R.drawable.ic_pause_black_24dp);
                    }
                    currentSongIndex++;
                    if (currentSongIndex == songs.size()) {
                        currentSongIndex = 0;
                    }


                    // Mirror of the previous-song slide: the old cover leaves to the right while
                    // the new one comes in from the left.
                    albumAnimator = ObjectAnimator.ofFloat(albumBackgroundImage, View.TRANSLATION_X, 0, screenWidth);
                    albumAnimator.setDuration(500);
                    albumAnimator.start();

                    albumAnimator = ObjectAnimator.ofFloat(albumImage, View.TRANSLATION_X, -screenWidth, 0);
                    albumAnimator.setDuration(500);
                    albumAnimator.start();

                    playsong(currentSongIndex);
                }
                break;

            // Only closes the list panel and shows the album panel; reopening the list goes
            // through the toolbar item. composeItem comes from onCreateOptionsMenu, so the menu
            // must already be built.
            case R.id.lay_move_up:
                if (recyclerLayout.getVisibility() == View.VISIBLE) {

                    seekBar.setThumb(getResources().getDrawable(R.drawable.thumb));
                    recyclerLayout.setVisibility(View.GONE);
                    recyclerLayout.startAnimation(slideDownAnim);
                    albumLayout.setVisibility(View.VISIBLE);
                    albumLayout.startAnimation(slideDownUpAnim);
                    composeItem.setIcon(R.drawable.ic_queue_music_white_24dp);
                }
                break;
        }
    }


    /**
     * Chooses the next index when a track ends: advance by one with neither mode on, a random
     * index with shuffle, and the same index with repeat. Advancing past the last song wraps, e.g.
     * with 4 songs index 3 becomes 4 and then 0.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (!repeatOn && !shuffleOn) {
            // no repeat or shuffle ON - play next song
            currentSongIndex += 1;
        } else if (shuffleOn) {
            // get random item
            currentSongIndex = random.nextInt(songs.size());
        }
        if (currentSongIndex == songs.size()) {
            currentSongIndex = 0;
        }
        // Without repeat both covers spin once around the vertical axis over 500 ms; the
        // background starts before playsong swaps the images and the foreground after.
        if (!repeatOn) {
            albumAnimator = ObjectAnimator.ofFloat(albumBackgroundImage, "rotationY", 0.0f, 360f);
            albumAnimator.setDuration(500);
            albumAnimator.start();
        }

        playsong(currentSongIndex);
        if (!repeatOn) {
            albumAnimator = ObjectAnimator.ofFloat(albumImage, "rotationY", 0.0f, 360f);
            albumAnimator.setDuration(500);
            albumAnimator.start();
        }
    }


    /**
     * Only accelerometer events are handed on, although only the accelerometer is registered.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            handleShake(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Every progress change refreshes the time text, but only a user drag seeks the player, so the
     * progress loop's own updates cannot cause seeks.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        currentTimeText.setText(PlaybackState.milliSecondsToTimer(progress));
        if (fromUser) {
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The total time label comes from the player's own duration, which can differ from the
     * MediaStore value used for the seek bar range.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        totalTimeText.setText(PlaybackState.milliSecondsToTimer(mediaPlayer.getDuration()));
    }


    /**
     * Keeps the compose item so the list toggle and the move-up button can swap its icon later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_music, menu);
        composeItem = menu.findItem(R.id.miCompose);
        return true;
    }

    /**
     * The compose item swaps between the album and list panels, and only when songs exist. Each
     * direction also changes the seek bar thumb and the menu icon, so the three always change
     * together.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.miCompose) {

            if (songs.size() != 0) {
                if (recyclerLayout.getVisibility() == View.VISIBLE) {

                    seekBar.setThumb(getResources().getDrawable(R.drawable.thumb));
                    recyclerLayout.setVisibility(View.GONE);
                    recyclerLayout.startAnimation(slideDownAnim);
                    albumLayout.setVisibility(View.VISIBLE);
                    albumLayout.startAnimation(slideDownUpAnim);
                    composeItem.setIcon(R.drawable.ic_queue_music_white_24dp);
                } else {

                    seekBar.setThumb(getResources().getDrawable(R.drawable.thumb2));
                    albumLayout.setVisibility(View.GONE);
                    albumLayout.startAnimation(slideDownDownAnim);
                    recyclerLayout.setVisibility(View.VISIBLE);
                    recyclerLayout.startAnimation(slideUpAnim);
                    composeItem.setIcon(R.drawable.ic_queue_music_black_24dp);
                }
            }

            return true;

        } else if (id == R.id.moreapps) {

            if (networkChecker.isConnectingToInternet()) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                startActivity(i);
            } else {
                Toast.makeText(getApplicationContext(), "internet connection failed", Toast.LENGTH_LONG).show();
            }
            return true;

        } else if (id == R.id.likes) {

            // The market scheme points at this app's own store page, built from the package name.
            if (networkChecker.isConnectingToInternet()) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
            } else {
                Toast.makeText(getApplicationContext(), "internet connection failed", Toast.LENGTH_LONG).show();
            }
            return true;

        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Online, back shows the exit dialog with its promo tiles; offline it finishes at once.
     * isOnline is the value from onCreate.
     */
    @Override
    public void onBackPressed() {
        if (isOnline) {
            exit();
        } else {
            finish();
        }
    }

    /**
     * Granted loads the songs; a denial, or an empty result from a cancelled request, shows the
     * permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    maininit();
                    // This break stops the granted case from falling through to the denial dialog.
                    break;
                }
                showPermissionDialog();
                break;
            default:
                break;
        }
    }


    /**
     * After a denial, this re-checks when the user returns from the settings screen, and loads the
     * songs once the permission is granted there. The listener is re-registered only when nothing
     * is playing, because onPause removes it only in that case. Unregistering first prevents a
     * double registration.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (permissionDenied) {
            if (ContextCompat.checkSelfPermission(AudioFilesActivity.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
            } else {
                permissionDenied = false;
                maininit();
            }
        }
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                sensorManager.unregisterListener(this);
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                sensorManager.unregisterListener(this);
            }
        }
    }

    /**
     * When playback was already paused, onPause has already removed the listener, so only the
     * playing case needs that cleanup here. The progress updates stop and the player is released
     * in either case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                sensorManager.unregisterListener(this);
                mediaPlayer.pause();
                playPauseImage.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                if (currentSongIndex > 0) {
                    currentSongIndex = currentSongIndex;
                }
            }
            handler.removeCallbacks(progressUpdater);
            mediaPlayer.release();
        }
    }

    /**
     * Downloads the two app feeds off the main thread, then copies the static lists on the main
     * thread in onPostExecute. onPostExecute does not read the result flag, so it copies the lists
     * whether or not parsing succeeded.
     */
    public class DataLoadTask extends AsyncTask<String, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // The two feeds are parsed in order; an exception in the first skips the second
                // and returns false.
                new AppXmlParser().parseXmlData(getString(R.string.apps_feed_url));
                new AltAppXmlParser().parseXmlData(getString(R.string.more_apps_feed_url));
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (fetchedApps != null) {
                // Clearing and refilling the same promoApps list changes what the exit dialog's
                // size checks and click handlers see, including in a dialog that is already open.
                promoApps.clear();
                promoApps.addAll(fetchedApps);
            }

            // extraApps replaces PlaybackState.appList only when it holds 8 or more entries.
            if (extraApps != null && extraApps.size() >= 8) {
                PlaybackState.appList.clear();
                PlaybackState.appList.addAll(extraApps);
            }
        }
    }

}
