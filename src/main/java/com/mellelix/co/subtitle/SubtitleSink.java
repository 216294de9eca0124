package com.mellelix.co.subtitle;

import java.io.StringWriter;

/**
 * Receives the text of a subtitle file once it is decoded from its charset.
 */
public class SubtitleSink extends StringWriter {
}
