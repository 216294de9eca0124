package com.mellelix.co.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mellelix.co.listener.UnzipListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * params[0] is the zip file and params[1] the target directory. Any exception, including a
 * directory that cannot be created, ends in false.
 */
public class SubtitleUnzipTask extends AsyncTask<String, Void, Boolean> {

    private UnzipListener callback;
    private Context context;
    private String subtitlePath;

    public SubtitleUnzipTask(UnzipListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    private void ensureDir(File f) {
        if (f.exists()) {
            return;
        }
        if (!f.mkdirs()) {
            throw new RuntimeException("Can not create dir " + f);
        }
    }

    private void extractEntry(final ZipFile zip, ZipEntry entry, String targetDir) throws IOException{
        if (entry.isDirectory()) {
            ensureDir(new File(targetDir, entry.getName()));
        } else {
            // Only .srt entries are written, and all go to the same "subdata.srt". When there are
            // several, the last one in archive order wins.
            if(entry.getName().endsWith(".srt")){
                File target = new File(targetDir, "subdata.srt");
                if (!target.getParentFile().exists()) {
                    ensureDir(target.getParentFile());
                }
                // This stays null when the archive holds no .srt, and onUnzipComplete then
                // receives null even though the task succeeded.
                subtitlePath = target.getAbsolutePath();
                final InputStream in = new BufferedInputStream(zip.getInputStream(entry));
                final OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    copyStream(in, out);
                } finally {
                    out.close();
                    in.close();
                }
            }
        }
    }

    public void copyStream(InputStream input, OutputStream output) throws IOException {
        try{
            final byte[] BUFFER = new byte[1024];
            int n;
            while (true){
                n = input.read(BUFFER, 0, BUFFER.length);
                if(n == -1){
                    break;
                }
                output.write(BUFFER, 0, n);
            }
        }catch (IOException ex){
            throw ex;
        }
    }



    @Override
    protected Boolean doInBackground(String... params) {
        final String zipFile = params[0];
        String unzipLocation = params[1];
        final File zip = new File(zipFile);
        // The archive is closed whether or not extraction succeeds.
        try (ZipFile zipArchive = new ZipFile(zip)) {
            for (final Enumeration<? extends ZipEntry> entries = zipArchive.entries(); entries.hasMoreElements();) {
                extractEntry(zipArchive, entries.nextElement(), unzipLocation);
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success){
            callback.onUnzipComplete(subtitlePath);
        } else {
            // This runs on the UI thread, where the toast can be shown.
            Toast.makeText(context, "Unzip sub error", Toast.LENGTH_SHORT).show();
            callback.onUnzipError();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onUnzipStart();
    }
}
