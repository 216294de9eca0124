package com.mellelix.co.scrape2;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellelix.co.api.ApiClient;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Call setLayout before execute: 0 reads "ll-item" entries, any other value reads "ldr-item".
 */
public class ListingTask extends AsyncTask<String, Void, ArrayList<MediaItem>> {

    private ArrayList<MediaItem> items = null;
    private ListingCallback callback;
    private int layout;

    @Override
    protected ArrayList<MediaItem> doInBackground(String... params) {

        String url = params[0];

        Element e;
        try {
            // An empty or non-http URL returns null without a request.
            if (TextUtils.isEmpty(url)) {
                return items;
            }

            if (!url.startsWith("http")) {
                return items;
            }

            e = Jsoup.connect(ApiClient.rewrite(url)).get();
            if (e != null) {
                ArrayList<Element> listItems = null;

                if (layout == 0) {
                    listItems = e.getElementsByClass("ll-item");
                } else {
                    listItems = e.getElementsByClass("ldr-item");
                }

                if (listItems != null && listItems.size() > 0) {
                    items = new ArrayList<>();
                    for (Element el : listItems) {
                        if (el != null) {
                            Element a = el.select("a").first();
                            if (a != null) {
                                String href = a.attr("href");
                                String title = a.text();

                                // Anchors without an href are skipped; the title may be empty.
                                if (!TextUtils.isEmpty(href)) {
                                    MediaItem item = new MediaItem();
                                    item.setUrl(href);
                                    item.setTitle(title);
                                    items.add(item);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return items;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setCallback(ListingCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(ArrayList<MediaItem> result) {
        super.onPostExecute(result);

        // items and result are the same list here; null means an invalid URL, no matching entries
        // or a failed fetch, and then the callback is not called.
        if (items != null && callback != null) {
            callback.onListLoaded(result);
        }
    }

    public interface ListingCallback {
        void onListLoaded(ArrayList<MediaItem> result);
    }
}
