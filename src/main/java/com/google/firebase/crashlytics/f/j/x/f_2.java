package com.google.firebase.crashlytics.f.j.x;

import android.util.JsonReader;

/**
 * Stateless singleton that implements h_2.a by forwarding to h_2.q. It is a distinct instance from
 * g_2, which also calls h_2.q.
 */
final class f_2 implements h_2.a {

 private static final f_2 a = new f_2();

 private f_2() {}

 public static h_2.a a() {
     return a;
 }

 @Override
 public Object a(JsonReader reader) {
     try {
         return h_2.q(reader);
     } catch (Throwable exception) {
         // Checked exceptions from h_2.q reach the caller as the original object, not wrapped in
         // another exception, so their type is kept.
         throw sneakyThrow(exception);
     }
 }

 // Rethrows checked exceptions without declaring them on the interface method.
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
     throw (T) thrown;
 }
}
