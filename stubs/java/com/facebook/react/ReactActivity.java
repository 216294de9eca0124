// Plain stand-in for React Native's ReactActivity (the JavaScript runtime can't run here and the
// JS app is not in this code): a plain AppCompatActivity with what SplashActivity calls on it.
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {

    private final ReactInstanceManager reactInstanceManager = new ReactInstanceManager();

    /** Name of the JS component the activity would run; the stand-in only keeps it. */
    protected String getMainComponentName() {
        return null;
    }

    protected ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}
