package com.mellelix.co.callback;

import com.mellelix.co.subtitle.SubtitleSink;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a subtitle file's stream from SubtitleFileLoader, with its charset (null when it could not
 * be detected), and reads it into the sink. Runs on the loader's worker thread.
 */
public interface SubtitleParserCallback {

    /**
     * charsetName may be null, so pick a default charset before decoding text.
     */
    void parseStream(InputStream in, String charsetName, SubtitleSink sink) throws IOException;
}
