/*
 * Drives the main menu AnaAktivite under Robolectric, from the intro overlay through the menu
 * entries to the rating dialog shown on exit. openMenu and tap are also used by the other screens'
 * tests to reach them the way a user would. The tests share state through the app's default
 * SharedPreferences ("toggleButton" for the skipped intro, "puanver" for the rating answer),
 * through resolve infos registered on the package manager, and through log lines written under the
 * "Ads" tag. Delays are reached by advancing the main looper's clock rather than by waiting.
 */
package com.braderen.ferhat.baglamasazv1;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnaAktiviteTest {

    /**
     * The same preference store the menu reads, so tests can seed flags before a screen starts and
     * check what it wrote afterwards.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The menu as it opens after the intro video, with the intro overlay already skipped once. */
    static AnaAktivite openMenu() {
        // Presets the flag that the intro's skip button stores, as
        // introOverlayShowsUntilSkippedOnce shows, so the menu opens with the overlay already
        // hidden.
        prefs().edit().putBoolean("toggleButton", true).apply();
        return (AnaAktivite) Screens.start(new Intent(RuntimeEnvironment.getApplication(), AnaAktivite.class));
    }

    /** Taps a menu entry and lets its bounce run to the end. */
    static void tap(AnaAktivite menu, int entry) {
        menu.findViewById(entry).performClick();
        // Advancing the main looper by 500 ms lets the entry's bounce finish; the entry acts only
        // after that, as playBouncesThenOpensPlayScreenAndShowsLoadedAd checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void introOverlayShowsUntilSkippedOnce() {
        AnaAktivite menu = (AnaAktivite) Screens.start(new Intent(RuntimeEnvironment.getApplication(), AnaAktivite.class));
        View intro = menu.findViewById(R.id.girisgoster);
        assertEquals(View.VISIBLE, intro.getVisibility());
        // Back while the overlay is showing must not bring up the rating dialog.
        menu.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());

        menu.findViewById(R.id.gec).performClick();

        assertEquals(View.GONE, intro.getVisibility());
        assertTrue(prefs().getBoolean("toggleButton", false));
        // A second menu instance reads the stored flag and starts with the overlay hidden.
        AnaAktivite later = (AnaAktivite) Screens.start(new Intent(menu, AnaAktivite.class));
        assertEquals(View.GONE, later.findViewById(R.id.girisgoster).getVisibility());
    }

    @Test
    public void playBouncesThenOpensPlayScreenAndShowsLoadedAd() {
        AnaAktivite menu = openMenu();
        menu.findViewById(R.id.playId).performClick();
        // A click alone starts nothing: the next screen opens only once the bounce time has
        // passed.
        assertNull(shadowOf(menu).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(Screens.next(menu) instanceof CalmayaBasla);
        assertTrue(menu.isFinishing());
        // The interstitial is shown as the play screen opens; the ad code records this as a "show
        // <unit>" log line.
        assertTrue(adLog().contains("show " + menu.getString(R.string.admob_interstitial_id)));
    }

    @Test
    public void notesStripOpensSongVideosAndBackClosesIt() {
        AnaAktivite menu = openMenu();
        tap(menu, R.id.noteId);
        View strip = menu.findViewById(R.id.notaID);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // While the song strip is open, the other entries are disabled.
        assertFalse(menu.findViewById(R.id.playId).isEnabled());

        Set<String> pages = new HashSet<>();
        for (int song : new int[]{R.id.uzunince, R.id.alyazmalim, R.id.gulpembe, R.id.alfadimem, R.id.canakkale}) {
            menu.findViewById(song).performClick();
            Intent web = shadowOf(menu).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertTrue(web.getDataString().startsWith("http://www.youtube.com/watch?v="));
            pages.add(web.getDataString());
        }
        // Five distinct addresses show that no two song buttons open the same video.
        assertEquals(5, pages.size());

        menu.onBackPressed();
        // Back hides the strip as INVISIBLE rather than GONE, re-enables all three entries and
        // does not open the rating dialog.
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertTrue(menu.findViewById(R.id.playId).isEnabled());
        assertTrue(menu.findViewById(R.id.noteId).isEnabled());
        assertTrue(menu.findViewById(R.id.aboutId).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void songOpensInYouTubeAppWhenOneResolvesIt() {
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:_zgNqTBwhlE"));
        // With a resolver registered for the app-scheme intent, the song opens through that intent
        // instead of the web address used in notesStripOpensSongVideosAndBackClosesIt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(app, resolver());
        AnaAktivite menu = openMenu();
        tap(menu, R.id.noteId);

        menu.findViewById(R.id.uzunince).performClick();

        assertEquals("vnd.youtube:_zgNqTBwhlE", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstExitAsksForRatingAndYesOpensStore() {
        AnaAktivite menu = openMenu();
        menu.onBackPressed();
        // With the intro already skipped and no rating answer stored, the first back shows the
        // rating dialog instead of closing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.evet).performClick();

        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.baglamasazv1", store.getDataString());
        assertFalse(dialog.isShowing());
        // The answer is stored, so the dialog does not come back; assertExitOnBack then checks
        // that the next back ends the app.
        assertTrue(prefs().getBoolean("puanver", false));
        assertFalse(menu.isFinishing());
        assertExitOnBack(menu);
    }

    @Test
    public void noSaysSoKeepsTheAnswerAndClosesTheMenu() {
        AnaAktivite menu = openMenu();
        menu.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.hayir).performClick();

        assertEquals(menu.getString(R.string.hayir_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("puanver", false));
        assertFalse(menu.isFinishing());
        // Finishing is delayed after the toast; 430 ms of main looper time is enough to reach it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(430));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void storeFallsBackToWebPageWithoutMarketApp() {
        // With checkActivities on, starting an intent that nothing resolves throws. The store-app
        // intent therefore fails, and the menu falls back to the web page registered below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.baglamasazv1"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, resolver());
        AnaAktivite menu = openMenu();
        menu.onBackPressed();

        ShadowDialog.getLatestDialog().findViewById(R.id.evet).performClick();

        assertEquals(web.getData(), shadowOf(menu).getNextStartedActivity().getData());
    }

    @Test
    public void adsStartWithAppIdLoadWithTestDevicesAndReloadAfterClose() {
        AnaAktivite menu = openMenu();
        List<String> log = adLog();
        // The first "Ads" line is the SDK start with the app id; the second is the first load,
        // with its test device list.
        assertEquals("initialize " + menu.getString(R.string.app_id), log.get(0));
        String unit = menu.getString(R.string.admob_interstitial_id);
        assertTrue(log.get(1).startsWith("loadAd " + unit + " testDevices=[117F1F4B998A2589A3D34B8EC07F51BA, "));
        // Splitting the whole load line on commas gives seven pieces, which fixes the length of
        // the test device list.
        assertEquals(7, log.get(1).split(",").length);

        tap(menu, R.id.noteId);

        // The reload that follows a shown ad sends an empty test device list.
        assertEquals("show " + unit, adLog().get(2));
        assertEquals("loadAd " + unit + " testDevices=[]", adLog().get(3));
    }

    /**
     * A minimal ResolveInfo whose package and class name are arbitrary; registering it is enough
     * to make the package manager treat an intent as resolvable.
     */
    static ResolveInfo resolver() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "viewer.View";
        return info;
    }

    /**
     * Collects, in logged order, the message text of every line logged under the "Ads" tag.
     */
    private static List<String> adLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
            messages.add(item.msg);
        return messages;
    }

    /** Back after the rating answer ends the app: System.exit(0) is caught here instead. */
    @SuppressWarnings("removal")
    private static void assertExitOnBack(AnaAktivite menu) {
        // The previous manager is restored in finally, so later tests get normal exit behaviour
        // back.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other permission check pass, including the one
            // that restores the previous manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns the exit into an exception that carries the status, so the test sees "exit
                // 0" instead of the JVM stopping.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            menu.onBackPressed();
            // Reached only if back returns without calling System.exit.
            fail("back did not end the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }
}
