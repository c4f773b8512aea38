/*
 * Downloads an XML feed from a URL and turns it into AppInfo entries stored in the static
 * AudioFilesActivity.extraApps. A pull-parser loop reacts to tags. An apps start makes a fresh
 * list and an app start makes the current entry. The image, name and url children fill that entry,
 * an app end appends it, and an apps end stops the loop. Failures are logged and swallowed,
 * leaving the list as built so far, and the reader is closed in finally. Opening the connection
 * blocks the calling thread.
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

public class AltAppXmlParser {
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
     * Nothing resets finished, so after one parse reaches the apps end tag, a later call on the
     * same instance leaves the loop without reading any event.
     */
    public AltAppXmlParser() {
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
            // With namespaces on, getName returns local names, so prefixed tags still match the
            // plain names above.
            this.xmlPullParserFactory.setNamespaceAware(true);
            this.myXmlPullParser = this.xmlPullParserFactory.newPullParser();
            this.myUrl = new URL(feedUrl);
            this.myConnection = this.myUrl.openConnection();
            this.myConnection.setUseCaches(false);
            // Only connecting is limited to 30 s; the read timeout keeps its default.
            this.myConnection.setConnectTimeout(30000);
            // No charset is given, so the stream is decoded with the platform default.
            this.myInputStreamReader = new InputStreamReader(this.myConnection.getInputStream());
            this.myXmlPullParser.setInput(this.myInputStreamReader);
            Log.i("Parsing:", "start parsing");
            this.eventType = this.myXmlPullParser.getEventType();
            // Any event other than START_TAG and END_TAG is skipped.
            while (this.eventType != XmlPullParser.END_DOCUMENT && !this.finished) {
                switch (this.eventType) {
                    case XmlPullParser.START_TAG:
                        try {
                            this.currentTag = this.myXmlPullParser.getName();
                            if (this.currentTag.equalsIgnoreCase(this.appsTag)) {
                                // The list exists only after an apps start tag; entries from a
                                // feed without one go into whatever list the field already holds.
                                AudioFilesActivity.extraApps = new ArrayList();
                            } else if (this.currentTag.equalsIgnoreCase(this.appTag)) {
                                this.currentApp = new AppInfo();
                            } else if (this.currentTag.equalsIgnoreCase(this.imageTag)) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, and the loop's next() then moves past it, so the
                                // END_TAG case never sees image, name or url.
                                this.currentApp.setImgUrl(this.myXmlPullParser.nextText());
                            } else if (this.currentTag.equalsIgnoreCase(this.nameTag)) {
                                this.currentApp.setAppName(this.myXmlPullParser.nextText());
                            } else if (this.currentTag.equalsIgnoreCase(this.urlTag)) {
                                this.currentApp.setAppUrl(this.myXmlPullParser.nextText());
                            }
                        } catch (Exception e) {
                            // The retry repeats the same dispatch. If a field tag arrives before
                            // any app, currentApp is null, it throws again, and the outer catch
                            // ends the parse.
                            if (this.currentTag.equalsIgnoreCase(this.appsTag)) {
                                AudioFilesActivity.extraApps = new ArrayList();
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
                        // Keeps the previous tag name if the parser reports none.
                        if (this.myXmlPullParser.getName() != null) {
                            this.currentTag = this.myXmlPullParser.getName();
                        }
                        if (this.currentTag.equalsIgnoreCase(this.appTag)) {
                            // Added even if some children were missing, leaving those fields null.
                            // Example: apps holding two app elements yields a list of size 2.
                            AudioFilesActivity.extraApps.add(this.currentApp);
                            this.currentApp = null;
                            Log.i("Parsing:", "" + AudioFilesActivity.extraApps.size());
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
            Log.i("List size:", "" + AudioFilesActivity.extraApps.size());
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
