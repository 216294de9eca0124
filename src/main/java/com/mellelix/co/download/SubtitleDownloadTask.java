package com.mellelix.co.download;

import android.os.AsyncTask;

import com.mellelix.co.api.ApiClient;
import com.mellelix.co.listener.DownloadListener;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a subtitle zip into the target file: execute(url), or execute(pageUrl, selector) for a
 * site whose subtitle page links to the zip, where the page is read first and the link of the
 * element that the selector picks is followed. Ends in the listener's success (the file's path)
 * or error.
 */
public class SubtitleDownloadTask extends AsyncTask<String, Void, String> {

    private final DownloadListener listener;
    private final File target;

    public SubtitleDownloadTask(DownloadListener listener, File target) {
        this.listener = listener;
        this.target = target;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the transfer, so the listener must not be null.
        listener.onDownloadStart();
    }

    @Override
    protected String doInBackground(String... params) {
        String url = params[0];
        try {
            // A second parameter means params[0] is a page and params[1] a CSS selector for the
            // link to the zip.
            if (params.length > 1) {
                Element link = Jsoup.connect(ApiClient.rewrite(url)).get().selectFirst(params[1]);
                if (link == null) {
                    return null;
                }
                // The href may be relative, so it is resolved against the unrewritten page URL.
                url = new URL(new URL(url), link.attr("href")).toString();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.rewrite(url)).openConnection();
            // Any final status other than 200 ends in onDownloadError, and nothing is written
            // then.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The target is truncated and overwritten, not appended to.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return target.getPath();
        } catch (IOException e) {
            // A failure after the file was opened leaves the partial file in place.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            listener.onDownloadSuccess(path);
        } else {
            listener.onDownloadError();
        }
    }
}
