package com.mellelix.co.link;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.model.EpisodeInfo;
import com.mellelix.co.model.Cookie;
import com.mellelix.co.model.Link;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/*
* Crocovid
*
* */

public class CrocovidScraper {

    private CompositeDisposable redirectSubscription;
    private String baseUrl = "https://crocovid.com/";
    private String searchUrl = "";
    private String hostName = "Cov";
    private EpisodeInfo query;
    private PreferenceStore session;
    private CompositeDisposable searchSubscription;
    private Disposable rowsSubscription;
    private CompositeDisposable sourceSubscription;
    private CompositeDisposable vidloxSubscription;
    private CompositeDisposable unpackSubscription;
    private CompositeDisposable userloadSubscription;
    private Disposable lookupSubscription;
    private LinkCallback listener;

    public CrocovidScraper(EpisodeInfo query, PreferenceStore session) {
        this.query = query;
        this.session = session;
    }

    private void loadSearchRows(String location, Cookie cookie) {
        rowsSubscription = ApiRequests.getPageText(location, cookie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String response) {
                        if (!TextUtils.isEmpty(response)) {
                            Element e = Jsoup.parse(response);
                            if (e != null) {
                                ArrayList<Element> searchRows = e.select(".search-row");
                                if (searchRows != null && searchRows.size() > 0) {
                                    for (Element row : searchRows) {
                                        if (row != null) {
                                            String host = row.attr("data-host");
                                            Node _a = row.selectFirst("a");
                                            if (_a != null) {
                                                String link = _a.attr("href");
                                                if (!link.startsWith("http")) {
                                                    link = "https://crocovid.com".concat(link);
                                                    followRedirect(link, host, cookie);
                                                }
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

    private void routeHost(String url, String host) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            if (url.startsWith("https://videobin") || url.startsWith("https://vidlox")) {
                extractSourcesList(url, host);
            }
            if (url.startsWith("https://userload.co")) {
                unpackScript(url, host);
            }
            if (url.startsWith("https://mixdrop")) {
                if (url.contains("/f/")) {
                    url = url.replace("/f/", "/e/");
                }
                notifyEmbed(url, host);
            }
            if (url.startsWith("https://upstream.to")) {
                notifyEmbed(url, host);
            }
        }
    }

    private void followRedirect(String url, String host, Cookie cookie) {
        if (redirectSubscription == null) {
            redirectSubscription = new CompositeDisposable();
        }
        redirectSubscription.add(ApiRequests.fetchPageWithCookie(cookie, url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) {
                        if (response != null && (response.code() == HttpURLConnection.HTTP_MOVED_PERM || response.code() == HttpURLConnection.HTTP_MOVED_TEMP)) {
                            String location = response.headers().get("location");
                            if (!TextUtils.isEmpty(location) && location.startsWith("http")) {
                                routeHost(location, host);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                }));
    }

    private void resolveUserload(String id, String hash, String host) {
        if (userloadSubscription == null) {
            userloadSubscription = new CompositeDisposable();
        }
        userloadSubscription.add(ApiRequests.getSettingsText(hash, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String response) {
                        try {
                            if (!TextUtils.isEmpty(response) && response.startsWith("http")) {
                                Link l = new Link();
                                l.setQuality("720p");
                                l.setUrl(response);
                                l.setRealSize(1.3d);
                                l.setInfoTwo("[ speed: high, quality: high ]");
                                l.setReferer("https://userload.co/");
                                l.setColorCode(Color.WHITE);
                                l.setColorTwo(Color.WHITE);
                                l.setHost(hostName + " - " + host);

                                // listener
                                if (listener != null) {
                                    listener.onLinkFound(l);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                }));
    }

    private void loadPagination(Document d, String originalHost, Cookie cookie) {
        Element pgEl = d.selectFirst(".paging");
        Elements pgElements = pgEl.select("a");
        if (pgElements != null && pgElements.size() > 0) {
            // load at most 2 further pages
            int nexPageSize = 2;
            if (pgElements.size() <= 3) {
                nexPageSize = pgElements.size() - 1;
            }
            if (nexPageSize > 0) {
                for (int i = 0; i < nexPageSize; i++) {
                    Element _a = pgElements.get(i);
                    if (_a != null) {
                        String link = _a.attr("href");
                        if (!TextUtils.isEmpty(link)) {
                            // load next page
                            link = originalHost.concat(link);
                            loadSearchPage(link, cookie);
                        }
                    }
                }
            }
        }
    }

    private void loadSearchPage(String link, Cookie cookie) {
        if (searchSubscription == null) {
            searchSubscription = new CompositeDisposable();
        }

        searchSubscription.add(ApiRequests.getPageText(link, cookie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String response) {
                        if (!TextUtils.isEmpty(response)) {
                            Element e = Jsoup.parse(response);
                            if (e != null) {
                                ArrayList<Element> searchRows = e.select(".search-row");
                                if (searchRows != null && searchRows.size() > 0) {
                                    for (Element row : searchRows) {
                                        if (row != null) {
                                            String host = row.attr("data-host");
                                            Node _a = row.selectFirst("a");
                                            if (_a != null) {
                                                String link = _a.attr("href");
                                                if (!link.startsWith("http")) {
                                                    link = "https://crocovid.com".concat(link);
                                                    followRedirect(link, host, cookie);
                                                }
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

    private void extractStreamSources(String sourceUrl, String host) {
        if (sourceSubscription == null) {
            sourceSubscription = new CompositeDisposable();
        }
        sourceSubscription.add(ApiRequests.getTextPage(sourceUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String response) {
                        try {
                            Pattern p = Pattern.compile("sources\\:\\s\\[\\{file.*[]$]");
                            Matcher m = p.matcher(response);
                            while (m.find()) {
                                String value = m.group();
                                if (!TextUtils.isEmpty(value) && value.startsWith("sources")
                                        && value.endsWith("]")) {
                                    value = value.replaceFirst("sources:", "");
                                    value = value.replaceAll(" ", "");
                                    JSONArray sources = new JSONArray(value);
                                    if (sources.length() > 0) {
                                        JSONObject s = sources.getJSONObject(0);
                                        if (s != null && s.has("file")) {
                                            String url = s.getString("file");
                                            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {

                                                Link l = new Link();
                                                l.setQuality("720p");
                                                l.setUrl(url);
                                                l.setRealSize(1.3d);
                                                l.setInfoTwo("[ speed: high, quality: high ]");
                                                l.setColorCode(Color.WHITE);
                                                l.setColorTwo(Color.WHITE);
                                                l.setHost(hostName + " - " + host);


                                                // listener
                                                if (listener != null) {
                                                    listener.onLinkFound(l);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                }));
    }

    private void extractSourcesList(String sourceUrl, String host) {
        if (vidloxSubscription == null) {
            vidloxSubscription = new CompositeDisposable();
        }
        vidloxSubscription.add(ApiRequests.getTextFromService(sourceUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String response) {
                        try {
                            Pattern p = Pattern.compile("(sources\\:\\s\\[\\\"http(s?).*[]$])");
                            Matcher m = p.matcher(response);
                            while (m.find()) {
                                String value = m.group();
                                if (!TextUtils.isEmpty(value) && value.startsWith("sources")
                                        && value.endsWith("]")) {
                                    value = value.replaceFirst("sources:", "");
                                    value = value.replaceAll(" ", "");
                                    List<String> sources = new Gson().fromJson(value, new TypeToken<List<String>>() {
                                    }.getType());
                                    if (sources != null && sources.size() > 1) {
                                        String url = sources.get(1);

                                        Link l = new Link();
                                        l.setQuality("720p");
                                        l.setUrl(url);
                                        l.setRealSize(1.3d);
                                        l.setInfoTwo("[ speed: high, quality: high ]");
                                        l.setColorCode(Color.WHITE);
                                        l.setColorTwo(Color.WHITE);
                                        l.setHost(hostName + " - " + host);

                                        // listener
                                        if (listener != null) {
                                            listener.onLinkFound(l);
                                        }
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                }));
    }

    // mixdrop, upstream
    private void notifyEmbed(String url, String host) {
        if (listener != null) {
            listener.onExternalLink(url, host, hostName);
        }
    }

    private void unpackScript(String sourceUrl, String host) {
        if (unpackSubscription == null) {
            unpackSubscription = new CompositeDisposable();
        }
        unpackSubscription.add(ApiRequests.getTextFromService(sourceUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String response) {
                        try {
                            if (response.contains("var|") && response.contains("feecdaae|")) {
                                String hash = "";
                                String id = "";
                                Pattern p = Pattern.compile("feecdaae\\|[0-9a-zA-Z]*\\|");
                                Matcher m = p.matcher(response);
                                if (m.find()) {
                                    hash = m.group();
                                    if (!TextUtils.isEmpty(hash) && hash.contains("feecdaae|")) {
                                        hash = hash.replace("feecdaae|", "");
                                        hash = hash.replace("|", "");
                                    }
                                }
                                p = Pattern.compile("var\\|[0-9]*\\|[a-z0-9A-Z]*\\|");
                                m = p.matcher(response);
                                if (m.find()) {
                                    id = m.group();
                                    if (!TextUtils.isEmpty(id) && id.contains("var|")) {
                                        p = Pattern.compile("var\\|[0-9]*");
                                        m = p.matcher(id);
                                        if (m.find()) {
                                            id = m.replaceFirst("");
                                            id = id.replace("|", "");
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(id)) {
                                    resolveUserload(id, hash, host);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                }));
    }

    public void release() {
        listener = null;
        if (unpackSubscription != null) {
            unpackSubscription.clear();
        }
        if (userloadSubscription != null) {
            userloadSubscription.clear();
        }
        if (lookupSubscription != null) {
            lookupSubscription.dispose();
        }
        if (unpackSubscription != null) {
            unpackSubscription.clear();
        }
        if (rowsSubscription != null) {
            rowsSubscription.dispose();
        }
        if (redirectSubscription != null) {
            redirectSubscription.clear();
        }
        if (vidloxSubscription != null) {
            vidloxSubscription.clear();
        }
        if (sourceSubscription != null) {
            sourceSubscription.clear();
        }
        if (searchSubscription != null) {
            searchSubscription.clear();
        }
    }

    /** The site's address, under which its cookie is stored. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setListener(LinkCallback listener) {
        this.listener = listener;
    }

    public void search() {
        if (query.getType() == 0) {
            searchUrl = baseUrl.concat("search/?type=title").concat("&query=")
                    .concat(Uri.encode(query.getTitle())).concat(" ").concat(query.getYear());
        } else {
            String season;
            String episode;
            if (query.getSeason() < 10) {
                season = "s0".concat(String.valueOf(query.getSeason()));
            } else {
                season = "s".concat(String.valueOf(query.getSeason()));
            }
            if (query.getEpisode() < 10) {
                episode = "e0".concat(String.valueOf(query.getEpisode()));
            } else {
                episode = "e".concat(String.valueOf(query.getEpisode()));
            }
            searchUrl = baseUrl.concat("search/?type=title").concat("&query=")
                    .concat(Uri.encode(query.getTitle())).concat(" ").concat(season).concat(episode);
        }

        final Cookie cookie = AppUtils.getCookie(session, baseUrl);
        if (cookie != null) {

            lookupSubscription = ApiRequests.fetchPageWithCookie(cookie, searchUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<ResponseBody>>() {
                        @Override
                        public void accept(@NonNull Response<ResponseBody> response) {
                            if (response != null && (response.code() == HttpURLConnection.HTTP_MOVED_PERM || response.code() == HttpURLConnection.HTTP_MOVED_TEMP)) {
                                String location = response.headers().get("location");
                                if (!TextUtils.isEmpty(location) && location.startsWith("http")) {
                                    loadSearchRows(location, cookie);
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
}
