/*
 * Fetches an XML feed from the given URL and collects AppInfo entries into the static
 * AudioFilesActivity.fetchedApps; it mirrors AltAppXmlParser, which fills extraApps instead. Start
 * tags drive the work: apps replaces the list, app begins a new entry, and image, name and url set
 * its fields. An app end tag appends the entry and an apps end tag sets finished to stop. Any
 * failure is logged and the parse ends with whatever was added, and the reader is closed in
 * finally.
 */
package com.raldeza.dayar.apps.music.player.pro.util;

import android.util.Log;

import com.raldeza.dayar.apps.music.player.pro.activity.AudioFilesActivity;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppXmlParser {
    private String appTag;
    private String appsTag;
    private AppInfo currentApp;
    private String currentTag;
    private int eventType;
    private boolean finished;
    private String imageTag;
    private URLConnection myConnection;
    private InputStreamReader myInputStreamReader;
    private URL myUrl;
    private String nameTag;
    private XmlPullParser myXmlPullParser;
    private XmlPullParserFactory xmlPullParserFactory;
    private String urlTag;

    /**
     * finished is never cleared, so once a parse reaches the apps end tag, calling parseXmlData
     * again on this instance reads no events.
     */
    public AppXmlParser() {
        this.finished = false;
    }

    public void parseXmlData(String feedUrl) {
        try {
            this.appsTag = "apps";
            this.appTag = "app";
            this.imageTag = "image";
            this.nameTag = "name";
            this.urlTag = "url";
            Log.i("Parsing:", "Connecting to website");
            this.xmlPullParserFactory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return the local part, so a prefixed tag still
            // compares equal to the names above.
            this.xmlPullParserFactory.setNamespaceAware(true);
            this.myXmlPullParser = this.xmlPullParserFactory.newPullParser();
            this.myUrl = new URL(feedUrl);
            this.myConnection = this.myUrl.openConnection();
            this.myConnection.setUseCaches(false);
            // This bounds only the connect step; reads use the default timeout.
            this.myConnection.setConnectTimeout(30000);
            // The reader uses the platform default charset, as none is passed.
            this.myInputStreamReader = new InputStreamReader(this.myConnection.getInputStream());
            this.myXmlPullParser.setInput(this.myInputStreamReader);
            Log.i("Parsing:", "start parsing");
            this.eventType = this.myXmlPullParser.getEventType();
            // Events other than START_TAG and END_TAG just advance the parser.
            while (this.eventType != XmlPullParser.END_DOCUMENT && !this.finished) {
                switch (this.eventType) {
                    case XmlPullParser.START_TAG:
                        try {
                            this.currentTag = this.myXmlPullParser.getName();
                            if (this.currentTag.equalsIgnoreCase(this.appsTag)) {
                                // Only this tag creates the list; a feed lacking it adds its
                                // entries to whatever list fetchedApps already refers to.
                                AudioFilesActivity.fetchedApps = new ArrayList();
                            } else if (this.currentTag.equalsIgnoreCase(this.appTag)) {
                                this.currentApp = new AppInfo();
                            } else if (this.currentTag.equalsIgnoreCase(this.imageTag)) {
                                // After nextText the parser sits on this element's end tag, and
                                // the loop's next() skips over it, which is why END_TAG handles
                                // only app and apps.
                                this.currentApp.setImgUrl(this.myXmlPullParser.nextText());
                            } else if (this.currentTag.equalsIgnoreCase(this.nameTag)) {
                                this.currentApp.setAppName(this.myXmlPullParser.nextText());
                            } else if (this.currentTag.equalsIgnoreCase(this.urlTag)) {
                                this.currentApp.setAppUrl(this.myXmlPullParser.nextText());
                            }
                        } catch (Exception e) {
                            // Same dispatch again. A field tag seen before any app leaves
                            // currentApp null, so it fails twice and the outer catch stops
                            // parsing.
                            if (this.currentTag.equalsIgnoreCase(this.appsTag)) {
                                AudioFilesActivity.fetchedApps = new ArrayList();
                            } else if (this.currentTag.equalsIgnoreCase(this.appTag)) {
                                this.currentApp = new AppInfo();
                            } else if (this.currentTag.equalsIgnoreCase(this.imageTag)) {
                                this.currentApp.setImgUrl(this.myXmlPullParser.nextText());
                            } else if (this.currentTag.equalsIgnoreCase(this.nameTag)) {
                                this.currentApp.setAppName(this.myXmlPullParser.nextText());
                            } else if (this.currentTag.equalsIgnoreCase(this.urlTag)) {
                                this.currentApp.setAppUrl(this.myXmlPullParser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // If no name is reported, the earlier tag name is kept.
                        if (this.myXmlPullParser.getName() != null) {
                            this.currentTag = this.myXmlPullParser.getName();
                        }
                        if (this.currentTag.equalsIgnoreCase(this.appTag)) {
                            // Appended whether or not all three fields were set, and missing ones
                            // stay null. Example: two app elements inside apps give a size of 2.
                            AudioFilesActivity.fetchedApps.add(this.currentApp);
                            this.currentApp = null;
                            Log.i("Parsing:", "" + AudioFilesActivity.fetchedApps.size());
                            break;
                        } else if (this.currentTag.equalsIgnoreCase(this.appsTag)) {
                            this.finished = true;
                            break;
                        }
                        break;
                }
                this.eventType = this.myXmlPullParser.next();
            }
            Log.i("Parsing:", "end parsing");
            Log.i("List size:", "" + AudioFilesActivity.fetchedApps.size());
        } catch (Exception e2) {
            Log.i("Parsing:", "exception in parsing");
            Log.e("in XMLDataParse", String.valueOf(e2.getMessage()));
        } finally {
            try {
                if (this.myInputStreamReader != null) {
                    this.myInputStreamReader.close();
                }
            } catch (Exception e3) {
            }
        }
    }
}
