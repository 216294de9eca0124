package com.mellelix.co.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellelix.co.api.ApiClient;
import com.mellelix.co.callback.SubtitleSearchListener;
import com.mellelix.co.model.Subtitles;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Scrapes a Subscene listing page and pushes each subtitle through the listener from the
 * background thread. doInBackground always returns null, and only the primary language (index 1)
 * is searched.
 */
public class SubsceneTask extends AsyncTask<Void, Void, ArrayList<Subtitles>> {

    private String year;
    private String title;
    private String baseUrl;
    private SubtitleSearchListener listener;
    private int season;
    private int episode;
    private int mode = 0;
    private WeakReference<Context> contextRef;

    public SubsceneTask(WeakReference<Context> contextRef, String year, int mode, String title, SubtitleSearchListener listener){
        this.listener = listener;
        this.year = year;
        this.mode = mode;
        this.title = title;
        this.contextRef = contextRef;
    }

    /**
     * Every exception here, including a network failure, is swallowed, so a failure reaches the
     * listener only as silence.
     */
    private void crawl(String url, int index, String countryName, String seasonPrefix, String seasonType){
        try {
            Document doc = Jsoup.connect(ApiClient.rewrite(url)).method(Connection.Method.GET).execute().parse();
            ArrayList<Element> rows = doc.select(".a1");
            if(rows!= null && rows.size() > 0){
                for (Element item: rows){
                    Element anchor = item.selectFirst("a");
                    if(anchor != null){
                        String subUrl = anchor.attr("href");
                        if(!TextUtils.isEmpty(subUrl)){
                            String subTitle = anchor.text();
                            if(mode == 1){
                                // In episode mode a title is kept when it contains either
                                // spelling, such as "S02E05" or "S2E05".
                                if(subTitle.contains(seasonPrefix) || subTitle.contains(seasonType)){
                                    // The hrefs are site-relative, so the host is prefixed.
                                    addSubtitle("https://subscene.com" + subUrl, subTitle, index, countryName);
                                }
                            }else{
                                addSubtitle("https://subscene.com" + subUrl, subTitle, index, countryName);
                            }

                        }
                    }else{
                        // This fires once for each row without a link, so onNoResult can arrive
                        // several times and mixed with found results.
                        if(listener != null){
                            listener.onNoResult();
                        }
                    }
                }
            }else{
                if(listener != null){
                    listener.onNoResult();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void addSubtitle(String url, String title, int index, String countryName){
        if(!TextUtils.isEmpty(url)){
            Subtitles subtitles = new Subtitles();
            subtitles.setName(title);
            subtitles.setUrl(url);
            subtitles.setSource(AppConfig.subsceneSource);
            subtitles.setIndex(index);
            subtitles.setCountryName(countryName);
            // This runs on the worker thread, and the listener must not be null once a link is
            // found.
            listener.onSubtitleFound(subtitles);
        }
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setBaseUrl(String baseUrl){
        this.baseUrl = baseUrl;
    }

    @Override
    protected ArrayList<Subtitles> doInBackground(Void... voids) {
        // Once the context has been collected, nothing runs and the listener hears nothing.
        Context context = contextRef.get();
        if(context != null){
            PreferenceStore prefs = PreferenceStore.getInstance(context);
            String seasonPrefix = "";
            String seasonType = "";
            // Season 2 episode 5 gives seasonPrefix "S02E05" and seasonType "S2E05". Season 12
            // episode 3 gives "S12E03" for both.
            if(mode == 1){
                if(season < 10){
                    seasonPrefix = "S0".concat(String.valueOf(season));
                }else{
                    seasonPrefix = "S".concat(String.valueOf(season));
                }
                seasonType = "S".concat(String.valueOf(season));
                if(episode < 10){
                    seasonType = seasonType.concat("E0").concat(String.valueOf(episode));
                }else{
                    seasonType = seasonType.concat("E").concat(String.valueOf(episode));
                }
                if(episode < 10){
                    seasonPrefix = seasonPrefix.concat("E0").concat(String.valueOf(episode));
                }else{
                    seasonPrefix = seasonPrefix.concat("E").concat(String.valueOf(episode));
                }
            }
            try {
                if(!TextUtils.isEmpty(baseUrl)){
                    String countryName = prefs.getString(AppConfig.countryName,  "English");
                    // A country name of "English" gives baseUrl + "/english". An unset baseUrl
                    // skips the crawl.
                    String url = baseUrl+ "/" + countryName.toLowerCase();
                    crawl(url, 1, countryName, seasonPrefix, seasonType);
                }
            }catch (NullPointerException ex){
                ex.printStackTrace();
            }catch (IndexOutOfBoundsException ex){

            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Subtitles> subtitles) {
        super.onPostExecute(subtitles);
    }

    public void setSeason(int season) {
        this.season = season;
    }
}
