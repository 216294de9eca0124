package com.mellelix.co;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.api.RetryPolicy;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;
import com.moddroid.primevideo.R;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Signs in to Real-Debrid through the OAuth device flow: shows a user code, polls for client
 * credentials, then exchanges them and the device code for tokens.
 */
public class LoginRealDebridActivity extends BaseActivity {
    private PreferenceStore prefs;
    private ImageView backButton;
    private View contentView;
    private TextView codeText;
    private TextView intervalText;
    /**
     * credentialsRequest polls for credentials, deviceCodeRequest fetches the code, and
     * tokenRequest exchanges for tokens. All are disposed in cancelRequests.
     */
    private Disposable  tokenRequest, deviceCodeRequest, credentialsRequest;
    private int expiresIn;
    private CountDownTimer countDownTimer;
    /**
     * These start empty so reads before the device-code response never see null.
     */
    private String deviceCode = "";
    private String userCode = "";
    private String verificationUrl = "";
    private String TAG = LoginRealDebridActivity.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.login_real_debrid;
    }

    @Override
    public void initViews() {
        prefs = PreferenceStore.getInstance(getApplicationContext());
        backButton = findViewById(R.id.imgBack);
        contentView = findViewById(R.id.vContent);
        codeText = findViewById(R.id.tvCodeActive);
        intervalText = findViewById(R.id.tvNumberInterval);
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
     * Polls the credentials URL. Once client_id and client_secret are present, they are saved and
     * the token exchange starts with the same device code.
     */
    private void pollCredentials(String credentialUrl, final String code) {

        // Retried until the user has confirmed the device code
        credentialsRequest = ApiRequests.getRealDebridItem(credentialUrl)
                .retryWhen(new RetryPolicy(10 * 60, 5000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement value) throws Exception {
                        // This toast shows on any successful response, including one that carries
                        // no client secret.
                        Toast.makeText(LoginRealDebridActivity.this.getApplicationContext(), "Login success", Toast.LENGTH_SHORT).show();
                        String clientId = "";
                        String clientSecret = "";
                        // Only a present client_secret leads to reading and saving the
                        // credentials.
                        boolean hasClient = value.getAsJsonObject().get("client_secret").isJsonPrimitive();
                        if (hasClient) {
                            clientSecret = value.getAsJsonObject().get("client_secret").getAsString();
                             clientId = value.getAsJsonObject().get("client_id").getAsString();
                            prefs.putString(AppConfig.realDebridClientId, clientId);
                            prefs.putString(AppConfig.realDebridClientSecret, clientSecret);
                        }

                        // An empty secret stops the flow here, and no token exchange is made.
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
     * Exchanges the client credentials and device code for tokens. All three values are saved
     * before finish, so the caller reading preferences after RESULT_OK sees a full set.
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
                        LoginRealDebridActivity.this.setResult(RESULT_OK, resultIntent);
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
     * Fetches the device code and user code, starts polling for credentials, then shows the code
     * with a countdown of expires_in seconds.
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
                        // The credentials URL carries the device code just received, so polling is
                        // tied to this code.
                        String credentialUrl = "https://api.real-debrid.com/oauth/v2/device/credentials?client_id=YOUR_CLIENT_ID&code=" + deviceCode;
                        pollCredentials(credentialUrl, deviceCode);
                        contentView.setVisibility(View.VISIBLE);
                        codeText.setText(userCode);
                        intervalText.setText("" + expiresIn);
                        // The countdown runs from expiresIn * 1000 ms, for example 600 s gives
                        // 600000 ms, and shows the seconds left each second. It is computed in
                        // int.
                        countDownTimer = new CountDownTimer(expiresIn * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                intervalText.setText("" + millisUntilFinished / 1000);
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
     * Each field is null-checked because an early exit can come before any request or timer
     * exists.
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
        // This covers finish() from the back button, the timer and a successful login alike.
        cancelRequests();
    }
}
