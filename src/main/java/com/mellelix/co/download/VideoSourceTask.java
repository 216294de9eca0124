package com.mellelix.co.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellelix.co.api.ApiClient;
import com.mellelix.co.callback.LinkCallback;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Fetches params[0] and takes the src of the first source element under "vplayer". Only "vidoza"
 * is handled, and any other site name returns an empty string.
 */
public class VideoSourceTask extends AsyncTask<String, Void, String> {

    private String videoUrl = "";
    private LinkCallback callback;
    private String siteName = "vidoza";

    public VideoSourceTask(String siteName){
        this.siteName = siteName;
    }
    @Override
    protected String doInBackground(String... params) {
        String url = params[0];
        try {
            Document doc = Jsoup.connect(ApiClient.rewrite(url)).get();
            if(siteName.equals("vidoza")){
                Element video = doc.getElementById("vplayer");
                if(video !=null){
                    Element sourceElement = video.select("source").first();
                    if(sourceElement !=null){
                        String src = sourceElement.attr("src");
                        videoUrl = src;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This is empty on any failure, and onPostExecute then reports timeout(0).
        return videoUrl;
    }

    public void setCallback(LinkCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(!TextUtils.isEmpty(s)){
            // setCallback must be called before the task finishes.
            callback.onUrlResolved(s, "");
        }else{
            callback.timeout(0);
        }

    }
}
