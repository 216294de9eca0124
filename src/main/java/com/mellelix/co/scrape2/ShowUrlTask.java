package com.mellelix.co.scrape2;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellelix.co.api.ApiClient;
import com.mellelix.co.model.EpisodeInfo;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Checks whether a show page exists for the title and returns its URL, or "" when it does not.
 */
public class ShowUrlTask extends AsyncTask<EpisodeInfo, Void, String> {

    private String result = "";
    private String baseUrl = "https://www.watchepisodeseries1.com";
    private EpisodeInfo episode;
    private ShowUrlCallback callback;

    @Override
    protected String doInBackground(EpisodeInfo... params) {

        episode = params[0];

        String slug = episode.getTitle();

        // Spaces become hyphens before "&" becomes "and", e.g. "Law & Order" gives
        // "Law-and-Order"; "Grey's Anatomy" gives "Greys-Anatomy".
        if (slug.contains(" ")) {
            slug = slug.replaceAll(" ", "-");
        }

        if (slug.contains("'")) {
            slug = slug.replaceAll("'", "");
        }

        if (slug.contains("&")) {
            slug = slug.replaceAll("&", "and");
        }

        String showUrl = baseUrl.concat("/").concat(slug);
        Element e;
        try {
            e = Jsoup.connect(ApiClient.rewrite(showUrl)).get();
            // A page holding this marker text counts as missing.
            if (e != null && !e.toString().contains("Requested page not found!")) {
                result = showUrl;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

    public void setCallback(ShowUrlCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (!TextUtils.isEmpty(result) && callback != null) {
            callback.onUrlFound(result);
        }
    }

    /**
     * Set before execute; a "/" is appended, so no trailing slash is needed.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public interface ShowUrlCallback {
        void onUrlFound(String url);
    }
}
