// Stand-in for Firebase Remote Config: defaults come from the app's own res/xml defaults resource,
// server values from the setRemoteValues hook. fetch() takes the server values (unless the last fetch
// is younger than the cache expiration) and activateFetched() puts them over the defaults.
// The resource is read through the Context given to init(Context), which the start-up provider
// (FirebaseInitProvider) gives it, as Firebase is initialised by its own provider when a real app starts.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static Context sContext;
    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> remote = new HashMap<>();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private long lastFetchTime = -1;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** Stand-in hook: the app's Context, through which setDefaults reads the app's resources. */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Stand-in hook: forgets the defaults, the server values and what was fetched and activated. */
    public static synchronized void reset() {
        sInstance = null;
    }

    /** Stand-in hook: the values on the server, as strings, for the next fetch. */
    public synchronized void setRemoteValues(Map<String, Object> values) {
        remote.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            remote.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /** Reads <defaultsMap><entry><key/><value/></entry>...</defaultsMap> from res/xml. */
    public synchronized void setDefaults(int resourceId) {
        if (sContext == null) {
            throw new IllegalStateException("FirebaseRemoteConfig.init(Context) was not called in this process");
        }
        XmlResourceParser parser = sContext.getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText().trim();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null && value != null) {
                        defaults.put(key, value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "setDefaults: cannot read the defaults", e);
        } finally {
            parser.close();
        }
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = SystemClock.elapsedRealtime();
        if (lastFetchTime < 0 || now - lastFetchTime >= cacheExpirationSeconds * 1000) {
            fetched = new HashMap<>(remote);
            lastFetchTime = now;
        }
        return Tasks.forResult(null);
    }

    /** Returns false when there was nothing fetched since the last activation. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = value(key);
        return value != null ? value : "";
    }

    public synchronized boolean getBoolean(String key) {
        String value = value(key);
        if (value == null) {
            return false;
        }
        value = value.trim().toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }

    public synchronized long getLong(String key) {
        String value = value(key);
        try {
            return value != null ? Long.parseLong(value.trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private String value(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.get(key);
    }
}
