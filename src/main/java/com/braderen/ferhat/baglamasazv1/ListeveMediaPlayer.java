/*
 * Lists the recordings found in an app folder under the public Music directory and plays them with
 * one reused MediaPlayer. The screen has a seek bar, position and duration labels, previous, next
 * and play buttons, and a reverb toggle. onCreate loads the file names into songs, sorts them
 * through the adapter that wraps that list, wires every listener and starts the first song. play()
 * is the one path that loads a file. The finished flag tells the play button whether it can just
 * resume or must load the file again, and seekBarUpdater keeps the bar and position label in step
 * by reposting itself on the handler. Long-pressing a row opens a dialog to rename, share or
 * delete that file.
 */
package com.braderen.ferhat.baglamasazv1;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ListeveMediaPlayer extends AppCompatActivity {

    ListView playlistView;
    Button playButton;
    Button nextButton ;
    Button prevButton;
    TextView titleView ;
    ArrayAdapter<String> adapter ;
    /**
     * Either the row the user last picked or the index the prev and next buttons moved to; replay
     * after the end, share, rename and delete all read songs at this index.
     */
    int selectedIndex;
    ToggleButton reverbToggle ;
    Typeface yazi;

    // Reverb için
    public static PresetReverb reverb;

    //tavis oynatmak için
    private SeekBar sb=null;
    /**
     * The public Music folder plus the app's subfolder, ending in a slash because play, share and
     * delete append file names to it by plain string concatenation.
     */
    static final String dizin =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)+"/BaglamaSazV1/";
    private File dir;
    /**
     * One player serves every track: play() resets it instead of creating a new one. onDestroy
     * releases it and sets it to null, which also ends the seekBarUpdater loop.
     */
    private MediaPlayer mp =new MediaPlayer();
    private Handler handler = new Handler();
    /**
     * Holds file names only, not paths; the adapter is built on this same list, so the adapter's
     * sort, clear and remove also change it.
     */
    private List<String> songs = new ArrayList<String>();
    private TextView durationText=null;
    private TextView positionText=null;
    private int simdikiCalinan = 0;
    /**
     * Both stay 0, so onCreate first shows "00:00" as the duration until play() writes the real
     * length.
     */
    long closeTime =0;
    long openTime = 0;
    /**
     * Set by a long press, so that the click that follows it on the same row does not start
     * playback.
     */
    private boolean duplicated;
    /**
     * True when the player is not prepared, either because completion stopped it or because a load
     * failed; the play button then calls play() instead of start().
     */
    private boolean finished;
    /**
     * Set only when the user pauses with the play button; onPause pauses without setting it, so
     * onResume resumes playback unless the user had paused it.
     */
    private boolean paused;

    /**
     * Reposts itself every 200 ms while mp is non-null. Example: 125000 ms gives min 2 and sn 125
     * - 120 = 5, shown as "02:05".
     */
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            if ( mp != null) {
                int currentPosition = mp.getCurrentPosition();
                sb.setProgress(currentPosition);
                long min = TimeUnit.MILLISECONDS.toMinutes(currentPosition);
                long sn = TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(min);
                String myTime = String.format(Locale.US, "%02d:%02d", min, sn);
                positionText.setText(myTime);
                schedule();
            }
        }
    };

    /**
     * Loads and starts a file by full path. reset() returns the player to the idle state, where
     * setDataSource is accepted whatever was loaded before. prepare() blocks until the file is
     * ready, so the duration is known before the bar's max is set, and bar units are milliseconds,
     * matching seekTo and getCurrentPosition.
     */
    private void play(String path) {
        try {
            mp.reset();
            mp.setDataSource(path);
            mp.prepare();
            sb.setMax(mp.getDuration());
            mp.start();
            playButton.setBackgroundResource(R.drawable.btn_pause);
            finished = false;
            sb.setEnabled(true);
            paused=false;
            long min = TimeUnit.MILLISECONDS.toMinutes(mp.getDuration());
            long sn = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration()) - TimeUnit.MINUTES.toSeconds(min);
            String myTime = String.format(Locale.US, "%02d:%02d", min, sn);
            durationText.setText( myTime);
            // Starts the 200 ms updates that move the bar and the position label.
            schedule() ;
        } catch (IOException e) {
            // Not prepared, so the play button must go through play() again, not start().
            finished = true;
            Log.v(getString(R.string.app_name), String.valueOf(e.getMessage()));
        }
    }
    /**
     * Used by onPause; it leaves paused false.
     */
    private void pause() {
        mp.pause();
        playButton.setBackgroundResource(R.drawable.btn_play);
    }
    private void schedule() {
        handler.postDelayed(seekBarUpdater, 200);
    }
    //tavis oynatmak için

    //Share button için
    private void share (){
        Uri myUri = Uri.fromFile(new File(dizin+songs.get(selectedIndex)));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
        startActivity(Intent.createChooser(shareIntent,"Share Audio File"));
    }
    // Share button için

    public void applyReverb(short preset , boolean enabled) {
        // Each call builds a new PresetReverb on the player's audio session and releases the one
        // it replaces.
        if (reverb != null)
            reverb.release();
        reverb = new PresetReverb(0, mp. getAudioSessionId() );
        reverb.setPreset(preset);
        reverb.setEnabled(enabled);
        // Sends the player's output to the effect at full level.
        mp.setAuxEffectSendLevel(1.0f);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.yukari,R.anim.asagi);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listeve_media_player);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        yazi = Typeface.createFromAsset(getAssets(), "fontlar/fontss.TTF");

        playlistView = (ListView) findViewById(R.id.list);

        playButton = (Button) findViewById(R.id.mediaplayID);
        prevButton = (Button) findViewById(R.id.mediaGeriID);
        nextButton = (Button) findViewById(R.id.mediaIleriID);
        reverbToggle = (ToggleButton) findViewById(R.id.reverbButton);

        // Starts with the pause icon because play() at the end of onCreate begins playback.
        playButton.setBackgroundResource(R.drawable.btn_pause); // default

        durationText  = (TextView)findViewById(R.id.textView3);
        positionText = (TextView)findViewById(R.id.textView2);
        durationText.setTypeface(yazi);
        positionText.setTypeface(yazi);

        // Send volume to Music mode.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        sb = (SeekBar)findViewById(R.id.seekBar2);
        // finished is still false in a new activity, so the bar starts enabled.
        if(finished) {
            sb.setEnabled(false);
        }
        else {
            sb.setEnabled(true);
        }
        sb.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // b is true only for user drags, so setProgress from the seekBarUpdater
                        // runnable does not loop back into seekTo.
                        if (mp != null && b) {
                            mp.seekTo(i);
                            // Drops the pending update before the new position is shown, so a tick
                            // cannot draw the old position over it; schedule() then restarts the
                            // ticks.
                            handler.removeCallbacks(seekBarUpdater);
                            long min = TimeUnit.MILLISECONDS.toMinutes(mp.getCurrentPosition());
                            long sn = TimeUnit.MILLISECONDS.toSeconds(mp.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(min);
                            String myTime = String.format(Locale.US, "%02d:%02d", min, sn);
                            positionText.setText(myTime);
                            schedule();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (mp != null) {
                            // Stops the ticks while the finger is down, so they do not move the
                            // thumb under it.
                            handler.removeCallbacks(seekBarUpdater);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (mp != null) {
                            handler.removeCallbacks(seekBarUpdater);
                            // Seeks again to the final thumb position on release, then restarts
                            // the ticks that onStartTrackingTouch stopped.
                            mp.seekTo(seekBar.getProgress());
                            long min = TimeUnit.MILLISECONDS.toMinutes(mp.getCurrentPosition());
                            long sn = TimeUnit.MILLISECONDS.toSeconds(mp.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(min);
                            String myTime = String.format(Locale.US, "%02d:%02d", min, sn);
                            positionText.setText(myTime);
                            schedule();
                        }
                    }
                }
        );
        String myTime = String.format(Locale.US, "%02d:%02d", closeTime, openTime);
        durationText.setText(myTime);
        // creating a dir object, associated with this dir
        dir = new File(dizin);
        if(!dir.exists()) //If the directory does not exist, create it
            dir.mkdir();
        //Geçiti songs değişkenine

        for(File song: dir.listFiles(new WavFileFilter())){
            songs.add(song.getName());
        }
        adapter = new ArrayAdapter <String>(this,R.layout.playlist_item,R.id.textView,songs);
        // newest names first
        adapter.sort(new Comparator<String>() {
            @Override
            public int compare(String f1, String f2) {
                // Gives reversed natural order: for "a.wav" and "b.wav", compare returns a
                // positive value, so "b.wav" comes first.
                return f2.compareTo(f1);
            }
        });
        adapter.notifyDataSetChanged();
        playlistView.setAdapter(adapter);
        titleView = (TextView) findViewById(R.id.textView);
        playlistView.setDrawingCacheBackgroundColor(Color.YELLOW);
        playlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        playlistView.setCacheColorHint(Color.TRANSPARENT);
        playlistView.setLongClickable(true);

        // listedeki dosya isimlerinin üzerine uzun basma olayı
        playlistView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Stores the row so that the dialog buttons act on it after the dialog
                        // closes.
                        selectedIndex=i;
                        duplicated = true;
                        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(ListeveMediaPlayer.this);
                        final EditText input = new EditText(ListeveMediaPlayer.this);
                        input.setHint(getString(R.string.yenidenadlandir));
                        alertDialogBuilder.setView(input);
                        alertDialogBuilder.setPositiveButton(getString(R.string.ismikaydet),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String fileName=input.getEditableText().toString();
                                        String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                                        File basedir = new File(dizin);
                                        if(basedir.exists()) {
                                            File from = new File(basedir, songs.get(selectedIndex));
                                            // The new name is the typed text, "_", a timestamp in
                                            // yyyyMMdd_HHmmss form and "_BaglamaSaz.wav". For
                                            // example, "ezgi" becomes
                                            // "ezgi_<yyyyMMdd_HHmmss>_BaglamaSaz.wav", and the
                                            // suffix keeps the renamed file accepted by
                                            // WavFileFilter.
                                            File to = new File(basedir, fileName + "_"+date+"_BaglamaSaz.wav");

                                            if(from.exists()) {
                                                from.renameTo(to);
                                                // clear() empties songs too, and the loop refills it
                                                // from the folder in the order listFiles returns.
                                                adapter.clear();
                                                for (File song : dir.listFiles(new WavFileFilter())) {
                                                    songs.add(song.getName());
                                                }
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });
                        alertDialogBuilder.setNegativeButton(getString(R.string.gonder),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        share();
                                    }
                                });
                        alertDialogBuilder.setNeutralButton(getString(R.string.dosyayisil),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Deletes the file, then removes its name through the
                                        // adapter, which also removes it from songs. selectedIndex
                                        // steps back one so it still points into the shorter list,
                                        // and stays at 0 when the first row was deleted.
                                        File file = new File(dizin+songs.get(selectedIndex));
                                        file.delete();
                                        adapter.remove(songs.get(selectedIndex));
                                        if(selectedIndex>0){
                                            selectedIndex = selectedIndex -1;
                                        }
                                        // When the last file is gone, the activity finishes and
                                        // the three player buttons are disabled.
                                        if(playlistView.getAdapter().getCount()==0){
                                            overridePendingTransition(R.anim.yukari,R.anim.asagi);
                                            finish();
                                            playButton.setEnabled(false);
                                            prevButton.setEnabled(false);
                                            nextButton.setEnabled(false);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                        );
                        alertDialogBuilder.show();
                        // Returning false does not consume the long press; onItemClick then runs
                        // and clears duplicated.
                        return false;
                    }
                }
        );


        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int index, long id) {
                selectedIndex=index;
                // a long click also fires a click; skip playback in that case
                if(!duplicated){
                    play(dizin+songs.get(selectedIndex));
                    duplicated = false;
                }
                // Cleared on both paths, so only the one click right after a long press is
                // skipped.
                duplicated = false;
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mp.isPlaying()) {
                        if (mp != null){
                            mp.pause();
                            paused = true;

                            playButton.setBackgroundResource(R.drawable.btn_play);
                        }
                    } else {
                        if (mp != null) {
                            // If finished is false, the player is prepared and only paused, so
                            // start() resumes where it stopped. Otherwise play() must reload the
                            // file at selectedIndex, because a stopped or failed player cannot be
                            // started.
                            if(!finished) {
                                mp.start();
                                playButton.setBackgroundResource(R.drawable.btn_pause);
                                finished = false;
                                paused=false;
                            }else{
                                play(dizin + songs.get(selectedIndex));
                            }
                        }
                    }
                }
            }
        );

        // simdikiCalinan only moves with these two buttons; picking from the list changes
        // selectedIndex, not this. The buttons also set selectedIndex, which replay after the end
        // reads.
        prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With 3 songs, prev at index 0 wraps to index 2, and next at index 2 wraps to
                    // index 0.
                    if (simdikiCalinan > 0) {
                        play(dizin + songs.get(simdikiCalinan-1));
                        simdikiCalinan = simdikiCalinan - 1;
                    }else{
                        play(dizin + songs.get(songs.size() - 1));
                        simdikiCalinan = songs.size() - 1;
                    }
                    selectedIndex = simdikiCalinan;
                }
            }
        );
        nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is updated after play() returns, so it advances even when play()
                    // caught a load error.
                    if (simdikiCalinan < (songs.size()-1)) {
                        play(dizin + songs.get(simdikiCalinan+1));
                        simdikiCalinan = simdikiCalinan + 1;
                    }else {
                        play(dizin + songs.get(0));
                        simdikiCalinan = 0;
                    }
                    selectedIndex = simdikiCalinan;
                }
            }
        );
        // Plays the first row of the sorted list as soon as the screen opens; selectedIndex and
        // simdikiCalinan are both 0 here, so they match that row.
        play(dizin+songs.get(0));
        mp.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playButton.setBackgroundResource(R.drawable.btn_play);
                        finished = true;
                        // stop() leaves the player unprepared; that is why finished is set, and
                        // the play button goes through play() next time.
                        mediaPlayer.stop();
                        sb.setProgress(0);
                        sb.setEnabled(false);
                        // Stops the ticks so they do not overwrite the position label reset below.
                        handler.removeCallbacks(seekBarUpdater);
                        positionText.setText("00:00");
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks before the player is released, so no tick calls getCurrentPosition on a
        // released player.
        handler.removeCallbacks(seekBarUpdater);
        finish();
        try {

            // Releases the static reverb along with the player; any exception in this block is
            // ignored.
            if (mp!=null) {
                if (reverb != null)
                    reverb.release();
                mp.stop();
                mp.reset();
                mp.release();
                playButton.setBackgroundResource(R.drawable.btn_play);
                mp = null;
            }

        }catch (Exception e){
        }
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        try {
            if(mp!=null && mp.isPlaying()) {
                // pause() also switches the button to the play icon; onResume switches it back
                // when it resumes.
                pause();
            }
        }
        catch (Exception e){
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(mp!=null) {

            // Resumes only when a track is loaded and the user had not paused it. Calling
            // removeCallbacks before schedule() keeps a single update loop running.
            if(!finished && !paused) {
                handler.removeCallbacks(seekBarUpdater);
                mp.start();
                schedule();
                paused=false;
                playButton.setBackgroundResource(R.drawable.btn_pause);
            }
        }
    }

    /**
     * Each click replaces the effect through applyReverb, so only one PresetReverb is held at a
     * time.
     */
    public void toggleclick(View v) {
        if (reverbToggle.isChecked()) {
            // Turning off builds a new reverb with the same preset but disabled.
            applyReverb(PresetReverb.PRESET_LARGEROOM, true);
            reverbToggle.setBackgroundResource(R.drawable.reverb_on);
        } else {
            applyReverb(PresetReverb.PRESET_LARGEROOM, false);
            reverbToggle.setBackgroundResource(R.drawable.reverb_off);
        }
    }

    // dosyaları sadece wav uzantılı filtreliyen sınıfımız
    static class WavFileFilter implements FilenameFilter
    {
        // Sadece parametreden verilen dosya uzantısını filtreliyen sınıf
        @Override
        public boolean accept(File dir, String name)
        {
             // The name must end exactly in "BaglamaSaz." followed by "wav" or "WAV":
             // "x_BaglamaSaz.WAV" passes, while "x_baglamasaz.wav" and "x_BaglamaSaz.Wav" do not.
             return (name.endsWith("BaglamaSaz.wav") || name.endsWith("BaglamaSaz.WAV"));
        }

    }
}
