package com.mellelix.co.download_manager.download.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.PinkiePie;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.tabs.TabLayout;
import com.mellelix.co.download_manager.download.DownloadManager;
import com.mellelix.co.ui.download.DownloadFragment;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.moddroid.primevideo.R;

/**
 * Two-tab download screen. Each tab is a DownloadFragment, and a banner sits under the tabs on
 * devices that are not TVs.
 */
public class DownloadActivity extends AppCompatActivity {

    private LinearLayout adsContainer;
    private PreferenceStore prefs;

    private IronSourceBannerLayout bannerLayout;


    /**
     * Pager adapter that builds a new DownloadFragment for each page and passes the page index in
     * the arguments under "position".
     */
    public static class DownloadPagerAdapter extends FragmentStatePagerAdapter {

        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call returns a new fragment with its own arguments bundle, so pages never share
         * state through arguments.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            Fragment f = DownloadFragment.newInstance();
            f.setArguments(bundle);
            return f;
        }

        @Override
        public int getCount() {
            // Keep this in step with getPageTitle. Index 0 is "Queue" and every other index is
            // "Finish", so a third page would also be titled "Finish".
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Queue" : "Finish";
        }
    }

    /**
     * Request code for the storage request in onCreate. onRequestPermissionsResult here only
     * forwards to super, so nothing reacts to this code.
     */
    private static final int REQUEST_READ_STORAGE_CODE = 1;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backButton;

    private DownloadManager downloadManager;

    /**
     * The warning appears only on API 23+ and only when the app is not already exempt. A null
     * PowerManager skips the warning without any notice.
     */
    private void checkBatteryOptimization(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    showBatteryWarning();
                }
            }
        }
    }

    /**
     * A negative size gives an empty string instead of a formatted value. Zero and above are
     * formatted in the short, locale-dependent style.
     */
    private String formatFileSize(long size) {
        if (size >= 0) {
            return Formatter.formatShortFileSize(getApplicationContext(), size);
        }
        return "";
    }

    /**
     * Read and write are always requested together under one code. The result arrives
     * asynchronously, and onCreate carries on meanwhile.
     */
    private void requestStoragePermission(int code) {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                },
                code);
    }

    /**
     * True only when both permissions are granted. If either is missing, onCreate asks for both
     * again.
     */
    private boolean hasStoragePermission() {
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        return readPermission == PackageManager.PERMISSION_GRANTED &&
                writePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The adaptive banner size takes a width in dp, not in pixels.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The pixel width is divided by density and truncated. For example, 1080 px at density
        // 2.75 gives 392.7, so 392 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Does nothing on TV devices. The container is cleared first so repeated calls never stack a
     * second banner, and the banner goes at index 0.
     */
    private void loadBanner() {
        if (!AppUtils.isTvDevice(getApplicationContext())){
            bannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER);
            FrameLayout.LayoutParams size = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            if(adsContainer != null && bannerLayout != null) {
                adsContainer.removeAllViews();
                adsContainer.addView(bannerLayout, 0, size);
            }
            if (bannerLayout != null) {
                bannerLayout.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {
                    }

                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        // View changes are posted to the UI thread. A failed load removes the
                        // banner view, so an empty banner is not left in the layout.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adsContainer.removeAllViews();
                            }
                        });
                    }

                    @Override
                    public void onBannerAdClicked() {

                    }

                    @Override
                    public void onBannerAdScreenPresented() {

                    }

                    @Override
                    public void onBannerAdScreenDismissed() {

                    }

                    @Override
                    public void onBannerAdLeftApplication() {

                    }
                });
                PinkiePie.DianePie();
            }
        }
    }

    /**
     * Both buttons close the dialog. Only "Ok" then opens the system list of battery optimization
     * exemptions.
     */
    private void showBatteryWarning() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Dialog_Dark);

        alertDialog.setTitle("Warning!");
        alertDialog.setMessage("Battery optimization mode is enabled. It can \nstop background download. \nDisable the mode in system settings: Battery - \nthree points - Battery optimization - All apps - \nFilmplus - Don't optimize");

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                // This settings action exists only from API 23, which is why both callers are
                // gated on Build.VERSION_CODES.M.
                Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);

            }
        });

        alertDialog.create().show();
    }

    /**
     * The permission request does not block the rest of setup. The pager, tabs and banner are
     * built whether or not storage access is granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        prefs = PreferenceStore.getInstance(getApplicationContext());
        if (!hasStoragePermission()) {
            requestStoragePermission(REQUEST_READ_STORAGE_CODE);
        }
        // checkBatteryOptimization repeats this version check, so the method is also guarded on
        // its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkBatteryOptimization(getApplicationContext());
        }

        downloadManager = new DownloadManager(getContentResolver(), getPackageName());

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        adsContainer = findViewById(R.id.adsContainer);

        FragmentStatePagerAdapter pagerAdapter = new DownloadPagerAdapter(getSupportFragmentManager());
        // setupWithViewPager follows later adapter changes on the pager, so the tabs fill in when
        // the adapter is set on the next line.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);

        if (!AppUtils.isTvDevice(getApplicationContext())){
            loadBanner();
        }
    }

    /**
     * The banner is released together with the activity. It is null on TV devices or when creation
     * returned nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerLayout != null) {
            IronSource.destroyBanner(bannerLayout);
        }
    }

    /**
     * Results are passed to super only. The screen stays usable even if storage is denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
