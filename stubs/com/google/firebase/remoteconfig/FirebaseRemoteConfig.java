/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Remote Config is not
 * served). Nothing is fetched: every value is the in-app default that setDefaults read from an XML
 * resource of <defaultsMap><entry><key/><value/></entry></defaultsMap>. Firebase reads that
 * resource through the default FirebaseApp, which cannot start on this class path; the stand-in
 * takes the application context from the Facebook SDK instead, so FacebookSdk.sdkInitialize must
 * have been called before getInstance (App.onCreate calls it first).
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.facebook.FacebookSdk;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private volatile Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** The one instance; throws FacebookSdkNotInitializedException before FacebookSdk.sdkInitialize. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FacebookSdk.getApplicationContext());
        }
        return instance;
    }

    /** Replaces the defaults with the entries of the XML resource; a malformed one leaves them as they were. */
    public void setDefaults(int resourceId) {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            values.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            defaults = values;
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Could not read the defaults XML", e);
        } finally {
            parser.close();
        }
    }

    /** True for a value of 1, true, t, yes, y or on (any case); false otherwise or when there is none. */
    public boolean getBoolean(String key) {
        String value = defaults.get(key);
        return value != null && TRUE.matcher(value).matches();
    }

    /** The value as a long; 0 when there is none or it is not a number. */
    public long getLong(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The value, or "" when there is none. */
    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
