package com.mellelix.co;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.api.RetryPolicy;
import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.moddroid.primevideo.R;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Runs the Trakt device-code login inside an embedded WebView. It returns RESULT_OK with a
 * "username" extra once a token and user settings are stored. Otherwise it returns
 * RESULT_CANCELED.
 */
public class LoginTraktActivity extends BaseActivity {

    String userAgent = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
    private ImageView backButton;
    private TextView titleView;
    private ProgressBar loadingBar;
    private View loadingView;
    private TextView codeText;
    private TextView copyButton;
    private WebView webView;
    private PreferenceStore preferenceStore;
    private Disposable codeDisposable;
    private Disposable loginDisposable;
    private Disposable userDisposable;
    private String deviceCode = "";
    private String userCode = "";

    private void exchangeCode(String deviceCode) {
        // The retry policy keeps polling the token endpoint while the user activates the code in
        // the page. The values 600 and 5000 go to RetryPolicy unchanged. A failed poll shows a
        // toast and closes the screen.
        loginDisposable = ApiRequests.getAccessToken(deviceCode)
                .retryWhen(new RetryPolicy(600, 5000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement tokenResponse) throws Exception {
                        Toast.makeText(getApplicationContext(), "Login success", Toast.LENGTH_SHORT).show();
                        // The token is stored before the settings call runs. So onBackPressed
                        // reports success even before fetchUserInfo ends.
                        String token = tokenResponse.getAsJsonObject().get("access_token").getAsString();
                        preferenceStore.putString(AppConfig.traktToken, token);
                        fetchUserInfo(token);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Toast.makeText(getApplicationContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private void fetchUserInfo(String token) {
        userDisposable = ApiRequests.getUserSettings(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement settings) throws Exception {
                        // The nested lookups assume the "user" and "ids" objects are present. If a
                        // field is missing, the call throws inside the consumer and no result is
                        // set.
                        String username = settings.getAsJsonObject().get("user").getAsJsonObject().get("username").getAsString();
                        String slug = settings.getAsJsonObject().get("user").getAsJsonObject().get("ids").getAsJsonObject().get("slug").getAsString();
                        preferenceStore.putString(AppConfig.traktUsername, username);
                        preferenceStore.putString(AppConfig.traktSlug, slug);
                        Intent intent = new Intent();
                        intent.putExtra("username", username);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Toast.makeText(getApplicationContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * This is the first step of the chain: device code, then the polling token exchange, then user
     * settings. Polling starts right away, before the activation page has loaded.
     */
    private void requestDeviceCode() {
        codeDisposable = ApiRequests.getDeviceCode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement deviceCodeResponse) throws Exception {
                        // The user code is kept in a field so onPageFinished and the copy button
                        // can show it later. Until this response arrives, it stays empty.
                        deviceCode = deviceCodeResponse.getAsJsonObject().get("device_code").getAsString();
                        userCode = deviceCodeResponse.getAsJsonObject().get("user_code").getAsString();
                        exchangeCode(deviceCode);
                        // The WebView must be driven from the main thread. The hop covers the case
                        // where this consumer is not already on it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("https://trakt.tv/activate");
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Toast.makeText(getApplicationContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_trakt;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initViews() {
        preferenceStore = PreferenceStore.getInstance(getApplicationContext());
        webView = findViewById(R.id.webview);
        codeText = findViewById(R.id.tvCodeActive);
        loadingBar = findViewById(R.id.loading);
        loadingView = findViewById(R.id.vLoading);
        titleView = findViewById(R.id.tvTitleLogin);
        backButton = findViewById(R.id.imgBack);
        copyButton = findViewById(R.id.tvCopy);
        // Focus starts on the back button so D-pad devices have a focused control before the page
        // loads.
        backButton.requestFocus();
        titleView.setText("Login Trakt");
        webView.getSettings().setUserAgentString(userAgent);
        webView.setBackgroundColor(Color.DKGRAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        // Hardware layering is used from API 19 up. Older releases fall back to software rendering
        // for the WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new LoginWebViewClient());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is copied before the device code response arrives.
                if (!TextUtils.isEmpty(userCode)) {
                    Toast.makeText(getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                    AppUtils.copyToClipboard(userCode, getApplicationContext());
                }
            }
        });
        requestDeviceCode();
    }

    @Override
    public void initData() {
    }

    /**
     * Each request is held separately so all three stages can be cancelled. Any stage that never
     * started is still null and is skipped.
     */
    public void disposeRequests() {
        if (codeDisposable != null) {
            codeDisposable.dispose();
        }
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        if (userDisposable != null) {
            userDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // A stored token counts as success even if the username has not been saved yet. In that
        // case the extra is empty.
        String token = preferenceStore.getStringOrEmpty(AppConfig.traktToken);
        String username = preferenceStore.getStringOrEmpty(AppConfig.traktUsername);
        if (!TextUtils.isEmpty(token)) {
            Intent intent = new Intent();
            intent.putExtra("username", username);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests are disposed first, so no callback touches the WebView or finishes the activity
        // after destroy.
        disposeRequests();
        if (webView != null) {
            webView.clearFormData();
            webView.clearCache(true);
            webView.destroy();
        }
        // From API 22 the CookieManager calls are used directly. Older releases need
        // CookieSyncManager to run the removal and persist it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.removeAllCookies(null);
            mCookieManager.flush();
            return;
        }
        CookieSyncManager mCookieSyncManager = CookieSyncManager.createInstance(getApplicationContext());
        mCookieSyncManager.startSync();
        CookieManager mCookieManager2 = CookieManager.getInstance();
        mCookieManager2.removeAllCookie();
        mCookieManager2.removeSessionCookie();
        mCookieSyncManager.stopSync();
        mCookieSyncManager.sync();
    }

    private class LoginWebViewClient extends WebViewClient {
        private LoginWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            // The code is shown only on the activation page, so the user can type it into that
            // page's form.
            if (url.contains("https://trakt.tv/activate")) {
                codeText.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
                codeText.setText(userCode);
            }
        }

        /**
         * These overrides only delegate to the default behaviour. One covers API 21 and up, the
         * other the older URL-based callback.
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }
}
