/*
 * Holds SDK settings that init must load first. init parses the BSSDKConfig.xml asset into
 * configMap, keyed by element name, with each element's attributes held as a name-to-value map. It
 * then reads a channel name from the META-INF/bluestacks entry of the installed APK into
 * ChannelConfig.channel. Later lookups such as getCpAppId read configMap through the lazily
 * created singleton. Parse and read failures are logged and leave whatever was loaded up to that
 * point.
 */
package com.mirino.sdk.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.mirino.sdk.config.ChannelConfig;

public class SdkConfig {

    private static String TAG = "BSSDKXmlPullParser";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile SdkConfig instance = null;


    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }

    public HashMap<String, HashMap<String, String>> configMap = new HashMap<>();

    private HashMap<String, HashMap<String, String>> getConfigMap() {
        // configMap starts as an empty map, so this reload runs only after the public field has
        // been set to null. The reload then uses the context stored by an earlier loadConfig.
        if (this.configMap == null) {
            this.loadConfig(this.context);
        }
        return this.configMap;
    }

    private Context context;

    public void init(Context context) {
        this.loadConfig(context);
        this.loadChannelFromApk(context);
    }

    public String getCpAppId() {
        try {
            // A missing CPAppId element makes the chained get throw, and the catch turns that into
            // an empty string. A present element without an AppId attribute returns null instead.
            return getConfigMap().get("CPAppId").get("AppId");
        } catch (Exception e) {
            return "";
        }
    }

    private void loadConfig(Context context) {
        // The context is kept so that getConfigMap can reload later.
        this.context = context;
        InputStream inputStream = null;
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            try {
                inputStream = context.getAssets().open("BSSDKConfig.xml");
            } catch (Throwable e) {
                LogUtils.error(TAG, e.toString());
            }
            // If opening the asset failed, parsing goes on with a null stream, and any resulting
            // exception lands in the outer catch.
            xmlPullParser.setInput(inputStream, "utf-8");
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String elementName = xmlPullParser.getName();
                        HashMap<String, String> attributes = new HashMap<String, String>();
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            attributes.put(xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                        }
                        // Elements with the same name overwrite each other, so two CPAppId tags
                        // keep only the attributes of the second.
                        this.configMap.put(elementName, attributes);
                        break;
                }
                event = xmlPullParser.next();
            }
            inputStream.close();
        } catch (Throwable e) {
            LogUtils.handleException(e);
        }
    }

    private void loadChannelFromApk(Context context) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            ZipEntry zipEntry = zipFile.getEntry("META-INF/bluestacks");
            if (zipEntry == null) {
                return;
            }
            // getSize returns -1 when the size is unknown, so both an unknown and a zero size skip
            // the read.
            if (zipEntry.getSize() <= 0) {
                return;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
            // Only the first line is used, trimmed of surrounding whitespace, as the channel.
            String channel = br.readLine();
            if (channel != null) {
                ChannelConfig.channel = channel.trim();
            }
            br.close();
        } catch (Exception ex) {
            LogUtils.handleException(ex);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    LogUtils.handleException(e);
                }
            }
        }
    }

}
