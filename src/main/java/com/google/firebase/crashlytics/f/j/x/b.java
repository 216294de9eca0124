package com.google.firebase.crashlytics.f.j.x;

import android.util.JsonReader;

/**
 * Stateless singleton that implements h_2.a by forwarding to h_2.u. The private constructor makes
 * a() always return the same shared instance.
 */
final class b implements h_2.a {

 private static final b a = new b();

 private b() {}

 public static h_2.a a() {
     return a;
 }

 @Override
 public Object a(JsonReader reader) {
     try {
         return h_2.u(reader);
     } catch (Throwable exception) {
         // Checked exceptions from h_2.u reach the caller as the original object, not wrapped in
         // another exception, so their type is kept.
         throw sneakyThrow(exception);
     }
 }

 // Rethrows checked exceptions without declaring them on the interface method.
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
     throw (T) thrown;
 }
}
