package com.mellelix.co.links;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.model.EpisodeInfo;
import com.mellelix.co.model.Link;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Resolves playable stream links for one EpisodeInfo by walking a chain of pages and redirects,
 * starting at startSearch. Every hop runs as its own asynchronous request. Results reach the
 * listener one at a time through onLinkFound or onHostLink, so a single search can report any
 * number of links, including none.
 */
public class LinkScraper {

    /**
     * Each field keeps only the latest handle for its stage. A stage that runs several times, such
     * as one call per server button or per source, overwrites the earlier handle, so every stage
     * after followRedirect also adds its handle to disposables, where cancelAll reaches them all.
     */
    private Disposable searchTask;
    private Disposable linkServerTask;
    private Disposable serverListTask;
    private Disposable redirectApiTask;
    private Disposable apiTask;
    private Disposable sbcdnTask;
    private Disposable embedSourcesTask;
    private Disposable embedPageTask;
    private Disposable playerTask;
    private Disposable iframeSourceTask;
    private Disposable vidsrcTask;
    private Disposable redirectTask;
    private Disposable sourcesTask;

    /**
     * This may be null. Every callback checks it before reporting, so results found before
     * setListener is called are dropped.
     */
    private LinkListener listener;
    private EpisodeInfo request;

    /**
     * This is created lazily on the first followRedirect call. It keeps every request of
     * followRedirect, which startSearch calls once per button, and of the stages after it.
     */
    private CompositeDisposable disposables;

    /**
     * This is prefixed to every reported host label, as in "Fplay - <button text>".
     */
    private static String providerName = "Fplay";

    /**
     * The request must not be null, because startSearch reads its IMDb id, type, season and
     * episode without a null check.
     */
    public LinkScraper(EpisodeInfo request) {
        this.request = request;
    }

    // Follows the redirect of a server button and dispatches by the target host
    private void followRedirect(String url, String referer) {
        // This is created on first use because cancelAll checks for null. A scraper that never
        // reached this stage has nothing here to clear.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(ApiRequests.getRawResponse(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) {
                        try {
                            // Only a 301 or 302 status carries the next hop in its Location
                            // header. Any other status, including a direct 200 page, ends this
                            // branch silently.
                            if (response.code() == HttpURLConnection.HTTP_MOVED_PERM || response.code() == HttpURLConnection.HTTP_MOVED_TEMP) {
                                String redirect = response.headers().get("Location");
                                // A relative or empty Location is ignored, because each later
                                // stage needs an absolute http(s) URL.
                                if (!TextUtils.isEmpty(redirect) && redirect.startsWith("http")) {
                                    // The redirect host picks the handler. A host not listed here
                                    // is dropped without a callback, so adding a new host only
                                    // needs another branch.
                                    if (redirect.contains("vidsrc.me")) {
                                        loadVidsrcSource(redirect, referer, 0);
                                    } else if (redirect.contains("api.123movie.cc")) {
                                        loadIframeSource(redirect, referer);
                                    } else if (redirect.contains("gdriveplayer.us")) {
                                        loadServerList(redirect, referer);
                                    }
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

    /**
     * Depth 0 is the only level handled. Any other depth fetches the page but does nothing with
     * it.
     */
    private void loadVidsrcSource(String url, String referer, int depth) {
        vidsrcTask = ApiRequests.getTextPage(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String html) {
                        try {
                            if (!TextUtils.isEmpty(html)) {
                                Document doc = Jsoup.parse(html);
                                if (depth == 0) {
                                    // Only the first iframe on the page is used. A page without
                                    // one ends this branch.
                                    Element iframe = doc.selectFirst("iframe");
                                    if (iframe != null) {
                                        String iframeSrc = iframe.attr("src");
                                        // The iframe source maps to a "loc" page used as referer and a "src" page that redirects
                                        String redirectSrc = iframeSrc.replace("source.vidsrc.me/source", "v2.vidsrc.me/loc");
                                        String redirectSrc2 = iframeSrc.replace("source.vidsrc.me/source", "v2.vidsrc.me/src");
                                        if (redirectSrc2.startsWith("//")) {
                                            redirectSrc2 = "https:" + redirectSrc2;
                                        }
                                        if (redirectSrc.startsWith("//")) {
                                            redirectSrc = "https:" + redirectSrc;
                                        }
                                        // The "src" URL is requested and the "loc" URL is passed
                                        // as the second value of the pair.
                                        followVidsrcRedirect(redirectSrc2, redirectSrc, referer);
                                    }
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
                });
        disposables.add(vidsrcTask);
    }

    private void followVidsrcRedirect(String url, String origin, String referer) {
        redirectTask = ApiRequests.getRawPair(url, origin)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) {
                        try {
                            if (response.code() == HttpURLConnection.HTTP_MOVED_PERM || response.code() == HttpURLConnection.HTTP_MOVED_TEMP) {
                                String redirect = response.headers().get("Location");
                                if (!TextUtils.isEmpty(redirect) && redirect.startsWith("http")) {
                                    parseJsonSources(redirect, "https://v2.vidsrc.me/", referer);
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
                });
        disposables.add(redirectTask);
    }


    /**
     * This cuts the "sources:[...]" array straight out of page text and parses it as JSON. Each
     * entry with a "file" becomes one link with fixed quality "1080", size 2.5 and an empty
     * referer.
     */
    private void parseJsonSources(String url, String param, String referer) {
        sourcesTask = ApiRequests.getTextWithParam(url, param)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String text) {
                        try {
                            // This slices from the first "sources:" up to and including the first
                            // "}]". If either marker is missing, indexOf returns -1 and substring
                            // throws. The catch below then ends this branch without a callback.
                            String json = text.substring(text.indexOf("sources:"), text.indexOf("}]") + 2);
                            // These checks keep only a slice that starts with the key and ends
                            // with the array bracket. Any other slice is skipped rather than
                            // parsed.
                            if (!TextUtils.isEmpty(json) && json.startsWith("sources") && json.endsWith("]")) {
                                // The key prefix is dropped so that only the bare array reaches
                                // Gson. Removing every space also removes spaces inside URLs.
                                json = json.replaceFirst("sources:", "").replaceAll(" ", "");
                                Gson gson = new Gson();
                                JsonElement apiResponse = gson.fromJson(json, JsonElement.class);
                                if (apiResponse != null) {
                                    JsonArray apiPayload = apiResponse.getAsJsonArray();
                                    if (apiPayload != null && apiPayload.size() > 0) {
                                        // Every array entry is reported, not only the first, so
                                        // one page can produce several links.
                                        for (JsonElement entry : apiPayload) {
                                            if (entry != null) {
                                                JsonObject currentObject = entry.getAsJsonObject();
                                                if (currentObject.has("file")) {
                                                    String fileLink = currentObject.get("file").getAsString();
                                                    Link link = new Link();
                                                    link.setQuality("1080");
                                                    link.setUrl(fileLink);
                                                    link.setRealSize(2.5);
                                                    link.setReferer("");
                                                    link.setInfoTwo("[ speed: high, quality: high ]");
                                                    link.setColorCode(Color.WHITE);
                                                    link.setColorTwo(Color.WHITE);
                                                    link.setHost(getProviderName() + " - " + referer);
                                                    if (listener != null) {
                                                        listener.onLinkFound(link);
                                                    }
                                                }
                                            }
                                        }
                                    }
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
                });
        disposables.add(sourcesTask);
    }

    /**
     * This reads the first iframe's src and follows it. The page URL itself is passed on so it can
     * be sent with the iframe request.
     */
    private void loadIframeSource(String url, String referer) {
        iframeSourceTask = ApiRequests.getTextPage(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String html) {
                        try {
                            if (!TextUtils.isEmpty(html)) {
                                Document doc = Jsoup.parse(html);
                                Element iframe = doc.selectFirst("iframe");
                                if (iframe != null) {
                                    String iframeSrc = iframe.attr("src");
                                    if (!TextUtils.isEmpty(iframeSrc)) {
                                        // The arguments are rearranged here: the iframe src is
                                        // fetched, the button text becomes the label, and this
                                        // page's URL goes with the request.
                                        followApiRedirect(iframeSrc, referer, url);
                                    }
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
                });
        disposables.add(iframeSourceTask);
    }

    /**
     * The param holds the button text used for the host label, and referer holds the page URL sent
     * with the request.
     */
    private void followApiRedirect(String url, String param, final String referer) {
        redirectApiTask = ApiRequests.getRawPair(url, referer)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) {
                        try {
                            if (response.code() == HttpURLConnection.HTTP_MOVED_PERM || response.code() == HttpURLConnection.HTTP_MOVED_TEMP) {
                                String redirect = response.headers().get("Location");
                                // Unlike the other redirect handlers, only a scheme-relative
                                // Location ("//...") is accepted. An absolute http Location ends
                                // this branch.
                                if (!TextUtils.isEmpty(redirect) && redirect.startsWith("//")) {
                                    redirect = "https:" + redirect;
                                    parseGdriveSources(redirect, "https://api.123movie.cc/", param);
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
                });
        disposables.add(redirectApiTask);
    }

    /**
     * This finds a "sources:[{file..." block in player script text and reports only the first
     * entry of the first matching block, at fixed quality "720p" and size 1.5.
     */
    private void parseGdriveSources(String url, String param, String referer) {
        playerTask = ApiRequests.getTextWithParam(url, param)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String text) {
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                Pattern pattern = Pattern.compile("sources\\:\\[\\{file.*[]$]");
                                Matcher matcher = pattern.matcher(text);
                                // Only the first matching sources block is used
                                while (matcher.find()) {
                                    String match = matcher.group();
                                    if (!TextUtils.isEmpty(match) && match.startsWith("sources") && match.endsWith("]")) {
                                        String json = match.replaceFirst("sources:", "").replaceAll(" ", "").replaceAll("'", "\"").replace("{file:", "{\"file\":");
                                        // Malformed text makes JSONArray throw. The catch then
                                        // skips this page without a callback.
                                        JSONArray sources = new JSONArray(json);
                                        if (sources.length() > 0) {
                                            JSONObject source = sources.getJSONObject(0);
                                            if (source != null) {
                                                if (source.has("file")) {
                                                    String fileLink = source.getString("file");
                                                    // Only absolute http(s) file URLs are reported.
                                                    if (!TextUtils.isEmpty(fileLink) && fileLink.startsWith("http")) {
                                                        Link link = new Link();
                                                        link.setQuality("720p");
                                                        link.setUrl(fileLink);
                                                        link.setRealSize(1.5);
                                                        link.setInfoTwo("[ speed: high, quality: high ]");
                                                        link.setColorCode(Color.WHITE);
                                                        link.setColorTwo(Color.WHITE);
                                                        link.setHost(getProviderName() + " - " + referer);
                                                        if (listener != null) {
                                                            listener.onLinkFound(link);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The loop exits after the first block that passes the
                                        // prefix and suffix check, even if it held no usable file.
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                    }
                });
        disposables.add(playerTask);
    }


    /**
     * This scans the server list for the first anchor that points to vidembed.net/streaming.php
     * and follows only that anchor. The page URL is passed on so it can be sent with the request.
     */
    private void loadServerList(String url, String referer) {
        serverListTask = ApiRequests.getTextPage(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String html) {
                        try {
                            if (!TextUtils.isEmpty(html)) {
                                Document doc = Jsoup.parse(html);
                                Element serverList = doc.selectFirst(".list-server-items");
                                if (serverList != null) {
                                    ArrayList<Element> serverItems = serverList.select("a");
                                    if (serverItems != null && serverItems.size() > 0) {
                                        for (Element serverItem : serverItems) {
                                            String link = serverItem.attr("href");
                                            if (!TextUtils.isEmpty(link)) {
                                                if (link.contains("vidembed.net/streaming.php")) {
                                                    loadLinkServers(link, referer, url);
                                                    // Later matching anchors are ignored, so at most one
                                                    // streaming page is loaded per list.
                                                    break;
                                                }
                                            }
                                        }
                                    }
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
                });
        disposables.add(serverListTask);
    }

    /**
     * This dispatches every ".linkserver" element by its data-video host. One streaming page can
     * therefore start several parallel branches and host callbacks.
     */
    private void loadLinkServers(String url, String referer, String origin) {
        linkServerTask = ApiRequests.getTextPage(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String html) {
                        try {
                            if (!TextUtils.isEmpty(html)) {
                                Document doc = Jsoup.parse(html);
                                ArrayList<Element> servers = doc.select(".linkserver");
                                if (servers != null && servers.size() > 0) {
                                    for (Element server : servers) {
                                        if (server != null) {
                                            String linkServer = server.attr("data-video");
                                            if (!TextUtils.isEmpty(linkServer)) {
                                                // Scheme-relative data-video values are made
                                                // absolute before the host checks below, so
                                                // "//vidembed.net/loadserver.php?..." matches the
                                                // first branch.
                                                if (linkServer.startsWith("//")) {
                                                    linkServer = "https:" + linkServer;
                                                }
                                                if (linkServer.contains("//vidembed.net/loadserver.php")) {
                                                    parseEmbedSources(linkServer, referer);
                                                } else if (linkServer.contains("mixdrop.co/e")) {
                                                    if (listener != null) {
                                                        listener.onHostLink(linkServer, "Mixdrop", getProviderName());
                                                    }
                                                } else if (linkServer.contains("embedsito")) {
                                                    loadApiSources(linkServer, referer, origin);
                                                } else if (linkServer.contains("sbplay.org/embed")) {
                                                    // Hosts that match none of these branches are
                                                    // skipped without notice.
                                                    loadEmbedPage(linkServer, referer, origin);
                                                }
                                            }
                                        }
                                    }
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
                });
        disposables.add(linkServerTask);
    }


    /**
     * This works the same way as parseGdriveSources, but it fetches without an extra parameter and
     * labels the host with the given param.
     */
    private void parseEmbedSources(String url, String param) {
        embedSourcesTask = ApiRequests.getTextPage(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String text) {
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                Pattern pattern = Pattern.compile("sources\\:\\[\\{file.*[]$]");
                                Matcher matcher = pattern.matcher(text);
                                // Only the first matching sources block is used
                                while (matcher.find()) {
                                    String match = matcher.group();
                                    if (!TextUtils.isEmpty(match) && match.startsWith("sources") && match.endsWith("]")) {
                                        String json = match.replaceFirst("sources:", "").replaceAll(" ", "").replaceAll("'", "\"").replace("{file:", "{\"file\":");
                                        JSONArray sources = new JSONArray(json);
                                        if (sources.length() > 0) {
                                            JSONObject source = sources.getJSONObject(0);
                                            if (source != null) {
                                                if (source.has("file")) {
                                                    String fileLink = source.getString("file");
                                                    if (!TextUtils.isEmpty(fileLink) && fileLink.startsWith("http")) {
                                                        Link link = new Link();
                                                        link.setQuality("720p");
                                                        link.setUrl(fileLink);
                                                        link.setRealSize(1.5);
                                                        link.setInfoTwo("[ speed: high, quality: high ]");
                                                        link.setColorCode(Color.WHITE);
                                                        link.setColorTwo(Color.WHITE);
                                                        link.setHost(getProviderName() + " - " + param);
                                                        if (listener != null) {
                                                            listener.onLinkFound(link);
                                                        }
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
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
        disposables.add(embedSourcesTask);
    }

    /**
     * This rewrites an "embed-" URL into its "play/" form before fetching. The file URL found on
     * the page is not reported directly; it is fetched in turn to find the actual stream.
     */
    private void loadEmbedPage(String url, String param, String origin) {
        if (url.contains("embed-")) {
            url = url.replace("embed-", "play/").replaceFirst("(\\.html|\\.html\\?)", "?auto=1&referer=&");
        }
        embedPageTask = ApiRequests.getTextPage(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String text) {
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                // This pattern expects exactly one space after "sources:" and a
                                // double-quoted file value, unlike the pattern in
                                // parseEmbedSources.
                                Pattern pattern = Pattern.compile("sources\\:\\s\\[\\{file:\\\"(.*)\\\"\\}[]$]");
                                Matcher matcher = pattern.matcher(text);
                                // Only the first matching sources block is used
                                while (matcher.find()) {
                                    String match = matcher.group();
                                    if (!TextUtils.isEmpty(match) && match.startsWith("sources") && match.endsWith("]")) {
                                        String json = match.replaceFirst("sources:", "").replaceAll(" ", "").replaceAll("'", "\"").replace("{file:", "{\"file\":");
                                        JSONArray sources = new JSONArray(json);
                                        if (sources.length() > 0) {
                                            JSONObject source = sources.getJSONObject(0);
                                            if (source != null) {
                                                if (source.has("file")) {
                                                    String fileLink = source.getString("file");
                                                    if (!TextUtils.isEmpty(fileLink) && fileLink.startsWith("http")) {
                                                        // The extracted file URL is itself a page, so it is
                                                        // fetched again to look for the stream address.
                                                        loadSbcdnSource(fileLink, param);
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
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
        disposables.add(embedPageTask);

    }


    /**
     * This scans the page text for sbcdnvideo index URLs and reports every match, not just the
     * first, with the fixed label "Sbp" and quality "720".
     */
    private void loadSbcdnSource(String url, String referer) {
        sbcdnTask = ApiRequests.getTextPage(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String text) {
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                // Each match ends at its first ".m3u8" and never crosses a space or
                                // quote, so several URLs on one line come back one by one.
                                Pattern pattern = Pattern.compile("(https|http)\\:\\/\\/[^\\s\"']+?(sbcdnvideo)[^\\s\"']+?(index)[^\\s\"']+?\\.m3u8");
                                Matcher matcher = pattern.matcher(text);
                                while (matcher.find()) {
                                    String fileLink = matcher.group();
                                    if (!TextUtils.isEmpty(fileLink) && fileLink.startsWith("http")) {
                                        Link link = new Link();
                                        link.setQuality("720");
                                        link.setUrl(fileLink);
                                        link.setRealSize(1.5);
                                        link.setReferer("");
                                        link.setInfoTwo("[ speed: high, quality: high ]");
                                        link.setColorCode(Color.WHITE);
                                        link.setColorTwo(Color.WHITE);
                                        link.setHost(getProviderName() + " - Sbp");
                                        if (listener != null) {
                                            listener.onLinkFound(link);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
        disposables.add(sbcdnTask);
    }

    /**
     * This turns an embedsito player URL into its JSON source endpoint. Every "data" entry with a
     * "file" is reported, using its "label" as the quality or "HQ" when the entry has no label.
     */
    private void loadApiSources(String url, String referer, String origin) {
        // The subtitle query is cut off first, so "…/v/abc?sub_en=x" becomes "…/v/abc".
        if (url.contains("?sub_en")) {
            url = url.substring(0, url.indexOf("?sub_en"));
        }
        // The path is then rewritten, so "host.com/v/abc" becomes "host.com/api/source/abc". A URL
        // without ".com/v" is requested unchanged.
        if (url.contains(".com/v")) {
            url = url.replace(".com/v", ".com/api/source");
        }

        apiTask = ApiRequests.getEmbeddedStream(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement apiResponse) {
                        if (apiResponse != null) {
                            try {
                                JsonObject object = apiResponse.getAsJsonObject();
                                if (object.has("data")) {
                                    JsonArray payload = object.get("data").getAsJsonArray();
                                    if (payload != null && payload.size() > 0) {
                                        for (JsonElement entry : payload) {
                                            // An entry that is not an object throws here. The
                                            // catch then drops the remaining entries of this
                                            // response too.
                                            JsonObject currObject = entry.getAsJsonObject();
                                            String label = "HQ";
                                            if (currObject.has("label")) {
                                                label = currObject.get("label").getAsString();
                                            }
                                            if (currObject.has("file")) {
                                                String fileLink = currObject.get("file").getAsString();
                                                Link link = new Link();
                                                link.setQuality(label);
                                                link.setUrl(fileLink);
                                                link.setRealSize(1.5);
                                                link.setInfoTwo("[ speed: high, quality: high ]");
                                                link.setColorCode(Color.WHITE);
                                                link.setColorTwo(Color.WHITE);
                                                link.setHost(getProviderName() + " - " + referer);
                                                if (listener != null) {
                                                    listener.onLinkFound(link);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
        disposables.add(apiTask);
    }

    /**
     * This disposes every stage handle that has been set. It is safe to call before startSearch or
     * more than once, because each handle is checked for null. Stages started after this call are
     * not affected.
     */
    public void cancelAll() {
        if (vidsrcTask != null) {
            vidsrcTask.dispose();
        }
        if (embedPageTask != null) {
            embedPageTask.dispose();
        }
        if (searchTask != null) {
            searchTask.dispose();
        }
        if (redirectTask != null) {
            redirectTask.dispose();
        }
        // This clears the requests of followRedirect and the stages after it, and keeps the
        // container usable for later calls.
        if (disposables != null) {
            disposables.clear();
        }
        if (sourcesTask != null) {
            sourcesTask.dispose();
        }
        if (redirectApiTask != null) {
            redirectApiTask.dispose();
        }
        if (iframeSourceTask != null) {
            iframeSourceTask.dispose();
        }
        if (playerTask != null) {
            playerTask.dispose();
        }
        if (embedSourcesTask != null) {
            embedSourcesTask.dispose();
        }
        if (apiTask != null) {
            apiTask.dispose();
        }
        if (linkServerTask != null) {
            linkServerTask.dispose();
        }
        if (serverListTask != null) {
            serverListTask.dispose();
        }
        if (sbcdnTask != null) {
            sbcdnTask.dispose();
        }
    }

    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    /**
     * Without an IMDb id nothing is requested and the listener gets no callback at all.
     */
    public void startSearch() {

        if (!TextUtils.isEmpty(request.getImdbId())) {
            String url = "https://fsapi.xyz/movie/" + request.getImdbId();
            // Type 0 is treated as a movie. Any other type builds an episode URL in the form
            // "<imdb>-<season>-<episode>", for example "tt123-2-5".
            if (request.getType() != 0) {
                url = "https://fsapi.xyz/tv-imdb/" + request.getImdbId() + "-" + request.getSeason() + "-" + request.getEpisode();
            }
            searchTask = ApiRequests.getTextPage(url)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@NonNull String html) {
                            try {
                                if (!TextUtils.isEmpty(html)) {
                                    Document doc = Jsoup.parse(html);
                                    // Each matching button yields one redirect chain, and its
                                    // visible text becomes the host label for all links found down
                                    // that chain.
                                    ArrayList<Element> servers = doc.select(".play-video.uk-button[target=\"iframe_a\"]");
                                    if (servers != null && servers.size() > 0) {
                                        for (Element server : servers) {
                                            String link = server.attr("href");
                                            String text = server.text();
                                            followRedirect(link, text);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // onNotFound is sent only when the search page fails or cannot be
                                // parsed. A page without buttons, or chains that never yield a
                                // link, produce no callback.
                                e.printStackTrace();
                                if (listener != null) {
                                    if (request.getType() == 0) {
                                        listener.onNotFound(request.getImdbId());
                                    } else {
                                        // For an episode the query reads "<imdb> -
                                        // s<season>e<episode>", for example "tt123 - s2e5".
                                        listener.onNotFound(request.getImdbId() + " - s" + request.getSeason() + "e" + request.getEpisode());
                                    }
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            if (listener != null) {
                                if (request.getType() == 0) {
                                    listener.onNotFound(request.getImdbId());
                                } else {
                                    listener.onNotFound(request.getImdbId() + " - s" + request.getSeason() + "e" + request.getEpisode());
                                }
                            }
                        }
                    });
        }
    }

    static String getProviderName() {
        return providerName;
    }
}
