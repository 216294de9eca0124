/*
 * Replacement server part: OpenSubtitles (its XML-RPC API at api.opensubtitles.org/xml-rpc,
 * LogIn and SearchSubtitles, and its zips at dl.opensubtitles.org) and Subscene (a title's list
 * page per language, each subtitle's page and its zip). The subtitles are those the catalogue
 * lists on a title ("subtitles": "<language>.<format>"), for a show once per episode. Each zip
 * holds one file of that format whose cues name the title, in the language's usual charset.
 */
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.ws.commons.serialize.XMLWriterImpl;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.parser.XmlRpcRequestParser;
import org.apache.xmlrpc.serializer.XmlRpcWriter;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.SAXParserFactory;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class SubtitlesHandler implements ReplacementServer.Handler {
    /** code, Subscene's name, charset */
    private static final String[][] LANGUAGES = {{"eng", "english", "UTF-8"}, {"spa", "spanish", "windows-1252"}};

    private final Catalogue catalogue;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    SubtitlesHandler(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** One subtitle: a catalogue entry of a title, for an episode of a show. */
    private static class Sub {
        JsonObject title;
        int season, episode;
        String language, format;

        String key() {
            return title.get("imdb_id").getAsString() + "-" + season + "-" + episode + "-" + language + "." + format;
        }

        String name() {
            return SubtitlesHandler.name(title).replace(' ', '.') + (season == 0 ? "." + title.get("year").getAsString()
                    : String.format(Locale.US, ".S%02dE%02d", season, episode)) + "." + language + "." + format;
        }

        String[] lang() {
            for (String[] l : LANGUAGES) if (l[0].equals(language)) return l;
            return LANGUAGES[0];
        }
    }

    private static String name(JsonObject title) {
        return (title.has("title") ? title.get("title") : title.get("name")).getAsString();
    }

    private static String slug(JsonObject title) {
        return name(title).toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
    }

    private List<Sub> subs(JsonObject title) {
        List<Sub> subs = new ArrayList<>();
        if (!title.has("subtitles")) return subs;
        List<int[]> episodes = new ArrayList<>();
        if (title.has("seasons")) {
            for (JsonElement s : title.getAsJsonArray("seasons")) {
                for (JsonElement e : s.getAsJsonObject().getAsJsonArray("episodes")) {
                    episodes.add(new int[]{s.getAsJsonObject().get("season_number").getAsInt(), e.getAsJsonObject().get("episode_number").getAsInt()});
                }
            }
        } else {
            episodes.add(new int[]{0, 0});
        }
        for (int[] episode : episodes) {
            for (JsonElement entry : title.getAsJsonArray("subtitles")) {
                Sub sub = new Sub();
                sub.title = title;
                sub.season = episode[0];
                sub.episode = episode[1];
                sub.language = entry.getAsString().split("\\.")[0];
                sub.format = entry.getAsString().split("\\.")[1];
                subs.add(sub);
            }
        }
        return subs;
    }

    private List<JsonObject> titles() {
        List<JsonObject> titles = new ArrayList<>(catalogue.movies);
        titles.addAll(catalogue.shows);
        return titles;
    }

    private Sub byKey(String key) {
        for (JsonObject title : titles()) for (Sub sub : subs(title)) if (sub.key().equals(key)) return sub;
        return null;
    }

    @Override
    public MockResponse answer(ReplacementServer.Call call) throws Exception {
        String[] path = call.path.substring(1).split("/");
        switch (call.host) {
            case "api.opensubtitles.org":
                return call.path.equals("/xml-rpc") ? xmlRpc(call.body) : null;
            case "dl.opensubtitles.org":
                return zip(byKey(path[path.length - 1]));
            case "subscene.com":
                if (path.length == 3 && path[1].endsWith("-text")) return zip(byKey(path[2]));
                if (path.length == 3) return subscenePage(path[1], path[2]);
                if (path.length == 4) return ReplacementServer.html("<html><body><a id=\"downloadButton\" href=\"/subtitles/"
                        + path[2] + "-text/" + path[3] + "\">Download</a></body></html>");
                return null;
            default:
                return null;
        }
    }

    /** A title's subtitles in one language, as rows of Subscene's list table. */
    private MockResponse subscenePage(String slug, String language) {
        for (JsonObject title : titles()) {
            if (!slug(title).equals(slug)) continue;
            StringBuilder rows = new StringBuilder();
            for (Sub sub : subs(title)) {
                if (!sub.lang()[1].equals(language)) continue;
                rows.append("<tr><td class=\"a1\"><a href=\"/subtitles/").append(slug).append('/').append(language).append('/')
                        .append(sub.key()).append("\"><span>").append(language).append("</span> <span>")
                        .append(sub.name()).append("</span></a></td></tr>\n");
            }
            return ReplacementServer.html("<html><body><table>\n" + rows + "</table></body></html>");
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse zip(Sub sub) throws Exception {
        if (sub == null) return new MockResponse().setResponseCode(404);
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            String line = sub.language.equals("spa") ? "¿Qué pasó aquí? " + name(sub.title) + ", parte " + i + ", señor."
                    : name(sub.title) + ", part " + i + ".";
            text.append(sub.format.equals("srt") ? i + "\n00:00:0" + i + ",000 --> 00:00:0" + i + ",900\n" + line + "\n\n"
                    : "{" + i * 25 + "}{" + (i * 25 + 20) + "}" + line + "\n");
        }
        Buffer body = new Buffer();
        try (ZipOutputStream zip = new ZipOutputStream(body.outputStream())) {
            zip.putNextEntry(new ZipEntry(sub.name()));
            zip.write(text.toString().getBytes(sub.lang()[2]));
            zip.closeEntry();
        }
        return new MockResponse().setHeader("Content-Type", "application/zip").setBody(body);
    }

    private MockResponse xmlRpc(String body) throws Exception {
        XmlRpcHttpRequestConfigImpl config = new XmlRpcHttpRequestConfigImpl();
        TypeFactoryImpl types = new TypeFactoryImpl(null);
        XmlRpcRequestParser parser = new XmlRpcRequestParser(config, types);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new StringReader(body)));
        List<?> params = parser.getParams();
        Map<String, Object> result = new HashMap<>();
        // LogIn here accepts any user name and password without checking them. OpenSubtitles
        // answers wrong credentials with 401 Unauthorized.
        if (parser.getMethodName().equals("LogIn")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            // Tokens are kept for the life of this handler and never expire, while OpenSubtitles
            // drops a session after a period without use.
            tokens.add(token);
            result.put("token", token);
            result.put("status", "200 OK");
        } else if (parser.getMethodName().equals("SearchSubtitles") && !tokens.contains(params.get(0))) {
            result.put("status", "401 Unauthorized");
        } else if (parser.getMethodName().equals("SearchSubtitles")) {
            List<Object> data = search((Object[]) params.get(1));
            Object limit = params.size() > 2 ? ((Map<?, ?>) params.get(2)).get("limit") : null;
            if (limit != null && data.size() > (Integer) limit) data = data.subList(0, (Integer) limit);
            result.put("status", "200 OK");
            result.put("data", data.isEmpty() ? Boolean.FALSE : data.toArray());
        } else {
            result.put("status", "405 Method not allowed");
        }
        StringWriter out = new StringWriter();
        XMLWriterImpl writer = new XMLWriterImpl();
        writer.setWriter(out);
        writer.setEncoding("UTF-8");
        new XmlRpcWriter(config, writer, types).write(config, result);
        return new MockResponse().setHeader("Content-Type", "text/xml").setBody(out.toString());
    }

    /** The rows of the titles named by each query: its season and episode for a show, in its languages. */
    private List<Object> search(Object[] queries) {
        List<Object> data = new ArrayList<>();
        for (Object q : queries) {
            Map<?, ?> query = (Map<?, ?>) q;
            Object languages = query.get("sublanguageid");
            for (JsonObject title : titles()) {
                // Only the query field is matched here, as the whole title in any case.
                // OpenSubtitles also searches by the imdbid and moviehash fields, which this
                // ignores.
                if (!name(title).equalsIgnoreCase(String.valueOf(query.get("query")))) continue;
                for (Sub sub : subs(title)) {
                    if (sub.season != 0 && (!Integer.valueOf(sub.season).equals(query.get("season"))
                            || !Integer.valueOf(sub.episode).equals(query.get("episode")))) continue;
                    if (languages != null && !Arrays.asList(languages.toString().split(",")).contains(sub.language)) continue;
                    Map<String, Object> row = new HashMap<>();
                    row.put("IDSubtitleFile", sub.key());
                    row.put("SubFileName", sub.name());
                    row.put("SubLanguageID", sub.language);
                    row.put("SubEncoding", sub.lang()[2]);
                    row.put("MovieName", name(sub.title));
                    row.put("MovieYear", sub.title.get("year").getAsString());
                    row.put("ZipDownloadLink", "https://dl.opensubtitles.org/en/download/src-api/sub/" + sub.key());
                    data.add(row);
                }
            }
        }
        return data;
    }
}
