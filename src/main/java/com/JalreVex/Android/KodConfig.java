/*
 * Loads settings from the KodConfig.xml asset into one static instance and exposes them through
 * static getters. loadConfig must run after ApplicationContext.initialize, since loading opens
 * assets through that context. Until it runs, every getter returns 0, "" or false. Known tags fill
 * typed fields, and any other element's text is kept in otherSetting under its tag name for the
 * key-based getters. getAdditionalSplashPath copies the splash.png asset into private app storage
 * and returns that file's path.
 */
package com.JalreVex.Android;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class KodConfig
{
    /**
     * Null until loadConfig runs; the getters test this to choose defaults.
     */
    private static KodConfig kodConfig = null;
    /**
     * Numeric code mapped from the Publisher name; stays 0 if the name is unknown or the tag is
     * absent.
     */
    private int publisher;
    private String serverIP;
    private int serverPort;
    private int revision;
    private int channelId;
    private boolean hasAdditionalSplashScreen = false;

    /**
     * Text of every element without a typed field, keyed by tag name.
     */
    private HashMap<String, String> otherSetting = new HashMap<String, String>();

    private void loadFromXML() throws Exception
    {
        String filePath = "KodConfig.xml";

        // With no context set this throws NullPointerException, which loadConfig catches and
        // prints.
        AssetManager am = ApplicationContext.getContext().getAssets();
        InputStream input = am.open(filePath);

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(input, "UTF-8");

        // Only START_TAG events do work; text and end tags are passed over by the loop's next
        // call.
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("Publisher"))
                    {
                        // next moves to the event right after the start tag, which must be the
                        // element's text. For <Publisher>Mi</Publisher> the text is Mi, giving 10.
                        parser.next();
                        String publisherName = parser.getText();
                        // Names not in this chain leave publisher at its previous value, which is
                        // 0 by default.
                        if (publisherName.equals("Local"))
                            publisher = 0;
                        else if (publisherName.equals("JalreVex"))
                            publisher = 1;
                        else if (publisherName.equals("KunLun"))
                            publisher = 2;
                        else if (publisherName.equals("KunLun91"))
                            publisher = 3;
                        else if (publisherName.equals("Qihoo"))
                            publisher = 6;
                        else if (publisherName.equals("UC"))
                            publisher = 7;
                        else if (publisherName.equals("DK"))
                            publisher = 8;
                        else if (publisherName.equals("DownJoy"))
                            publisher = 9;
                        else if (publisherName.equals("Mi"))
                            publisher = 10;
                        else if (publisherName.equals("NM"))
                            publisher = 11;
                        else if (publisherName.equals("WDJ"))
                            publisher = 12;
                        else if (publisherName.equals("Android91"))
                            publisher = 13;
                        else if (publisherName.equals("ZenraVex"))
                            publisher = 14;
                        else if (publisherName.equals("KS"))
                            publisher = 15;
                        else if (publisherName.equals("KW"))
                            publisher = 16;
                        else if (publisherName.equals("AZ"))
                            publisher = 17;
                        else if (publisherName.equals("KL"))
                            publisher = 19;
                        else if (publisherName.equals("ZenraVexM"))
                            publisher = 20;
                        else if (publisherName.equals("Lemon"))
                            publisher = 24;
                    }
                    else if (parser.getName().equals("ServerIP"))
                    {
                        parser.next();
                        serverIP = parser.getText();
                    }
                    else if (parser.getName().equals("ServerPort"))
                    {
                        parser.next();
                        // parseInt throws NumberFormatException on non-numeric text, which ends
                        // loading through loadConfig's catch, so later elements are not read.
                        serverPort = Integer.parseInt(parser.getText());
                    }
                    else if (parser.getName().equals("Revision"))
                    {
                        parser.next();
                        revision = Integer.parseInt(parser.getText());
                    }
                    else if (parser.getName().equals("ChannelId"))
                    {
                        parser.next();
                        channelId = Integer.parseInt(parser.getText());
                    }
                    else if (parser.getName().equals("HasAdditionalSplashScreen"))
                    {
                        parser.next();
                        // parseBoolean gives true only for "true" in any letter case; any other
                        // text gives false.
                        hasAdditionalSplashScreen = Boolean.parseBoolean(parser.getText());
                    }
                    else
                    {
                        // The first occurrence of an unlisted tag wins and later duplicates are
                        // skipped. The enclosing root element also reaches this branch, and its
                        // stored value is whatever text or null follows its start tag.
                        if (otherSetting.containsKey(parser.getName()))
                            break;

                        String key = parser.getName();
                        parser.next();
                        String val = parser.getText();
                        otherSetting.put(key, val);
                    }

                    break;

                default:
                    break;
            }

            // The branch's own next already consumed the text, so this call normally lands on the
            // end tag.
            eventType = parser.next();
        }
        input.close();
    }

    public static void loadConfig()
    {
        // The instance is assigned before loading, so after a failure the getters return the
        // values parsed so far and defaults for the rest.
        kodConfig = new KodConfig();
        try
        {
            kodConfig.loadFromXML();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Like the other typed getters, this returns a default when loadConfig has not run.
     */
    public static int getPublisher()
    {
        return kodConfig != null ? kodConfig.publisher : 0;
    }

    public static String getServerIP()
    {
        return kodConfig != null ? kodConfig.serverIP : "";
    }

    public static int getServerPort()
    {
        return kodConfig != null ? kodConfig.serverPort : 0;
    }

    public static int getRevision()
    {
        return kodConfig != null ? kodConfig.revision : 0;
    }

    public static int getChannelId()
    {
        return kodConfig != null ? kodConfig.channelId : 0;
    }

    public static boolean hasAdditionalSplashScreen()
    {
        return kodConfig != null ? kodConfig.hasAdditionalSplashScreen : false;
    }

    /**
     * Copies the asset again on every call, overwriting the earlier copy. It returns the path
     * whether or not the copy succeeded, because getFileStreamPath only builds the path.
     */
    public static String getAdditionalSplashPath()
    {
        String logoFileName = "splash.png";

        InputStream reader = null;
        OutputStream writer = null;

        try
        {
            reader = ApplicationContext.getContext().getAssets().open(logoFileName);

            writer = ApplicationContext.getContext().openFileOutput(logoFileName, Context.MODE_PRIVATE);

            // Copies in 1024-byte chunks; a 2500-byte asset reads 1024, 1024 and 452 bytes, then
            // -1, for a total of 2500.
            byte[] data = new byte[1024];
            int totalLen = 0;
            for (int len = reader.read(data); len != -1; len = reader.read(data))
            {
                totalLen += len;
                writer.write(data, 0, len);
            }

            Log.d("test", totalLen + "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return ApplicationContext.getContext().getFileStreamPath(logoFileName).getAbsolutePath();
    }

    public static int getIntValue(String key)
    {
        // parseInt throws NumberFormatException, uncaught here, when the stored text is not an
        // integer or is null.
        return kodConfig != null && kodConfig.otherSetting.containsKey(key)
               ? Integer.parseInt(kodConfig.otherSetting.get(key))
               : 0;
    }

    public static String getStringValue(String key)
    {
        // Returns "" when the config is not loaded or the key is missing; a stored null comes back
        // as null.
        return kodConfig == null ? ""
               : !kodConfig.otherSetting.containsKey(key) ? ""
               : kodConfig.otherSetting.get(key);
    }

    public static boolean getBoolValue(String key)
    {
        // False when the config is not loaded or the key is missing; otherwise true only for
        // "true" in any case.
        return kodConfig != null && kodConfig.otherSetting.containsKey(key)
               ? Boolean.parseBoolean(kodConfig.otherSetting.get(key))
               : false;
    }
}
