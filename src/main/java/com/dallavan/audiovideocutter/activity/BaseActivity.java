/*
 * Hosts one screen at a time in main_layout, chosen from the launching intent's action, and loads
 * a banner ad and an interstitial ad on every creation. onCreate maps each ACTION_ constant to a
 * list, studio or multi-select fragment. Fragments shown later can replace it in the same
 * container. Back presses on StudioFragment or MultiSelectFragment go to their handleBack, so
 * those screens decide what back does.
 */
package com.dallavan.audiovideocutter.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dallavan.audiovideocutter.fragment.AudioListFragment;
import com.dallavan.audiovideocutter.fragment.StudioFragment;
import com.dallavan.audiovideocutter.fragment.VideoListFragment;
import com.dallavan.audiovideocutter.multiselect.MultiSelectFragment;
import com.dallavan.core.BannerAdLoader;
import com.dallavan.core.InterstitialAdManager;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;
import com.google.android.gms.ads.AdSize;

public class BaseActivity extends AppCompatActivity {

  /**
   * Action strings matched in onCreate; the intent that starts this activity carries one of them
   * to pick the first screen.
   */
  public static final String ACTION_VIDEO_CUTTER = "video_cutter";
  public static final String ACTION_AUDIO_CUTTER = "audio_cutter";
  public static final String ACTION_STUDIO = "studio";
  public static final String ACTION_MERGE_AUDIO = "merge_audio";
  public static final String ACTION_MERGE_VIDEO = "merge_video";
  public static final String ACTION_SETTING = "setting";

  private InterstitialAdManager interstitialAd;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base);

    BannerAdLoader.create(getApplicationContext(), findViewById(R.id.banner_ad_holder))
        .setAdSize(AdSize.BANNER)
        .setAdUnitId(getResources().getString(R.string.admob_banner_id))
        .load();

    // The manager is kept in a field so showInterstitialAd can later show the ad loaded here.
    interstitialAd = InterstitialAdManager.getInstance(this)
        .setEnabled(true)
        .setAdUnitId(getString(R.string.admob_full_id));
    interstitialAd.loadAd();

    // A null action, ACTION_SETTING or any unmatched string adds no fragment, so main_layout keeps
    // only what the layout itself holds.
    String action = getIntent().getAction();
    if (action != null) {
      switch (action) {
        case BaseActivity.ACTION_AUDIO_CUTTER:
          showFragment(AudioListFragment.newInstance(false));
          break;

        case BaseActivity.ACTION_VIDEO_CUTTER:
          showFragment(VideoListFragment.newInstance(false));
          break;

        case BaseActivity.ACTION_STUDIO:
          showFragment(StudioFragment.newInstance(StudioFragment.PAGE_AUDIO));
          break;

        case BaseActivity.ACTION_MERGE_AUDIO:
          showFragment(MultiSelectFragment.newInstance(MultiSelectFragment.SELECT_AUDIO));
          break;

        case BaseActivity.ACTION_MERGE_VIDEO:
          showFragment(MultiSelectFragment.newInstance(MultiSelectFragment.SELECT_VIDEO));
          break;

        case BaseActivity.ACTION_SETTING:
          break;
      }
    }
  }

  /**
   * replace removes whatever fragment is in main_layout, so the container holds a single screen.
   */
  private void showFragment(Fragment fragment) {
    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment).commit();
  }

  /**
   * Does nothing if onCreate has not yet set the manager.
   */
  public void showInterstitialAd() {
    if (interstitialAd != null) {
      interstitialAd.showAd();
    }
  }

  @Override
  public void onBackPressed() {
    // main_layout is the container that showFragment and the fragments use to swap screens, so
    // this finds the screen currently shown.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_layout);
    if (fragment == null) {
      super.onBackPressed();
      return;
    }
    // For these two fragment types super.onBackPressed is not called; their handleBack alone
    // decides what happens.
    if (fragment instanceof StudioFragment) {
      ((StudioFragment) fragment).handleBack();
    } else if (fragment instanceof MultiSelectFragment) {
      ((MultiSelectFragment) fragment).handleBack();
    } else {
      super.onBackPressed();
    }
  }
}
