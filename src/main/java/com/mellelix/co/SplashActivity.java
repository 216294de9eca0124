package com.mellelix.co;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.facebook.react.ReactActivity;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.mellelix.co.react.ReactEventBus;
import com.mellelix.co.react.event.ReactEvent;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;
import com.moddroid.primevideo.R;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;

public class SplashActivity extends ReactActivity {
    public static long movieId;
    public static String mediaType;
    public static String movieTitle;
    public static int startEpisode, startSeason;
    public static boolean downloadRequested, openedFromIntent, autoPlay;

    public static String title, content, url, id, type, year, typeData;

    /**
     * Khi một ứng dụng được cài đặt có tên gói trùng với
     * gói trình phát đã lưu thì cập nhật lại cấu hình trình phát.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        // On a package install, if the package name matches the saved player package (or the
        // default in AppConfig), the default player preference is reset. Empty names never match.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            Uri packageUri = intent.getData();
            if(packageUri == null) return;
            // For a "package:" data URI, the scheme-specific part is the package name.
            String packageStr = packageUri.getSchemeSpecificPart();
            PreferenceStore preferenceHelper = PreferenceStore.getInstance(getApplicationContext());
            String videoPlayerPackage = preferenceHelper.getString("package_name_player", AppConfig.videoPlayerPackage);
            if (!TextUtils.isEmpty(packageStr) && !TextUtils.isEmpty(videoPlayerPackage) && packageStr.equals(videoPlayerPackage)) {
                preferenceHelper.putInt(AppConfig.defaultPlayerFilmplus, AppConfig.externalPlayer);
            }
        }
    };

    @Override
    @Nullable
    protected String getMainComponentName() {
        return "TerraTV";
    }

    @Subscribe
    public void onReactEvent(ReactEvent event) {
        if (event.getMessage().contains("awesome_cancel")) {
            // The offsets 14 and 15 are the lengths of "awesome_cancel" and "awesome_getlink". The
            // rest of the message is the payload. contains() checks anywhere, but the slice
            // assumes the key is a prefix.
            String url = event.getMessage().substring(14);
            // This throws if the React context is not yet created when the event arrives.
            DeviceEventManagerModule.RCTDeviceEventEmitter emitter = getReactInstanceManager().getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            emitter.emit("awesome_cancel", url);

        } else if (event.getMessage().contains("awesome_getlink")) {
            String url = event.getMessage().substring(15);
            DeviceEventManagerModule.RCTDeviceEventEmitter emitter = getReactInstanceManager().getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            emitter.emit("awesome_getlink", url);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        byte[] data = Base64.decode("PGI+R0VUTU9EU0FQSy5DT008L2I+", Base64.DEFAULT);
        String text = new String(data);
        Spanned result = Html.fromHtml(text);
        Toast.makeText((Context) this, result, 1).show();
        Toast.makeText((Context) this, result, 1).show();
        Toast.makeText((Context) this, result, 1).show();
        Toast.makeText((Context) this, result, 1).show();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        /**
         * Đăng ký nhận sự kiện từ react native thông qua EventBus
         */
        ReactEventBus.getInstance().register(this);

        /**
         * Nếu có dữ liệu gửi qua intent
         * thì nhận và lưu lại vào các biến tĩnh
         */
        if (getIntent() != null) {
            // Intent data goes into static fields for the React side to read. One flag picks
            // between the two sets of keys, and missing extras fall back to season and episode 1
            // and id -1.
            openedFromIntent = getIntent().getBooleanExtra("com.mellelix.co.commons.ac5", false);
            if (openedFromIntent) {
                startSeason = getIntent().getIntExtra("com.mellelix.co.commons.ac6", 1);
                startEpisode = getIntent().getIntExtra("com.mellelix.co.commons.ac7", 1);
                autoPlay = getIntent().getBooleanExtra("com.mellelix.co.commons.ab7", false);
                movieId = getIntent().getLongExtra("com.mellelix.co.commons.aa1", -1L);
                mediaType = getIntent().getStringExtra("com.mellelix.co.commons.aa3");
                movieTitle = getIntent().getStringExtra("com.mellelix.co.commons.aa7");
            } else {
                downloadRequested = getIntent().getBooleanExtra("download", false);
                title = getIntent().getStringExtra("title");
                content = getIntent().getStringExtra("content");
                url = getIntent().getStringExtra("url");
                type = getIntent().getStringExtra("type");
                id = getIntent().getStringExtra("id");
                year = getIntent().getStringExtra("year");
                typeData = getIntent().getStringExtra("type_data");
            }
        }
        // Needs the "package" data scheme, or ACTION_PACKAGE_ADDED broadcasts never match the
        // filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        startActivity(new Intent(this, MainActivity.class));


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static flag is cleared so a later launch without the extra does not reuse it.
        openedFromIntent = false;
        PreferenceStore.getInstance(getApplicationContext()).putBoolean("react", false);
        if (packageReceiver != null)
            unregisterReceiver(packageReceiver);
        ReactEventBus.getInstance().unregister(this);
    }
}
