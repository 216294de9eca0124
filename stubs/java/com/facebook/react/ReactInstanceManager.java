// Plain stand-in for React Native's ReactInstanceManager: hands out the one stand-in context.
package com.facebook.react;

import com.facebook.react.bridge.ReactContext;

public class ReactInstanceManager {

    private final ReactContext context = new ReactContext();

    public ReactContext getCurrentReactContext() {
        return context;
    }
}
