// Stand-in for the EasyPrefs preferences library (com.c.a.a.a_2, as the app calls it): a static
// key-value store over Android SharedPreferences, set up once by App through a_3.
package com.c.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashSet;
import java.util.Set;

public class a_2 {
    private static SharedPreferences prefs;

    public static String a(String key, String def) {
        return prefs.getString(key, def);
    }

    public static int a(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static boolean a(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /**
     * A set comes back as a LinkedHashSet in the order it was written: it is stored as a JSON
     * array string, since SharedPreferences keeps no order for its own string sets.
     */
    public static Set<String> a(String key, Set<String> def) {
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

    public static void b(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void b(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void b(String key, Set<String> value) {
        prefs.edit().putString(key, new JSONArray(value).toString()).apply();
    }

    public static void a(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Builder: context, mode, preferences name, use the default preferences; a() installs the
     * store.
     */
    public static class a_3 {
        private Context context;
        private int mode;
        private String name;
        private boolean useDefault;

        public a_3 a(Context context) {
            this.context = context;
            return this;
        }

        public a_3 a(int mode) {
            this.mode = mode;
            return this;
        }

        public a_3 a(String name) {
            this.name = name;
            return this;
        }

        public a_3 a(boolean useDefault) {
            this.useDefault = useDefault;
            return this;
        }

        public void a() {
            prefs = useDefault
                    ? PreferenceManager.getDefaultSharedPreferences(context)
                    : context.getSharedPreferences(name, mode);
        }
    }
}
