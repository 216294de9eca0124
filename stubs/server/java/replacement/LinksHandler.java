/*
 * Replacement server part: the sites the link scrapers read (fsapi, watchserieshd,
 * watchepisodeseries1, series9, crocovid, 5movies, miradetodo, primewire) and the embed and video
 * hosts they lead to. Pages are built from the catalogue for the requested title, season and
 * episode; every chain ends in a small video file. Later hops carry the title's key: its IMDb id,
 * with "-season-episode" for an episode.
 */
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class LinksHandler implements ReplacementServer.Handler {

    private final Catalogue catalogue;

    LinksHandler(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public MockResponse answer(ReplacementServer.Call call) {
        String p = call.path;
        String id = call.query("id");
        if (p.endsWith(".mp4") || p.endsWith(".m3u8") || p.endsWith(".ts")) {
            return isHost(call.host) ? video(p) : null;
        }
        switch (call.host) {
            case "fsapi.xyz":
                return fsapi(p);
            case "vidsrc.me":
                return html("<iframe src=\"//source.vidsrc.me/source/" + last(p) + "\"></iframe>");
            case "v2.vidsrc.me":
                if (p.startsWith("/src/") && ("https://v2.vidsrc.me/loc/" + last(p)).equals(call.request.getHeader("Referer"))) {
                    return redirect("https://v2.vidsrc.me/hls/" + last(p));
                }
                return p.startsWith("/hls/") && "https://v2.vidsrc.me/".equals(call.request.getHeader("Referer"))
                        ? html("player({sources:[{\"file\":\"https://v2.vidsrc.me/stream/" + last(p) + "/1080.mp4\"}]});") : null;
            case "gdriveplayer.us":
                return html("<div class=\"list-server-items\"><a href=\"https://vidembed.net/streaming.php?id="
                        + call.query("key") + "\">Server</a></div>");
            case "vidembed.net":
                if (p.equals("/streaming.php")) {
                    return html(server("//vidembed.net/loadserver.php?id=" + id) + server("https://mixdrop.co/e/" + id)
                            + server("https://embedsito.com/v/" + id + "?sub_en=1") + server("https://sbplay.org/embed-" + id + ".html"));
                }
                if (p.equals("/get_video")) return redirect("https://vidembed.net/video/" + id + "/720.mp4");
                return html("sources:[{file:'https://vidembed.net/get_video?id=" + id + "',label:'720p'}]");
            case "embedsito.com":
            case "fcdn.stream":
                return p.startsWith("/api/source/") ? ReplacementServer.json("{\"success\":true,\"data\":[{\"file\":\"https://"
                        + call.host + "/stream/" + last(p) + "/480.mp4\",\"label\":\"480p\"}]}") : null;
            case "sbplay.org":
            case "sbplay.one":
                if (p.startsWith("/play/") && "1".equals(call.query("auto"))) {
                    return html("jwplayer().setup({\nsources: [{file:\"https://" + call.host + "/hls/" + last(p) + "/master.txt\"}]\n});");
                }
                if (!p.startsWith("/hls/")) return null;
                // the playlist's address, followed on its line by more of the page
                String sb = "https://s1.sbcdnvideo.com/hls/" + p.split("/")[2];
                return html("jwplayer().setup({sources:[{file:\"" + sb + "/index-v1-a1.m3u8\"}],image:\"" + sb + "/poster.jpg\"});");
            case "api.123movie.cc":
                if (p.startsWith("/gdrive/")) return redirect("//gdriveplayer.me/player/" + last(p));
                return html("<iframe src=\"https://api.123movie.cc/gdrive/" + call.query("key") + "\"></iframe>");
            case "gdriveplayer.me":
                return "https://api.123movie.cc/".equals(call.request.getHeader("Referer"))
                        ? html("sources:[{file:'https://gdriveplayer.me/video/" + last(p) + "/720.mp4'}]") : null;
            case "watchserieshd.co":
                return p.equals("/load.php") ? html("sources:[{file:'https://watchserieshd.co/video/" + id + "/720.mp4',label:'720p'}]") : watchSeries(p);
            case "www.watchepisodeseries1.com":
                return episodeSeries(last(p));
            case "vidoza.net":
                return html("<video id=\"vplayer\"><source src=\"https://str.vidoza.net/" + last(p).replaceAll("embed-|\\.html", "")
                        + "/v.mp4\" type=\"video/mp4\"></video>");
            case "ww3.series9.ac":
                return series9(call);
            case "crocovid.com":
                return crocovid(call);
            case "vidlox.me":
                String key = last(p).replaceAll("embed-|\\.html", "");
                return html("player.setup({\nsources: [\"https://vidlox.me/hls/" + key + "/master.m3u8\",\"https://vidlox.me/video/" + key + "/v.mp4\"]\n});");
            case "userload.co":
                if (p.equals("/api/request/")) {
                    String uid = call.body.replaceAll(".*mycountry=(\\w+).*", "$1");
                    return call.body.contains("morocco=h" + uid)
                            ? new MockResponse().setBody("https://userload.co/stream/" + uid + "/v.mp4") : null;
                }
                String uid = last(p).replace("-", "x");
                return html("eval(function(p,a,c,k,e,d){return p}('0 1 2',3,3,'var|12|" + uid + "|feecdaae|h" + uid + "|src'.split('|')))");
            case "5movies.cloud":
                return fiveMovies(call);
            case "miradetodo.co":
                return miradetodo(call);
            case "jawcloud.co":
                String jid = last(p).replaceAll("embed-|\\.html", "");
                return html("<video><source src=\"https://jawcloud.co/video/" + jid + "/720.mp4\" label=\"720p\">"
                        + "<source src=\"https://jawcloud.co/video/" + jid + "/360.mp4\" label=\"360p\"></video>");
            case "mixdrop.co":
            case "upstream.to":
            case "streamtape.com":
                return html("<html><body><video src=\"https://" + call.host + "/video/" + last(p) + ".mp4\"></video></body></html>");
            case "www.primewire.li":
                return p.equals("/movie/387468-watch-venom") ? html("<a class=\"ico-btn wp-menu-btn\" data-wp-menu=\"1\">Menu</a>") : null;
            default:
                return null;
        }
    }

    private static boolean isHost(String host) {
        return host.matches(".*(vidsrc|vidembed|embedsito|fcdn|sbcdnvideo|gdriveplayer|watchserieshd|vidoza|series9|vidlox|userload|5movies|jawcloud|mixdrop|upstream|streamtape).*");
    }

    // fsapi: a button per server, each redirecting to its embed host
    private MockResponse fsapi(String p) {
        if (p.startsWith("/go/")) {
            String[] s = p.split("/");
            String key = s[2];
            return redirect(s[3].equals("vidsrc") ? "https://vidsrc.me/embed/" + key + "/"
                    : s[3].equals("gdrive") ? "https://gdriveplayer.us/embed2.php?key=" + key : "https://api.123movie.cc/imdb.php?key=" + key);
        }
        String key = last(p);
        if (!(p.startsWith("/movie/") || p.startsWith("/tv-imdb/")) || byKey(key) == null) return null;
        StringBuilder page = new StringBuilder();
        for (String server : new String[]{"vidsrc", "gdrive", "123movie"}) {
            page.append("<a class=\"play-video uk-button\" target=\"iframe_a\" href=\"https://fsapi.xyz/go/")
                    .append(key).append('/').append(server).append("\">").append(server).append("</a>");
        }
        return html(page.toString());
    }

    // watchserieshd: one "le-server bk" block per server, a player link per episode of the season (a listed
    // show's season without episodes: a page without servers)
    private MockResponse watchSeries(String p) {
        Matcher m = Pattern.compile("/film/(.+?)(?:-season-(\\d+))?/watching.html").matcher(p);
        if (!m.matches()) return null;
        JsonObject o = find(t -> t.replaceAll("[^ \\w]", "").replaceAll(" ", "-"), m.group(1));
        List<String> keys = keys(o, m.group(2));
        if (keys.isEmpty()) return o == null ? null : html("<p>No servers yet.</p>");
        String[][] servers = {{"Vip", "//watchserieshd.co/load.php?id="}, {"Vidcloud", "//watchserieshd.co/load.php?id="},
                {"Fembed", "https://embedsito.com/v/"},
                {"Sbplay", "https://sbplay.one/embed-"}, {"Mixdrop", "https://mixdrop.co/e/"}, {"Streamtape", "https://streamtape.com/e/"}};
        StringBuilder page = new StringBuilder();
        for (String[] server : servers) {
            page.append("<div class=\"le-server bk\"><div class=\"les-title\"><strong>").append(server[0])
                    .append("</strong></div><div class=\"les-content\">");
            for (String key : keys) {
                page.append("<a player-data=\"").append(server[1]).append(key).append(server[0].equals("Sbplay") ? ".html" : "")
                        .append(server[0].equals("Fembed") ? "#caption=en" : "").append("\" episode-data=\"")
                        .append(key.replaceAll(".*-", "")).append("\">").append(key).append("</a>");
            }
            page.append("</div></div>");
        }
        return html(page.toString());
    }

    // watchepisodeseries1: the show's page lists its episodes, an episode's page its host pages
    private MockResponse episodeSeries(String slug) {
        Matcher m = Pattern.compile("(.+)-s(\\d\\d)e(\\d\\d)").matcher(slug);
        boolean episode = m.matches();
        JsonObject o = find(t -> t.replaceAll(" ", "-").replaceAll("'", "").replaceAll("&", "and"), episode ? m.group(1) : slug);
        if (o == null || !o.has("seasons")) return html("<p>Requested page not found!</p>");
        StringBuilder page = new StringBuilder();
        if (episode) {
            String key = key(o, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            page.append("<div class=\"ll-item\"><a href=\"https://vidoza.net/embed-").append(key).append(".html\">vidoza</a></div>")
                    .append("<div class=\"ll-item\"><a href=\"https://mixdrop.co/e/").append(key).append("\">mixdrop</a></div>");
        } else {
            for (JsonElement season : o.getAsJsonArray("seasons")) {
                int s = season.getAsJsonObject().get("season_number").getAsInt();
                for (String key : keys(o, String.valueOf(s))) {
                    int e = Integer.parseInt(key.replaceAll(".*-", ""));
                    page.append(String.format("<div class=\"el-item\"><a href=\"https://www.watchepisodeseries1.com/%s-s%02de%02d\">%s</a></div>",
                            slug, s, e, key));
                }
            }
        }
        return html(page.toString());
    }

    // series9: behind a browser check (a cookie), same template as watchserieshd
    private MockResponse series9(ReplacementServer.Call call) {
        String p = call.path;
        if (p.equals("/")) return siteCookie(call);
        if (p.equals("/load.php")) return redirect("https://ww3.series9.ac/player/" + call.query("id"));
        if (p.startsWith("/player/")) {
            String video = "https://ww3.series9.ac/video/" + last(p);
            return html("sources:[{file: '" + video + "/1080.mp4',label:'1080p'},{file: '" + video + "/720.mp4',label:'720p'}]");
        }
        Matcher m = Pattern.compile("/film/(.+?)(?:-season-(\\d+))?/watching.html").matcher(p);
        String cookie = call.request.getHeader("Cookie");
        if (!m.matches() || cookie == null || cookie.isEmpty()) return null;
        JsonObject o = find(t -> t.replaceAll(" ", "-").replaceAll("'", "-").replaceAll("\\.", "").replaceAll("&", "and"), m.group(1));
        List<String> keys = keys(o, m.group(2));
        if (keys.isEmpty()) return null;
        String[][] servers = {{"Vidnext", "//vidnext.net/streaming.php?id="}, {"Terra", "https://ww3.series9.ac/load.php?id="},
                {"GG", "https://fcdn.stream/v/"}, {"Fembed", "https://embedsito.com/v/"}};
        StringBuilder page = new StringBuilder();
        for (String[] server : servers) {
            page.append("<div class=\"le-server\"><div class=\"les-title\">").append(server[0]).append("</div>");
            for (String key : keys) {
                page.append("<a class=\"btn-eps\" player-data=\"").append(server[1]).append(key)
                        .append("\" episode-data=\"").append(key.replaceAll(".*-", "")).append("\">").append(key).append("</a>");
            }
            page.append("</div>");
        }
        return html(page.toString());
    }

    /** The root page of a site behind a browser check sets the cookie that its other pages want. */
    private static MockResponse siteCookie(ReplacementServer.Call call) {
        String agent = String.valueOf(call.request.getHeader("User-Agent"));
        return html("").addHeader("Set-Cookie", "cf_clearance=" + Integer.toHexString((call.host + agent).hashCode()) + "; Path=/; HttpOnly");
    }

    // crocovid: the search redirects to its results, each result row redirects to its host
    private MockResponse crocovid(ReplacementServer.Call call) {
        String p = call.path;
        if (p.equals("/")) return siteCookie(call);
        String cookie = call.request.getHeader("Cookie");
        if (cookie == null || cookie.isEmpty()) return null;
        if (p.startsWith("/go/")) {
            String[] s = p.split("/");
            return redirect(s[3].equals("vidlox") ? "https://vidlox.me/embed-" + s[2] + ".html"
                    : s[3].equals("userload") ? "https://userload.co/embed/" + s[2] : "https://mixdrop.co/f/" + s[2]);
        }
        if (p.equals("/results/")) {
            StringBuilder page = new StringBuilder();
            for (String host : new String[]{"vidlox", "userload", "mixdrop"}) {
                page.append("<div class=\"search-row\" data-host=\"").append(host).append("\"><a href=\"/go/")
                        .append(call.query("q")).append('/').append(host).append("\">").append(host).append("</a></div>");
            }
            return html(page.toString());
        }
        String query = String.valueOf(call.query("query"));
        for (JsonObject o : all()) {
            for (String key : keys(o, null)) {
                String[] k = key.split("-");
                String wanted = name(o) + " " + (k.length == 1 ? o.get("year").getAsString()
                        : String.format("s%02de%02d", Integer.parseInt(k[1]), Integer.parseInt(k[2])));
                if (wanted.equals(query)) return redirect("https://crocovid.com/results/?q=" + key);
            }
        }
        return null;
    }

    // 5movies: search, info page with the year, episode buttons, embed answer, embed page
    private MockResponse fiveMovies(ReplacementServer.Call call) {
        String p = call.path;
        if (p.startsWith("/movie/search/")) {
            StringBuilder page = new StringBuilder();
            for (JsonObject o : all()) {
                if (!name(o).toLowerCase().contains(p.substring(14).toLowerCase())) continue;
                if (!o.has("seasons")) {
                    page.append(item("/ajax/movie_load_info/" + key(o, 0, 0), name(o)));
                } else for (JsonElement s : o.getAsJsonArray("seasons")) {
                    int n = s.getAsJsonObject().get("season_number").getAsInt();
                    page.append(item("/ajax/movie_load_info/" + key(o, 0, 0) + "s" + n, name(o) + " - Season " + n));
                }
            }
            return html(page.toString());
        }
        if (p.startsWith("/ajax/movie_load_info/")) {
            JsonObject o = catalogue.byImdb(last(p));
            return o == null ? null : html("<div class=\"jt-info\">HD</div><div class=\"jt-info\">" + o.get("year").getAsString() + "</div>");
        }
        if (p.startsWith("/ajax/movie_episodes/")) {
            // a movie's one button, or one per episode of the season: "<imdb>s<season>_<episode>_1"
            Matcher m = Pattern.compile("(tt\\d+)(?:s(\\d+))?").matcher(last(p));
            StringBuilder buttons = new StringBuilder();
            for (String key : m.matches() ? keys(catalogue.byImdb(m.group(1)), m.group(2)) : new ArrayList<String>()) {
                String[] k = key.split("-");
                buttons.append("<a class=\"btn-eps\" data-id=\"").append(k.length == 1 ? k[0] + "_0_1" : k[0] + "s" + k[1] + "_" + k[2] + "_1")
                        .append("\">").append(key).append("</a>");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("html", buttons.toString());
            return buttons.length() == 0 ? null : ReplacementServer.json(answer.toString());
        }
        if (p.startsWith("/ajax/movie_embed/")) {
            return ReplacementServer.json("{\"status\":true,\"src\":\"https://5movies.cloud/embed/" + last(p) + "\"}");
        }
        if (p.startsWith("/embed/") && "https://5movies.cloud/".equals(call.request.getHeader("Referer"))) {
            return html("sources:[{\"file\":\"https://5movies.cloud/video/" + last(p) + "/720.mp4\",\"label\":\"720p\"}]");
        }
        return null;
    }

    private static String item(String url, String title) {
        return "<div class=\"ml-item\"><a data-url=\"" + url + "\" title=\"" + title + "\">" + title + "</a></div>";
    }

    // miradetodo: search by title (results show the TMDB poster), title page, server list, servers
    private MockResponse miradetodo(ReplacementServer.Call call) {
        String p = call.path;
        if (p.equals("/") && call.query("s") != null) {
            StringBuilder page = new StringBuilder();
            for (JsonObject o : all()) {
                if (name(o).toLowerCase().contains(call.query("s").toLowerCase())) {
                    page.append("<div class=\"item\"><img src=\"https://miradetodo.co/wp-content/uploads/w185").append(o.get("poster_path").getAsString())
                            .append("\"><div class=\"boxinfo\"><a href=\"https://miradetodo.co/pelicula/").append(key(o, 0, 0)).append("/\">")
                            .append(name(o)).append("</a></div></div>");
                }
            }
            return html(page.toString());
        }
        String key = last(p);
        if (p.startsWith("/pelicula/")) return html("<iframe data-lazy-src=\"https://miradetodo.co/player/" + key + "/\"></iframe>");
        if (p.startsWith("/player/")) {
            return html("<ul><li><a href=\"https://miradetodo.co/api/jawcloud/" + key + "\">Jaw</a></li>"
                    + "<li><a href=\"https://miradetodo.co/api/vidlox/" + key + "\">Vidlox</a></li></ul>");
        }
        if (p.startsWith("/api/jawcloud/")) return html("<iframe src=\"https://jawcloud.co/embed-" + key + ".html\"></iframe>");
        if (p.startsWith("/api/vidlox/")) return html("<iframe src=\"https://vidlox.me/embed-" + key + ".html\"></iframe>");
        return null;
    }

    // --- catalogue lookups

    private List<JsonObject> all() {
        List<JsonObject> all = new ArrayList<>(catalogue.movies);
        all.addAll(catalogue.shows);
        return all;
    }

    private static String name(JsonObject o) {
        return (o.has("title") ? o.get("title") : o.get("name")).getAsString();
    }

    private JsonObject find(Function<String, String> slug, String value) {
        for (JsonObject o : all()) if (slug.apply(name(o)).equalsIgnoreCase(value)) return o;
        return null;
    }

    private static String key(JsonObject o, int season, int episode) {
        String imdb = o.get("imdb_id").getAsString();
        return o.has("seasons") && season > 0 ? imdb + "-" + season + "-" + episode : imdb;
    }

    /** The keys of a movie, or of a show's episodes in one season (every season when null). */
    private static List<String> keys(JsonObject o, String season) {
        List<String> keys = new ArrayList<>();
        if (o == null) return keys;
        if (!o.has("seasons")) {
            if (season == null) keys.add(key(o, 0, 0));
            return keys;
        }
        for (JsonElement s : o.getAsJsonArray("seasons")) {
            int n = s.getAsJsonObject().get("season_number").getAsInt();
            if (season != null && !season.equals(String.valueOf(n))) continue;
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("episodes")) {
                keys.add(key(o, n, e.getAsJsonObject().get("episode_number").getAsInt()));
            }
        }
        return keys;
    }

    /** The movie or show a key names, or null when the catalogue has no such movie or episode. */
    private JsonObject byKey(String key) {
        JsonObject o = catalogue.byImdb(key.split("-")[0]);
        return o != null && keys(o, null).contains(key) ? o : null;
    }

    // --- answers

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/', path.length() - 2) + 1).replaceAll("/$", "");
    }

    private static String server(String url) {
        return "<li class=\"linkserver\" data-video=\"" + url + "\">Server</li>";
    }

    private static MockResponse html(String body) {
        return ReplacementServer.html("<html><body>\n" + body + "\n</body></html>");
    }

    private static MockResponse redirect(String location) {
        return new MockResponse().setResponseCode(302).setHeader("Location", location);
    }

    /** A small video: an MP4 file type box, an HLS playlist of one segment, or that MPEG-TS segment. */
    private static MockResponse video(String path) {
        if (path.endsWith(".m3u8")) {
            return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl")
                    .setBody("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1,\nseg0.ts\n#EXT-X-ENDLIST\n");
        }
        Buffer bytes = new Buffer();
        if (path.endsWith(".ts")) {
            // One 188-byte MPEG-TS packet, a sync byte and zeros, which carries no video, unlike a
            // real segment.
            bytes.writeByte(0x47).write(new byte[187]);
        } else {
            // Only the 24-byte file type box is sent (4 size + 8 type + 4 version + 8 brands),
            // with no movie data, so the type is recognisable but nothing plays.
            bytes.writeInt(24).writeUtf8("ftypisom").writeInt(0x200).writeUtf8("isomiso2");
        }
        return new MockResponse().setHeader("Content-Type", path.endsWith(".ts") ? "video/mp2t" : "video/mp4").setBody(bytes);
    }
}
