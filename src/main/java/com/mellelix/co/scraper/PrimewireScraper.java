package com.mellelix.co.scraper;

import com.mellelix.co.api.ApiRequests;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class PrimewireScraper {
    String moviePageUrl = "https://www.primewire.li/movie/387468-watch-venom";
    /**
     * Holds only the latest loadMenu request, so cancel stops that one alone.
     */
    private Disposable request;
    private CompositeDisposable disposables;

    public void cancel() {
        if (request != null) {
            request.dispose();
        }
    }

    /**
     * Only creates the container once; both arguments are ignored.
     */
    public void setup(String apiKey, String authToken) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
    }

    public void loadMenu() {
        // Work is moved onto a background scheduler and results are observed on another, following
        // the same chain used elsewhere for page fetches.
        request = ApiRequests.getTextPage(moviePageUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) {
                Element document = Jsoup.parse(s);
                if (document != null) {
                    ArrayList<Element> elements = document.select(".ico-btn.wp-menu-btn");
                    if (elements != null) {
                        if (elements.size() > 0) {
                            for (Element element : elements) {
                                // The menu id is read but not used
                                element.attr("data-wp-menu");
                            }
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            // Failures are dropped without any report.
            @Override
            public void accept(@NonNull Throwable throwable) {
            }
        });
    }

}
