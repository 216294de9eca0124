package com.google.firebase.crashlytics.f.j.x;

import android.util.JsonReader;

/**
 * Stateless singleton that implements h_2.a by forwarding to h_2.k. The private constructor makes
 * a() always return the same shared instance.
 */
final class a implements h_2.a {

 private static final a a = new a();

 private a() {}

 public static h_2.a a() {
     return a;
 }

 @Override
 public Object a(JsonReader reader) {
     try {
         return h_2.k(reader);
     } catch (Throwable exception) {
         // Checked exceptions from h_2.k reach the caller as the original object, not wrapped in
         // another exception, so their type is kept.
         throw sneakyThrow(exception);
     }
 }

 // Rethrows checked exceptions without declaring them on the interface method.
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
     throw (T) thrown;
 }
}
