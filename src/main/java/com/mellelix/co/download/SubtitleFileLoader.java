package com.mellelix.co.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mellelix.co.callback.SubtitleParserCallback;
import com.mellelix.co.subtitle.SubtitleSink;
import com.mellelix.co.util.AppUtils;

import java.io.File;
import java.net.URL;

/**
 * params[0] is a local file path and params[1] an encoding. An empty encoding makes the charset be
 * detected from the file.
 */
public class SubtitleFileLoader extends AsyncTask<String, Void, Void> {

    private String path;
    private String encoding;
    private SubtitleParserCallback callback;
    public SubtitleFileLoader(){

    }

    @Override
    protected Void doInBackground(String... params) {
        this.path = params[0];
        this.encoding = params[1];
        if(!TextUtils.isEmpty(path)){
            try {
                URL url = new File(path).toURI().toURL();
                String charset;
                if (TextUtils.isEmpty(encoding)) {
                    charset = AppUtils.detectCharset(url);
                } else {
                    charset = encoding;
                }
                SubtitleSink sink = new SubtitleSink();
                // setCallback must run before execute, or the call fails inside the try and is
                // only logged. The stream is not closed here.
                callback.parseStream(url.openStream(), charset, sink);
            } catch (Exception error) {
                Log.e(SubtitleFileLoader.class.getName(), error.getMessage(), error);
            }

        }
        return null;
    }

    public void setCallback(SubtitleParserCallback callback) {
        this.callback = callback;
    }
}
