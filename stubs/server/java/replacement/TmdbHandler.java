/*
 * Replacement server part: TMDB (api.themoviedb.org, API 3 and the v4 list) and its image host
 * (image.tmdb.org). Every answer is computed from the catalogue and the request: discover and
 * lists, details, external ids, videos, similar and recommended titles, seasons, episodes, images,
 * find by IMDb id, search, genre list and lists by id, paged PAGE_SIZE results at a time. Images
 * are solid squares whose colour follows the file name.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class TmdbHandler implements ReplacementServer.Handler {
    /**
     * TMDB returns 20 results a page, not 3.
     */
    public static final int PAGE_SIZE = 3;

    private final Catalogue catalogue;

    public TmdbHandler(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public MockResponse answer(ReplacementServer.Call call) throws Exception {
        if (call.host.equals("image.tmdb.org")) return image(call.path);
        if (!call.host.equals("api.themoviedb.org")) return null;
        String[] p = call.path.substring(1).split("/");
        if (p.length < 2 || !(p[0].equals("3") || p[0].equals("4"))) return null;
        // Only the api_key query parameter is accepted here, for v3 and v4 alike. TMDB also takes
        // a bearer token in the Authorization header.
        if (call.query("api_key") == null || call.query("api_key").isEmpty()) {
            return error(401, 7, "Invalid API key: You must be granted a valid key.");
        }
        String[] s = Arrays.copyOfRange(p, 1, p.length);
        JsonObject answer = p[0].equals("4") ? list(call, s) : answer(call, s);
        return answer == null ? error(404, 34, "The resource you requested could not be found.")
                : ReplacementServer.json(answer.toString());
    }

    private JsonObject answer(ReplacementServer.Call call, String[] s) {
        String first = s[0];
        if (first.equals("discover") && s.length == 2) return discover(call, s[1]);
        // The time window in s[2] (day or week) is ignored, so both give the same list here.
        if (first.equals("trending") && s.length == 3) {
            List<JsonObject> all = new ArrayList<>();
            if (!s[1].equals("tv")) all.addAll(catalogue.movies);
            if (!s[1].equals("movie")) all.addAll(catalogue.shows);
            return page(call, all);
        }
        // TMDB lists every genre of the type, whether any title uses it or not.
        if (first.equals("genre") && s.length == 3 && s[2].equals("list")) {
            JsonObject o = new JsonObject();
            JsonArray genres = new JsonArray();
            // the genres of that type's catalogue entries
            for (JsonObject g : catalogue.genres) {
                for (JsonObject t : s[1].equals("tv") ? catalogue.shows : catalogue.movies) {
                    if (t.getAsJsonArray("genre_ids").contains(g.get("id"))) {
                        genres.add(g);
                        break;
                    }
                }
            }
            o.add("genres", genres);
            return o;
        }
        if (first.equals("find") && s.length == 2) return find(call, s[1]);
        if (first.equals("search") && s.length == 2) return search(call, s[1]);
        if (!first.equals("movie") && !first.equals("tv")) return null;
        boolean tv = first.equals("tv");
        if (s.length == 2 && !s[1].matches("\\d+")) return slugList(call, tv, s[1]);
        JsonObject title = s.length >= 2 && s[1].matches("\\d+") ? catalogue.byId(tv, Long.parseLong(s[1])) : null;
        if (title == null) return null;
        if (s.length == 2) return details(call, title, tv);
        switch (s[2]) {
            case "external_ids": return externalIds(title);
            case "videos": return videos(title);
            case "images": return images(title);
            case "similar": return page(call, related(title, tv, true));
            case "recommendations": return page(call, related(title, tv, false));
            case "season":
                if (!tv || s.length < 4) return null;
                JsonObject season = season(title, Integer.parseInt(s[3]));
                if (season == null || s.length == 4) return season;
                if (s.length != 6 || !s[4].equals("episode")) return null;
                for (JsonElement e : season.getAsJsonArray("episodes")) {
                    if (e.getAsJsonObject().get("episode_number").getAsInt() == Integer.parseInt(s[5])) return e.getAsJsonObject();
                }
                return null;
            default: return null;
        }
    }

    /** discover/{movie|tv}: year, genres ("," all of them, "|" any of them), sort_by. */
    private JsonObject discover(ReplacementServer.Call call, String type) {
        boolean tv = type.equals("tv");
        String year = call.query(tv ? "first_air_date_year" : "primary_release_year");
        String genres = call.query("with_genres");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : tv ? catalogue.shows : catalogue.movies) {
            if (year != null && year.matches("\\d{4}") && o.get("year").getAsInt() != Integer.parseInt(year)) continue;
            if (genres != null && !genres.isEmpty() && !hasGenres(o, genres)) continue;
            found.add(o);
        }
        sort(found, call.query("sort_by"), tv);
        return page(call, found);
    }

    private static boolean hasGenres(JsonObject o, String genres) {
        boolean any = genres.contains("|");
        for (String g : genres.split("[,|]")) {
            boolean has = o.getAsJsonArray("genre_ids").toString().matches(".*\\b" + g.trim() + "\\b.*");
            if (any && has) return true;
            if (!any && !has) return false;
        }
        return !any;
    }

    /** popularity: catalogue order; vote_average and dates: descending. */
    private static void sort(List<JsonObject> titles, String sortBy, final boolean tv) {
        if (sortBy == null || sortBy.startsWith("popularity")) return;
        final String field = sortBy.startsWith("vote_average") ? "vote_average" : tv ? "first_air_date" : "release_date";
        Collections.sort(titles, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return field.equals("vote_average") ? Double.compare(b.get(field).getAsDouble(), a.get(field).getAsDouble())
                        : b.get(field).getAsString().compareTo(a.get(field).getAsString());
            }
        });
    }

    /** {movie|tv}/{popular|top_rated|now_playing|upcoming|airing_today|on_the_air}. */
    private JsonObject slugList(ReplacementServer.Call call, boolean tv, String slug) {
        List<JsonObject> titles = new ArrayList<>(tv ? catalogue.shows : catalogue.movies);
        switch (slug) {
            case "popular": break;
            case "top_rated": sort(titles, "vote_average.desc", tv); break;
            case "now_playing": case "upcoming": case "airing_today": case "on_the_air": sort(titles, "release_date.desc", tv); break;
            default: return null;
        }
        return page(call, titles);
    }

    private JsonObject find(ReplacementServer.Call call, String imdb) {
        if (!"imdb_id".equals(call.query("external_source"))) return null;
        JsonObject title = catalogue.byImdb(imdb);
        JsonObject o = new JsonObject();
        for (String key : new String[]{"movie_results", "person_results", "tv_results", "tv_episode_results", "tv_season_results"}) {
            o.add(key, new JsonArray());
        }
        if (title != null) {
            boolean tv = catalogue.shows.contains(title);
            o.getAsJsonArray(tv ? "tv_results" : "movie_results").add(summary(title, tv));
        }
        return o;
    }

    /** search/{multi|movie|tv}: titles holding the query, any case. */
    private JsonObject search(ReplacementServer.Call call, String type) {
        String query = call.query("query") == null ? "" : call.query("query").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        if (!query.isEmpty()) {
            if (!type.equals("tv")) for (JsonObject o : catalogue.movies) if (name(o).toLowerCase().contains(query)) found.add(o);
            if (!type.equals("movie")) for (JsonObject o : catalogue.shows) if (name(o).toLowerCase().contains(query)) found.add(o);
        }
        return page(call, found);
    }

    /** v4 list/{id}: its items, paged, each with its media_type. */
    private JsonObject list(ReplacementServer.Call call, String[] s) {
        if (s.length != 2 || !s[0].equals("list")) return null;
        for (JsonObject l : catalogue.lists) {
            if (!l.get("id").getAsString().equals(s[1])) continue;
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : l.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                items.add(catalogue.byId(item.get("media_type").getAsString().equals("tv"), item.get("id").getAsLong()));
            }
            JsonObject o = page(call, items);
            o.addProperty("id", l.get("id").getAsLong());
            o.addProperty("name", l.get("name").getAsString());
            return o;
        }
        return null;
    }

    private JsonObject page(ReplacementServer.Call call, List<JsonObject> titles) {
        int page = 1;
        // A missing, non-numeric, zero or negative page gives page 1 here. TMDB answers a page
        // outside 1 to 500 with an error.
        try {
            page = Math.max(1, Integer.parseInt(call.query("page")));
        } catch (NumberFormatException ignored) {
        }
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(titles.size(), page * PAGE_SIZE); i++) {
            results.add(summary(titles.get(i), catalogue.shows.contains(titles.get(i))));
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.add("results", results);
        o.addProperty("total_pages", Math.max(1, (titles.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        o.addProperty("total_results", titles.size());
        return o;
    }

    private static String name(JsonObject title) {
        return title.has("title") ? title.get("title").getAsString() : title.get("name").getAsString();
    }

    /** A title as TMDB lists it. */
    private static JsonObject summary(JsonObject title, boolean tv) {
        JsonObject o = new JsonObject();
        o.addProperty("id", title.get("id").getAsLong());
        o.addProperty("media_type", tv ? "tv" : "movie");
        o.addProperty(tv ? "name" : "title", name(title));
        o.addProperty(tv ? "original_name" : "original_title", name(title));
        String date = tv ? "first_air_date" : "release_date";
        o.add(date, title.get(date));
        for (String key : new String[]{"overview", "poster_path", "backdrop_path", "genre_ids", "vote_average"}) {
            o.add(key, title.get(key));
        }
        // These two are fixed for every title here, while TMDB gives each title its own language
        // and adult flag.
        o.addProperty("original_language", "en");
        o.addProperty("adult", false);
        if (tv) {
            JsonArray country = new JsonArray();
            country.add("US");
            o.add("origin_country", country);
        }
        return o;
    }

    private JsonObject details(ReplacementServer.Call call, JsonObject title, boolean tv) {
        JsonObject o = summary(title, tv);
        o.remove("media_type");
        o.remove("genre_ids");
        JsonArray genres = new JsonArray();
        for (JsonElement id : title.getAsJsonArray("genre_ids")) {
            for (JsonObject g : catalogue.genres) if (g.get("id").equals(id)) genres.add(g);
        }
        o.add("genres", genres);
        o.addProperty("status", "Released");
        if (tv) {
            JsonArray seasons = new JsonArray();
            for (JsonElement e : title.getAsJsonArray("seasons")) {
                JsonObject season = season(title, e.getAsJsonObject().get("season_number").getAsInt());
                season.addProperty("episode_count", season.remove("episodes").getAsJsonArray().size());
                seasons.add(season);
            }
            o.add("seasons", seasons);
            o.addProperty("number_of_seasons", seasons.size());
        } else {
            o.add("imdb_id", title.get("imdb_id"));
            o.add("runtime", title.get("runtime"));
        }
        String append = call.query("append_to_response");
        if (append != null && append.contains("external_ids")) o.add("external_ids", externalIds(title));
        if (append != null && append.contains("videos")) o.add("videos", videos(title));
        return o;
    }

    private static JsonObject externalIds(JsonObject title) {
        JsonObject o = new JsonObject();
        o.addProperty("id", title.get("id").getAsLong());
        o.add("imdb_id", title.get("imdb_id"));
        o.add("tvdb_id", JsonNull.INSTANCE);
        return o;
    }

    private static JsonObject videos(JsonObject title) {
        JsonObject video = new JsonObject();
        video.addProperty("iso_639_1", "en");
        video.addProperty("key", title.get("youtube").getAsString());
        video.addProperty("name", name(title) + " Trailer");
        video.addProperty("site", "YouTube");
        video.addProperty("type", "Trailer");
        JsonArray results = new JsonArray();
        results.add(video);
        JsonObject o = new JsonObject();
        o.addProperty("id", title.get("id").getAsLong());
        o.add("results", results);
        return o;
    }

    private static JsonObject images(JsonObject title) {
        JsonObject o = new JsonObject();
        o.addProperty("id", title.get("id").getAsLong());
        for (String kind : new String[]{"backdrop", "poster"}) {
            JsonObject image = new JsonObject();
            image.add("file_path", title.get(kind + "_path"));
            image.addProperty("iso_639_1", "en");
            image.addProperty("width", kind.equals("poster") ? 500 : 1280);
            image.addProperty("height", kind.equals("poster") ? 750 : 720);
            JsonArray images = new JsonArray();
            images.add(image);
            o.add(kind + "s", images);
        }
        return o;
    }

    /** Titles of the same kind sharing a genre (similar), or all others by shared genres (recommendations). */
    private List<JsonObject> related(final JsonObject title, boolean tv, boolean similar) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : tv ? catalogue.shows : catalogue.movies) {
            if (o != title && (!similar || shared(o, title) > 0)) found.add(o);
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return shared(b, title) - shared(a, title);
            }
        });
        return found;
    }

    private static int shared(JsonObject a, JsonObject b) {
        int n = 0;
        for (JsonElement g : a.getAsJsonArray("genre_ids")) if (b.getAsJsonArray("genre_ids").contains(g)) n++;
        return n;
    }

    /** A season with its episodes; ids are made from the show id and the numbers. */
    private static JsonObject season(JsonObject show, int number) {
        JsonArray episodes = Catalogue.episodes(show, number);
        if (episodes == null) return null;
        long showId = show.get("id").getAsLong();
        JsonObject season = null;
        for (JsonElement e : show.getAsJsonArray("seasons")) {
            if (e.getAsJsonObject().get("season_number").getAsInt() == number) season = e.getAsJsonObject().deepCopy();
        }
        season.addProperty("id", showId * 100 + number);
        season.addProperty("overview", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : episodes) {
            JsonObject episode = e.getAsJsonObject().deepCopy();
            episode.addProperty("id", (showId * 100 + number) * 100 + episode.get("episode_number").getAsInt());
            episode.addProperty("season_number", number);
            episode.addProperty("show_id", showId);
            list.add(episode);
        }
        season.add("episodes", list);
        return season;
    }

    /** image.tmdb.org/t/p/{size}/{file}: a 64 px square PNG in a colour taken from the file name. */
    private static MockResponse image(String path) throws Exception {
        String file = path.substring(path.lastIndexOf('/') + 1);
        // The size segment of the path is ignored, so every size gives the same 64 px PNG. TMDB
        // serves sizes such as w500 at that width.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((file.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }

    private static MockResponse error(int code, int statusCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("status_code", statusCode);
        o.addProperty("status_message", message);
        return ReplacementServer.json(o.toString()).setResponseCode(code);
    }
}
