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

import f.b.f.l_2;

import i.a.t0.f_2;
import i.a.u0.c_2;
import i.a.x0.g_2;

/**
 * Landscape variant of the Trakt device-code login. It shows the user code as text instead of
 * loading the activation page. Back finishes without setting a result.
 */
public class LoginTraktLand extends BaseActivity {
    private TextView codeText;
    private ImageView backButton;
    private PreferenceStore preferenceStore;
    private c_2 codeDisposable;
    private c_2 loginDisposable;
    private c_2 userDisposable;

    private void exchangeCode(String deviceCode) {
        // The same polling exchange as the WebView screen. A failed or exhausted poll is ignored
        // silently, and the screen stays open.
        loginDisposable = ApiRequests.getAccessToken(deviceCode)
                .B(new RetryPolicy(600, 5000))
                .a(i.a.s0.d.a.a())
                .b(new g_2<l_2>() {
                    @Override
                    public void a(@f_2 l_2 tokenResponse) throws Exception {
                        Toast.makeText(getApplicationContext(), "Login success", Toast.LENGTH_SHORT).show();
                        // The token is saved before user settings are fetched. A later settings
                        // failure still leaves the token stored.
                        String token = tokenResponse.t().get("access_token").C();
                        preferenceStore.put(AppConfig.traktToken, token);
                        fetchUserInfo(token);
                    }
                }, new g_2<Throwable>() {
                    @Override
                    public void a(@f_2 Throwable throwable) throws Exception {
                    }
                });
    }

    private void fetchUserInfo(String token) {
        userDisposable = ApiRequests.getUserSettings(token)
                .a(i.a.s0.d.a.a())
                .b(new g_2<l_2>() {
                    @Override
                    public void a(@f_2 l_2 settings) throws Exception {
                        // This assumes the nested "user" and "ids" objects exist. If either is
                        // missing, the call throws and the activity never finishes with RESULT_OK.
                        String username = settings.t().get("user").t().get("username").C();
                        String slug = settings.t().get("user").t().get("ids").t().get("slug").C();
                        preferenceStore.put(AppConfig.traktUsername, username);
                        preferenceStore.put(AppConfig.traktSlug, slug);
                        Intent intent = new Intent();
                        intent.putExtra("username", username);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }, new g_2<Throwable>() {
                    @Override
                    public void a(@f_2 Throwable throwable) throws Exception {
                    }
                });
    }

    private void requestDeviceCode() {
        codeDisposable = ApiRequests.getDeviceCode()
                .a(i.a.s0.d.a.a())
                .b(new g_2<l_2>() {
                    @Override
                    public void a(@f_2 l_2 deviceCodeResponse) throws Exception {
                        // Here the codes are local variables, unlike the WebView screen. Only the
                        // label keeps the user code.
                        String deviceCode = deviceCodeResponse.t().get("device_code").C();
                        String userCode = deviceCodeResponse.t().get("user_code").C();
                        // The code is inlined into HTML so it renders in red. The "3)" prefix
                        // continues numbered steps in the layout.
                        String code = "3)Input the following code: <font color='red'>" + userCode + "</font>";
                        codeText.setText(Html.fromHtml(code));
                        exchangeCode(deviceCode);
                    }
                }, new g_2<Throwable>() {
                    @Override
                    public void a(@f_2 Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_trakt_land;
    }

    @Override
    public void initViews() {
        codeText = (TextView) findViewById(R.id.tvInputCodeTrakt);
        backButton = (ImageView) findViewById(R.id.imgBack);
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
}
