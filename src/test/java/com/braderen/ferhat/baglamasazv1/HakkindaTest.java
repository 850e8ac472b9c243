/*
 * Opens the about screen Hakkinda from the menu. It checks that the menu finishes, that each
 * credit text uses a typeface other than the default, that the privacy entry opens a browsable
 * view intent, and that back starts the menu again.
 */
package com.braderen.ferhat.baglamasazv1;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HakkindaTest {

    @Test
    public void aboutShowsCreditsOpensPrivacyPageAndBackStartsMenu() {
        AnaAktivite menu = AnaAktiviteTest.openMenu();
        AnaAktiviteTest.tap(menu, R.id.aboutId);
        Hakkinda about = Screens.next(menu);
        assertTrue(menu.isFinishing());

        for (int credit : new int[]{R.id.baglamaAd, R.id.devAd, R.id.mailId, R.id.tesekkur, R.id.kayit, R.id.ver}) {
            TextView text = (TextView) about.findViewById(credit);
            // assertNotSame compares object identity, so any typeface object other than
            // Typeface.DEFAULT passes.
            assertNotSame(Typeface.DEFAULT, text.getTypeface());
        }

        about.findViewById(R.id.gizlilikID).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy link is sent with the BROWSABLE category, as a browser link.
        assertTrue(privacy.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://baglamasaz.example/", privacy.getDataString());

        about.onBackPressed();
        assertTrue(Screens.next(about) instanceof AnaAktivite);
        assertTrue(about.isFinishing());
    }
}
