package com.mellelix.co;

import android.content.Intent;
import android.os.CountDownTimer;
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
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Signs in to AllDebrid with a PIN: fetches a PIN, shows it with a countdown, and polls the check
 * URL until the PIN is activated. The API key is then stored and the activity finishes with
 * RESULT_OK.
 */
public class LoginAllDebridActivity extends BaseActivity {
    private PreferenceStore prefs;
    private ImageView backButton;
    private View contentView;
    private TextView codeText;
    private TextView intervalText;
    /**
     * Held so that cancelRequests can dispose each request when the activity is destroyed.
     */
    private Disposable  pinRequest;
    private Disposable extraRequest;
    private Disposable pollRequest;
    private int expiresIn;
    private CountDownTimer countDownTimer;
    /**
     * Starts empty so a read before a PIN arrives never sees null.
     */
    private String pendingPin = "";
    private String TAG = LoginAllDebridActivity.class.getSimpleName();
    String checkUrl = "";

    @Override
    public int getLayoutId() {
        return R.layout.login_all_debrid;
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
        requestPin();
    }

    Runnable placeholderTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Polls checkUrl until the response reports the PIN as activated. A response without a "data"
     * object does nothing further.
     */
    private void startPolling(String checkUrl) {

        // The RetryPolicy gets 10 * 60 = 600 and 5000.
        pollRequest = ApiRequests.getRemoteItemByKey(checkUrl)
                .retryWhen(new RetryPolicy(10 * 60, 5000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement value) throws Exception {

                        if (value.getAsJsonObject().has("data")) {
                            JsonObject object = value.getAsJsonObject().get("data").getAsJsonObject();
                            boolean activated = object.get("activated").getAsBoolean();
                            if (!activated) {
                                // PIN not confirmed yet: check again
                                startPolling(checkUrl);
                            } else {
                                Toast.makeText(LoginAllDebridActivity.this, "Login AllDebrid success!", Toast.LENGTH_SHORT).show();
                                String token = object.get("apikey").getAsString();
                                // Saved before finishing so the caller can read the key from
                                // preferences once it gets RESULT_OK.
                                prefs.putString(AppConfig.allDebridToken, token);
                                Intent resultIntent = new Intent();
                                LoginAllDebridActivity.this.setResult(RESULT_OK, resultIntent);
                                finish();
                            }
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
     * Asks for a new PIN, then starts polling and the countdown together. If the response has no
     * "data" object, the content view stays hidden and no timer is started.
     */
    private void requestPin() {

        pinRequest = ApiRequests.getRemoteItemById("https://api.alldebrid.com/v4/pin/get?agent=CINEMA-AGENT")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement value) throws Exception {

                        if (value.getAsJsonObject().has("data")) {
                            JsonObject object = value.getAsJsonObject().get("data").getAsJsonObject();
                            String pin = object.get("pin").getAsString();
                            expiresIn = object.get("expires_in").getAsInt();
                            checkUrl = object.get("check_url").getAsString();
                            // Polling starts before the UI is filled in, so the wait for
                            // activation begins right away.
                            startPolling(checkUrl);
                            contentView.setVisibility(View.VISIBLE);
                            codeText.setText(pin);
                            intervalText.setText("" + expiresIn);
                            // expiresIn is in seconds; 600 gives a 600000 ms timer that ticks
                            // every 1000 ms. The multiplication is in int.
                            countDownTimer = new CountDownTimer(expiresIn * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    intervalText.setText("" + millisUntilFinished / 1000);
                                }

                                @Override
                                public void onFinish() {
                                    // When the PIN expires, the activity closes without setting a
                                    // result.
                                    finish();
                                }
                            };
                            countDownTimer.start();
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
     * Disposes every held request and stops the countdown. Each field is null-checked because any
     * of them may not have been created yet.
     */
    public void cancelRequests() {
        if (extraRequest != null) {
            extraRequest.dispose();
        }
        if (pollRequest != null) {
            pollRequest.dispose();
        }
        if (pinRequest != null) {
            pinRequest.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit path, including the countdown's own finish(), so no callback reaches
        // views after destruction.
        cancelRequests();
    }
}
