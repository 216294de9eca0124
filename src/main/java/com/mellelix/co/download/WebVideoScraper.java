package com.mellelix.co.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.mellelix.co.api.ApiClient;
import com.mellelix.co.callback.LinkCallback;
import com.mellelix.co.callback.ScriptCallback;
import com.mellelix.co.util.PreferenceStore;

import java.lang.ref.WeakReference;

/**
 * Loads a video page in an offscreen WebView, injects a site script after each page load and
 * receives the resolved link through the "Android" JavaScript bridge. Call start, then
 * setupWebView, then reload.
 */
public class WebVideoScraper {

    private String siteName = "vidoza";
    private String tag = WebVideoScraper.class.getSimpleName();
    private LinkCallback callback;
    private WeakReference<Activity> activityRef;
    private WebView webView;
    private ScriptLoaderTask scriptTask;
    private String url;
    private PreferenceStore prefs;

    /**
     * Does nothing once the activity is gone. It throws before start or after release, because
     * activityRef is null then.
     */
    public void reload() {
        Activity activity = activityRef.get();
        if (activity != null) {
            webView.loadUrl(ApiClient.rewrite(url));
        }
    }

    public void start(LinkCallback callback, WeakReference<Activity> activityRef, String url, String siteName) {
        this.url = url;
        this.activityRef = activityRef;
        this.callback = callback;
        this.siteName = siteName;
        Activity activity = activityRef.get();
        if (activity != null) {
            prefs = PreferenceStore.getInstance(activity);
        }
    }

    /**
     * Ends this instance, and start must be called again before reuse because activityRef is
     * cleared. It must run on the UI thread because it destroys the WebView.
     */
    public void release(){
        if(webView!= null){
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if(scriptTask != null){
            // Only the task from the latest page load is held, so only that one is cancelled.
            scriptTask.cancel(true);
        }
        if(activityRef != null){
            activityRef = null;
        }
        callback = null;
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(){
        Activity activity = activityRef.get();
        if(activity!= null){
            webView = new WebView(activity);
            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.130 Mobile Safari/537.36");
            webView.getSettings().setLoadsImagesAutomatically(true);
            // Page scripts reach JsBridge as window.Android.
            webView.addJavascriptInterface(new JsBridge(), "Android");
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDisplayZoomControls(true);
            // With no cache, every load fetches the page again.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // chromium, enable hardware acceleration
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                // older android version, disable hardware acceleration
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebViewClient(new ScraperWebViewClient());
            // This API exists only from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        }

    }
    public class ScraperWebViewClient extends WebViewClient{


        @Override
        public void onPageFinished(WebView view, String url) {
            // A new task starts on every finished load, so a page that redirects triggers this
            // more than once.
            scriptTask = new ScriptLoaderTask(activityRef, prefs);
            scriptTask.setHostName(siteName);
            scriptTask.setCallback(new ScriptCallback() {
                @Override
                public void onScriptResult(final String result) {
                    // result must be base64 text. atob decodes it in the page, and the script is
                    // appended to head before the site function is called.
                    view.loadUrl("javascript:(function() {" +
                            "var parent = document.getElementsByTagName('head').item(0);" +
                            "var script = document.createElement('script');" +
                            "script.type = 'text/javascript';" +
                            // Tell the browser to BASE64-decode the string into your script
                            "script.innerHTML = window.atob('" + result + "');" +
                            "parent.appendChild(script)" +
                            "})()");
                    if(view!= null){
                        // These function names must exist in the injected script. Any unknown site
                        // name falls through to getvidoza.
                        if(siteName.equals("clipwatching")){
                            view.loadUrl("javascript:getclipwatch()");
                        }else if(siteName.equals("aparat")){
                            view.loadUrl("javascript:getAparat()");
                        }
                        else if(siteName.equals("vidcloud")){
                            view.loadUrl("javascript:getVidcloud()");
                        }else {
                            view.loadUrl("javascript:getvidoza()");
                        }
                    }
                }
            });
            // The thread pool keeps this from queueing behind other AsyncTasks on the serial
            // executor.
            scriptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * This is the pre-Lollipop overload, and both overloads only delegate.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

    }
    class JsBridge {
        /**
         * Page script calls this on the WebView's JavaScript thread, not the UI thread. That is
         * why release is posted, while the callback runs here on the bridge thread.
         */
        @JavascriptInterface
        public void returnLink(final String link) {
            // Read before release is posted, as release clears the field on the UI thread.
            LinkCallback linkCallback = callback;
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
            }
            if(linkCallback != null && !TextUtils.isEmpty(link)){
                // The callback fires only for a non-empty link, but an empty link still releases
                // the scraper.
                linkCallback.onUrlResolved(link, "ahihi");
            }
        }
        @JavascriptInterface
        public void timeout() {
            // After release the callback is null and the timeout is dropped.
            if (callback != null) {
                callback.timeout(0);
            }
        }
    }


}
