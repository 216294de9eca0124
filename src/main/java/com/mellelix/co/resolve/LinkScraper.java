package com.mellelix.co.resolve;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.model.EpisodeInfo;
import com.mellelix.co.model.Cookie;
import com.mellelix.co.model.Link;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class LinkScraper {
    //Disposables
    private Disposable episodeDisposable;
    private Disposable redirectDisposable;
    private Disposable jsonDisposable;
    private CompositeDisposable scrapeDisposables;
    private CompositeDisposable pageDisposables;


    //Links
    @SuppressWarnings("FieldCanBeLocal")
    private String baseUrl = "https://ww3.series9.ac";
    private String hostName = "Sie";
    private LinkListener listener;

    private void loadJsonSources(String url) {
        if (scrapeDisposables == null) {
            scrapeDisposables = new CompositeDisposable();
        }
        jsonDisposable = ApiRequests.getRedirectSource(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement apiResponse) {
                        if (apiResponse != null) {
                            JsonArray data = apiResponse.getAsJsonObject().get("data").getAsJsonArray();
                            if (data != null && data.size() > 0) {
                                for (JsonElement response : data) {
                                    if (response != null) {
                                        JsonObject object = response.getAsJsonObject();
                                        String mp4 = object.get("file").getAsString();
                                        if (!TextUtils.isEmpty(mp4)) {
                                            String quality = object.get("label").getAsString();
                                            Link link = new Link();
                                            if (quality.contains("1080")) {
                                                link.setRealSize(2);
                                            } else if (quality.contains("720")) {
                                                link.setRealSize(1.3);
                                            } else if (quality.contains("480")) {
                                                link.setRealSize(0.9);
                                            } else {
                                                link.setRealSize(0.6);
                                            }
                                            link.setQuality(quality);
                                            link.setUrl(mp4);
                                            link.setInfoTwo("[ speed: high, quality: high ]");
                                            link.setColorCode(Color.WHITE);
                                            link.setColorTwo(Color.WHITE);
                                            link.setHost(hostName + " - GG");
                                            listener.onLinkFound(link);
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
        scrapeDisposables.add(jsonDisposable);
    }

    private void loadEmbedSources(String embedUrl, final String name) {
        if (embedUrl.contains("?sub_en")) {
            embedUrl = embedUrl.substring(0, embedUrl.indexOf("?sub_en"));
        }

        if (embedUrl.contains("#caption")) {
            embedUrl = embedUrl.substring(0, embedUrl.indexOf("#caption"));
        }

        String redirectUrl = embedUrl;

        if (redirectUrl.contains(".com/v")) {
            redirectUrl = redirectUrl.replace(".com/v", ".com/api/source");
        }

        if (scrapeDisposables == null) {
            scrapeDisposables = new CompositeDisposable();
        }
        redirectDisposable = ApiRequests.getEmbeddedStream(redirectUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement apiResponse) {
                        if (apiResponse != null) {

                            try {
                                JsonObject jsonObject = apiResponse.getAsJsonObject();
                                if (jsonObject.has("data")) {
                                    JsonArray data = jsonObject.get("data").getAsJsonArray();
                                    if (data != null && data.size() > 0) {
                                        for (JsonElement response : data) {
                                            //Main json object of data
                                            JsonObject object = response.getAsJsonObject();

                                            String quality = "HQ";

                                            if (object.has("label")) {
                                                quality = object.get("label").getAsString();
                                            }

                                            if (object.has("file")) {
                                                String mp4 = object.get("file").getAsString();

                                                Link link = new Link();
                                                link.setQuality(quality);
                                                link.setUrl(mp4);
                                                link.setRealSize(1.3);
                                                link.setInfoTwo("[ speed: high, quality: high ]");
                                                link.setColorCode(Color.WHITE);
                                                link.setColorTwo(Color.WHITE);
                                                link.setHost(hostName + " - " + name);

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
        scrapeDisposables.add(redirectDisposable);
    }

    private void scrapePage(String path) {
        if (scrapeDisposables == null) {
            scrapeDisposables = new CompositeDisposable();
        }

        scrapeDisposables.add(ApiRequests.getTextPage(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) {
                        parseSourcesScript(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                }));
    }

    private void followRedirect(String redirectPage) {
        if (scrapeDisposables == null) {
            scrapeDisposables = new CompositeDisposable();
        }

        scrapeDisposables.add(ApiRequests.getPageFromRemote(redirectPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) {
                        if (response != null) {
                            switch (response.code()) {
                                case HttpURLConnection.HTTP_MOVED_PERM:
                                case HttpURLConnection.HTTP_MOVED_TEMP:
                                    String directUri = response.headers().get("Location");
                                    if (!TextUtils.isEmpty(directUri) && directUri.startsWith("http")) {
                                        scrapePage(directUri);
                                    }
                                    break;
                                default:
                                    try {
                                        String htmlString = response.body().string();
                                        parseSourcesScript(htmlString);
                                    } catch (IOException e) {
                                        e.printStackTrace();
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

    private void parseSourcesScript(String scriptText) {
        //If scriptText is not null or empty
        if (!TextUtils.isEmpty(scriptText)) {
            Pattern pattern = Pattern.compile("sources\\:\\[\\{file\\:\\s'https.*[]$]");
            Matcher matcher = pattern.matcher(scriptText);

            while (matcher.find()) {
                String foundString = matcher.group();
                //If found result is not null or empty and it must start with (sources)
                if (!TextUtils.isEmpty(foundString) && foundString.startsWith("sources")) {
                    //The match must end with the closing bracket of the array
                    if (foundString.endsWith("]")) {
                        String sourceObject = foundString.replaceFirst("sources:", "").replaceAll(" ", "");

                        //If sources object is not empty now
                        if (!TextUtils.isEmpty(sourceObject)) {
                            try {
                                JSONArray jsonArray = new JSONArray(sourceObject);

                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject sourceJson = jsonArray.getJSONObject(i);

                                        if (sourceJson != null) {
                                            String link = sourceJson.getString("file");

                                            if (!TextUtils.isEmpty(link) && link.startsWith("http")) {

                                                String hostSuffix = "Terra";

                                                //Set host suffix as google
                                                if (!TextUtils.isEmpty(link) && link.contains("googleapis")) {
                                                    hostSuffix = "Google";
                                                }

                                                String quality;

                                                if (sourceJson.has("label")) {
                                                    quality = sourceJson.getString("label");
                                                } else {
                                                    quality = "HQ";
                                                }

                                                // estimate size from the 1080 , 720 , 480 and 360 labels
                                                Link newLink = new Link();
                                                newLink.setQuality(quality);
                                                newLink.setUrl(link);

                                                if (!TextUtils.isEmpty(quality)) {
                                                    if (quality.contains("1080")) {
                                                        newLink.setRealSize(2);
                                                    }

                                                    if (quality.contains("720")) {
                                                        newLink.setRealSize(1.6);
                                                    }

                                                    if (quality.contains("480")) {
                                                        newLink.setRealSize(1);
                                                    }
                                                    if (quality.contains("360") || quality.contains("HQ")) {
                                                        newLink.setRealSize(0.8);
                                                    }
                                                } else {
                                                    newLink.setRealSize(1);
                                                }
                                                newLink.setReferer("");
                                                newLink.setInfoTwo("[ speed: high, quality: high ]");
                                                newLink.setColorCode(Color.WHITE);
                                                newLink.setColorTwo(Color.WHITE);
                                                newLink.setHost(hostName + " - " + hostSuffix);
                                                if (listener != null) {
                                                    listener.onLinkFound(newLink);
                                                }
                                            }
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    public void release() {
        if (episodeDisposable != null) {
            episodeDisposable.dispose();
        }

        if (pageDisposables != null) {
            pageDisposables.clear();
        }

        if (jsonDisposable != null) {
            jsonDisposable.dispose();
        }

        if (redirectDisposable != null) {
            redirectDisposable.dispose();
        }

        if (scrapeDisposables != null) {
            scrapeDisposables.clear();
        }
    }

    //Load servers
    public void loadServers(Context context, final String page) {
        if (pageDisposables == null) {
            pageDisposables = new CompositeDisposable();
        }

        //Get cookie from store
        Cookie cookie = AppUtils.getCookie(PreferenceStore.getInstance(context), baseUrl);
        if (cookie != null) {
            pageDisposables.add(ApiRequests.getPageText(page, cookie)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@NonNull String s) {
                            try {
                                Element doc = Jsoup.parse(s);
                                if (doc != null) {
                                    ArrayList<Element> serversDiv = doc.select(".le-server");
                                    if (serversDiv != null && serversDiv.size() > 0) {
                                        for (Element servers : serversDiv) {
                                            if (servers != null) {
                                                Element playerButton = servers.selectFirst(".btn-eps");
                                                String playerData = playerButton.attr("player-data");

                                                String type = servers.selectFirst(".les-title").text();

                                                if (!TextUtils.isEmpty(playerData)) {
                                                    if (playerData.startsWith("//")) {
                                                        playerData = "https:".concat(playerData);
                                                    }

                                                    if (playerData.contains("mixdrop.co/f")) {
                                                        playerData = playerData.replace("/f/", "/e/");
                                                    }

                                                    if (playerData.contains("vidnext.net") || playerData.contains("mixdrop.co/e")) {
                                                        Link link1 = new Link();
                                                        link1.setQuality("720p");
                                                        link1.setUrl(playerData);
                                                        link1.setRealSize(1.3);
                                                        link1.setInfoTwo("[ speed: high, quality: high ]");
                                                        link1.setColorCode(Color.WHITE);
                                                        link1.setColorTwo(Color.WHITE);
                                                        link1.setHost(hostName + " - " + type);
                                                        listener.onLinkFound(link1);
                                                    }


                                                    if (playerData.startsWith("http")) {
                                                        if (playerData.contains("load.php")) {
                                                            followRedirect(playerData);
                                                        } else if (playerData.contains("fcdn.stream")) {
                                                            String apiSource = playerData.replace("/v/", "/api/source/");
                                                            if (apiSource.contains("#")) {
                                                                apiSource = apiSource.substring(0, apiSource.indexOf("#"));
                                                            }
                                                            loadJsonSources(apiSource);
                                                        } else if (playerData.contains("embedsito")) {
                                                            loadEmbedSources(playerData, type);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {

                        }
                    }));
        }
    }

    public void loadEpisode(Context context, String episodeDetailUrl, final int number) {
        //Get cookie from store
        Cookie cookie = AppUtils.getCookie(PreferenceStore.getInstance(context), baseUrl);
        if (cookie != null) {
            episodeDisposable = ApiRequests.getPageText(episodeDetailUrl, cookie)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@NonNull String s) {
                            try {
                                Element doc = Jsoup.parse(s);
                                if (doc != null) {
                                    ArrayList<Element> serversDiv = doc.select(".le-server");

                                    if (serversDiv != null && serversDiv.size() > 0) {
                                        for (Element servers : serversDiv) {
                                            if (servers != null) {
                                                ArrayList<Element> playerButtons = servers.select(".btn-eps");

                                                String serverType = servers.selectFirst(".les-title").text();

                                                for (Element playerButton : playerButtons) {
                                                    String episode = playerButton.attr("episode-data");

                                                    //Compare current
                                                    if (!TextUtils.isEmpty(episode)) {
                                                        int currentEpisode = Integer.parseInt(episode);
                                                        if (currentEpisode == number) {
                                                            String playerData = playerButton.attr("player-data");

                                                            if (!TextUtils.isEmpty(playerData)) {
                                                                if (playerData.startsWith("//")) {
                                                                    playerData = "https:".concat(playerData);
                                                                }

                                                                if (playerData.contains("mixdrop.co/f")) {
                                                                    playerData = playerData.replace("/f/", "/e/");
                                                                }

                                                                if (playerData.contains("vidnext.net") || playerData.contains("mixdrop.co/e")) {
                                                                    Link link1 = new Link();
                                                                    link1.setQuality("720p");
                                                                    link1.setUrl(playerData);
                                                                    link1.setRealSize(1.3);
                                                                    link1.setInfoTwo("[ speed: high, quality: high ]");
                                                                    link1.setColorCode(Color.WHITE);
                                                                    link1.setColorTwo(Color.WHITE);
                                                                    link1.setHost(hostName + " - " + serverType);
                                                                    listener.onLinkFound(link1);
                                                                }


                                                                if (playerData.startsWith("http")) {
                                                                    if (playerData.contains("load.php")) {
                                                                        followRedirect(playerData);
                                                                    } else if (playerData.contains("fcdn.stream")) {
                                                                        String apiSource = playerData.replace("/v/", "/api/source/");
                                                                        if (apiSource.contains("#")) {
                                                                            apiSource = apiSource.substring(0, apiSource.indexOf("#"));
                                                                        }
                                                                        loadJsonSources(apiSource);
                                                                    } else if (playerData.contains("embedsito")) {
                                                                        loadEmbedSources(playerData, serverType);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {

                        }
                    });
        }
    }

    public void loadMovieLinks(EpisodeInfo episodeInfo, Context context) {
        String initialSlug = baseUrl + "/film/".concat(episodeInfo.getTitle()
                .replaceAll(" ", "-")
                .replaceAll("'", "-")
                .replaceAll("\\.", "")
                .replaceAll("&", "and"));


        if (episodeInfo.getType() == 1) {
            loadEpisode(context, initialSlug.concat("-season-") + episodeInfo.getSeason() + "/watching.html?ep=1", episodeInfo.getEpisode());
        } else {
            //general
            loadServers(context, initialSlug + "/watching.html?ep=0");
            loadServers(context, initialSlug + "-" + episodeInfo.getYear() + "/watching.html?ep=0");
        }

    }

    /** The site's address, under which its cookie is stored. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setListener(LinkListener listener) {
        this.listener = listener;
    }
}
