package com.mellelix.co.scraper;

import com.mellelix.co.api.ApiRequests;

import i.a.t0.f_2;
import i.a.u0.b;
import i.a.u0.c_2;
import i.a.x0.g_2;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class PrimewireScraper {
    String moviePageUrl = "https://www.primewire.li/movie/387468-watch-venom";
    /**
     * Holds only the latest loadMenu request, so cancel stops that one alone.
     */
    private c_2 request;
    private b disposables;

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
            disposables = new b();
        }
    }

    public void loadMenu() {
        // Work is moved onto a background scheduler and results are observed on another, following
        // the same chain used elsewhere for page fetches.
        request = ApiRequests.getTextPage(moviePageUrl).c(i.a.e1.b.b()).a(i.a.s0.d.a.a()).b(new g_2<String>() {
            @Override
            public void a(@f_2 String s) {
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
        }, new g_2<Throwable>() {
            // Failures are dropped without any report.
            @Override
            public void a(@f_2 Throwable throwable) {
            }
        });
    }

}
