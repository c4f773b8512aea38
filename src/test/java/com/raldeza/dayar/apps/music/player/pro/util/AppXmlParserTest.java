/*
 * Checks that AppXmlParser and AltAppXmlParser apply the same feed rules to their static lists in
 * AudioFilesActivity. Each test writes its feed to a temporary file, and parseFeed hands that
 * file's URI to parse. assertBothHold then requires both lists to hold exactly the given names in
 * that order, so each test covers both parsers at once.
 */
package com.raldeza.dayar.apps.music.player.pro.util;

import static org.junit.Assert.assertEquals;

import com.raldeza.dayar.apps.music.player.pro.activity.AudioFilesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The feed rules of AppXmlParser (into fetchedApps) and AltAppXmlParser (into extraApps). */
@RunWith(RobolectricTestRunner.class)
public class AppXmlParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String app(String name) {
        return "<app><image>http://localhost/" + name + ".png</image><name>" + name + "</name><url>http://localhost/"
                + name + "</url></app>";
    }

    /** Starts both lists with one entry X, then parses the address with both parsers. */
    private static void parse(String address) {
        AppInfo x = new AppInfo();
        x.setAppName("X");
        // X is the only entry either list starts with. If X is gone after a parse, the list was
        // started afresh; if X remains, the list was left as it was.
        AudioFilesActivity.fetchedApps = new ArrayList<>(Arrays.asList(x));
        AudioFilesActivity.extraApps = new ArrayList<>(Arrays.asList(x));
        new AppXmlParser().parseXmlData(address);
        new AltAppXmlParser().parseXmlData(address);
    }

    private void parseFeed(String xml) throws Exception {
        File feed = tmp.newFile();
        Files.write(feed.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        parse(feed.toURI().toString());
    }

    private static void assertBothHold(String... names) {
        for (List<AppInfo> apps : Arrays.asList(AudioFilesActivity.fetchedApps, AudioFilesActivity.extraApps)) {
            List<String> held = new ArrayList<>();
            for (AppInfo app : apps) {
                held.add(app.getAppName());
            }
            assertEquals(Arrays.asList(names), held);
        }
    }

    @Test
    public void anOpeningAppsTagStartsAFreshListOfEntriesWithAllTheirFields() throws Exception {
        parseFeed("<apps>" + app("A") + app("B") + "</apps>");
        assertBothHold("A", "B");
        assertEquals("http://localhost/B.png", AudioFilesActivity.extraApps.get(1).getImgUrl());
        assertEquals("http://localhost/B", AudioFilesActivity.fetchedApps.get(1).getAppUrl());
    }

    @Test
    public void anEntryIsAddedOnlyWhenItsAppTagCloses() throws Exception {
        // Neither B's app tag nor the apps tag ever closes, so the feed ends in the middle of an
        // entry.
        parseFeed("<apps>" + app("A") + "<app><name>B</name>");
        assertBothHold("A");
    }

    @Test
    public void theClosingAppsTagEndsTheParse() throws Exception {
        parseFeed("<feed><apps>" + app("A") + "</apps>" + app("B") + "</feed>");
        assertBothHold("A");
    }

    @Test
    public void anAddressThatCannotBeReadLeavesTheListAsItWas() {
        parse(new File(tmp.getRoot(), "missing.xml").toURI().toString());
        assertBothHold("X");
    }
}
