package com.mellelix.co.scrape2;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellelix.co.api.ApiClient;
import com.mellelix.co.model.EpisodeInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * Finds the episode link on a show page by matching the season/episode code in its href. Pass
 * exactly one EpisodeInfo.
 */
public class EpisodeLinkTask extends AsyncTask<EpisodeInfo, Void, String> {

    private String result = "";
    private String url;
    private EpisodeLinkCallback callback;

    public EpisodeLinkTask(String url) {
        this.url = url;
    }

    @Override
    protected String doInBackground(EpisodeInfo... params) {

        EpisodeInfo episode = params[0];
        // Pads to two digits, so season 3 episode 12 gives the keyword "s03e12".
        String s = (episode.getSeason() < 10) ? "0" + episode.getSeason() : String.valueOf(episode.getSeason());
        String e = (episode.getEpisode() < 10) ? "0" + episode.getEpisode() : String.valueOf(episode.getEpisode());


        String keyword = "s".concat(s).concat("e").concat(e);

        Element epDoc;
        try {
            epDoc = Jsoup.connect(ApiClient.rewrite(url)).get();
            if (epDoc != null) {
                ArrayList<Element> episodes = epDoc.getElementsByClass("el-item");
                if (episodes != null && episodes.size() > 0) {
                    for (Element el : episodes) {
                        if (el != null) {
                            Node a = el.select("a").first();
                            if (a != null) {
                                String epUrl = a.attr("href");
                                // Substring match, so the first href containing the code wins.
                                if (!TextUtils.isEmpty(epUrl) && epUrl.contains(keyword)) {
                                    result = epUrl;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
            result = "";
        }

        return result;
    }

    public void setCallback(EpisodeLinkCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The callback fires only when a link was found; on failure or no match it is never
        // called.
        if (!TextUtils.isEmpty(result) && callback != null) {
            callback.onUrlFound(result);
        }
    }

    public interface EpisodeLinkCallback {
        void onUrlFound(String url);
    }
}
