/*
 * Start-up screen that gates the app on storage access and on one interstitial request. onCreate
 * asks for read and write storage through Dexter. When both are granted, an interstitial is
 * requested; whether it loads or fails, proceedToMain opens MainActivity, shows the ad only if
 * this screen is still visible, and finishes. A refusal shows a dialog whose button closes the
 * screen, and coming back with request code 15 repeats the permission check.
 */
package com.dallavan.audiovideocutter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.dallavan.audiovideocutter.view.AVLoadingIndicatorView;
import com.dallavan.core.AppRecommendHelper;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class SplashActivity extends AppCompatActivity {
    private AVLoadingIndicatorView loadingIndicator;
    private InterstitialAd interstitialAd;
    /**
     * True between onResume and onStop; proceedToMain reads it so that no ad is shown while the
     * splash is in the background.
     */
    private boolean isVisible = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadingIndicator = findViewById(R.id.loading_indicator_view);
        requestPermissions();
    }

    private void requestPermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Both permissions must be granted; a partial grant takes the same path as
                        // a full refusal.
                        if (report.areAllPermissionsGranted()) {
                            loadAd();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing any rationale of
                        // its own.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void loadAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_full_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The loaded and failed callbacks both call proceedToMain, so the app moves on either way
        // once the request completes.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                proceedToMain();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                proceedToMain();
            }
        });
    }

    private void showPermissionDeniedDialog() {
        // 15 is the request code that onActivityResult matches to run the permission check again.
        AppRecommendHelper.showPermissionDialog(this, R.style.AppCompatAlertDialogStyle, 15, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    // Returning from the permission settings screen asks for the permissions again
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15) {
            requestPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadingIndicator.startLoading();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        loadingIndicator.stopLoading();
        isVisible = false;
        super.onStop();
    }

    private void proceedToMain() {
        // MainActivity is started before the ad is shown so the ad covers it, and finish removes
        // the splash from the back stack.
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        if (isVisible && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        finish();
    }
}
