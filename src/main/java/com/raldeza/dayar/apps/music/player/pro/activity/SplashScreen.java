/*
 * Launch screen that decides when to open AudioFilesActivity. onCreate records the display size
 * and checks connectivity. Offline, the player opens after 2000 ms. Online, an interstitial starts
 * loading and a 500 ms Timer begins. Each tick posts a check to the main-thread handler, which
 * shows the ad once it has loaded or opens the player when the wait runs out. Once the ad is
 * shown, only the listener's onAdClosed opens the player, and it also sets PlaybackState.adClosed.
 */
package com.raldeza.dayar.apps.music.player.pro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.raldeza.dayar.apps.music.player.pro.R;
import com.raldeza.dayar.apps.music.player.pro.util.ConnectionDetector;
import com.raldeza.dayar.apps.music.player.pro.common.PlaybackState;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {
    static Context appContext;
    public static InterstitialAd interstitialAd;
    /**
     * Pixel size of the default display, written in onCreate before the connectivity check.
     */
    public static int screenHeight;
    public static int screenWidth;
    boolean connected;
    ConnectionDetector connectionDetector;
    /**
     * Incremented on the Timer thread and read on the main thread by the posted check.
     */
    int elapsedTicks = 0;
    /**
     * Created with the activity on the main thread, so runnables posted here run there, which is
     * where the ad is shown and activities are started.
     */
    final Handler handler = new Handler();
    Timer timer;
    TimerTask timerTask;

    /**
     * Any exception while requesting is printed and dropped, so the timer's fallback opens the
     * player if no ad loads.
     */
    private void loadInterstitial() {
        try {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish() takes the splash off the back stack, so back in the player does not return here.
     */
    private void openAudioFiles() {
        startActivity(new Intent(this, AudioFilesActivity.class));
        finish();
    }

    public void initializeTimerTask() {
        this.timerTask = new TimerTask() {
            public void run() {
                SplashScreen.this.elapsedTicks = SplashScreen.this.elapsedTicks + 1;
                SplashScreen.this.handler.post(new Runnable() {
                    public void run() {
                        if (SplashScreen.interstitialAd.isLoaded()) {
                            SplashScreen.interstitialAd.show();
                            // Stopping the timer after show means the fallback branch can no
                            // longer open the player; only onAdClosed does.
                            if (SplashScreen.this.timer != null) {
                                SplashScreen.this.timer.cancel();
                                SplashScreen.this.timer = null;
                                SplashScreen.this.timerTask.cancel();
                                return;
                            }
                            return;
                        } else if (SplashScreen.this.elapsedTicks > 14) {
                            // Ticks fire at 0, 500, 1000 ms and so on, so the 15th tick comes at
                            // 7000 ms and this branch opens the player about seven seconds after
                            // the timer starts.
                            Log.e("splash", "hello world else if" + SplashScreen.this.elapsedTicks);
                            if (SplashScreen.this.timer != null) {
                                SplashScreen.this.timer.cancel();
                                SplashScreen.this.timer = null;
                                SplashScreen.this.timerTask.cancel();
                            }
                            SplashScreen.this.openAudioFiles();
                            return;
                        } else {
                            Log.e("splash", "hello world else else" + SplashScreen.this.elapsedTicks);
                            return;
                        }
                    }
                });
            }
        };
    }

    /**
     * Left empty so the back key is ignored while the splash waits.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setContentView(R.layout.splashlayout);
            appContext = this;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            this.connectionDetector = new ConnectionDetector(this);
            this.connected = this.connectionDetector.isConnectingToInternet();
            if (this.connected) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id_entry));
                loadInterstitial();
                // The first check may be queued at 0 ms, but it runs on the main thread after
                // onCreate returns, so the listener set below is already attached.
                startTimer();
                interstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        Log.e(" Ad loading ", "  ========   Splashscreen  ===========   ");
                        SplashScreen.interstitialAd = null;
                        PlaybackState.adClosed = true;
                        SplashScreen.this.openAudioFiles();
                    }

                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
                return;
            }
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    SplashScreen.this.openAudioFiles();
                }
            }, 2000);
        } catch (Exception e) {
        }
    }

    /**
     * Stops the ad checks and the offline delay, so a splash destroyed during its wait, for example
     * on rotation, opens nothing; the new one opens the player.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.handler.removeCallbacksAndMessages(null);
    }

    // Checks every 500 ms whether the ad is ready; gives up after 15 ticks.
    public void startTimer() {
        this.timer = new Timer();
        initializeTimerTask();
        this.timer.schedule(this.timerTask, 0, 500);
    }
}
