/*
 * Replacement server part: a file host (files.example.org) serving downloadable files, such as the
 * player APK the detail screens download. GET /any/path/name.ext?size=N answers N bytes (default
 * 65536) made from the file name, with its Content-Length, or without one (chunked) when
 * chunked=1, as a host that does not tell the length.
 */
package replacement;

import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class FileHandler implements ReplacementServer.Handler {
    public static final String HOST = "files.example.org";

    @Override
    public MockResponse answer(ReplacementServer.Call call) {
        if (!call.host.equals(HOST) || !call.request.getMethod().equals("GET") || call.path.endsWith("/")) return null;
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        long size = call.query("size") == null ? 65536 : Long.parseLong(call.query("size"));
        byte[] pattern = name.getBytes(StandardCharsets.UTF_8);
        Buffer body = new Buffer();
        for (long i = 0; i < size; i++) body.writeByte(pattern[(int) (i % pattern.length)]);
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/octet-stream");
        return "1".equals(call.query("chunked")) ? response.setChunkedBody(body, 8192) : response.setBody(body);
    }
}
