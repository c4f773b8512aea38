package com.raldeza.dayar.apps.music.player.pro.common;

import com.raldeza.dayar.apps.music.player.pro.util.AppInfo;

import java.util.ArrayList;

public class PlaybackState {
    public static Boolean adClosed = Boolean.valueOf(false);
    public static ArrayList<AppInfo> appList = new ArrayList();
    public static int position;

    /**
     * Formats milliseconds as [h:]m:ss, padding only seconds. For example, 65000 gives "1:05" and
     * 3725000 gives "1:2:05".
     */
    public static String milliSecondsToTimer(long j) {
        int i = (int) (j / 3600000);
        int i2 = (int) ((j % 3600000) / 60000);
        int i3 = (int) (((j % 3600000) % 60000) / 1000);
        String str = "";
        if (i > 0) {
            str = i + ":";
        }
        String str2 = i3 < 10 ? "0" + i3 : "" + i3;
        return (str + i2 + ":") + str2;
    }
}
