package com.mellelix.co.provider;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.model.EpisodeInfo;
import com.mellelix.co.model.Link;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Chain of page fetches: search, then the item page, then the server list, then each iframe, then
 * its source tags. Every step starts the next from its success callback, and failures end that
 * branch silently.
 */
public class MiradetodoScraper {
    private Disposable searchRequest;
    private Disposable pageRequest;
    private SourceListener listener;
    private CompositeDisposable sourceDisposables;
    private CompositeDisposable iframeDisposables;
    /**
     * Passed as serverName in onVideoFound.
     */
    private String hostLabel = "Mrd";

    /**
     * Each call adds to one shared container, so cancel can stop every pending source fetch at
     * once.
     */
    private void parseSources(String iframe, final String source) {
        if (sourceDisposables == null) {
            sourceDisposables = new CompositeDisposable();
        }
        sourceDisposables.add(ApiRequests.getTextPage(iframe).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) {
                Element document = Jsoup.parse(s);
                if (document != null) {
                    ArrayList<Element> sources = document.select("source");
                    if (sources != null) {
                        if (sources.size() > 0) {
                            for (Element element : sources) {
                                String url = element.attr("src");
                                if (!TextUtils.isEmpty(url)) {
                                    String quality;
                                    // A source with no label is treated as 720p, so it also gets
                                    // the 720 size below.
                                    if (element.hasAttr("label")) {
                                        quality = element.attr("label");
                                    } else {
                                        quality = "720p";
                                    }
                                    Link link = new Link();
                                    link.setQuality(quality);
                                    link.setUrl(url);
                                    // Only labels containing 720 or 360 get a size; any other
                                    // label leaves Link's default.
                                    if (quality.contains("720")) {
                                        link.setRealSize(1.3);
                                    } else if (quality.contains("360")) {
                                        link.setRealSize(0.9);
                                    }
                                    link.setInfoTwo("[ speed: high, quality: high ]");
                                    link.setColorCode(Color.WHITE);
                                    link.setColorTwo(Color.WHITE);
                                    link.setHost("Mrd - " + source);
                                    // Called once per source with a non-empty src, so one page can
                                    // produce several links.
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
        }));
    }

    /**
     * Many iframes can be resolved at once; each request joins the shared container so cancel
     * reaches all of them.
     */
    private void resolveIframe(String iframeUrl) {
        if (iframeDisposables == null) {
            iframeDisposables = new CompositeDisposable();
        }
        iframeDisposables.add(ApiRequests.getTextPage(iframeUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) {
                Element document = Jsoup.parse(s);
                if (document != null) {
                    Element iframe = document.selectFirst("iframe");
                    if (iframe != null) {
                        String iframeSource = iframe.attr("src");
                        if (!TextUtils.isEmpty(iframeSource)) {
                            // jawcloud and anonfiles pages are parsed here; vidlox is passed to the listener
                            if (iframeSource.contains("jawcloud.co") || iframeSource.contains("anonfiles")) {
                                String sourceName = "anonfiles";
                                // If the URL matches both host strings, the jawcloud name wins.
                                if (iframeSource.contains("jawcloud.co")) {
                                    sourceName = "jawcloud";
                                }
                                parseSources(iframeSource, sourceName);
                            } else if (iframeSource.contains("vidlox")) {
                                listener.onVideoFound(iframeSource, "vidlox", hostLabel);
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

    private void parseServers(String serversUrl) {
        // Reassigning pageRequest replaces the handle from fetchPlayerPage, so after this only the
        // server-list request can be cancelled through it.
        pageRequest = ApiRequests.getTextPage(serversUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) {
                Element document = Jsoup.parse(s);
                if (document != null) {
                    ArrayList<Element> elements = document.select("li");
                    if (elements != null) {
                        for (Element element : elements) {
                            Element anchor = element.selectFirst("a");
                            if (anchor != null) {
                                String href = anchor.attr("href");
                                if (!TextUtils.isEmpty(href)) {
                                    // Only links with one of these three api paths go on; every
                                    // other list item is skipped.
                                    if (href.contains("api/jawcloud") || href.contains("api/anonfiles") || href.contains("api/vidlox")) {
                                        resolveIframe(href);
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

    private void fetchPlayerPage(String link) {
        pageRequest = ApiRequests.getTextPage(link).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) {
                Element document = Jsoup.parse(s);
                if (document != null) {
                    Element iframe = document.selectFirst("iframe");
                    if (iframe != null) {
                        // The player address comes from data-lazy-src, not src; an iframe without
                        // it ends the chain.
                        String link = iframe.attr("data-lazy-src");
                        if (!TextUtils.isEmpty(link)) {
                            parseServers(link);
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

    /**
     * Safe to call before any request starts, since each handle is null-checked.
     */
    public void cancel() {
        if (searchRequest != null) {
            searchRequest.dispose();
        }
        if (pageRequest != null) {
            pageRequest.dispose();
        }
        if (sourceDisposables != null) {
            sourceDisposables.clear();
        }
        if (iframeDisposables != null) {
            iframeDisposables.clear();
        }
    }

    /**
     * Must be set before search, because the callbacks call listener without a null check.
     */
    public void setListener(SourceListener listener) {
        this.listener = listener;
    }

    public void search(final EpisodeInfo episodeInfo) {
        String searchQuery = "https://miradetodo.co/?s=" + Uri.encode(episodeInfo.getTitle());
        searchRequest = ApiRequests.getTextPage(searchQuery).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) {
                try {
                    Element document = Jsoup.parse(s);
                    if (document != null) {
                        ArrayList<Element> elements = document.select(".item");
                        if (elements != null) {
                            if (elements.size() > 0) {
                                // The first result whose image matches the episode is opened
                                for (Element element : elements) {
                                    Element image = element.selectFirst("img");
                                    if (image != null) {
                                        String cover = image.attr("src");
                                        if (!TextUtils.isEmpty(cover)) {
                                            // Matching uses the image path, not the title, so a
                                            // result counts only if its cover src contains the
                                            // episode's image path.
                                            if (cover.contains(episodeInfo.getImagePath())) {
                                                Element info = element.selectFirst(".boxinfo");
                                                if (info != null) {
                                                    Element a = info.selectFirst("a");
                                                    if (a != null) {
                                                        String link = a.attr("href");
                                                        if (!TextUtils.isEmpty(link)) {
                                                            fetchPlayerPage(link);
                                                            // Stops at the first usable match, so later items
                                                            // are never opened.
                                                            return;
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
                } catch (Exception e) {
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
            }
        });
    }
}
