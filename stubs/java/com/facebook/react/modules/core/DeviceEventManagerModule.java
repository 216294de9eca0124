// Plain stand-in for React Native's DeviceEventManagerModule: an event emitted to the JavaScript
// side is logged and kept in EMITTED (name, data) so that a test can see it.
package com.facebook.react.modules.core;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {

    public static final List<Pair<String, Object>> EMITTED = Collections.synchronizedList(new ArrayList<Pair<String, Object>>());

    public static final RCTDeviceEventEmitter EMITTER = new RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            // Nothing reaches JavaScript here, unlike React Native.
            Log.i("ReactNative", "emit " + eventName + ": " + data);
            EMITTED.add(Pair.create(eventName, data));
        }
    };

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
