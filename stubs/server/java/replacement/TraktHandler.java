/*
 * Replacement server part: Trakt's collection and watched history (api.trakt.tv sync/collection
 * and sync/history), kept in memory per bearer token. POST adds the movies and shows of the body
 * (to the history: the episodes its seasons name, all of them when it names none), POST .../remove
 * removes them, GET .../{movies|shows} reads them back in Trakt's shape with the titles filled in
 * from the catalogue.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public class TraktHandler implements ReplacementServer.Handler {

    /** One stored item: a movie, or a show (episode 0) or one of its episodes. */
    private static class Item {
        final boolean show;
        final long tmdb;
        final int season, episode;
        final String at;

        Item(boolean show, long tmdb, int season, int episode, String at) {
            this.show = show;
            this.tmdb = tmdb;
            this.season = season;
            this.episode = episode;
            this.at = at;
        }
    }

    private final Catalogue catalogue;
    /** token + " collection" / " history" -> items. */
    private final Map<String, List<Item>> store = new ConcurrentHashMap<>();

    public TraktHandler(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public MockResponse answer(ReplacementServer.Call call) throws Exception {
        if (!call.host.equals("api.trakt.tv") || !call.path.startsWith("/sync/")) return null;
        String[] p = call.path.substring(1).split("/");
        if (p.length < 2 || !(p[1].equals("collection") || p[1].equals("history"))) return null;
        if (!"2".equals(call.request.getHeader("trakt-api-version")) || call.request.getHeader("trakt-api-key") == null) {
            return error(403, "API key and version 2 required");
        }
        String bearer = call.request.getHeader("Authorization");
        String token = bearer == null ? "" : bearer.replaceFirst("^Bearer ", "").trim();
        if (token.isEmpty() || token.equals("null") || token.equals(bearer)) return error(401, "invalid token");
        boolean history = p[1].equals("history");
        String key = token + (history ? " history" : " collection");
        if (!store.containsKey(key)) store.put(key, new ArrayList<Item>());
        List<Item> items = store.get(key);
        synchronized (items) {
            if (call.request.getMethod().equals("GET") && p.length == 3) return read(items, p[2], history);
            if (!call.request.getMethod().equals("POST") || p.length > 3 || (p.length == 3 && !p[2].equals("remove"))) {
                return null;
            }
            return write(items, JsonParser.parseString(call.body).getAsJsonObject(), p.length == 3, history);
        }
    }

    private MockResponse write(List<Item> items, JsonObject body, boolean remove, boolean history) {
        int movies = 0, episodes = 0;
        JsonObject notFound = new JsonObject();
        String now = now();
        for (String kind : new String[]{"movies", "shows"}) {
            JsonArray missing = new JsonArray();
            notFound.add(kind, missing);
            if (!body.has(kind)) continue;
            boolean show = kind.equals("shows");
            for (JsonElement e : body.getAsJsonArray(kind)) {
                JsonObject entry = e.getAsJsonObject();
                JsonElement id = entry.getAsJsonObject("ids").get("tmdb");
                JsonObject title = id == null || id.isJsonNull() ? null : catalogue.byId(show, id.getAsLong());
                if (title == null) {
                    missing.add(entry);
                    continue;
                }
                List<Item> targets = new ArrayList<>();
                if (!show || !history) {
                    targets.add(new Item(show, title.get("id").getAsLong(), 0, 0, now));
                } else {
                    for (JsonElement s : title.getAsJsonArray("seasons")) {
                        int season = s.getAsJsonObject().get("season_number").getAsInt();
                        for (JsonElement ep : Catalogue.episodes(title, season)) {
                            int number = ep.getAsJsonObject().get("episode_number").getAsInt();
                            if (chosen(entry, season, number)) targets.add(new Item(true, title.get("id").getAsLong(), season, number, now));
                        }
                    }
                }
                for (Item target : targets) {
                    if (remove) {
                        boolean removed = false;
                        for (Item existing; (existing = find(items, target)) != null; removed = true) items.remove(existing);
                        if (!removed) continue;
                    } else if (history || find(items, target) == null) {
                        items.add(target);
                    } else {
                        continue;
                    }
                    if (!show) movies++;
                    else episodes += target.episode > 0 ? 1 : count(title);
                }
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("movies", movies);
        counts.addProperty("episodes", episodes);
        JsonObject o = new JsonObject();
        o.add(remove ? "deleted" : "added", counts);
        o.add("not_found", notFound);
        return ReplacementServer.json(o.toString()).setResponseCode(remove ? 200 : 201);
    }

    /** A show entry without seasons means every episode; a season without episodes means all of it. */
    private static boolean chosen(JsonObject entry, int season, int episode) {
        if (!entry.has("seasons")) return true;
        for (JsonElement s : entry.getAsJsonArray("seasons")) {
            JsonObject o = s.getAsJsonObject();
            if (o.get("number").getAsInt() != season) continue;
            if (!o.has("episodes")) return true;
            for (JsonElement ep : o.getAsJsonArray("episodes")) {
                if (ep.getAsJsonObject().get("number").getAsInt() == episode) return true;
            }
        }
        return false;
    }

    private static Item find(List<Item> items, Item wanted) {
        for (Item item : items) {
            if (item.show == wanted.show && item.tmdb == wanted.tmdb && item.season == wanted.season && item.episode == wanted.episode) {
                return item;
            }
        }
        return null;
    }

    private static int count(JsonObject show) {
        int n = 0;
        for (JsonElement s : show.getAsJsonArray("seasons")) n += s.getAsJsonObject().getAsJsonArray("episodes").size();
        return n;
    }

    private MockResponse read(List<Item> items, String type, boolean history) {
        boolean shows = type.equals("shows") || type.equals("episodes");
        if (!shows && !type.equals("movies")) return null;
        JsonArray result = new JsonArray();
        long id = 1;
        for (Item item : items) {
            if (item.show != shows) continue;
            JsonObject title = catalogue.byId(item.show, item.tmdb);
            JsonObject o = new JsonObject();
            if (history) {
                // History ids count up from 1 on every read, unlike Trakt, whose history ids stay
                // fixed for each entry.
                o.addProperty("id", id++);
                o.addProperty("watched_at", item.at);
                o.addProperty("action", "watch");
                o.addProperty("type", item.show ? "episode" : "movie");
                if (item.show) {
                    JsonObject episode = new JsonObject();
                    episode.addProperty("season", item.season);
                    episode.addProperty("number", item.episode);
                    for (JsonElement ep : Catalogue.episodes(title, item.season)) {
                        if (ep.getAsJsonObject().get("episode_number").getAsInt() == item.episode) episode.add("title", ep.getAsJsonObject().get("name"));
                    }
                    o.add("episode", episode);
                }
            } else {
                o.addProperty(item.show ? "last_collected_at" : "collected_at", item.at);
                o.addProperty(item.show ? "last_updated_at" : "updated_at", item.at);
                // Collected shows always come back with an empty seasons list, whereas Trakt lists
                // the collected seasons and episodes.
                if (item.show) o.add("seasons", new JsonArray());
            }
            o.add(item.show ? "show" : "movie", title(title, item.show));
            result.add(o);
        }
        return ReplacementServer.json(result.toString());
    }

    private static JsonObject title(JsonObject title, boolean show) {
        JsonObject ids = new JsonObject();
        // The trakt id is filled with the TMDB id, whereas real Trakt gives each item its own
        // trakt id, so code that mixes up the two ids still works against this stub.
        ids.addProperty("trakt", title.get("id").getAsLong());
        ids.addProperty("slug", (show ? title.get("name") : title.get("title")).getAsString().toLowerCase().replaceAll("[^a-z0-9]+", "-"));
        ids.add("imdb", title.get("imdb_id"));
        ids.add("tmdb", title.get("id"));
        if (show) ids.add("tvdb", JsonNull.INSTANCE);
        JsonObject o = new JsonObject();
        o.add("title", show ? title.get("name") : title.get("title"));
        o.add("year", title.get("year"));
        o.add("ids", ids);
        return o;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static MockResponse error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return ReplacementServer.json(o.toString()).setResponseCode(code);
    }
}
