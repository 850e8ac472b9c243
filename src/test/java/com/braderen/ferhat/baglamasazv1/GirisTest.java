/*
 * Checks the intro screen Giris that the launcher opens. It must play its video full screen and
 * hand over to the menu AnaAktivite, either when the video completes or on the first touch. After
 * a touch has skipped, a later completion must not open a second menu.
 */
package com.braderen.ferhat.baglamasazv1;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GirisTest {

    @Test
    public void launcherPlaysIntroFullScreenThenOpensMenuWhenItEnds() {
        Activity intro = Screens.launch();
        assertTrue(intro instanceof Giris);
        // FLAG_FULLSCREEN is one bit of the window flags, so it is tested with a mask.
        assertTrue((intro.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        VideoView video = (VideoView) intro.findViewById(R.id.videoView);
        assertEquals("android.resource://" + intro.getPackageName() + "/2131492870",
                shadowOf(video).getVideoURIString());

        shadowOf(video).getOnCompletionListener().onCompletion(null);

        assertTrue(Screens.next(intro) instanceof AnaAktivite);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void touchSkipsToMenuOnceAndTheVideoEndOpensNoSecond() {
        Activity intro = Screens.launch();
        VideoView video = (VideoView) intro.findViewById(R.id.videoView);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the video is enough to skip to the menu.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));

        assertTrue(Screens.next(intro) instanceof AnaAktivite);
        assertTrue(intro.isFinishing());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The completion after a skip starts nothing more.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
