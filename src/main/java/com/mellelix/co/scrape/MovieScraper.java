package com.mellelix.co.scrape;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.model.EpisodeInfo;
import com.mellelix.co.model.Link;
import com.mellelix.co.resolve.LinkListener;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class MovieScraper {

    private String baseUrl = "https://5movies.cloud/";
    private String hostLabel = "Cld";
    private EpisodeInfo query;
    private CompositeDisposable sourcesSubscription;
    private CompositeDisposable embedSubscription;

    private CompositeDisposable pageSubscription;
    private Disposable searchSubscription;
    private Disposable episodesSubscription;
    private LinkListener listener;

    public MovieScraper(EpisodeInfo query) {
        this.query = query;
    }

    private void fetchEpisodes(String movieUrl) {
        movieUrl = movieUrl.replace("movie_load_info", "movie_episodes");
        episodesSubscription = ApiRequests.getTextPage(movieUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String html = jsonObject.getString("html");
                                if (!TextUtils.isEmpty(html)) {
                                    Element e = Jsoup.parse(html);
                                    if (e != null) {
                                        Elements epList = e.select(".btn-eps");
                                        for (Element el : epList) {
                                            String id = el.attr("data-id");
                                            if (query.getType() != 1) {
                                                // Movie
                                                fetchEmbed(id);
                                            } else {
                                                // TvSeries
                                                if (id.contains("_".concat(String.valueOf(query.getEpisode())).concat("_"))) {
                                                    fetchEmbed(id);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
    }

    private void checkMoviePage(String url) {
        if (pageSubscription == null) {
            pageSubscription = new CompositeDisposable();
        }
        pageSubscription.add(ApiRequests.getTextPage(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String response) {
                        if (!TextUtils.isEmpty(response)) {
                            Element e = Jsoup.parse(response);
                            if (e != null) {
                                ArrayList<Element> infoList = e.select(".jt-info");
                                if (infoList.size() > 1) {
                                    Element yearEl = infoList.get(1);
                                    if (yearEl != null) {
                                        String year = yearEl.text();
                                        if (!TextUtils.isEmpty(query.getYear())
                                                && !TextUtils.isEmpty(year)) {
                                            if (query.getYear().contains(year)) {
                                                fetchEpisodes(url);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                }));
    }

    private void extractSources(String url) {
        if (sourcesSubscription == null) {
            sourcesSubscription = new CompositeDisposable();
        }
        sourcesSubscription.add(ApiRequests.getMovieSource(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String response) {
                        Pattern p = Pattern.compile("(sources\\:\\[\\{\\\"file.*[]$])");
                        Matcher m = p.matcher(response);
                        while (m.find()) {
                            String value = m.group();
                            if (!TextUtils.isEmpty(value) && value.startsWith("sources")
                                    && value.endsWith("]")) {
                                value = value.replaceFirst("sources:", "");
                                value = value.replaceAll(" ", "");
                                if (!TextUtils.isEmpty(value)) {
                                    try {
                                        JSONArray sources = new JSONArray(value);
                                        if (sources.length() > 0) {
                                            for (int i = 0; i < sources.length(); i++) {
                                                JSONObject source = sources.getJSONObject(i);
                                                if (source != null) {
                                                    String fileUrl = source.getString("file");
                                                    if (!TextUtils.isEmpty(fileUrl) && fileUrl.startsWith("http")) {
                                                        String hostSuffix = "Stream";
                                                        if (!TextUtils.isEmpty(fileUrl) && fileUrl.contains("googleapis")) {
                                                            hostSuffix = "Google";
                                                        }
                                                        String quality = "HQ";
                                                        if (source.has("label")) {
                                                            quality = source.getString("label");
                                                        }
                                                        Link l = new Link();
                                                        l.setQuality(quality);
                                                        l.setUrl(fileUrl);

                                                        if (!TextUtils.isEmpty(quality)) {
                                                            if (quality.contains("1080")) {
                                                                l.setRealSize(2d);
                                                            }
                                                            if (quality.contains("720")) {
                                                                l.setRealSize(1.6d);
                                                            }
                                                            if (quality.contains("480")) {
                                                                l.setRealSize(1d);
                                                            }
                                                            if (quality.contains("360") || quality.contains("HQ")) {
                                                                l.setRealSize(0.8d);
                                                            }
                                                        } else {
                                                            l.setRealSize(1d);
                                                        }

                                                        l.setReferer(baseUrl);
                                                        l.setInfoTwo("[ speed: high, quality: high ]");
                                                        l.setColorCode(Color.WHITE);
                                                        l.setColorTwo(Color.WHITE);
                                                        l.setHost(hostLabel + " - " + hostSuffix);
                                                        if (listener != null) {
                                                            listener.onLinkFound(l);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                break;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                }));
    }

    private void fetchEmbed(String eid) {
        if (embedSubscription == null) {
            embedSubscription = new CompositeDisposable();
        }
        String eServer = baseUrl.concat("ajax/movie_embed/").concat(eid);
        embedSubscription.add(ApiRequests.getTextPage(eServer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean status = jsonObject.getBoolean("status");
                                if (status) {
                                    String sourceUrl = jsonObject.getString("src");
                                    if (!TextUtils.isEmpty(sourceUrl)) {
                                        extractSources(sourceUrl);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                }));
    }

    public void cancelAll() {
        if (searchSubscription != null) {
            searchSubscription.dispose();
        }
        if (episodesSubscription != null) {
            episodesSubscription.dispose();
        }
        if (sourcesSubscription != null) {
            sourcesSubscription.clear();
        }
        if (embedSubscription != null) {
            embedSubscription.clear();
        }

        if (pageSubscription != null) {
            pageSubscription.clear();
        }
    }

    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    public void search() {
        String title = query.getTitle();

        String searchUrl = baseUrl.concat("movie/search/").concat(Uri.encode(title));
        searchSubscription = ApiRequests.getTextPage(searchUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String response) {
                        // check title with episode
                        String name = title;
                        if (query.getType() == 1) {
                            name = name.concat(" - Season ")
                                    .concat(String.valueOf(query.getSeason()))
                                    .concat(" ");
                        }
                        name = name.toLowerCase();
                        Element e = Jsoup.parse(response);
                        if (e != null) {
                            Elements items = e.select(".ml-item");
                            for (Element it : items) {
                                Node aEl = it.selectFirst("a");
                                if (aEl != null) {
                                    String movieUrl = aEl.attr("data-url");
                                    String movieName = aEl.attr("title");
                                    movieUrl = "https://5movies.cloud".concat(movieUrl);
                                    movieName = movieName.toLowerCase();
                                    if (!TextUtils.isEmpty(movieName)) {
                                        if (query.getType() == 0) {
                                            // Movie
                                            if (movieName.equals(name)) {
                                                checkMoviePage(movieUrl);
                                            }
                                        } else {
                                            // TvSeries
                                            if (name.contains(movieName.concat(" "))) {
                                                fetchEpisodes(movieUrl);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });

    }
}
