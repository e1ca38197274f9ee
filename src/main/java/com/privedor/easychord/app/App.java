/*
 * Runs once at process start to set up shared services before any screen opens: a default font
 * path for Calligraphy-inflated text, the Prefs wrapper over the package-named default shared
 * preferences, the FluidOboe synthesizer started on a piano soundfont copied out of raw resources,
 * and app-event logging.
 */
package com.privedor.easychord.app;

import android.app.Application;

import com.melvirio.fluidoboe.FluidOboe;
import com.facebook.appevents.AppEventsLogger;
import com.pixplicity.easyprefs.library.Prefs;
import com.privedor.easychord.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/maven_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        new Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        String path = com.melvirio.fluidoboe.RawResourceCopier.getResourceFilePath(this, R.raw.small_piano, "small_piano.sf2");
        FluidOboe.getInstance().start(this, path, 1.0);

        AppEventsLogger.activateApp(this);
    }
}
