package com.mellelix.co.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.mellelix.co.api.ApiClient;
import com.mellelix.co.callback.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] into the public Download folder and reports percent progress. params[1]
 * names the file when the URL's last segment does not end in ".apk".
 */
public class FileDownloadTask2 extends AsyncTask<String, Integer, File> {

    private DownloadCallback listener;
    private String downloadDir;
    private int contentLength = 0;
    private String fileName;
    public FileDownloadTask2(DownloadCallback listener, Context context){
        this.listener = listener;
        this.downloadDir = Environment.getExternalStorageDirectory() + "/Download";
    }

    private String resolveFileName(String url){
        String name = "";
        int pos = url.lastIndexOf("/");
        if(pos >= 0){
            name = url.substring(pos +1, url.length());
            if(!name.endsWith(".apk")){
                name = fileName + ".apk";
            }
        }else{
            name = fileName + ".apk";
        }
        return name;
    }


    @Override
    protected File doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(ApiClient.rewrite(params[0]));
            fileName = params[1];
            // The name comes from the URL as passed in, not the rewritten one, and only after
            // fileName is assigned above.
            String fName = resolveFileName(params[0]);
            File apkFile = new File(downloadDir, fName);
            if (apkFile.exists()) {
                apkFile.delete();
            }
            apkFile.getParentFile().mkdirs();
            connection = (HttpURLConnection) url.openConnection();
            try {
                // This is -1 when the server sends no length, and progress reports are then
                // skipped.
                contentLength = connection.getContentLength();
            } catch (Exception ex) {
                // If the lookup throws, a fixed size is used so percentages can still be computed.
                contentLength = 8059279;
            }
            input = connection.getInputStream();
            // false truncates any file already at this path.
            output = new FileOutputStream(apkFile, false);

            byte data[] = new byte[1024];
            int count;
            int total = 0;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;
                publishProgress(total);
            }
            output.flush();
            input.close();
            output.close();
            return apkFile;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
        }
        // Returning null makes onPostExecute report failure.
        return null;
    }

    @Override
    protected void onPostExecute(File result) {
        if (result != null) {
            if(listener != null){
                listener.onDownloadComplete(result);
            }
        } else {
            if(listener != null){
                listener.onDownloadFailed();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (listener != null && contentLength > 0) {
            // Using 100L keeps the product in long, since 30,000,000 bytes times 100 would
            // overflow int. For example, 4,000,000 of 8,000,000 bytes gives 50.
            int percent = (int) (values[0] * 100L / contentLength);
            listener.onDownloadProgress(percent);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onDownloadStart();
        }
        super.onPreExecute();
    }
}
