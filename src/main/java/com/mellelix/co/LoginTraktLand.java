package com.mellelix.co;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.api.RetryPolicy;
import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;
import com.moddroid.primevideo.R;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Landscape variant of the Trakt device-code login. It shows the user code as text instead of
 * loading the activation page. Back finishes without setting a result.
 */
public class LoginTraktLand extends BaseActivity {
    private TextView codeText;
    private ImageView backButton;
    private PreferenceStore preferenceStore;
    private Disposable codeDisposable;
    private Disposable loginDisposable;
    private Disposable userDisposable;

    private void exchangeCode(String deviceCode) {
        // The same polling exchange as the WebView screen. A failed or exhausted poll shows a
        // toast and closes the screen.
        loginDisposable = ApiRequests.getAccessToken(deviceCode)
                .retryWhen(new RetryPolicy(600, 5000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement tokenResponse) throws Exception {
                        Toast.makeText(getApplicationContext(), "Login success", Toast.LENGTH_SHORT).show();
                        // The token is saved before user settings are fetched. A later settings
                        // failure still leaves the token stored.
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
                        // This assumes the nested "user" and "ids" objects exist. If either is
                        // missing, the call throws and the activity never finishes with RESULT_OK.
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

    private void requestDeviceCode() {
        codeDisposable = ApiRequests.getDeviceCode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement deviceCodeResponse) throws Exception {
                        // Here the codes are local variables, unlike the WebView screen. Only the
                        // label keeps the user code.
                        String deviceCode = deviceCodeResponse.getAsJsonObject().get("device_code").getAsString();
                        String userCode = deviceCodeResponse.getAsJsonObject().get("user_code").getAsString();
                        // The code is inlined into HTML so it renders in red. The "3)" prefix
                        // continues numbered steps in the layout.
                        String code = "3)Input the following code: <font color='red'>" + userCode + "</font>";
                        codeText.setText(Html.fromHtml(code));
                        exchangeCode(deviceCode);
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
        return R.layout.activity_login_trakt_land;
    }

    @Override
    public void initViews() {
        codeText = findViewById(R.id.tvInputCodeTrakt);
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // Setup lives in initData, so it assumes BaseActivity calls initData after initViews.
        // Otherwise codeText would be null when the response arrives.
        preferenceStore = PreferenceStore.getInstance(getApplicationContext());
        requestDeviceCode();
    }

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
    protected void onDestroy() {
        super.onDestroy();
        disposeRequests();
    }
}
