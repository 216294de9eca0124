package com.mellelix.co.callback;

/**
 * Receives a host's player script, Base64-encoded, as the page injects it with window.atob.
 */
public interface ScriptCallback {
    /**
     * ScriptLoaderTask calls this only with a non-empty script.
     */
    void onScriptResult(String base64Script);
}
