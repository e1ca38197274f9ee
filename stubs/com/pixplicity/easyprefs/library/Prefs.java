// Stand-in for the EasyPrefs preferences library: a static key-value store over Android
// SharedPreferences, set up once by App through Prefs.Builder.
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashSet;
import java.util.Set;

public class Prefs {
    private static SharedPreferences prefs;

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /**
     * A set comes back as a LinkedHashSet in the order it was written: it is stored as a JSON
     * array string, since SharedPreferences keeps no order for its own string sets.
     */
    public static Set<String> getOrderedStringSet(String key, Set<String> def) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return def;
        }
        try {
            JSONArray array = new JSONArray(stored);
            Set<String> set = new LinkedHashSet<>();
            for (int i = 0; i < array.length(); i++) {
                set.add(array.getString(i));
            }
            return set;
        } catch (JSONException e) {
            return def;
        }
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putOrderedStringSet(String key, Set<String> value) {
        prefs.edit().putString(key, new JSONArray(value).toString()).apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Context, mode, preferences name, use the default preferences; build() installs the store.
     */
    public static class Builder {
        private Context context;
        private int mode;
        private String name;
        private boolean useDefault;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setPrefsName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            this.useDefault = useDefault;
            return this;
        }

        public void build() {
            // With no name and no default flag, name stays null here; EasyPrefs falls back to the
            // package name.
            prefs = useDefault
                    ? PreferenceManager.getDefaultSharedPreferences(context)
                    : context.getSharedPreferences(name, mode);
        }
    }
}
