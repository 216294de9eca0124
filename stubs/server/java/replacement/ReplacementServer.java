/*
 * Replacement server (stand-in for the web services and sites the app reads: TMDB, Trakt,
 * Real-Debrid, AllDebrid, OpenSubtitles, Subscene and the scraped sites). It runs on 127.0.0.1
 * and answers every request from the catalogue (stubs/server/resources/replacement/catalogue.json),
 * computing each answer from the request. The app reaches it through the server-URL setting
 * (AppConfig), which rewrites https://host/path to http://127.0.0.1:PORT/host/path.
 */
package replacement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ReplacementServer extends Dispatcher {

    /** One answering part of the server: returns null when the request is not its own. */
    public interface Handler {
        MockResponse answer(Call call) throws Exception;
    }

    /** A request split into the original host, the path below it and the query. */
    public static class Call {
        public final RecordedRequest request;
        public final String host;
        public final String path;
        public final okhttp3.HttpUrl url;
        public final String body;

        Call(RecordedRequest request) {
            this.request = request;
            this.url = request.getRequestUrl();
            List<String> segments = url.pathSegments();
            this.host = segments.isEmpty() ? "" : segments.get(0);
            StringBuilder rest = new StringBuilder();
            for (int i = 1; i < segments.size(); i++) rest.append('/').append(segments.get(i));
            this.path = rest.length() == 0 ? "/" : rest.toString();
            this.body = request.getBody().readUtf8();
        }

        public String query(String name) {
            return url.queryParameter(name);
        }
    }

    public final Catalogue catalogue = Catalogue.load();
    private final List<Handler> handlers = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();

    public ReplacementServer() {
        // each area registers its handler here, one line each
        handlers.add(new LinksHandler(catalogue));
        handlers.add(new SignInHandler());
        handlers.add(new TmdbHandler(catalogue));
        handlers.add(new TraktHandler(catalogue));
        handlers.add(new SubtitlesHandler(catalogue));
        handlers.add(new DownloadsHandler());
    }

    public String start() throws IOException {
        server.setDispatcher(this);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        String url = "http://127.0.0.1:" + server.getPort();
        return url;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Every request received so far, in order, for tests that check what the app asked. */
    public final List<Call> calls = java.util.Collections.synchronizedList(new ArrayList<>());

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Call call = new Call(request);
        calls.add(call);
        try {
            for (Handler handler : handlers) {
                MockResponse response = handler.answer(call);
                if (response != null) return response;
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        return new MockResponse().setResponseCode(404).setBody("not found: " + call.host + call.path);
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    public static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }
}
