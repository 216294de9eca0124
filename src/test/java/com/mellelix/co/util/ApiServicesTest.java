package com.mellelix.co.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mellelix.co.model.EpisodeInfo;
import com.mellelix.co.model.source_model.MovieResultFind;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The source-site page parsers. */
@RunWith(RobolectricTestRunner.class)
public class ApiServicesTest {

    private static EpisodeInfo info(String title, String year, int type, int season, int episode) {
        EpisodeInfo info = new EpisodeInfo();
        info.setTitle(title);
        info.setYear(year);
        info.setType(type);
        info.setSeason(season);
        info.setEpisode(episode);
        return info;
    }

    /**
     * One search-result card as findSearchResult reads it: the year in the label span and the
     * title in the h5 link.
     */
    private static String card(String name, String year, String href) {
        return "<div class='col-lg-2 col-md-3 col-sm-4 col-xs-6 no-padding'><span class='img-tip label label-info'>" + year
                + "</span><h5><a href='" + href + "'>" + name + "</a></h5></div>";
    }

    @Test
    public void searchAndEpisodePages() {
        // Both cards share the title, so the year alone must pick the first card. The
        // plainer-looking /movie/alien is the 1986 one.
        String search = card("Alien", "1979", "/movie/alien-2") + card("Alien", "1986", "/movie/alien");
        MovieResultFind found = ApiServices.findSearchResult(search, info("Alien", "1979", 1, 2, 1));
        assertEquals("Alien 1979", found.getFullName());
        // The card's relative href is joined to the site base.
        assertEquals("https://soap2day.to/movie/alien-2", found.getUrlDetail());
        // No card of the asked year gives null, and so does a page with no cards.
        assertNull(ApiServices.findSearchResult(search, info("Alien", "2000", 0, 0, 0)));
        assertNull(ApiServices.findSearchResult("<p>nothing</p>", info("Alien", "1979", 0, 0, 0)));

        // Season 12 and episode 12 (listed ahead of episode 1) sit beside season 2 episode 1. The
        // expected /e/2-1 shows the numbers must match whole, and page order does not decide.
        String seasons = "<div class='alert alert-info-ex col-sm-12'><h4>Season 1 :</h4>"
                + "<div class='col-sm-12 col-md-6 col-lg-4 myp1'><a href='/e/1-1'>1. Pilot</a></div></div>"
                + "<div class='alert alert-info-ex col-sm-12'><h4>Season 2 :</h4>"
                + "<div class='col-sm-12 col-md-6 col-lg-4 myp1'><a href='/e/2-12'>12. Late</a></div>"
                + "<div class='col-sm-12 col-md-6 col-lg-4 myp1'><a href='/e/2-1'>1. Start</a></div></div>"
                + "<div class='alert alert-info-ex col-sm-12'><h4>Season 12 :</h4>"
                + "<div class='col-sm-12 col-md-6 col-lg-4 myp1'><a href='/e/12-1'>1. Twelve</a></div></div>";
        MovieResultFind episode = ApiServices.findEpisodeResult(seasons, info("Alien", "1979", 1, 2, 1), found);
        assertEquals("https://soap2day.to/e/2-1", episode.getUrlDetail());
        assertEquals("Alien 1979", episode.getFullName());
        // A season that is not on the page gives null.
        assertNull(ApiServices.findEpisodeResult(seasons, info("Alien", "1979", 1, 3, 1), found));
    }

    @Test
    public void listInfoAndJumpPages() {
        EpisodeInfo alien = info("Alien", "1979", 0, 0, 0);
        // Only the first item carries the exact title. Heat differs, and Alien Resurrection
        // differs in title and also lacks data-url.
        String list = "<div class='ml-item'><a href='/a' title='Alien' data-url='/ajax/a'></a></div>"
                + "<div class='ml-item'><a href='/b' title='Heat' data-url='/ajax/b'></a></div>"
                + "<div class='ml-item'><a href='/c' title='Alien Resurrection'></a></div>";
        ArrayList<MovieResultFind> results = ApiServices.parseMovieList(Jsoup.parse(list), alien);
        assertEquals(1, results.size());
        // The result keeps the item's href as given, with no site base, unlike findSearchResult.
        assertEquals("/a", results.get(0).getUrlDetail());
        // The full name comes from the asked title and year, not from the page.
        assertEquals("Alien 1979", results.get(0).getFullName());
        assertTrue(ApiServices.parseMovieList(Jsoup.parse(list), info("Brazil", "1985", 0, 0, 0)).isEmpty());
        // No ml-item at all gives null, while items with no match give an empty list.
        assertNull(ApiServices.parseMovieList(Jsoup.parse("<p></p>"), alien));

        String infoPage = "<p class='jt-info'>8.5</p><p class='jt-info'>1979</p>";
        // Of the jt-info paragraphs, the one equal to the asked year is returned. With no such
        // paragraph the answer is an empty string.
        assertEquals("1979", ApiServices.parseInfoText(infoPage, alien));
        assertEquals("", ApiServices.parseInfoText(infoPage, info("Alien", "1986", 0, 0, 0)));

        MovieResultFind result = new MovieResultFind();
        String jump = "<script src='https://videostore.to/x.js'></script><input id='hJumpUrl' value='https://videostore.to/v/1'>";
        // The result passed in is filled and returned, not copied.
        assertSame(result, ApiServices.resolveJumpUrl(jump, result));
        assertEquals("https://videostore.to/v/1", result.getUrlDetail());
        MovieResultFind other = new MovieResultFind();
        ApiServices.resolveJumpUrl("<input id='hJumpUrl' value='https://elsewhere/v'>", other);
        // Without the videostore.to script and address, urlDetail is left unset.
        assertNull(other.getUrlDetail());
    }
}
