package com.google.firebase.crashlytics.f.j.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ReportParsersTest {

    /**
     * Every parser in this array has to pass both tests below.
     */
    private final h_2.a[] parsers = {a.a(), b.a(), c_2.a(), d_2.a(), e_2.a(), f_2.a(), g_2.a()};

    @Test
    public void eachParserReadsOneJsonValue() throws IOException {
        Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("pc", 12L);
        expected.put("frames", Arrays.asList("main", 1.5, true, null, Collections.emptyMap()));
        for (h_2.a parser : parsers) {
            // A fresh reader for each parser. The value sits inside an array so the test can check
            // where the parser stops.
            JsonReader reader = new JsonReader(new StringReader(
                    "[{\"pc\": 12, \"frames\": [\"main\", 1.5, true, null, {}]}, \"next\"]"));
            reader.beginArray();
            assertEquals(expected, parser.a(reader));
            // Reading "next" here proves the parser consumed exactly one value.
            assertEquals("next", reader.nextString());
        }
    }

    @Test
    public void malformedJsonReachesTheCallerUnwrapped() {
        for (h_2.a parser : parsers) {
            try {
                // The colon after "pc" is missing, so the reader throws while the parser reads.
                parser.a(new JsonReader(new StringReader("{\"pc\" 12}")));
                fail();
            } catch (IOException expected) {
                // the reader's own checked exception, not wrapped
            }
        }
    }
}
