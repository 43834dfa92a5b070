/*
 * Home screen that starts each editing tool and carries the app's ads. onCreate builds the exit
 * dialog, wires every tool button to onClick, preloads the shared interstitial and fills the
 * native ad slot. onClick then launches BaseActivity with an action string per tool, or opens a
 * recommendation screen, and shows the interstitial after most of these launches. Back presses go
 * through the exit dialog, whose close callback is what finishes the activity.
 */
package com.dallavan.audiovideocutter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dallavan.audiovideocutter.activity.BaseActivity;
import com.dallavan.core.AdClosedListener;
import com.dallavan.core.AppRecommendHelper;
import com.dallavan.core.ExitAdManager;
import com.dallavan.core.InterstitialAdManager;
import com.dallavan.core.NativeAdLoader;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared interstitial from the singleton manager. It is set in onCreate, so showInterstitialAd
     * guards against null if it is called before then.
     */
    private InterstitialAdManager adManager;
    private ExitAdManager exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built with auto-show off and not cancelable, so it appears only when onBackPressed asks
        // for it. It is left only through its close callback, which ends this screen.
        exitDialog = new ExitAdManager.ExitAdBuilder(this, getString(R.string.ad_native_advanced_id), new AdClosedListener() {
            @Override
            public void onAdClosed() {
                finish();
            }

        }).setCancelable(false).
                setAutoShow(false).build();

        findViewById(R.id.video_cutter).setOnClickListener(this);
        findViewById(R.id.audio_cutter).setOnClickListener(this);
        findViewById(R.id.merge_video).setOnClickListener(this);
        findViewById(R.id.merge_audio).setOnClickListener(this);
        findViewById(R.id.studio).setOnClickListener(this);
        findViewById(R.id.try_more_app).setOnClickListener(this);
        findViewById(R.id.slideshow).setOnClickListener(this);
        // Enabled and given the full-screen unit id before loadAd, so an ad is already loading by
        // the time the first tool button can be tapped.
        adManager = InterstitialAdManager.getInstance(this).setEnabled(true).setAdUnitId(getString(R.string.admob_full_id));
        adManager.loadAd();
        loadNativeAd();
    }


    private void loadNativeAd() {
        // Fills the native_ad_holder container using the same native unit id as the exit dialog.
        new NativeAdLoader.NativeAdBuilder(this).
                setAdUnitId(getString(R.string.ad_native_advanced_id)).
                setContainer(findViewById(R.id.native_ad_holder)).
                setLayout(R.layout.layout_native_ads).
                build().loadAd();
    }

    @Override
    public void onClick(View v) {
        // Each editor screen is the same BaseActivity, picked by the intent action string.
        switch (v.getId()) {
            case R.id.video_cutter:
                Intent cutter = new Intent(this, BaseActivity.class);
                cutter.setAction(BaseActivity.ACTION_VIDEO_CUTTER);
                startActivity(cutter);
                // The ad is shown after startActivity, so it appears over the newly opened editor
                // screen.
                showInterstitialAd();
                break;
            case R.id.audio_cutter:
                Intent intent = new Intent(this, BaseActivity.class);
                intent.setAction(BaseActivity.ACTION_AUDIO_CUTTER);
                startActivity(intent);
                showInterstitialAd();
                break;
            case R.id.merge_video:
                Intent video = new Intent(this, BaseActivity.class);
                video.setAction(BaseActivity.ACTION_MERGE_VIDEO);
                startActivity(video);
                showInterstitialAd();
                break;
            case R.id.merge_audio:
                Intent audio = new Intent(this, BaseActivity.class);
                audio.setAction(BaseActivity.ACTION_MERGE_AUDIO);
                startActivity(audio);
                showInterstitialAd();
                break;

            case R.id.try_more_app:
                AppRecommendHelper.showMoreApps(getSupportFragmentManager());
                showInterstitialAd();
                break;

            case R.id.slideshow:
                // Opens the store page for a fixed package; unlike the tool buttons, this path
                // shows no interstitial.
                AppRecommendHelper.openStorePage(this, "com.videoshow.videomaker.videoeditor.slideshow");
                break;

            // The studio launch also skips the interstitial.
            case R.id.studio:
                Intent studio = new Intent(this, BaseActivity.class);
                studio.setAction(BaseActivity.ACTION_STUDIO);
                startActivity(studio);
                break;
        }
    }

    public void showInterstitialAd() {
        if (adManager != null) {
            adManager.showAd();
        }
    }

    // Leaving is handled by the exit dialog; the activity is finished from its listener
    @Override
    public void onBackPressed() {
        // The interstitial is shown only when showExitDialog returns true; otherwise the press
        // does nothing more here.
        if (exitDialog.showExitDialog()) {
            showInterstitialAd();
        }
    }
}
