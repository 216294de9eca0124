package com.mellelix.co.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.model.Category;
import com.mellelix.co.model.Episode;
import com.mellelix.co.model.History;
import com.mellelix.co.model.Movie;
import com.mellelix.co.model.Recent;
import com.mellelix.co.model.Season;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Handles parsing of API responses from different data sources (TMDB, Trakt.tv).
 */
public class ResponseParser {

    /**
     * Return a Recent entry parsed from its JSON string, or null if the string is empty.
     */
    public static Recent parseRecent(String response) {
        // Both null and "" give null. Any missing key in non-empty input throws, because obj.get
        // returns null and the next getAsX call then fails.
        if (TextUtils.isEmpty(response)) return null;
        Gson parser = new Gson();
        JsonObject obj = parser.fromJson(response, JsonObject.class);
        long duration = obj.get("countDuration").getAsLong();
        int episode_count = obj.get("count_episode").getAsInt();
        int season_count = obj.get("count_season").getAsInt();
        long positionDuration = obj.get("currentDuration").getAsLong();
        int episode_number = obj.get("currentEpisode").getAsInt();
        int season_number = obj.get("currentSeason").getAsInt();
        String mMovieId = obj.get("mMovieId").getAsString();
        String title = obj.get("name").getAsString();
        String thumbnail = obj.get("thumbnail").getAsString();
        int type = obj.get("type").getAsInt();
        String date = obj.get("year").getAsString();

        Recent recent = new Recent();
        recent.setDuration(duration);
        recent.setEpisode_count(episode_count);
        recent.setSeason_count(season_count);
        recent.setPositionDuration(positionDuration);
        recent.setEpisode_number(episode_number);
        recent.setSeason_number(season_number);
        // mMovieId is kept as a string in JSON and parsed here, so a value that is not numeric
        // throws NumberFormatException.
        recent.setmMovieId(Long.parseLong(mMovieId));
        recent.setTitle(title);
        recent.setThumbnail(thumbnail);
        recent.setDate(date);
        // The int type is stored as its decimal string, for example 0 becomes "0".
        // parseTraktRecent stores a media type name such as "movie" in the same field instead.
        recent.setType(String.valueOf(type));

        return recent;
    }

    /**
     * Return a list of Genres from a TMDB API list of genres.
     *
     * @param response the TMDB API genre response
     * @return a list of parsed genres
     */
    public static ArrayList<Category> parseGenres(JsonElement response) {
        // Returns null, not an empty list, when the response is missing, so callers must check for
        // null.
        if (response == null) return null;
        JsonArray resultsArray = response.getAsJsonObject().get("genres").getAsJsonArray();
        if (resultsArray == null) return null;

        ArrayList<Category> categories = new ArrayList<>();
        for (int i = 0; i < resultsArray.size(); i++) {
            int id = resultsArray.get(i).getAsJsonObject().get("id").getAsInt();
            String name = resultsArray.get(i).getAsJsonObject().get("name").getAsString();
            // genre id 16 is left out of the list
            if (id == 16) continue;
            Category category = new Category();
            category.setId(id);
            category.setName(name);
            categories.add(category);
        }

        return categories;
    }

    /**
     * Return a list of movies, given a response of movies from a provider.
     *
     * @param response the provider's API response to parse
     * @param type     the type of content to parse (movie or TV)
     * @return a list of parsed movies
     */
    public static ArrayList<Movie> parseMovies(JsonElement response, int type, TerraDatabaseHelper databaseHelper) {
        if (response == null) return null;
        // A missing "results" key throws rather than returning null, because getAsJsonArray is
        // called on null. Only an empty array gives null.
        JsonArray resultsArray = response.getAsJsonObject().get("results").getAsJsonArray();
        if (resultsArray == null) return null;
        if (resultsArray.size() <= 0) return null;

        ArrayList<Movie> movies = new ArrayList<>();
        for (int i = 0; i < resultsArray.size(); i++) {
            JsonObject object = resultsArray.get(i).getAsJsonObject();
            String mediaType = object.get("media_type").getAsString();
            // Entries are kept only if their "media_type" equals the name for the requested type,
            // so a mixed response yields only the requested kind. An entry with no "media_type"
            // throws.
            final String listTypeMovie = AppUtils.getMediaTypeName(type);
            if (TextUtils.isEmpty(mediaType)) continue;
            if (!mediaType.equals(listTypeMovie)) continue;
            long movieId = object.get("id").getAsLong();
            String storyline = object.get("overview").getAsString();
            String thumbnailPath = object.get("poster_path").isJsonNull() ? "" : object.get("poster_path").getAsString();
            String coverPath = object.get("backdrop_path").isJsonNull() ? "" : object.get("backdrop_path").getAsString();
            // The second argument to isFavorite is 1 for movies and 0 for TV, the opposite of the
            // movieType and tvType codes, so the two must not be swapped.
            boolean hasFavorite = databaseHelper.isFavorite(movieId, (type == AppConfig.movieType) ? 1 : 0);
            // History is looked up only for movies. TV entries always get false.
            boolean hasHistory = (type == AppConfig.movieType) && (databaseHelper.isHistory(movieId));
            String title;
            String date = "";
            if (type == AppConfig.movieType) {
                // Movies are referred to by "title" and have a "release_date"
                title = object.get("title").getAsString();
                if (object.has("release_date")) {
                    boolean isNull = object.get("release_date").isJsonNull();
                    date = isNull ? "" : object.get("release_date").getAsString();
                }
            } else {
                // TV shows are referred to by "name" and have a "first_air_date"
                title = object.get("name").getAsString();
                if (object.has("first_air_date")) {
                    boolean isNull = object.get("first_air_date").isJsonNull();
                    date = isNull ? "" : object.get("first_air_date").getAsString();
                }
            }
            Movie movie = new Movie();
            movie.setId(movieId);
            movie.setTitle(title);
            movie.setType(type);
            movie.setHistory(hasHistory);
            movie.setFavorite(hasFavorite);
            // Thumb and cover are set only when a path is present, so with no image they keep
            // whatever Movie holds by default.
            if (!TextUtils.isEmpty(thumbnailPath)) {
                movie.setThumb(thumbnailPath);
            }
            if (!TextUtils.isEmpty(coverPath)) {
                movie.setCover(coverPath);
            }
            movie.setOverview(storyline);
            movie.setYear(date);
            movies.add(movie);
        }
        return movies;
    }

    /**
     * Return a list of episodes, given a response from TMDB.
     *
     * @param response     the TMDB API response to parse
     * @param removeFuture true if future episodes should be removed
     * @return the list of movie episodes
     */
    public static ArrayList<Episode> parseEpisodes(JsonElement response, boolean removeFuture) {
        if (response == null) return null;
        // A response with no "episodes" key throws. Only an empty array gives null.
        JsonArray resultsArray = response.getAsJsonObject().get("episodes").getAsJsonArray();
        if (resultsArray == null) return null;
        if (resultsArray.size() <= 0) return null;
        ArrayList<Episode> episodes = new ArrayList<>();
        for (int i = 0; i < resultsArray.size(); i++) {
            JsonObject object = resultsArray.get(i).getAsJsonObject();
            int episodeId = object.get("id").getAsInt();
            String episodeName = object.get("name").getAsString();
            String episodeDescription = object.get("overview").getAsString();
            int number = object.get("episode_number").getAsInt();
            int season_number = object.get("season_number").getAsInt();
            String thumbnailPath = object.get("still_path").isJsonNull() ? "" : object.get("still_path").getAsString();
            String date = object.get("air_date").isJsonNull() ? "" : object.get("air_date").getAsString();

            if (removeFuture) {
                // This episode needs to be removed if it has an air date, and that air date is in the future
                if (!TextUtils.isEmpty(date)) {
                    // Convert the date string (YYYY-MM-DD) into Java date values
                    String[] dateSplit = date.split("-");
                    int year = Integer.parseInt(dateSplit[0]);
                    int month = Integer.parseInt(dateSplit[1]) - 1; // Java dates start with January at 0
                    int day = Integer.parseInt(dateSplit[2]);
                    // Calendar.getInstance starts at the current time and set(y, m, d) changes
                    // only the date, so the current time of day is kept. The check is against that
                    // moment in the local time zone.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day);
                    // An episode is listed only once one day has passed since its air date at the
                    // current time of day. For example, an episode dated 2020-05-10 is hidden
                    // until 2020-05-11 at this same time.
                    long episodeInMilliseconds = calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS; // Add 24 hours
                    if (episodeInMilliseconds < System.currentTimeMillis()) {
                        Episode episode = new Episode();
                        episode.setId(episodeId);
                        episode.setName(episodeName);
                        episode.setThumb(thumbnailPath);
                        episode.setOverview(episodeDescription);
                        episode.setEpisode_number(number);
                        episode.setSeason_number(season_number);
                        episode.setDate(date);
                        episodes.add(episode);
                    }
                } else {
                    // This episode has no air date, show it always
                    Episode episode = new Episode();
                    episode.setId(episodeId);
                    episode.setName(episodeName);
                    episode.setThumb(thumbnailPath);
                    episode.setOverview(episodeDescription);
                    episode.setEpisode_number(number);
                    episode.setSeason_number(season_number);
                    episode.setDate(date);
                    episodes.add(episode);
                }
            } else {
                // We aren't filtering future episodes - just add the current episode and move on.
                Episode episode = new Episode();
                episode.setId(episodeId);
                episode.setName(episodeName);
                episode.setThumb(thumbnailPath);
                episode.setOverview(episodeDescription);
                episode.setEpisode_number(number);
                episode.setSeason_number(season_number);
                episode.setDate(date);
                episodes.add(episode);

            }
        }
        return episodes;
    }

    /**
     * Return a list of Movies from TMDB discover response.
     *
     * @param response the TMDB API genre response
     * @param onlyUSA  filter US only on/off
     * @return a list of parsed Movies
     */
    public static ArrayList<Movie> parseFilteredMovies(boolean onlyUSA, JsonElement response, int typeMovie, TerraDatabaseHelper databaseHelper) {
        // Unlike parseMovies, a non-empty response with no matching items returns an empty list,
        // not null.
        if (response == null) return null;
        JsonArray resultsArray = response.getAsJsonObject().get("results").getAsJsonArray();
        ArrayList<Movie> movies = new ArrayList<>();
        for (int i = 0; i < resultsArray.size(); i++) {
            JsonObject jsonObject = resultsArray.get(i).getAsJsonObject();
            JsonElement originCountry = jsonObject.get("origin_country");
            // don't include any country except USA if boolean is true (only used for TV)
            if (typeMovie == AppConfig.tvType && onlyUSA && (originCountry == null || !originCountry.toString().contains("US")))
                continue;

            long id = jsonObject.get("id").getAsLong();
            String storyline = jsonObject.get("overview").getAsString();
            String thumbnailPath = jsonObject.get("poster_path").isJsonNull() ? "" : jsonObject.get("poster_path").getAsString();
            String coverPath = jsonObject.get("backdrop_path").isJsonNull() ? "" : jsonObject.get("backdrop_path").getAsString();
            boolean hasFavorite = databaseHelper.isFavorite(id, (typeMovie == AppConfig.movieType) ? 1 : 0);
            boolean hasHistory = (typeMovie == AppConfig.movieType) && (databaseHelper.isHistory(id));

            String title;
            String date = "";
            if (typeMovie == AppConfig.movieType) {
                // Movies are referred to by "title" and have a "release_date"
                title = jsonObject.get("title").getAsString();
                if (jsonObject.has("release_date")) {
                    boolean isNull = jsonObject.get("release_date").isJsonNull();
                    date = isNull ? "" : jsonObject.get("release_date").getAsString();
                }
            } else {
                // TV shows are referred to by "name" and have a "first_air_date"
                title = jsonObject.get("name").getAsString();
                if (jsonObject.has("first_air_date")) {
                    boolean isNull = jsonObject.get("first_air_date").isJsonNull();
                    date = isNull ? "" : jsonObject.get("first_air_date").getAsString();
                }
            }
            Movie movie = new Movie();
            movie.setId(id);
            movie.setTitle(title);
            movie.setType(typeMovie);
            movie.setHistory(hasHistory);
            movie.setFavorite(hasFavorite);
            if (!TextUtils.isEmpty(thumbnailPath)) {
                movie.setThumb(thumbnailPath);
            }
            if (!TextUtils.isEmpty(coverPath)) {
                movie.setCover(coverPath);
            }
            movie.setOverview(storyline);
            movie.setYear(date);
            movies.add(movie);
        }
        return movies;
    }

    /**
     * Return a list of recent movies or TV shows, given a response from the Trakt API.
     *
     * @param response the Trakt API response to parse
     * @return a list of parsed recent entries
     */
    public static ArrayList<Recent> parseTraktRecent(JsonElement response, int type) {
        if (response == null) return null;
        // The response must be a top-level array. A JSON object throws.
        JsonArray resultsArray = response.getAsJsonArray();
        if (resultsArray.size() <= 0) return null;

        // Create and load a list of shows
        ArrayList<Recent> shows = new ArrayList<>();
        for (int i = 0; i < resultsArray.size(); i++) {
            JsonObject jsonObject = resultsArray.get(i).getAsJsonObject();
            JsonObject show;
            if (type == AppConfig.movieType) {
                show = jsonObject.get("movie").getAsJsonObject();
            } else {
                show = jsonObject.get("show").getAsJsonObject();
            }
            String title = "";
            if (!show.get("title").isJsonNull()) {
                title = show.get("title").getAsString();
            }
            long tmdbId = 0;
            if (!show.get("ids").isJsonNull()) {
                JsonObject ids = show.get("ids").getAsJsonObject();
                if (!ids.get("tmdb").isJsonNull()) {
                    tmdbId = ids.get("tmdb").getAsLong();
                }
            }
            // Entries with no TMDB id, or with an empty or null title, are dropped. A missing
            // "title" or "ids" key throws, because get returns null.
            if (tmdbId == 0 || TextUtils.isEmpty(title)) continue;

            Recent recent = new Recent();
            recent.setTitle(title);
            recent.setmMovieId(tmdbId);
            // The stored type is the name, such as "movie" or "tv", not the numeric code that
            // parseRecent stores.
            recent.setType(AppUtils.getMediaTypeName(type));
            shows.add(recent);
        }
        return shows;
    }

    /**
     * Return the movie history entries from a Trakt API response.
     *
     * @param response the Trakt API response to parse
     * @return a list of movie history entries
     */
    public static ArrayList<History> parseTraktHistory(JsonElement response) {
        if (response == null) return null;
        JsonArray resultsArray = response.getAsJsonArray();
        if (resultsArray.size() <= 0) return null;

        // Create and load a list of shows
        ArrayList<History> shows = new ArrayList<>();
        for (int i = 0; i < resultsArray.size(); i++) {
            JsonObject movieElement = resultsArray.get(i).getAsJsonObject();
            JsonObject movieObject = movieElement.get("movie").getAsJsonObject();
            // The title is read before the "ids" check, so a missing or null title throws even for
            // an entry that would be skipped.
            String title = movieObject.get("title").getAsString();
            if (!movieObject.has("ids")) continue;
            if (movieObject.get("ids").isJsonNull()) continue;
            JsonObject ids = movieObject.get("ids").getAsJsonObject();

            // A missing "tmdb" key throws here. Only an explicit JSON null or a 0 id is skipped.
            if (ids.get("tmdb").isJsonNull()) continue;
            long tmdbId = ids.get("tmdb").getAsLong();
            if (tmdbId == 0) continue;
            History show = new History();
            show.setmFilmId(tmdbId);
            show.setmTitle(title);
            show.setmType("movie");
            shows.add(show);
        }

        return shows;
    }

    /**
     * Return a list of movies, given a response of movies from a provider.
     *
     * @param response the provider's API response to parse
     * @param type     the type of content to parse (movie or TV)
     * @return a list of parsed movies
     */
    public static ArrayList<Movie> parseMovieList(JsonElement response, int type) {
        // This does no favorite or history lookups and no media_type filtering, so it needs no
        // DatabaseHelper.
        if (response == null) return null;
        JsonArray resultsArray = response.getAsJsonObject().get("results").getAsJsonArray();
        ArrayList<Movie> movies = new ArrayList<>();
        for (int i = 0; i < resultsArray.size(); i++) {
            JsonObject jsonObject = resultsArray.get(i).getAsJsonObject();
            long id = jsonObject.get("id").getAsLong();
            String storyline = jsonObject.get("overview").getAsString();
            String thumbnailPath = jsonObject.get("poster_path").isJsonNull() ? "" : jsonObject.get("poster_path").getAsString();
            String coverPath = jsonObject.get("backdrop_path").isJsonNull() ? "" : jsonObject.get("backdrop_path").getAsString();
            String title;
            String date = "";
            if (type == AppConfig.movieType) {
                // Movies are referred to by "title" and have a "release_date"
                title = jsonObject.get("title").getAsString();
                if (jsonObject.has("release_date")) {
                    boolean isNull = jsonObject.get("release_date").isJsonNull();
                    date = isNull ? "" : jsonObject.get("release_date").getAsString();
                }
            } else {
                // TV shows are referred to by "name" and have a "first_air_date"
                title = jsonObject.get("name").getAsString();
                if (jsonObject.has("first_air_date")) {
                    boolean isNull = jsonObject.get("first_air_date").isJsonNull();
                    date = isNull ? "" : jsonObject.get("first_air_date").getAsString();
                }
            }
            Movie movie = new Movie();
            movie.setId(id);
            movie.setTitle(title);
            movie.setType(type);
            if (!TextUtils.isEmpty(thumbnailPath)) {
                movie.setThumb(thumbnailPath);
            }
            if (!TextUtils.isEmpty(coverPath)) {
                movie.setCover(coverPath);
            }
            movie.setOverview(storyline);
            movie.setYear(date);
            movies.add(movie);
        }
        return movies;
    }

    /**
     * Return a list of seasons from a TMDB TV show response.
     *
     * @param response     the TMDB API to parse
     * @param removeFuture if seasons should be tested if they are in the future, and removed
     * @return the list of seasons
     */
    public static ArrayList<Season> parseSeasons(JsonElement response, boolean removeFuture) {
        if (response == null) return null;
        // A response with no "seasons" key throws. Only an empty array gives null.
        JsonArray resultsArray = response.getAsJsonObject().get("seasons").getAsJsonArray();
        if (resultsArray == null) return null;
        if (resultsArray.size() <= 0) return null;

        ArrayList<Season> seasons = new ArrayList<>();
        for (JsonElement seasonResponse : resultsArray) {
            JsonObject object = seasonResponse.getAsJsonObject();
            long seasonId = object.get("id").getAsLong();
            String seasonName = object.get("name").getAsString();
            String seasonDescription = object.get("overview").isJsonNull() ? "" : object.get("overview").getAsString();
            int number = object.get("season_number").getAsInt();
            String thumbnailPath = object.get("poster_path").isJsonNull() ? "" : object.get("poster_path").getAsString();
            String date = object.get("air_date").isJsonNull() ? "" : object.get("air_date").getAsString();

            if (removeFuture) {
                // This season needs to be removed if it has an air date, and that air date is in the future
                if (!TextUtils.isEmpty(date)) {
                    // Convert the date string (YYYY-MM-DD) into Java date values
                    String[] dateSplit = date.split("-");
                    int year = Integer.parseInt(dateSplit[0]);
                    int month = Integer.parseInt(dateSplit[1]) - 1; // Java dates start with January at 0
                    int day = Integer.parseInt(dateSplit[2]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day);
                    // Seasons use a 6-minute grace period after the air date, where episodes use a
                    // full day, so a season shows up almost as soon as its air date arrives.
                    long episodeInMilliseconds = calendar.getTimeInMillis() + (DateUtils.MINUTE_IN_MILLIS * 6); // Add 6 minutes
                    if (episodeInMilliseconds < System.currentTimeMillis()) {
                        Season season = new Season();
                        season.setId(seasonId);
                        season.setName(seasonName);
                        if (!TextUtils.isEmpty(thumbnailPath)) {
                            season.setThumb(thumbnailPath);
                        }
                        season.setOverview(seasonDescription);
                        season.setYear(date);
                        season.setNumber(number);
                        seasons.add(season);
                    }
                } else {
                    // This season has no air date, show it always
                    Season season = new Season();
                    season.setId(seasonId);
                    season.setName(seasonName);
                    if (!TextUtils.isEmpty(thumbnailPath)) {
                        season.setThumb(thumbnailPath);
                    }
                    season.setOverview(seasonDescription);
                    season.setYear(date);
                    season.setNumber(number);
                    seasons.add(season);
                }
            } else {
                // We aren't filtering future seasons - just add the current season and move on.
                Season season = new Season();
                season.setId(seasonId);
                season.setName(seasonName);
                if (!TextUtils.isEmpty(thumbnailPath)) {
                    season.setThumb(thumbnailPath);
                }
                season.setOverview(seasonDescription);
                season.setYear(date);
                season.setNumber(number);
                seasons.add(season);
            }
        }

        return seasons;
    }

    /**
     * Return the watched TV episodes from a Trakt API response, one history entry per episode.
     *
     * @param response the Trakt API response to parse
     * @return the list of watched episodes
     */
    public static ArrayList<History> parseTraktShowHistory(JsonElement response) {
        if (response == null) return null;
        JsonArray resultsArray = response.getAsJsonArray();
        if (resultsArray.size() <= 0) return null;

        // Create and load a list of shows
        ArrayList<History> shows = new ArrayList<>();
        for (int i = 0; i < resultsArray.size(); i++) {
            JsonObject types = resultsArray.get(i).getAsJsonObject();
            JsonObject show = types.get("show").getAsJsonObject();
            String title;
            long tmdbId = 0;
            // When "ids" is null the title is left empty but tmdbId stays 0, so every episode of
            // that show is skipped below.
            if (!show.get("ids").isJsonNull()) {
                title = show.get("title").getAsString();
                JsonObject ids = show.get("ids").getAsJsonObject();
                if (!ids.get("tmdb").isJsonNull()) {
                    tmdbId = ids.get("tmdb").getAsLong();
                }
            } else {
                title = "";
            }
            // Shows with no seasons, and seasons with no episodes, produce no entries.
            if (!types.has("seasons")) continue;
            JsonArray seasons = types.get("seasons").getAsJsonArray();
            if (seasons == null) continue;
            if (seasons.size() <= 0) continue;
            for (int j = 0; j < seasons.size(); j++) {
                JsonObject season = seasons.get(j).getAsJsonObject();
                if (season == null) continue;
                // "number" is read before the episodes check, so a season missing "number" throws
                // even if it has no episodes.
                int number = season.get("number").getAsInt();
                if (!season.has("episodes")) continue;
                JsonArray episodes = season.get("episodes").getAsJsonArray();
                if (episodes == null) continue;
                if (episodes.size() <= 0) continue;
                for (int k = 0; k < episodes.size(); k++) {
                    JsonObject episode = episodes.get(k).getAsJsonObject();
                    int episodeNumber = episode.get("number").getAsInt();
                    // This check is inside the episode loop, so a show with no TMDB id still reads
                    // every episode number and fails if one is missing.
                    if (tmdbId == 0) continue;
                    History history = new History();
                    history.setmTitle(title);
                    history.setmFilmId(tmdbId);
                    // Each watched episode becomes its own History entry. A show with 3 watched
                    // episodes across 2 seasons gives 3 entries sharing the same film id.
                    history.setmType("tv");
                    history.setEpisodeNumber(episodeNumber);
                    history.setSeasonNumber(number);
                    shows.add(history);
                }
            }
        }

        return shows;
    }
}
