package com.mellelix.co.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.model.Category;
import com.mellelix.co.model.Episode;
import com.mellelix.co.model.Favorites;
import com.mellelix.co.model.Movie;
import com.mellelix.co.model.Season;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** TMDB answers parsed into movies, seasons, episodes and genres (behind the grids and detail screens). */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {
    private TerraDatabaseHelper db;

    @Before
    public void setUp() {
        // Cleared so that a PreferenceStore kept from an earlier test is not reused with this
        // test's application.
        PreferenceStore.instance = null;
        db = new TerraDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static JsonElement json(String text) {
        // Test JSON uses single quotes for readability. Every one becomes a double quote, so no
        // value here may hold an apostrophe.
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    private void favourite(long id, int type) {
        Favorites f = new Favorites();
        f.setTmdbId(id);
        f.setType(type);
        f.setName("f" + id);
        db.addFavorite(f);
    }

    /**
     * Two movies and two shows. Three and Four have no date and no poster, and only Four is from
     * the US.
     */
    private static final String MIXED = "{'results':["
            + "{'media_type':'movie','id':1,'title':'One','overview':'o1','poster_path':'/p1.jpg','backdrop_path':null,'release_date':'2001-01-01'},"
            + "{'media_type':'tv','id':2,'name':'Two','overview':'o2','poster_path':null,'backdrop_path':null,'first_air_date':'2002-02-02','origin_country':['GB']},"
            + "{'media_type':'movie','id':3,'title':'Three','overview':'o3','poster_path':null,'backdrop_path':'/b3.jpg'},"
            + "{'media_type':'tv','id':4,'name':'Four','overview':'o4','poster_path':null,'backdrop_path':null,'origin_country':['US']}]}";

    @Test
    public void parseMoviesKeepsRequestedTypeWithDatabaseFlags() {
        // Favourite types as used here are 1 for a movie and 0 for a show. Id 1 is a movie
        // favourite and id 2 a show favourite.
        favourite(1, 1);
        favourite(2, 0);
        // History rows exist for ids 1 and 2, but only the movie is expected to show one.
        db.addHistory(1, "One");
        db.addHistory(2, "Two");

        // Keeps only entries whose media_type matches, in order: One, then Three.
        ArrayList<Movie> movies = ResponseParser.parseMovies(json(MIXED), AppConfig.movieType, db);
        assertEquals(2, movies.size());
        Movie one = movies.get(0);
        assertEquals("One", one.getTitle());
        // The year field holds the whole release date.
        assertEquals("2001-01-01", one.getYear());
        // The poster path is appended to the w342 base as it stands, giving the double slash.
        // Backdrops use the w780 base.
        assertEquals("http://image.tmdb.org/t/p/w342//p1.jpg", one.getThumb());
        assertTrue(one.isFavorite());
        assertTrue(one.isHistory());
        assertFalse(movies.get(1).isFavorite());
        assertFalse(movies.get(1).isHistory());
        assertEquals("http://image.tmdb.org/t/p/w780//b3.jpg", movies.get(1).getCover());

        // shows: favourite type 0, and no history look-up even when a row exists
        ArrayList<Movie> shows = ResponseParser.parseMovies(json(MIXED), AppConfig.tvType, db);
        assertEquals(2, shows.size());
        assertEquals("Two", shows.get(0).getTitle());
        assertTrue(shows.get(0).isFavorite());
        assertFalse(shows.get(0).isHistory());
        // An empty result list gives null here, whereas parseFilteredMovies gives an empty list.
        assertNull(ResponseParser.parseMovies(json("{'results':[]}"), AppConfig.movieType, db));
    }

    @Test
    public void parseFilteredMoviesKeepsOnlyUsShowsWhenAsked() {
        favourite(4, 0);
        // Shows are read by name, so the movie titles are renamed to keep all four entries named.
        String shows = MIXED.replace("'title'", "'name'");
        // The US filter keeps only entries with US in origin_country; the renamed movies have
        // none.
        ArrayList<Movie> us = ResponseParser.parseFilteredMovies(true, json(shows), AppConfig.tvType, db);
        assertEquals(1, us.size());
        assertEquals("Four", us.get(0).getTitle());
        assertTrue(us.get(0).isFavorite());
        // Unfiltered, all four entries are kept, so media_type is not checked here.
        assertEquals(4, ResponseParser.parseFilteredMovies(false, json(shows), AppConfig.tvType, db).size());
        assertTrue(ResponseParser.parseFilteredMovies(true, json("{'results':[]}"), AppConfig.tvType, db).isEmpty());
        // parseMovieList takes every entry without look-ups
        assertEquals(4, ResponseParser.parseMovieList(json(MIXED.replace("'name'", "'title'")), AppConfig.movieType).size());
    }

    @Test
    public void seasonsAndEpisodesWithFutureOnesRemoved() {
        // S2 has no air date and S3 airs in 2999. With true, only dated future seasons are
        // dropped.
        JsonElement show = json("{'seasons':["
                + "{'id':10,'name':'S1','overview':null,'season_number':1,'poster_path':'/s1.jpg','air_date':'2001-01-01'},"
                + "{'id':11,'name':'S2','overview':'x','season_number':2,'poster_path':null,'air_date':null},"
                + "{'id':12,'name':'S3','overview':'x','season_number':3,'poster_path':null,'air_date':'2999-01-01'}]}");
        ArrayList<Season> seasons = ResponseParser.parseSeasons(show, true);
        assertEquals(2, seasons.size());
        assertEquals(1, seasons.get(0).getNumber());
        // Season thumbs use the w342 base, and a null poster gives an empty string.
        assertEquals(AppConfig.tmdbImageW342Url + "/s1.jpg", seasons.get(0).getThumb());
        assertEquals("", seasons.get(1).getThumb());
        assertEquals(3, ResponseParser.parseSeasons(show, false).size());

        JsonElement season = json("{'episodes':["
                + "{'id':1,'name':'E1','overview':'a','episode_number':1,'season_number':1,'still_path':'/e1.jpg','air_date':'2001-01-01'},"
                + "{'id':2,'name':'E2','overview':'b','episode_number':2,'season_number':1,'still_path':null,'air_date':'2999-01-01'},"
                + "{'id':3,'name':'E3','overview':'c','episode_number':3,'season_number':1,'still_path':null,'air_date':null}]}");
        ArrayList<Episode> episodes = ResponseParser.parseEpisodes(season, true);
        assertEquals(2, episodes.size());
        assertEquals(1, episodes.get(0).getEpisode_number());
        // Episode thumbs use the w780 base, unlike seasons.
        assertEquals(AppConfig.tmdbImageW780Url + "/e1.jpg", episodes.get(0).getThumbTV());
        // E3, with no air date, is kept, while E2 in the future is dropped.
        assertEquals(3, episodes.get(1).getEpisode_number());
        assertEquals(3, ResponseParser.parseEpisodes(season, false).size());
        // No episodes gives null, not an empty list.
        assertNull(ResponseParser.parseEpisodes(json("{'episodes':[]}"), true));
    }

    @Test
    public void genresWithoutAnimation() {
        ArrayList<Category> genres = ResponseParser.parseGenres(json(
                "{'genres':[{'id':28,'name':'Action'},{'id':16,'name':'Animation'},{'id':35,'name':'Comedy'}]}"));
        // Genre id 16, Animation, is dropped, and the order of the rest is kept.
        assertEquals(2, genres.size());
        assertEquals(28, genres.get(0).getId());
        assertEquals("Comedy", genres.get(1).getName());
    }
}
