package com.mellelix.co.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellelix.co.api.ApiClient;
import com.mellelix.co.callback.LinkCallback;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows a "get_video" URL through its redirects to the video file's URL, which it hands to the
 * callback; no answer, or an error status, ends in timeout.
 */
public class LinkExtractTask extends AsyncTask<String, Void, String> {

    private LinkCallback callback;
    private int responseCode;

    public void setCallback(LinkCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = params[0];
        try {
            // At most five hops; a chain still redirecting after the fifth ends in timeout.
            for (int i = 0; i < 5; i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.rewrite(url)).openConnection();
                // Redirects are followed by hand so that each hop also goes through
                // ApiClient.rewrite.
                connection.setInstanceFollowRedirects(false);
                responseCode = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                // Any non-3xx status, or a 3xx without Location, ends the chain, and only a 200
                // yields a URL.
                if (responseCode < 300 || responseCode >= 400 || TextUtils.isEmpty(location)) {
                    return responseCode == HttpURLConnection.HTTP_OK ? url : "";
                }
                // Location may be relative, so it is resolved against the current, unrewritten
                // URL.
                url = new URL(new URL(url), location).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String url) {
        if (callback == null) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            callback.onUrlResolved(url, "");
        } else {
            callback.timeout(responseCode);
        }
    }
}
