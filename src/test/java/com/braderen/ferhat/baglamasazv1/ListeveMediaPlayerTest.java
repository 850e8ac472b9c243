/*
 * Tests the recordings player ListeveMediaPlayer, opened as a user would reach it: menu, then play
 * screen, then recordings button. Before each test, three recording files are created, each with a
 * duration registered in ShadowMediaPlayer, plus a non-matching other.wav. The create listener
 * keeps the most recently created MediaPlayer in player, and assertPlaying checks it against the
 * expected file and length text. The tests cover list order, automatic play, the seek bar and
 * times, play and pause, wrap-around, the shared reverb, and the long-press share, rename and
 * delete dialog. All files are deleted after each test.
 */
package com.braderen.ferhat.baglamasazv1;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListeveMediaPlayerTest {

    // newest name first: 02:05, 01:01, 00:03
    private static final String NEWEST = "20260103_100000_BaglamaSaz.wav";
    /**
     * The names differ only in their timestamp part, so newest first is descending name order.
     */
    private static final String MIDDLE = "20260102_100000_BaglamaSaz.wav";
    private static final String OLDEST = "20260101_100000_BaglamaSaz.wav";

    /**
     * Replaced whenever the screen creates a MediaPlayer, so it always refers to the latest one.
     */
    private MediaPlayer player;
    private ActivityController<ListeveMediaPlayer> controller;
    private ListeveMediaPlayer screen;
    private ListView list;

    @Before
    public void openRecordings() throws IOException {
        // Files are created in an order other than the expected list order, so the test checks the
        // screen's sorting rather than creation order.
        record(OLDEST, 3000);
        record(NEWEST, 125000);
        record(MIDDLE, 61000);
        // Does not match the recording pattern and must stay out of the list, which holds 3 items.
        new File(ListeveMediaPlayer.dizin, "other.wav").createNewFile();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        CalmayaBasla play = CalmayaBaslaTest.openPlayScreen();
        play.kayitlarButton.performClick();
        controller = Robolectric.buildActivity(ListeveMediaPlayer.class, shadowOf(play).getNextStartedActivity()).setup();
        screen = controller.get();
        list = (ListView) screen.findViewById(R.id.list);
    }

    @After
    public void clearRecordings() {
        // The folder exists here because record() created it in openRecordings.
        for (File f : new File(ListeveMediaPlayer.dizin).listFiles())
            f.delete();
    }

    @Test
    public void listsRecordingsNewestFirstPlaysFirstAndTappedOneWithSeekBarAndTimes() {
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(NEWEST, list.getAdapter().getItem(0));
        assertEquals(MIDDLE, list.getAdapter().getItem(1));
        assertEquals(OLDEST, list.getAdapter().getItem(2));
        assertPlaying(NEWEST, "02:05");
        // The seek bar's maximum is the duration in ms. 125000 ms is 125 s, shown as 02:05.
        assertEquals(125000, seekBar().getMax());

        // After 1.1 s of main looper time, the elapsed text reads 00:01 and the bar has moved to
        // at least 1000 ms.
        idle(1100);
        assertEquals("00:01", text(R.id.textView2));
        assertTrue(seekBar().getProgress() >= 1000);

        // Position and id 2 select the oldest recording, which starts playing at once.
        list.performItemClick(null, 2, 2);
        assertPlaying(OLDEST, "00:03");
    }

    @Test
    public void playPausesResumesReplaysAfterEndAndPrevNextWrap() {
        View play = screen.findViewById(R.id.mediaplayID);
        play.performClick();
        assertFalse(player.isPlaying());
        // The play button's background shows the action that the next tap will take: play while
        // paused, pause while playing.
        assertEquals(R.drawable.btn_play, shadowOf(play.getBackground()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.btn_pause, shadowOf(play.getBackground()).getCreatedFromResId());

        // 126000 ms passes the 125000 ms end: the player stops, the bar is disabled and the
        // elapsed time resets to 00:00.
        idle(126000);
        assertFalse(player.isPlaying());
        assertFalse(seekBar().isEnabled());
        assertEquals("00:00", text(R.id.textView2));
        play.performClick();
        assertPlaying(NEWEST, "02:05");
        assertTrue(seekBar().isEnabled());

        View previous = screen.findViewById(R.id.mediaGeriID);
        View next = screen.findViewById(R.id.mediaIleriID);
        // Previous from the first item wraps to the last (OLDEST); next from the last wraps back
        // to the first.
        previous.performClick();
        assertPlaying(OLDEST, "00:03");
        next.performClick();
        assertPlaying(NEWEST, "02:05");
        next.performClick();
        assertPlaying(MIDDLE, "01:01");
        previous.performClick();
        assertPlaying(NEWEST, "02:05");

        // replay after the end plays the track that ended, also when next reached it
        next.performClick();
        // 62000 ms passes MIDDLE's 61000 ms length, so the play tap that follows replays MIDDLE.
        idle(62000);
        play.performClick();
        assertPlaying(MIDDLE, "01:01");

        screen.onBackPressed();
        controller.pause().stop().destroy();
        // END is the state a MediaPlayer reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void reverbToggleTurnsLargeRoomReverbOnAndOff() {
        View toggle = screen.findViewById(R.id.reverbButton);
        toggle.performClick();
        // The reverb is read from ListeveMediaPlayer's static field.
        assertTrue(ListeveMediaPlayer.reverb.getEnabled());
        assertEquals(PresetReverb.PRESET_LARGEROOM, ListeveMediaPlayer.reverb.getPreset());
        assertEquals(R.drawable.reverb_on, shadowOf(toggle.getBackground()).getCreatedFromResId());

        toggle.performClick();
        assertFalse(ListeveMediaPlayer.reverb.getEnabled());
        assertEquals(R.drawable.reverb_off, shadowOf(toggle.getBackground()).getCreatedFromResId());
    }

    @Test
    public void longPressSharesRenamesAndDeletesUntilScreenCloses() {
        // In the long-press dialog, the negative button shares, the positive button renames and
        // the neutral button deletes.
        press(longPress(0), DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI is built by plain concatenation of dizin and the name, the same way
        // record() registers the media info.
        assertEquals(Uri.fromFile(new File(ListeveMediaPlayer.dizin + NEWEST)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // the tap that follows a long press does not play
        list.performItemClick(null, 2, 2);
        assertPlaying(NEWEST, "02:05");

        AlertDialog rename = longPress(1);
        // The dialog's text field is found by searching its whole view tree.
        editText(rename.getWindow().getDecorView()).setText("ezgi");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(ListeveMediaPlayer.dizin, MIDDLE).exists());
        String[] renamed = new File(ListeveMediaPlayer.dizin).list((dir, name) -> name.startsWith("ezgi_"));
        assertEquals(1, renamed.length);
        // The typed name and an underscore are put in front of the old name; the list still holds
        // 3 items.
        assertTrue(renamed[0].matches("ezgi_\\d{8}_\\d{6}_BaglamaSaz\\.wav"));
        assertEquals(3, list.getAdapter().getCount());

        // Deletes the top item three times, so the count goes 2, 1, 0, and the screen finishes
        // only when the last recording is gone.
        for (int left = 2; left >= 0; left--) {
            String name = (String) list.getAdapter().getItem(0);
            press(longPress(0), DialogInterface.BUTTON_NEUTRAL);
            assertFalse(new File(ListeveMediaPlayer.dizin, name).exists());
            assertEquals(left, list.getAdapter().getCount());
            assertEquals(left == 0, screen.isFinishing());
        }
    }

    private static void record(String name, int durationMs) throws IOException {
        new File(ListeveMediaPlayer.dizin).mkdirs();
        new File(ListeveMediaPlayer.dizin, name).createNewFile();
        // Registers a duration for this exact path with a preparation delay of 0, so
        // ShadowMediaPlayer can prepare and play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ListeveMediaPlayer.dizin + name),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private AlertDialog longPress(int position) {
        // Calls the long-click listener directly with a null view and equal position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the posted main looper tasks, so the button's effects are applied before the
        // asserts.
        idle(0);
    }

    private void assertPlaying(String name, String length) {
        assertTrue(player.isPlaying());
        // The data source must equal dizin plus the name, as record() registered it.
        assertEquals(DataSource.toDataSource(ListeveMediaPlayer.dizin + name), shadowOf(player).getDataSource());
        assertEquals(length, text(R.id.textView3));
    }

    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private SeekBar seekBar() {
        return (SeekBar) screen.findViewById(R.id.seekBar2);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
