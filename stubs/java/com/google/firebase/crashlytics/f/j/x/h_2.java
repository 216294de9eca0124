// Replacement for Crashlytics' report JSON transform (the library's class can't be had here):
// the parser interface `a` and the static parsers that the seven classes beside it forward to.
// Each parser reads the next JSON value from the reader: an object as a Map, an array as a List,
// a string, a number (Long when whole, else Double), a boolean or null.
package com.google.firebase.crashlytics.f.j.x;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class h_2 {

    interface a {
        Object a(JsonReader reader) throws IOException;
    }

    static Object i(JsonReader reader) throws IOException {
        return value(reader);
    }

    static Object k(JsonReader reader) throws IOException {
        return value(reader);
    }

    static Object m(JsonReader reader) throws IOException {
        return value(reader);
    }

    static Object q(JsonReader reader) throws IOException {
        return value(reader);
    }

    static Object t(JsonReader reader) throws IOException {
        return value(reader);
    }

    static Object u(JsonReader reader) throws IOException {
        return value(reader);
    }

    private static Object value(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                Map<String, Object> object = new LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    object.put(reader.nextName(), value(reader));
                }
                reader.endObject();
                return object;
            case BEGIN_ARRAY:
                List<Object> array = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.add(value(reader));
                }
                reader.endArray();
                return array;
            case STRING:
                return reader.nextString();
            case NUMBER:
                String number = reader.nextString();
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException notWhole) {
                    return Double.parseDouble(number);
                }
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return null;
            default:
                throw new IOException("no JSON value at " + reader.peek());
        }
    }
}
