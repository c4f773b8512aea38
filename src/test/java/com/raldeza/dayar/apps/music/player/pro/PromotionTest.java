/*
 * Tests the promoted-app features of the player against a local HTTP server. A JDK HttpServer
 * listens on the port from the app's feed URL resource and answers each request path from the
 * feeds map, so each test decides what the app downloads. The tests check how the two feeds fill
 * AudioFilesActivity.promoApps and PlaybackState.appList, and the back-press dialog that lists
 * four promoted apps. They also cover the compose menu toggle between list and album views, the
 * store and rating links with their offline toast, and the banner's visibility. Offline is
 * simulated by removing the active network.
 */
package com.raldeza.dayar.apps.music.player.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.raldeza.dayar.apps.music.player.pro.activity.AudioFilesActivity;
import com.raldeza.dayar.apps.music.player.pro.activity.PlaybackTest;
import com.raldeza.dayar.apps.music.player.pro.common.PlaybackState;
import com.raldeza.dayar.apps.music.player.pro.host.MediaStoreProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** Promoted apps, the exit dialog, the menu links and the banner; the feeds are served here. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Maps request path to response body. A path that is not in the map is answered with 404 and
     * no body.
     */
    final Map<String, String> feeds = new HashMap<>();
    HttpServer server;

    /**
     * Builds an apps document with entries numbered from 1. For 2 it gives App 1 and App 2, with
     * icons icon1.png and icon2.png and links app1 and app2 on localhost. For 0 it gives an empty
     * apps element.
     */
    static String feed(int apps) {
        StringBuilder xml = new StringBuilder("<apps>");
        for (int i = 1; i <= apps; i++) {
            xml.append("<app><image>http://localhost/icon").append(i).append(".png</image><name>App ").append(i)
                    .append("</name><url>http://localhost/app").append(i).append("</url></app>");
        }
        return xml.append("</apps>").toString();
    }

    @Before
    public void serveFeeds() throws Exception {
        // Both lists are static and outlive a test, so they are cleared first. Otherwise an
        // earlier test's apps would end startAndLoad's wait at once.
        AudioFilesActivity.promoApps.clear();
        PlaybackState.appList.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only the port is taken from the resource URL. If the URL has no explicit port, getPort
        // gives -1, which InetSocketAddress rejects.
        int port = Uri.parse(app.getString(R.string.apps_feed_url)).getPort();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String body = feeds.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body. That is used for a 404 and also
            // for a present but empty body, which still gets 200.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange completes the response, so the client does not wait for more.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the port for the next test's server, which binds the same
        // one.
        server.stop(0);
    }

    private void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetector.isConnectingToInternet returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private AudioFilesActivity start() {
        return Robolectric.buildActivity(AudioFilesActivity.class).setup().get();
    }

    /** Starts the player and waits until DataLoadTask has handed on what it read. */
    private AudioFilesActivity startAndLoad() throws Exception {
        AudioFilesActivity player = start();
        // Polls at most 100 times at 50 ms each, about 5 s of wall time. The sleep lets the
        // background load run on its own thread, and idle runs what it posts back to the main
        // thread. If promoApps never fills, the method still returns and the asserts report the
        // failure.
        for (int i = 0; i < 100 && AudioFilesActivity.promoApps.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return player;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void feedsFillThePromotedAppsAndTheAppListOnlyFromEightApps() throws Exception {
        feeds.put("/apps.xml", feed(4));
        feeds.put("/more_apps.xml", feed(8));
        startAndLoad();
        // Four apps in apps.xml become four promoted apps, in feed order, so the fourth is App 4.
        assertEquals(4, AudioFilesActivity.promoApps.size());
        assertEquals("App 4", AudioFilesActivity.promoApps.get(3).getAppName());
        assertEquals(8, PlaybackState.appList.size());

        AudioFilesActivity.promoApps.clear();
        PlaybackState.appList.clear();
        // apps.xml still holds four entries, so the second startAndLoad still has something to
        // wait for.
        feeds.put("/more_apps.xml", feed(7));
        startAndLoad();
        assertEquals(4, AudioFilesActivity.promoApps.size());
        // Seven entries leave appList empty, so a more-apps feed under eight entries is dropped as
        // a whole, not partly kept.
        assertEquals(0, PlaybackState.appList.size());
    }

    @Test
    public void backOnlineShowsTheExitDialogWithFourPromotedApps() throws Exception {
        feeds.put("/apps.xml", feed(4));
        AudioFilesActivity player = startAndLoad();
        // With the feed loaded and a network present, back opens the exit dialog instead of
        // finishing.
        player.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View shown = dialog.getWindow().getDecorView();
        assertEquals("App 1 App 2 App 3 App 4", text(shown, R.id.firstText) + " " + text(shown, R.id.secondText) + " "
                + text(shown, R.id.thirdText) + " " + text(shown, R.id.fourthText));
        // The third image opens the third app's link, app3, as a view intent.
        dialog.findViewById(R.id.thirdImage).performClick();
        Intent link = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost/app3", link.getDataString());
        // Cancel dismisses the dialog and leaves the player running. A second back press shows the
        // dialog again, and its exit image finishes the activity.
        dialog.findViewById(R.id.cancelImage).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(player.isFinishing());

        player.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void backOfflineClosesThePlayerAtOnce() {
        offline();
        AudioFilesActivity player = start();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Offline, no dialog is created at all, not merely one left hidden.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void composeSwitchesListAndAlbumViewAndTheHandleGoesBack() throws Exception {
        File music = tmp.newFolder("Albums");
        PlaybackTest.wav(music, "a.wav", 1000);
        MediaStoreProvider.register(music);
        AudioFilesActivity player = start();
        Menu menu = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu();
        View list = player.findViewById(R.id.lay_recyclerview);
        View album = player.findViewById(R.id.lay_play_album);
        // The compose item shows the list layout, hides the album layout and switches to the black
        // queue icon. The lay_move_up handle undoes all three.
        menu.performIdentifierAction(R.id.miCompose, 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, album.getVisibility());
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.ic_queue_music_black_24dp,
                shadowOf(menu.findItem(R.id.miCompose).getIcon()).getCreatedFromResId());
        player.findViewById(R.id.lay_move_up).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, album.getVisibility());
        assertEquals(R.drawable.ic_queue_music_white_24dp,
                shadowOf(menu.findItem(R.id.miCompose).getIcon()).getCreatedFromResId());
    }

    @Test
    public void moreAppsAndLikesOpenTheirLinksOnlineAndToastOffline() {
        // Uses start rather than startAndLoad because the menu links do not depend on the feeds.
        // The feeds stay unset here and are answered with 404.
        AudioFilesActivity player = start();
        Menu menu = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.moreapps, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(player).getNextStartedActivity().getAction());
        menu.performIdentifierAction(R.id.likes, 0);
        // Likes opens the store page for this package through a market uri.
        assertEquals("market://details?id=" + player.getPackageName(),
                shadowOf(player).getNextStartedActivity().getDataString());
        offline();
        menu.performIdentifierAction(R.id.likes, 0);
        // Offline, likes starts no activity and shows the connection toast instead.
        assertNull(shadowOf(player).getNextStartedActivity());
        assertEquals("internet connection failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBannerShowsOnlineAndStaysHiddenOffline() {
        // Each start builds a new activity, so the second one reads the network state that offline
        // just set.
        assertEquals(View.VISIBLE, start().findViewById(R.id.banner_lay).getVisibility());
        offline();
        assertEquals(View.GONE, start().findViewById(R.id.banner_lay).getVisibility());
    }
}
