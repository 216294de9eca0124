package com.mellelix.co.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellelix.co.callback.ScriptCallback;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;

import java.lang.ref.WeakReference;

/**
 * Loads the player script of one host from the stored host config (the AppConfig "..._cfg" keys)
 * and hands it on as stored, while the activity is alive. A host without a stored script gets no
 * callback.
 */
public class ScriptLoaderTask extends AsyncTask<Void, Void, String> {

    private final WeakReference<Activity> activityRef;
    private final PreferenceStore prefs;
    private String hostName;
    private ScriptCallback callback;

    public ScriptLoaderTask(WeakReference<Activity> activityRef, PreferenceStore prefs) {
        this.activityRef = activityRef;
        this.prefs = prefs;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setCallback(ScriptCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String key;
        // hostName must be set before execute, because a switch on a null string throws
        // NullPointerException.
        switch (hostName) {
            case "clipwatching":
                key = AppConfig.clipwatchConfig;
                break;
            case "aparat":
                key = AppConfig.aparatConfig;
                break;
            case "vidlox":
                key = AppConfig.vidloxConfig;
                break;
            case "mixdrop":
                key = AppConfig.mixdropConfig;
                break;
            case "upstream":
                key = AppConfig.upstreamConfig;
                break;
            // An unknown host yields an empty script, which onPostExecute drops without a
            // callback.
            default:
                return "";
        }
        return prefs == null ? "" : prefs.getString(key, "");
    }

    @Override
    protected void onPostExecute(String script) {
        Activity activity = activityRef == null ? null : activityRef.get();
        // The script is delivered only while the activity lives and is not finishing, and only
        // when it is non-empty.
        if (activity != null && !activity.isFinishing() && callback != null && !TextUtils.isEmpty(script)) {
            callback.onScriptResult(script);
        }
    }
}
