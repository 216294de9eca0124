package com.mellelix.co;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.annotation.Nullable;

import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.api.RetryPolicy;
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
 * This is the Real-Debrid device flow with the verification page shown in an in-app WebView. The
 * user code is shown above the page and can be copied, while credentials are polled in the
 * background.
 */
public class LoginRealDebridMobileActivity extends BaseActivity {
    private PreferenceStore prefs;
    private ImageView backButton;
    private WebView webView;
    private View loadingView;
    private TextView codeText;
    private TextView copyButton;
    /**
     * These are the same three requests as the non-WebView flow, and are disposed in
     * cancelRequests.
     */
    private Disposable  tokenRequest, deviceCodeRequest, credentialsRequest;
    private int expiresIn;
    private CountDownTimer countDownTimer;
    private String deviceCode = "";
    private String userCode = "";
    private String verificationUrl = "";
    private String TAG = LoginRealDebridMobileActivity.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.login_real_debrid_mb;
    }

    @Override
    public void initViews() {
        prefs = PreferenceStore.getInstance(getApplicationContext());
        backButton = findViewById(R.id.imgBack);
        webView = findViewById(R.id.mWebview);
        codeText = findViewById(R.id.tvCode);
        copyButton = findViewById(R.id.tvCopy);
        loadingView = findViewById(R.id.vLoading);
        configureWebView();
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // userCode stays empty until the device-code response arrives, so a tap before
                // then copies nothing.
                String code = userCode;
                if(!TextUtils.isEmpty(code)){
                    Toast.makeText(getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                    AppUtils.copyToClipboard(code,getApplicationContext());
                }

            }
        });

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestDeviceCode();
    }

    /**
     * The device page is loaded with JavaScript and DOM storage on. Multiple windows are allowed
     * and zoom is off.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.setBackgroundResource(R.color.background);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new RealDebridChromeClient());
        webView.setWebViewClient(new RealDebridWebViewClient());
    }

    /**
     * Polls the credentials URL. Only a response carrying client_secret saves the credentials and
     * moves on to the token exchange.
     */
    private void pollCredentials(String credentialUrl, final String code) {

        // Retried until the user has confirmed the device code
        credentialsRequest = ApiRequests.getRealDebridItem(credentialUrl)
                .retryWhen(new RetryPolicy(10 * 60, 5000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement value) throws Exception {
                        // This toast shows on every successful response, even without a client
                        // secret.
                        Toast.makeText(LoginRealDebridMobileActivity.this.getApplicationContext(), "Login success", Toast.LENGTH_SHORT).show();
                        String clientId = "";
                        String clientSecret = "";
                        boolean hasClient = value.getAsJsonObject().get("client_secret").isJsonPrimitive();
                        if (hasClient) {
                            clientSecret = value.getAsJsonObject().get("client_secret").getAsString();
                            clientId = value.getAsJsonObject().get("client_id").getAsString();
                            prefs.putString(AppConfig.realDebridClientId, clientId);
                            prefs.putString(AppConfig.realDebridClientSecret, clientSecret);
                        }

                        // An empty secret ends the flow, and no token exchange is made.
                        if (!TextUtils.isEmpty(clientSecret)) {
                            exchangeToken(clientId, clientSecret, code);

                        }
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
     * All three token values are written before finish, so a caller acting on RESULT_OK reads a
     * complete set.
     */
    private void exchangeToken(String clientId, String clientSecret, String deviceCode) {

        tokenRequest = ApiRequests.requestDeviceToken(clientId, clientSecret, deviceCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement value) throws Exception {


                        String accessToken = value.getAsJsonObject().get("access_token").getAsString();
                        String refreshToken = value.getAsJsonObject().get("refresh_token").getAsString();
                        String tokenType = value.getAsJsonObject().get("token_type").getAsString();
                        prefs.putString(AppConfig.realDebridToken, accessToken);
                        prefs.putString(AppConfig.realDebridRefreshToken, refreshToken);
                        prefs.putString(AppConfig.realDebridTokenType, tokenType);

                        Intent resultIntent = new Intent();
                        LoginRealDebridMobileActivity.this.setResult(RESULT_OK, resultIntent);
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
     * Starts credential polling, then loads the device page. The code label is set here and again
     * when the page finishes loading.
     */
    private void requestDeviceCode() {
        deviceCodeRequest = ApiRequests.getServiceItem("https://api.real-debrid.com/oauth/v2/device/code?client_id=YOUR_CLIENT_ID")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement value) throws Exception {
                        deviceCode = value.getAsJsonObject().get("device_code").getAsString();
                        userCode = value.getAsJsonObject().get("user_code").getAsString();
                        verificationUrl = value.getAsJsonObject().get("direct_verification_url").getAsString();
                        expiresIn = value.getAsJsonObject().get("expires_in").getAsInt();
                        String credentialUrl = "https://api.real-debrid.com/oauth/v2/device/credentials?client_id=YOUR_CLIENT_ID&code=" + deviceCode;
                        pollCredentials(credentialUrl, deviceCode);

                        loadingView.setVisibility(View.GONE);
                        codeText.setText("Enter the code: "+userCode);
                        webView.loadUrl("https://real-debrid.com/device");
                        // The timer only enforces expiry; onTick is empty because this layout
                        // shows no countdown. 600 s gives 600000 ms.
                        countDownTimer = new CountDownTimer(expiresIn * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                // When the code expires, the activity closes without a result.
                                finish();
                            }
                        };
                        countDownTimer.start();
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
     * Hides the loading view on any page load. The code and copy button show only once a URL
     * containing the device page has loaded.
     */
    private class RealDebridWebViewClient extends WebViewClient {


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            // This matches by substring, so any URL that contains the device page address counts.
            if(url.contains("https://real-debrid.com/device")){
                codeText.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
                codeText.setText("Enter the code: "+userCode);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

    }

    /**
     * Grants web permission requests only to the device page's scheme and host, and denies all
     * others.
     */
    public class RealDebridChromeClient extends WebChromeClient {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onPermissionRequest(PermissionRequest request) {
            Uri origin = request.getOrigin();
            Uri devicePage = Uri.parse("https://real-debrid.com/device");
            // A null origin, or one with a different scheme or host, is denied. The host compare
            // ignores case.
            if (origin != null
                    && devicePage.getScheme().equalsIgnoreCase(origin.getScheme())
                    && devicePage.getHost().equalsIgnoreCase(origin.getHost())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {

            // Returning true reports the chooser as handled, so the WebView shows none of its own.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true here and in onJsConfirm keeps the WebView from showing its own
            // dialogs; the result is still answered (alert acknowledged, confirm declined as with
            // suppressed dialogs) so the page's script goes on.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile) {
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        }

        @Override
        @Nullable
        public Bitmap getDefaultVideoPoster() {
            // Fall back to the app icon when the WebView has no default poster
            if (super.getDefaultVideoPoster() == null) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            }

            return super.getDefaultVideoPoster();
        }
    }


    /**
     * Each field is null-checked because any request or the timer may not have been created before
     * an early exit.
     */
    public void cancelRequests() {
        if (tokenRequest != null) {
            tokenRequest.dispose();
        }
        if (credentialsRequest != null) {
            credentialsRequest.dispose();
        }
        if (deviceCodeRequest != null) {
            deviceCodeRequest.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops background polling and the timer however the activity ends.
        cancelRequests();
    }
}
