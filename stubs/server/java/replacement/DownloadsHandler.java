/*
 * Replacement server part: a media host (media.example.net) for the app's download manager and
 * the player APK the detail screens download.
 * GET /any/path/name.ext?size=N answers N bytes (default 65536) made from the file name, from the
 * asked offset for a "Range: bytes=X-" request (206). rate=B sends about B bytes a second, as a
 * slow host; fails=K answers 503 to the first K requests of that URL, as a host that is down for
 * a while; chunked=1 leaves the length out, as a host that does not tell it.
 */
package replacement;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class DownloadsHandler implements ReplacementServer.Handler {
    public static final String HOST = "media.example.net";

    private final Map<String, Integer> requests = new HashMap<>();

    /** Byte i of a file named name. */
    public static byte byteAt(String name, long i) {
        byte[] pattern = name.getBytes(StandardCharsets.UTF_8);
        return pattern[(int) (i % pattern.length)];
    }

    @Override
    public MockResponse answer(ReplacementServer.Call call) {
        if (!call.host.equals(HOST) || !call.request.getMethod().equals("GET")) return null;
        int count;
        synchronized (requests) {
            count = requests.merge(call.url.toString(), 1, Integer::sum);
        }
        if (call.query("fails") != null && count <= Integer.parseInt(call.query("fails"))) {
            return new MockResponse().setResponseCode(503);
        }
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        long size = call.query("size") == null ? 65536 : Long.parseLong(call.query("size"));
        String range = call.request.getHeader("Range");
        // Only the start of a Range is read, so "bytes=X-Y" still gets every byte to the end of
        // the file, where an HTTP server would stop at Y.
        long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        Buffer body = new Buffer();
        for (long i = from; i < size; i++) body.writeByte(byteAt(name, i));
        MockResponse response = new MockResponse().setHeader("Content-Type", "video/mp4");
        if ("1".equals(call.query("chunked"))) response.setChunkedBody(body, 8192);
        else response.setBody(body);
        if (range != null) {
            response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        if (call.query("rate") != null) {
            response.throttleBody(Long.parseLong(call.query("rate")) / 10, 100, TimeUnit.MILLISECONDS);
        }
        return response;
    }
}
