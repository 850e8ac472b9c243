/*
 * Turns the screen's buttons into a small saz keyboard and a microphone recorder. onCreate
 * preloads the eight note sounds into one SoundPool and gives the button at each index the sound
 * at the same index. Checking the record toggle calls kaydaBasla, which starts a background thread
 * that copies microphone reads into an in-memory buffer. Unchecking it calls kaydiBitir, which
 * stops that thread and writes wavBasligi's 44-byte header plus the buffered bytes to a new file.
 * kaydiBitir must follow a kaydaBasla, because it uses the thread and the recorder that kaydaBasla
 * created; onPause unchecks the toggle so that leaving the screen also goes through kaydiBitir.
 */
package com.braderen.ferhat.baglamasazv1;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Play screen. Each note button plays one note of the saz, the record toggle records the
 * microphone to a WAV file in the recordings folder, and the recordings button opens the player.
 */
public class CalmayaBasla extends AppCompatActivity {

    // Bir oktav: La, Si, Do, Re, Mi, Fa, Sol, La
    static final int[] notaButonlari = {R.id.nota1, R.id.nota2, R.id.nota3, R.id.nota4,
            R.id.nota5, R.id.nota6, R.id.nota7, R.id.nota8};
    /**
     * Paired by index with notaButonlari: the loop in onCreate uses the same i for both arrays, so
     * the two must keep the same length and order. For example, the third button, nota3, plays
     * nota_do.
     */
    static final int[] notaSesleri = {R.raw.nota_la, R.raw.nota_si, R.raw.nota_do, R.raw.nota_re,
            R.raw.nota_mi, R.raw.nota_fa, R.raw.nota_sol, R.raw.nota_la2};
    /**
     * Used both for the AudioRecord and for the WAV header, so the file's declared rate always
     * matches the captured rate. The header's byte rate is derived from it as ornekHizi * 2.
     */
    private static final int ornekHizi = 44100;

    /**
     * Created in onCreate and released in onDestroy; each note button's listener plays through it.
     */
    SoundPool soundPool;
    ToggleButton kayitButton;
    Button kayitlarButton;
    Typeface ubuntuFont;

    private AudioRecord audioRecord;
    private Thread kayitThread;
    /**
     * Written on the UI thread and read in the recording thread's loop; volatile makes the loop
     * see the false that kaydiBitir stores.
     */
    private volatile boolean kaydediliyor;
    /**
     * Filled only by the recording thread while kaydediliyor is true, and read on the UI thread
     * only after kaydiBitir has joined that thread.
     */
    private ByteArrayOutputStream kayitVerisi;

    @Override
    public void onBackPressed() {
        // AnaAktivite finished itself when opening this screen, so it is started again here.
        Intent theIntent = new Intent(CalmayaBasla.this, AnaAktivite.class);
        startActivity(theIntent);
        overridePendingTransition(R.anim.yukari, R.anim.asagi);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calmaya_basla);
        // Makes the volume keys change the music stream, which is the stream the SoundPool plays
        // on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ubuntuFont = Typeface.createFromAsset(getAssets(), "fontlar/Ubuntu-R.ttf");
        // maxStreams equals the number of notes, so at most eight notes can sound at the same
        // time.
        soundPool = new SoundPool(notaSesleri.length, AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < notaSesleri.length; i++) {
            // The id is captured as a final local so that each listener plays its own note rather
            // than the last one loaded.
            final int sesId = soundPool.load(this, notaSesleri[i], 1);
            Button notaButton = (Button) findViewById(notaButonlari[i]);
            notaButton.setTypeface(ubuntuFont);
            notaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays at full left and right volume with priority 1, loop 0 (play once) and
                    // normal rate 1f.
                    soundPool.play(sesId, 1f, 1f, 1, 0, 1f);
                }
            });
        }

        kayitButton = (ToggleButton) findViewById(R.id.kayitButton);
        kayitButton.setTypeface(ubuntuFont);
        kayitButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener also fires when setChecked is called from code, as onPause does,
                // so every uncheck goes through kaydiBitir.
                if (isChecked)
                    kaydaBasla();
                else
                    kaydiBitir();
            }
        });

        kayitlarButton = (Button) findViewById(R.id.kayitlarButton);
        kayitlarButton.setTypeface(ubuntuFont);
        kayitlarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ListeveMediaPlayer starts the first recording at once, so it needs at least one.
                String[] kayitlar = new File(ListeveMediaPlayer.dizin).list(new ListeveMediaPlayer.WavFileFilter());
                // File.list returns null when the folder does not exist yet, and an empty array
                // when no name passes the filter; both cases show a toast instead of opening the
                // player.
                if (kayitlar != null && kayitlar.length > 0) {
                    startActivity(new Intent(CalmayaBasla.this, ListeveMediaPlayer.class));
                    overridePendingTransition(R.anim.yukari, R.anim.asagi);
                } else {
                    Toast.makeText(CalmayaBasla.this, getString(R.string.kayit_yok), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Mikrofonu 44.1 kHz, mono, 16 bit okur; okunanlar kayitVerisi'nde birikir. */
    private void kaydaBasla() {
        // Gets the smallest buffer size, in bytes, that AudioRecord accepts for 44.1 kHz mono
        // 16-bit. The same size is used for the read array, so one read returns at most one
        // buffer.
        int tampon = AudioRecord.getMinBufferSize(ornekHizi, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, ornekHizi,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, tampon);
        kayitVerisi = new ByteArrayOutputStream();
        final byte[] okunan = new byte[tampon];
        audioRecord.startRecording();
        // Set before the thread starts, so the loop's first check sees true.
        kaydediliyor = true;
        kayitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (kaydediliyor) {
                    // A read can return 0 or a negative error code. Only positive counts are
                    // appended, so nothing but real sample bytes reaches the file.
                    int boyut = audioRecord.read(okunan, 0, okunan.length);
                    if (boyut > 0)
                        kayitVerisi.write(okunan, 0, boyut);
                }
            }
        });
        kayitThread.start();
    }

    /** Kaydı durdurur ve Music/BaglamaSazV1/yyyyMMdd_HHmmss_BaglamaSaz.wav olarak yazar. */
    private void kaydiBitir() {
        // Clearing the flag ends the loop once the current read returns. The join then waits for
        // that, so the recorder is not stopped or released while the thread is still reading from
        // it, and the buffer gets no further writes.
        kaydediliyor = false;
        try {
            kayitThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt status that join cleared; the recording is still stopped and
            // saved.
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;

        byte[] veri = kayitVerisi.toByteArray();
        // Locale.US keeps the digits ASCII on any device locale. Because the format runs from year
        // down to second, the names sort in time order.
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File klasor = new File(ListeveMediaPlayer.dizin);
        // Creates the recordings folder on the first save; its return value is not checked, and a
        // failure shows up as an IOException below.
        klasor.mkdirs();
        File dosya = new File(klasor, date + "_BaglamaSaz.wav");
        try {
            FileOutputStream out = new FileOutputStream(dosya);
            try {
                // The header is written first and needs the data length, which is known here
                // because the whole recording is held in memory.
                out.write(wavBasligi(veri.length));
                out.write(veri);
            } finally {
                // Closes the stream even when a write throws; the IOException then reaches the
                // catch below.
                out.close();
            }
            AppLog.info("Kayıt kaydedildi: " + dosya.getAbsolutePath());
            Toast.makeText(this, getString(R.string.kaydedildi, dosya.getName()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // On a failed save, only a log line is written, with no toast, and the recorded bytes
            // are not kept.
            AppLog.info("Kayıt kaydedilemedi: " + e.getMessage());
        }
    }

    /** 44 baytlık RIFF/WAVE başlığı: PCM, mono, 16 bit, 44.1 kHz. */
    static byte[] wavBasligi(int veriBoyu) {
        // A WAV header is exactly 44 bytes, and RIFF stores its numbers little-endian.
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts the bytes after the first 8. For example, 8 data bytes give 36 + 8
        // = 44, in a 52-byte file.
        b.put("RIFF".getBytes()).putInt(36 + veriBoyu).put("WAVE".getBytes());
        // fmt chunk size 16, audio format 1 (PCM), 1 channel.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        // Byte rate = 44100 samples/s × 1 channel × 2 bytes = 88200; block align 2 bytes; 16 bits
        // per sample.
        b.putInt(ornekHizi).putInt(ornekHizi * 2).putShort((short) 2).putShort((short) 16);
        // The data chunk size is the raw byte count that follows the header.
        b.put("data".getBytes()).putInt(veriBoyu);
        return b.array();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while recording saves what was recorded.
        if (kayitButton.isChecked())
            kayitButton.setChecked(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }
}
