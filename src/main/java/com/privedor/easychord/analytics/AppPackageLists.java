/*
 * Holds fixed lists of Android package ids that AnalyticsTracker.logUserSegments compares with the
 * packages that have launcher activities on the device. Four lists define user segments and the
 * fifth names packages removed from the device list before any comparison. All are public static
 * final lists built with Arrays.asList, so every caller shares them, their size is fixed and add
 * or remove throws, though set can still replace an element. Matching tests membership only, so
 * neither the order of entries nor a repeated entry changes any result.
 */
package com.privedor.easychord.analytics;

import java.util.Arrays;
import java.util.List;

/**
 * Stores package lists for various kinds of user segments
 */
public class AppPackageLists {
    /**
     * Any one of these being installed sets the guitarist flag; ids are compared with exact,
     * case-sensitive string equality, so an id with different capitalisation does not match.
     */
    public static final List<String> guitaristApps = Arrays.asList(
            "com.ovelin.guitartuna",
            "de.smartchord.droid",
            "com.soundlim.panotuner",
            "com.stonekick.tuner",
            "com.narroi.acordes",
            "com.ultimateguitar.tonebridge",
            "com.ultimateguitar.tabs",
            "com.jamstring.blueslicks",
            "com.gmail.wesoftlab.guitarscales",
            "com.songsterr",
            "com.musictrainer.guitarchords",
            "com.fender.tuner",
            "com.mv2studio.allchodrs",
            "ru.subprogram.guitarsongs.vint",
            "com.jrinnovation.proguitartuner",
            "org.xssembler.chordsplus",
            "com.taurajo.guitarscales",
            "com.ultimateguitar.tabprofree",
            "com.gt.guitarTab",
            "com.ultimateguitar.tonebridge",
            "com.arobasmusic.guitarpro",
            "authoralpha.com.ijam",
            "com.t4a.guitarchords",
            "com.by845tools.guitartapp",
            "org.estima.android.guitartunes",
            "com.ninebuzz.acousticblues",
            "com.Fingerstyle.Guitar.Lessons",
            "apps.plop.piggy.guitarscales",
            "com.CompleteGuitarkey.untungdroid99",
            "com.skysoft.gcs.jazz",
            "com.skysoft.gcs.rock",
            "com.authorgamma.jazz.guitar",
            "ru.aterlux.guitartuner",
            "com.EasyGuitarChordsnorsil",
            "air.com.musycom.guitarsightreading",
            "com.asappi.desktop.scales",
            "com.gmail.wesoftlab.musicalIntervalsGuitar",
            "com.Zeeppo.GuitarBand",
            "br.com.studiosol.apalhetaperdida",
            "com.authordelta.learntomaster.gsajf",
            "com.azstudio.completeguitarchordchart",
            "org.herac.tuxguitar.android.activity.admob",
            "de.smartchord.droid.plug.arpeggio",
            "com.whilerain.guitartuner",
            "com.authorbeta.belajarlist",
            "com.guitartricks.gt",
            "ru.subprogram.guitarsongs",
            "edu.indiana.bluesguitarriffs",
            "com.completethink.scales.android",
            "com.moreshare.chord.guitar.full.offline",
            "air.com.musycom.PlayRockPopBass1",
            "fr.webrox.bluesguitarlessons.lite",
            "com.fotoable.guitar",
            "com.nagisasoft.android.chordsplayer",
            "net.silsoft.nobs",
            "net.musopia.fourchordsjustin",
            "com.rubycell.perfectguitar",
            "fr.webrox.shredguitarlessons.lite",
            "com.GuitarLearning.anbstudio",
            "com.skysoft.gcs.humbuckerblues",
            "com.deplike.andrig",
            "com.rusab.application.guitarchords",
            "br.com.authorepsilon.realguitar",
            "com.gmail.wesoftlab.arpeggiosGuitar",
            "com.kabigon.guitarchord",
            "jp.ne.asoft.android.gchord",
            "com.joybox.songster.guitartabs",
            "de.smartchord.droid.plug.scale",
            "com.guitarcenter.mobile.app",
            "com.gismart.guitar",
            "com.tinyartbox.u004",
            "com.finestandroid.guitartabs",
            "com.ionicframework.guitarchord1639419",
            "guitartab.player",
            "com.rabugentom.chord",
            "com.rabugentom.chordfree"
            );

    /**
     * Tested the same way as guitaristApps: one installed match sets the pianist flag, and no
     * match at all leaves it false.
     */
    public static final List<String> pianistApps = Arrays.asList(
            "com.authordelta.themelodymaster.psajf",
            "com.bloommushroom.chordApp",
            "com.pragmatic.apps.piano.chord.analyser",
            "com.rubycell.pianisthd",
            "com.pianochords21",
            "com.ionicframework.pchord1639419",
            "com.EasyPianoChords.totodroid",
            "com.joytunes.simplypiano",
            "com.gismart.realpianofree",
            "com.gamestar.perfectpiano",
            "com.binitex.pianochords",
            "com.xeiriusstudios.games.mylittlepiano",
            "com.bigboxlabs.notetrainer.lite",
            "com.smule.magicpiano",
            "com.CompletePianoChord.authorzeta",
            "com.authoreta.piano",
            "com.smartcompany.authortheta.smartpiano",
            "com.rockrelay.synth.dx7.piano",
            "com.bilkon.easypiano",
            "com.authoriota.mpa",
            "com.authorkappa.mypianophone",
            "jp.gr.java_conf.testa.chordsearch",
            "com.bti.myPiano",
            "com.lel1960piano.lessons",
            "kr.goodie.pianochord",
            "com.AuthorLambda.sightread",
            "com.binitex.pianocompanion",
            "com.kmbox.apkpcasen",
            "jp.ne.asoft.android.pchord",
            "com.nojoke.realpianoteacher",
            "com.sincereapps.casa.free"
    );

    /**
     * One installed match sets the shopper flag; each id is matched exactly, so a store package
     * under an id not listed here does not count.
     */
    public static final List<String> shopperApps = Arrays.asList(
            "com.amazon.windowshop",
            "uk.amazon.mShop.android",
            "in.amazon.mShop.android.shopping",
            "com.amazon.mShop.android",
            "com.amazon.mShop.android.shopping",
            "com.ebay.mobile"
    );

    /**
     * Used with containsAll rather than a disjoint test, so adding a package here makes the my_fan
     * flag harder to reach, and an empty list would make it true on every device because
     * containsAll of an empty list is true.
     */
    public static final List<String> privedorApps = Arrays.asList(
            "com.privedor.musictheory",
            "com.privedor.chordprogressionmaster",
            "com.privedor.easychord"
    );

    /**
     * Removed from the device list with removeAll before matching, so a package listed here cannot
     * count toward any segment even if it also appears in a segment list; listing a package twice
     * removes nothing extra.
     */
    public static final List<String> excludedSystemApps = Arrays.asList(
            "com.google.android.gms",
            "com.google.android.gm",
            "com.google.android.apps.docs",
            "com.google.android.apps.gm",
            "com.google.android.apps.plus",
            "com.google.android.music",
            "com.google.android.googlequicksearchbox",
            "com.google.android.play.games",
            "com.google.android.apps.books",
            "com.google.android.youtube",
            "com.google.android.talk",
            "com.google.android.apps.maps",
            "com.google.android.apps.magazines",
            "com.google.android.apps.docs.editors.docs",
            "com.google.android.apps.docs.editors.sheets",
            "com.google.android.apps.docs.editors.slides",
            "com.google.android.apps.photos",
            "com.google.android.apps.translate",
            "com.google.android.calendar",
            "com.google.android.videos",
            "com.google.android.apps.messaging",
            "com.google.android.calculator",
            "com.google.android.deskclock",
            "com.android.contacts",
            "com.android.contacts",
            "com.android.mms",
            "com.android.settings",
            "com.android.chrome",
            "com.android.calendar",
            "com.android.stk",
            "com.android.vending",
            "com.android.email",
            "com.android.browser",
            "com.android.camera",
            "com.android.deskclock",
            "com.android.thememanager",
            "com.android.messaging",
            "com.android.documentsui",
            "com.android.soundrecorder",
            "com.android.providers.downloads.ui",
            "com.android.dialer",
            "com.samsung.android.app.memo",
            "com.samsung.voiceserviceplatform",
            "com.lge.qmemoplus",
            "com.android.fmradio"
    );

}
