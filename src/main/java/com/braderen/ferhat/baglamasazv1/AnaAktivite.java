/*
 * Runs the main menu that follows the intro video: a first-run overlay, three animated menu
 * labels, a horizontal strip of song items that open videos, and a rating dialog shown on exit.
 * Two booleans in the default shared preferences carry state between launches: "toggleButton"
 * records that the overlay was skipped, and "puanver" records that the rating dialog was answered.
 * Each label click only starts a bounce animation, and the label's action runs in that animation's
 * end listener. An interstitial ad is requested in onCreate, requested again whenever one closes,
 * and shown after the play or notes action if it is loaded. Back first closes the notes strip,
 * then either asks for a rating or exits.
 */
package com.braderen.ferhat.baglamasazv1;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AnaAktivite extends AppCompatActivity {

    /**
     * Requested once in onCreate, then again in onAdClosed, so a fresh ad can be ready for the
     * next isLoaded check.
     */
    private InterstitialAd interstitialAd;
    /**
     * Both are assigned the default shared preferences, so they read the same store; the two names
     * only separate the "toggleButton" and "puanver" keys.
     */
    SharedPreferences togglePrefs, ratingPrefs;
    SharedPreferences.Editor prefEditor;
    /**
     * The three label animations come from the same resource but are separate instances, because
     * each needs its own listener; with one shared instance the last setAnimationListener call
     * would decide every label's action.
     */
    Animation playAnimation, noteAnimation, aboutAnimation, fadeAnimation, waveAnimation;
    RelativeLayout introLayout;
    Button skipButton;
    TextView playText, noteText, aboutText;
    ImageView uzunInceImage, alYazmalimImage, gulpembeImage, alFadimemImage, canakkaleImage;
    Typeface ubuntuFont;
    HorizontalScrollView noteScroll;
    Dialog ratingDialog;

    /**
     * A missing "toggleButton" key reads as false, as on first launch, which shows the overlay.
     * Both togglePrefs and introLayout must be assigned before this runs.
     */
    private void updateIntroVisibility() {
        boolean introGecildiMi = togglePrefs.getBoolean("toggleButton", false);
        if (!introGecildiMi)
            introLayout.setVisibility(View.VISIBLE);
        else
            introLayout.setVisibility(View.GONE);
    }

    /**
     * setCancelable(false) means back or an outside touch cannot close the dialog, so it ends only
     * through one of its two buttons.
     */
    private void showRatingDialog() {
        // PuanVer - Yorum Yap dialogu
        ratingDialog = new Dialog(this, R.style.dialogPuanVer);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ratingDialog.setContentView(R.layout.puanver);
        ratingDialog.setCancelable(false);
        WindowManager.LayoutParams wmlp = ratingDialog.getWindow().getAttributes();
        // The enter and exit animation style is set on the window's attribute object before show()
        // is called.
        wmlp.windowAnimations = R.style.dialogpuanveranimation;

        TextView puanVerText = (TextView) ratingDialog.findViewById(R.id.puanveryorumyap);
        TextView lutfenText = (TextView) ratingDialog.findViewById(R.id.lutfen);
        puanVerText.setTypeface(ubuntuFont);
        lutfenText.setTypeface(ubuntuFont);

        Button hayirButton = (Button) ratingDialog.findViewById(R.id.hayir);
        hayirButton.setTypeface(ubuntuFont);
        hayirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
                // Both buttons store "puanver" as true, so later back presses exit without showing
                // the dialog again.
                prefEditor = ratingPrefs.edit();
                prefEditor.putBoolean("puanver", true);
                prefEditor.apply();
                Toast.makeText(AnaAktivite.this, getString(R.string.hayir_toast), Toast.LENGTH_LONG).show();
                // After "No" the menu activity also closes, 430 ms after the dismiss, through a
                // Handler on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 430);

            }
        });

        Button evetButton = (Button) ratingDialog.findViewById(R.id.evet);
        evetButton.setTypeface(ubuntuFont);
        evetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Yes" opens the store page but leaves this activity running; only the dialog is
                // dismissed.
                openPlayStore();
                prefEditor = ratingPrefs.edit();
                prefEditor.putBoolean("puanver", true);
                prefEditor.apply();
                Toast.makeText(AnaAktivite.this, getString(R.string.evet_toast), Toast.LENGTH_SHORT).show();
                ratingDialog.dismiss();
            }
        });
        ratingDialog.show();
    }

    /**
     * Tries the store app's market scheme first. If startActivity throws, for example when no app
     * handles that scheme, the same listing opens as a web page. NEW_TASK opens the target in its
     * own task.
     */
    private void openPlayStore() {
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.baglamasazv1"));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(goToMarket);
        } catch (Exception e) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.baglamasazv1"));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(goToMarket);

        }
    }

    /**
     * Matches the public void method(View) signature that a layout onClick attribute needs. The
     * YouTube app scheme is tried first; resolveActivity returning null means no installed app
     * handles it, so the plain web URL for the same video ID is used. The next four methods follow
     * the same pattern with different IDs.
     */
    public void alfadimemvideo(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vnd.youtube:" + "_JIw4Gjo_b4"));
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + "_JIw4Gjo_b4"));
        }
        startActivity(intent);
    }

    public void alyazmalimvideo(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vnd.youtube:" + "vLoV_L3r7zA"));
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + "vLoV_L3r7zA"));
        }
        startActivity(intent);
    }

    public void canakkalevideo(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vnd.youtube:" + "A526ZJEstZM"));
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + "A526ZJEstZM"));
        }
        startActivity(intent);
    }

    public void gulpembevideo(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vnd.youtube:" + "dY1qEkkPyk4"));
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + "dY1qEkkPyk4"));
        }
        startActivity(intent);
    }

    public void uzunincevideo(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vnd.youtube:" + "_zgNqTBwhlE"));
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + "_zgNqTBwhlE"));
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible (not GONE) back does nothing, so the overlay can only be
        // left through the skip button.
        if (introLayout.getVisibility() == View.GONE) {
            // The first back press with the strip open hides it and re-enables the three labels
            // that the notes listener disabled; the activity stays open.
            if (noteScroll.getVisibility() == View.VISIBLE) {
                noteScroll.setVisibility(View.INVISIBLE);
                noteScroll.startAnimation(fadeAnimation);
                playText.setEnabled(true);
                noteText.setEnabled(true);
                aboutText.setEnabled(true);
            } else {
                // Without a stored "puanver" flag the rating dialog opens; once it is stored, back
                // ends the whole process through System.exit.
                boolean oyKullanıcısı = ratingPrefs.getBoolean("puanver", false);
                if (!oyKullanıcısı)  // Oy dialogu çıkıp çıkmayacağı
                    showRatingDialog();
                else
                    System.exit(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ana_aktivite);

        MobileAds.initialize(this, getString(R.string.app_id));
        // admob için testDevice
        this.interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // Devices in this list receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("110EA057144FF5F97A93C069C2BD43FC")
                .addTestDevice("0FEF763CEA8B0B161FA7B615863809C6")
                .addTestDevice("A042DCF241F3BB2EB508F3D99E49C54E")
                .addTestDevice("649BC7BC78CBA62A47B9176DCB00786D")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("09D977001769763670BF1A35200B0AE2")
                .addTestDevice("83EFB99EE47EE6CD85D0D98666CE9690")
                .build();

        interstitialAd.loadAd(adRequest); // reklam isteği yapar/yükler
        // After each close a new request is made, so a later isLoaded check can succeed again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // sonraki gösterim için yeni reklam yükler
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });

        noteScroll = (HorizontalScrollView) findViewById(R.id.notaID);
        // The strip starts GONE; onBackPressed and the notes listener switch it between VISIBLE
        // and INVISIBLE.
        noteScroll.setVisibility(View.GONE);

        introLayout = (RelativeLayout) findViewById(R.id.girisgoster);
        playText = (TextView) findViewById(R.id.playId);
        noteText = (TextView) findViewById(R.id.noteId);
        aboutText = (TextView) findViewById(R.id.aboutId);

        uzunInceImage = (ImageView) findViewById(R.id.uzunince);
        alYazmalimImage = (ImageView) findViewById(R.id.alyazmalim);
        gulpembeImage = (ImageView) findViewById(R.id.gulpembe);
        alFadimemImage = (ImageView) findViewById(R.id.alfadimem);
        canakkaleImage = (ImageView) findViewById(R.id.canakkale);

        // ubuntuFont is kept in a field because showRatingDialog uses it later; distressFont is
        // used only here.
        ubuntuFont = Typeface.createFromAsset(getAssets(), "fontlar/Ubuntu-R.ttf");
        Typeface distressFont = Typeface.createFromAsset(getAssets(), "fontlar/Distress.ttf");
        playText.setTypeface(distressFont);
        noteText.setTypeface(distressFont);
        aboutText.setTypeface(distressFont);

        skipButton = (Button) findViewById(R.id.gec);
        skipButton.setTypeface(ubuntuFont);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the same default preferences again through the application context,
                // writes the flag, and hides the overlay at once instead of calling
                // updateIntroVisibility.
                togglePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                prefEditor = togglePrefs.edit();
                prefEditor.putBoolean("toggleButton", true);
                prefEditor.apply();
                introLayout.setVisibility(View.GONE);
            }
        });
        // togglePrefs has to be assigned before updateIntroVisibility reads it.
        togglePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        togglePrefs.getBoolean("toggleButton", false);
        updateIntroVisibility();

        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.yanakaydir);
        waveAnimation = AnimationUtils.loadAnimation(this, R.anim.wave_scale);

        aboutAnimation = AnimationUtils.loadAnimation(this, R.anim.asagiyukari);
        noteAnimation = AnimationUtils.loadAnimation(this, R.anim.asagiyukari);
        playAnimation = AnimationUtils.loadAnimation(this, R.anim.asagiyukari);

        // The click only starts the animation; opening the player happens in the play listener
        // once the animation ends.
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(playAnimation);
            }
        });

        noteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(noteAnimation);
            }
        });

        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(aboutAnimation);
            }
        });

        Animation.AnimationListener oyna = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Opens the player, finishes the menu, then shows the interstitial if one is
                // loaded; when none is loaded, no ad is shown.
                Intent intent = new Intent(AnaAktivite.this, CalmayaBasla.class);
                startActivity(intent);
                finish();

                if (interstitialAd.isLoaded())
                    interstitialAd.show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        Animation.AnimationListener notalar = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The labels are disabled while the strip is visible, so no other label animation
                // or action can start; the back handler enables them again.
                noteScroll.setVisibility(View.VISIBLE);
                playText.setEnabled(false);
                noteText.setEnabled(false);
                aboutText.setEnabled(false);

                if (interstitialAd.isLoaded())
                    interstitialAd.show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        Animation.AnimationListener hakkinda = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu finishes itself here, which is why Hakkinda starts a new AnaAktivite on
                // back.
                Intent intent = new Intent(AnaAktivite.this, Hakkinda.class);
                startActivity(intent);
                overridePendingTransition(R.anim.yukari, R.anim.asagi);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        // Each label animation is tied to its own action here, so a label's click and its result
        // stay matched.
        playAnimation.setAnimationListener(oyna);
        noteAnimation.setAnimationListener(notalar);
        aboutAnimation.setAnimationListener(hakkinda);

        // ratingPrefs is set at the end of onCreate and is first read by onBackPressed and the
        // rating dialog's buttons.
        ratingPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ratingPrefs.getBoolean("puanver", false);
    }
}
