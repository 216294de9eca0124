// Plain stand-in for React Native's ReactContext: getJSModule hands out the stand-in JS modules.
package com.facebook.react.bridge;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactContext {

    public <T> T getJSModule(Class<T> moduleInterface) {
        // React Native resolves other JS modules; here they throw.
        if (moduleInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return moduleInterface.cast(DeviceEventManagerModule.EMITTER);
        }
        throw new IllegalArgumentException("no JS module " + moduleInterface.getName());
    }
}
