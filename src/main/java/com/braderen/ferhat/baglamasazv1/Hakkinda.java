/*
 * Shows the about screen: custom fonts on its text views, a slide-in animation on the name and
 * version texts, and a scrolling animation on the other texts. Back opens a new AnaAktivite with
 * the same transition pair that AnaAktivite uses to open this screen. A link handler opens the
 * privacy page in a browser.
 */
package com.braderen.ferhat.baglamasazv1;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class Hakkinda extends AppCompatActivity {

    Animation slideInAnimation, scrollAnimation;
    TextView appNameText, developerText, mailText, thanksText, recordText;

    /**
     * AnaAktivite finished itself when it opened this screen, so a new one is started before
     * super.onBackPressed finishes this activity.
     */
    @Override
    public void onBackPressed() {
        Intent theIntent = new Intent(Hakkinda.this, AnaAktivite.class);
        startActivity(theIntent);
        overridePendingTransition(R.anim.yukari, R.anim.asagi);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hakkinda);

        appNameText = (TextView) findViewById(R.id.baglamaAd);
        developerText = (TextView) findViewById(R.id.devAd);
        mailText = (TextView) findViewById(R.id.mailId);
        thanksText = (TextView) findViewById(R.id.tesekkur);
        recordText = (TextView) findViewById(R.id.kayit);
        // The version and privacy views are only styled or animated here, so they stay local.
        TextView verText = (TextView) findViewById(R.id.ver);
        TextView privacyText = (TextView) findViewById(R.id.gizlilikID);

        Typeface distressFont = Typeface.createFromAsset(getAssets(), "fontlar/Distress.ttf");
        appNameText.setTypeface(distressFont);

        Typeface adFont = Typeface.createFromAsset(getAssets(), "fontlar/ad.ttf");
        developerText.setTypeface(adFont);

        Typeface ubuntuFont = Typeface.createFromAsset(getAssets(), "fontlar/Ubuntu-R.ttf");
        mailText.setTypeface(ubuntuFont);
        thanksText.setTypeface(ubuntuFont);
        verText.setTypeface(ubuntuFont);
        recordText.setTypeface(ubuntuFont);
        privacyText.setTypeface(ubuntuFont);

        // Each Animation instance is started on several views, so those views move together.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.sol);
        scrollAnimation = AnimationUtils.loadAnimation(this, R.anim.kayan_yazi);

        appNameText.startAnimation(slideInAnimation);
        verText.startAnimation(slideInAnimation);
        developerText.startAnimation(scrollAnimation);
        mailText.startAnimation(scrollAnimation);
        thanksText.startAnimation(scrollAnimation);
        recordText.startAnimation(scrollAnimation);
    }

    /**
     * Matches the public void method(View) signature for a layout onClick attribute. The BROWSABLE
     * category limits the choice to activities that accept links opened from a browser.
     */
    public void gizliliklink(View view) {
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setData(Uri.parse("https://baglamasaz.example/"));
        startActivity(browserIntent);
    }
}
