package com.mellelix.co.util;

import android.text.TextUtils;

import com.mellelix.co.model.EpisodeInfo;
import com.mellelix.co.model.source_model.MovieResultFind;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * Static HTML parsers for search, episode and info pages. When nothing matches they return null,
 * an empty list or "" rather than throwing.
 */
public class ApiServices {
    private static String SOAP2DAY_URL = "https://soap2day.to";
    private static String SOLARMOVIE_URL = "https://solarmovie.mom";

    public static MovieResultFind resolveJumpUrl(String html, MovieResultFind result) {
        Element doc = Jsoup.parse(html);
        // Jsoup.parse always produces an html element, so this never gets null. The host test
        // matches anywhere in the serialized page, including attributes and scripts.
        if (doc.selectFirst("html").toString().contains("videostore.to")) {
            Node elm = doc.getElementById("hJumpUrl");
            if (elm != null && elm.hasAttr("value")) {
                String jumpUrl = elm.attr("value");
                // An empty value leaves the passed result unchanged, and that same object is
                // returned either way.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    result.setUrlDetail(jumpUrl);
                }
            }
        }
        return result;
    }

    public static MovieResultFind findSearchResult(String html, EpisodeInfo episodeResult) {
        Element doc = Jsoup.parse(html);
        if (doc == null) {
            return null;
        }
        // Jsoup matches a class name containing spaces only when the whole class attribute equals
        // it, in the same order and spacing.
        ArrayList<Element> list = doc.getElementsByClass("col-lg-2 col-md-3 col-sm-4 col-xs-6 no-padding");
        if (list == null || list.size() <= 0) {
            return null;
        }

        for (Element item : list) {
            if (item != null) {
                String name = "";
                String year = "";
                String urlDetail = "";

                // Get year
                ArrayList<Element> listChild = item.getElementsByClass("img-tip label label-info");
                if (listChild != null && listChild.size() > 0) {
                    year = listChild.get(0).text();
                }

                // name and link
                Element elm = item.selectFirst("h5");
                if (elm != null) {
                    elm = elm.selectFirst("a");
                    if (elm != null) {
                        if (elm.hasAttr("href")) {
                            urlDetail = elm.attr("href");
                            // A relative href such as "/movie/x" becomes the site base plus
                            // "/movie/x", so it must begin with "/".
                            if (!urlDetail.startsWith("http")) {
                                urlDetail = SOAP2DAY_URL + urlDetail;
                            }
                        }
                        name = elm.text();
                    }
                }

                // All three fields must be present before a card is compared.
                if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(urlDetail)) {
                    // Valid result
                    StringBuilder builder = new StringBuilder();
                    builder.append(name).append(" ").append(year);
                    // Both checks are substring tests, not equality. The first card in page order
                    // that passes them is returned.
                    if (builder.toString().contains(episodeResult.getTitle()) && builder.toString().contains(episodeResult.getYear())) {
                        MovieResultFind resultFind = new MovieResultFind();
                        resultFind.setFullName(builder.toString());
                        resultFind.setUrlDetail(urlDetail);
                        resultFind.setSite(SOAP2DAY_URL);
                        resultFind.setmType(episodeResult.getType());
                        return resultFind;
                    }
                }
            }
        }
        return null;
    }

    /**
     * baseResult must be non-null because its full name is copied into the result. Each season
     * block is expected to contain an h4.
     */
    public static MovieResultFind findEpisodeResult(String html, EpisodeInfo episodeResult, MovieResultFind baseResult) {
        Document doc = Jsoup.parse(html);
        ArrayList<Element> seasonList = doc.getElementsByClass("alert alert-info-ex col-sm-12");
        MovieResultFind resultFind = null;
        if (seasonList != null && seasonList.size() > 0) {
            // every matching season is checked; a later match replaces an earlier one
            for (int i = 0; i < seasonList.size(); i++) {
                // check season
                Element season = seasonList.get(i);
                Element h4 = season.selectFirst("h4");
                String textH4 = h4.text();
                // For example, "Season 2 :" becomes "Season 2", which ends with " 2"; the space
                // keeps a "Season 12 :" heading from passing for season 2.
                if (!TextUtils.isEmpty(textH4) && textH4.contains(" :") && textH4.replace(" :", "").endsWith(" " + episodeResult.getSeason())) {
                    ArrayList<Element> listEpisode = season.getElementsByClass("col-sm-12 col-md-6 col-lg-4 myp1");
                    if (listEpisode != null && listEpisode.size() > 0) {
                        for (int j = 0; j < listEpisode.size(); j++) {
                            Element episode = listEpisode.get(j);
                            Element link = episode.selectFirst("a");
                            // The trailing "." keeps episode 1 from matching "12. ...", since "1."
                            // is not a prefix of "12.".
                            if (link != null && link.text().startsWith(episodeResult.getEpisode() + ".") && link.hasAttr("href")) {
                                // Unlike the search page, every href here is prefixed with the
                                // base, so an absolute href would be doubled.
                                String episodeUrl = SOAP2DAY_URL + link.attr("href");
                                if (!TextUtils.isEmpty(episodeUrl)) {

                                    resultFind = new MovieResultFind();
                                    resultFind.setFullName(baseResult.getFullName());
                                    resultFind.setUrlDetail(episodeUrl);
                                    resultFind.setSite(SOAP2DAY_URL);
                                    resultFind.setSeason(episodeResult.getSeason());
                                    resultFind.setEpisode(episodeResult.getEpisode());
                                    resultFind.setmType(episodeResult.getType());
                                    // This break leaves only the episode loop. Later season blocks
                                    // are still scanned.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return resultFind;
    }

    /**
     * Returns null when the page has no "ml-item" elements. It returns an empty list when items
     * exist but none match.
     */
    public static ArrayList<MovieResultFind> parseMovieList(Document doc, EpisodeInfo baseResult) {
        if (doc == null) {
            return null;
        }
        ArrayList<Element> listResult = doc.getElementsByClass("ml-item");
        if (listResult == null || listResult.size() <= 0) {
            return null;
        }
        ArrayList<MovieResultFind> results = new ArrayList<>();
        for (Element item : listResult) {
            if (item != null) {
                Element a = item.selectFirst("a");
                if (a != null) {
                    String urlDetail = a.attr("href");
                    String title = a.attr("title");
                    String urlDataRequest = a.attr("data-url");
                    if (!TextUtils.isEmpty(title) && title.contains(baseResult.getTitle())) {
                        if (!TextUtils.isEmpty(urlDetail) && !TextUtils.isEmpty(urlDataRequest)) {
                            MovieResultFind resultFind = new MovieResultFind();
                            resultFind.setUrlDataRequest(urlDataRequest);
                            resultFind.setmType(baseResult.getType());
                            resultFind.setSite(SOLARMOVIE_URL);
                            resultFind.setUrlDetail(urlDetail);
                            // The name comes from the requested title and year, not from the
                            // page's title attribute.
                            resultFind.setFullName(baseResult.getTitle().concat(" ").concat(baseResult.getYear()));
                            results.add(resultFind);
                        }
                    }
                }


            }
        }
        return results;
    }

    public static String parseInfoText(String html, EpisodeInfo baseResult) {
        Element doc = Jsoup.parse(html);
        if (doc == null) {
            return "";
        }

        ArrayList<Element> list = doc.getElementsByClass("jt-info");
        if (list != null && list.size() > 1) {
            // The second "jt-info" element is read as the year. It is returned only if the
            // requested year contains it, otherwise "".
            String year = list.get(1).text();
            if (baseResult.getYear().contains(year)) {
                return year;
            }
        }
        return "";
    }
}
