/*
 * Holds app-wide static values (an ad-closed flag, an app list, a position) and formats durations
 * as text.
 */
package com.raldeza.dayar.apps.music.player.pro.common;

import com.raldeza.dayar.apps.music.player.pro.util.AppInfo;

import java.util.ArrayList;

public class PlaybackState {
    public static Boolean adClosed = false;
    public static ArrayList<AppInfo> appList = new ArrayList();
    public static int position;

    /**
     * Example: 3,725,000 ms gives 1 h, 2 min, 5 s and returns "1:2:05"; under an hour, 65,000 ms
     * returns "1:05". Only seconds are zero-padded.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        int hours = (int) (milliseconds / 3600000);
        int minutes = (int) ((milliseconds % 3600000) / 60000);
        int seconds = (int) (((milliseconds % 3600000) % 60000) / 1000);
        String hoursText = "";
        if (hours > 0) {
            hoursText = hours + ":";
        }
        String secondsText = seconds < 10 ? "0" + seconds : "" + seconds;
        return (hoursText + minutes + ":") + secondsText;
    }
}
