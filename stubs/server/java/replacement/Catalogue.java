/*
 * The replacement server's catalogue (part of the replacement server in stubs/): a few movies
 * and shows with TMDB and IMDb ids, read from catalogue.json beside this class.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Catalogue {
    public final List<JsonObject> movies = new ArrayList<>();
    public final List<JsonObject> shows = new ArrayList<>();
    /** TMDB genres ({id, name}) and lists ({id, name, items: [{media_type, id}]}). */
    public final List<JsonObject> genres = new ArrayList<>();
    public final List<JsonObject> lists = new ArrayList<>();

    static Catalogue load() {
        Catalogue c = new Catalogue();
        JsonObject root = JsonParser.parseReader(new InputStreamReader(
                Catalogue.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("movies")) c.movies.add(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("shows")) c.shows.add(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("genres")) c.genres.add(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("lists")) c.lists.add(e.getAsJsonObject());
        return c;
    }

    /** A movie or show by TMDB id, or null. */
    public JsonObject byId(boolean tv, long id) {
        for (JsonObject o : tv ? shows : movies) if (o.get("id").getAsLong() == id) return o;
        return null;
    }

    /** A title of either kind by IMDb id, or null. */
    public JsonObject byImdb(String imdb) {
        for (JsonObject o : movies) if (o.get("imdb_id").getAsString().equals(imdb)) return o;
        for (JsonObject o : shows) if (o.get("imdb_id").getAsString().equals(imdb)) return o;
        return null;
    }

    public static JsonArray episodes(JsonObject show, int season) {
        for (JsonElement s : show.getAsJsonArray("seasons")) {
            JsonObject o = s.getAsJsonObject();
            if (o.get("season_number").getAsInt() == season) return o.getAsJsonArray("episodes");
        }
        return null;
    }
}
