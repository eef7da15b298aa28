// Stand-in for Firebase Remote Config: its "server" is the properties file named by the system property
// remoteconfig.file, read at once by fetch().
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps defaults (setDefaultsAsync), fetched values (fetch) and current values (made current by
 * fetchAndActivate). getString returns the current value, else the default, else "".
 */
public class FirebaseRemoteConfig {
    private static final String FILE_PROPERTY = "remoteconfig.file";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<String, String>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        if (defaults != null) {
            for (Map.Entry<String, Object> e : defaults.entrySet()) {
                if (e.getValue() != null) {
                    this.defaults.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return Tasks.forResult(null);
    }

    /** Reads the file at once; the Task fails when the property is unset or the file cannot be read. */
    public synchronized Task<Void> fetch() {
        try {
            // There is no activate method here, so values read by fetch stay unused unless
            // fetchAndActivate runs; the real class makes them current with activate().
            fetched = readFile();
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Fetches and makes the fetched values current; true when that changed the current values. */
    public synchronized Task<Boolean> fetchAndActivate() {
        try {
            // The minimum fetch interval is ignored and the file is read on every call, whereas
            // real Remote Config serves cached values within that interval.
            fetched = readFile();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(active);
        active = new HashMap<String, String>(fetched);
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    private static Map<String, String> readFile() throws IOException {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new IOException("No remote config server: the system property " + FILE_PROPERTY + " is unset");
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException("Remote config file not found: " + path);
        }
        Properties props = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            Reader reader = new InputStreamReader(in, Charset.forName("UTF-8"));
            props.load(reader);
        } finally {
            in.close();
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String name : props.stringPropertyNames()) {
            values.put(name, props.getProperty(name));
        }
        return values;
    }
}
