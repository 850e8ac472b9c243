/*
 * Checks the play screen CalmayaBasla: note buttons, recording to a WAV file, saving when the
 * screen is paused, and the recordings button's check for an existing recording. The microphone is
 * replaced by a ShadowAudioRecord source that hands out SAMPLES once and then only zero-length
 * reads, so every saved file should hold exactly those bytes after the header. assertWav checks
 * each header field and the data bytes. The recordings folder is shared with the other tests, so
 * it is emptied after each test.
 */
package com.braderen.ferhat.baglamasazv1;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalmayaBaslaTest {

    /**
     * Eight bytes, so four 16-bit little-endian samples; a correct file is 44 + 8 = 52 bytes long.
     */
    private static final byte[] SAMPLES = {1, 0, -1, -1, 0, 64, 0, -64};

    /** The play screen as the menu's play entry opens it. */
    static CalmayaBasla openPlayScreen() {
        AnaAktivite menu = AnaAktiviteTest.openMenu();
        AnaAktiviteTest.tap(menu, R.id.playId);
        // Reaches the screen through the menu's play entry, so the intent is the one the app
        // really sends.
        return Screens.next(menu);
    }

    @After
    public void clearRecordings() {
        // Removes the fake microphone and deletes every file in the recordings folder; listFiles
        // returns null when the folder was never created.
        ShadowAudioRecord.clearSource();
        File[] files = new File(ListeveMediaPlayer.dizin).listFiles();
        if (files != null)
            for (File f : files)
                f.delete();
    }

    @Test
    public void noteButtonPlaysItsNote() {
        CalmayaBasla play = openPlayScreen();

        play.findViewById(R.id.nota3).performClick();

        // nota3 is the third button and plays nota_do; nota_la not having played shows that only
        // the tapped note sounds.
        assertTrue(shadowOf(play.soundPool).wasResourcePlayed(R.raw.nota_do));
        assertFalse(shadowOf(play.soundPool).wasResourcePlayed(R.raw.nota_la));
    }

    @Test
    public void recordToggleSavesValidWavInRecordingsFolder() throws Exception {
        CountDownLatch read = feedSamples();
        CalmayaBasla play = openPlayScreen();

        play.kayitButton.performClick();
        // Waits until the fake microphone has handed out SAMPLES, so the recording holds them
        // before the second click stops it.
        assertTrue(read.await(5, TimeUnit.SECONDS));
        play.kayitButton.performClick();

        File[] saved = new File(ListeveMediaPlayer.dizin).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}_BaglamaSaz\\.wav"));
        assertWav(Files.readAllBytes(saved[0].toPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getName()));
        // The first line under the app's log tag is the info line that names the saved file's
        // path.
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("BaglamaSazV1").get(0);
        assertEquals(Log.INFO, log.type);
        assertTrue(log.msg.contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void leavingWhileRecordingSavesTheRecording() throws Exception {
        CountDownLatch read = feedSamples();
        AnaAktivite menu = AnaAktiviteTest.openMenu();
        AnaAktiviteTest.tap(menu, R.id.playId);
        ActivityController<CalmayaBasla> screen =
                Robolectric.buildActivity(CalmayaBasla.class, shadowOf(menu).getNextStartedActivity()).setup();
        CalmayaBasla play = screen.get();
        play.kayitButton.performClick();
        assertTrue(read.await(5, TimeUnit.SECONDS));

        // Pausing unchecks the toggle, whose listener stops the recording and writes the file.
        screen.pause();

        assertFalse(play.kayitButton.isChecked());
        assertWav(Files.readAllBytes(new File(ListeveMediaPlayer.dizin).listFiles()[0].toPath()));
    }

    @Test
    public void recordingsButtonOpensListOnlyWhenARecordingExistsAndBackShowsMenu() throws Exception {
        CalmayaBasla play = openPlayScreen();
        play.kayitlarButton.performClick();
        // With no recordings folder yet, the button shows the "no recording" toast and opens
        // nothing.
        assertEquals(play.getString(R.string.kayit_yok), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(play).getNextStartedActivity());

        new File(ListeveMediaPlayer.dizin).mkdirs();
        new File(ListeveMediaPlayer.dizin, "notes.wav").createNewFile();
        play.kayitlarButton.performClick();
        // A .wav file whose name lacks the recording pattern does not count, so the player still
        // does not open.
        assertNull(shadowOf(play).getNextStartedActivity());

        // A name in the recording pattern is enough; the file is empty because only its presence
        // is checked.
        new File(ListeveMediaPlayer.dizin, "20260101_120000_BaglamaSaz.wav").createNewFile();
        play.kayitlarButton.performClick();
        assertEquals(ListeveMediaPlayer.class.getName(),
                shadowOf(play).getNextStartedActivity().getComponent().getClassName());

        play.onBackPressed();
        // Back from the play screen starts the menu and finishes this screen.
        assertTrue(Screens.next(play) instanceof AnaAktivite);
        assertTrue(play.isFinishing());
    }

    /** The microphone gives SAMPLES once, then silence of length zero. */
    private static CountDownLatch feedSamples() {
        final CountDownLatch read = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                // After the first read, every read returns 0. The recording loop skips zero-length
                // reads, so the file gets SAMPLES exactly once.
                if (read.getCount() == 0)
                    return 0;
                // Assumes the recorder's buffer holds at least the 8 bytes of SAMPLES.
                System.arraycopy(SAMPLES, 0, audioData, offset, SAMPLES.length);
                read.countDown();
                return SAMPLES.length;
            }
        });
        return read;
    }

    private static void assertWav(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF size is the file length minus 8, e.g. 52 − 8 = 44.
        assertEquals(wav.length - 8, b.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));
        assertEquals(1, b.getShort(22));
        assertEquals(44100, b.getInt(24));
        // 44100 × 2 bytes per mono 16-bit sample = 88200 bytes per second.
        assertEquals(88200, b.getInt(28));
        assertEquals(2, b.getShort(32));
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        // The data size and the bytes after the 44-byte header must both match SAMPLES.
        assertEquals(SAMPLES.length, b.getInt(40));
        assertArrayEquals(SAMPLES, Arrays.copyOfRange(wav, 44, wav.length));
    }
}
