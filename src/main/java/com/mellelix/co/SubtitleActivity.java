package com.mellelix.co;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.callback.SubtitleListener;
import com.mellelix.co.callback.SubtitleParserCallback;
import com.mellelix.co.callback.SubtitleSearchListener;
import com.mellelix.co.download.OpenSubtitlesTask;
import com.mellelix.co.download.SubsceneTask;
import com.mellelix.co.download.SubtitleDownloadTask;
import com.mellelix.co.download.SubtitleFileLoader;
import com.mellelix.co.download.SubtitleUnzipTask;
import com.mellelix.co.model.Episode;
import com.mellelix.co.model.Season;
import com.mellelix.co.model.Subtitles;
import com.mellelix.co.subtitle.SubtitleSink;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;
import com.moddroid.primevideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The subtitle screen, opened by LinkActivity with its extras and the link's URL (AppConfig.playUrl):
 * lists what OpenSubtitles and Subscene hold for the title (its season and episode for a show) in
 * the language of the settings. A pick downloads the zip (SubtitleDownloadCallback), unzips it
 * (SubtitleUnzipCallback), reads the subtitle in its charset (SubtitleFileLoader) and plays or
 * casts the video with it.
 */
public class SubtitleActivity extends BaseActivity implements SubtitleListener, SubtitleSearchListener,
        SubtitleParserCallback {

    ProgressDialog progressDialog;
    SubtitleUnzipTask unzipTask;
    String subtitleFilePath;
    String videoUrl;

    private final ArrayList<Subtitles> subtitles = new ArrayList<>();
    private ArrayAdapter<Subtitles> adapter;
    private TextView emptyView;
    private boolean casting;
    private OpenSubtitlesTask openSubtitlesTask;
    private SubsceneTask subsceneTask;
    private SubtitleDownloadTask downloadTask;

    @Override
    public int getLayoutId() {
        return R.layout.activity_subtitle;
    }

    @Override
    public void initViews() {
        ListView listView = findViewById(R.id.listSubtitles);
        emptyView = findViewById(R.id.tvSubtitleEmpty);
        listView.setEmptyView(emptyView);
        adapter = new ArrayAdapter<Subtitles>(this, R.layout.item_subtitle, subtitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_subtitle, parent, false);
                ((TextView) row.findViewById(R.id.tvSubtitleName)).setText(getItem(position).getName());
                ((TextView) row.findViewById(R.id.tvSubtitleSource)).setText(getItem(position).getSource());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showActions(subtitles.get(position));
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra(AppConfig.playUrl);
        String title = intent.getStringExtra("com.mellelix.co.commons.aa2");
        int type = intent.getIntExtra("com.mellelix.co.commons.aa3", 0);
        String date = intent.getStringExtra("com.mellelix.co.commons.aa8");
        String year = date != null && date.length() >= 4 ? date.substring(0, 4) : "";
        Season season = intent.getParcelableExtra("com.mellelix.co.commons.ab8");
        Episode episode = intent.getParcelableExtra("com.mellelix.co.commons.ab6");
        if (TextUtils.isEmpty(title)) {
            return;
        }
        openSubtitlesTask = new OpenSubtitlesTask(year, title, type, this, this);
        openSubtitlesTask.setLanguageIndex(1);
        subsceneTask = new SubsceneTask(new WeakReference<Context>(this), year, type, title, this);
        subsceneTask.setBaseUrl("https://subscene.com/subtitles/" + title.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-"));
        if (type == 1 && season != null && episode != null) {
            openSubtitlesTask.setSeason(season.getNumber());
            openSubtitlesTask.setEpisode(episode.getEpisode_number());
            subsceneTask.setSeason(season.getNumber());
            subsceneTask.setEpisode(episode.getEpisode_number());
            title = title + " - S" + season.getNumber() + "E" + episode.getEpisode_number();
        }
        ((TextView) findViewById(R.id.tvSubtitleTitle)).setText(title);
        openSubtitlesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        subsceneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSubtitles(ArrayList<Subtitles> list) {
        for (Subtitles subtitle : list) {
            addSubtitle(subtitle);
        }
    }

    @Override
    public void onSubtitleFound(final Subtitles subtitle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addSubtitle(subtitle);
            }
        });
    }

    @Override
    public void onNoResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setText(R.string.subtitle_none);
            }
        });
    }

    private void addSubtitle(Subtitles subtitle) {
        subtitles.add(subtitle);
        adapter.notifyDataSetChanged();
    }

    private void showActions(final Subtitles subtitle) {
        new AlertDialog.Builder(this, R.style.Dialog_Dark)
                .setTitle(subtitle.getName())
                .setItems(R.array.subtitle_actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(subtitle, which == 1 ? "cast" : "play");
                    }
                }).show();
    }

    /** Subscene lists the subtitle's page, whose download button leads to the zip. */
    private void download(Subtitles subtitle, String target) {
        File zip = new File(Environment.getExternalStorageDirectory(), "Download/subtitle.zip");
        zip.getParentFile().mkdirs();
        downloadTask = new SubtitleDownloadTask(new SubtitleDownloadCallback(this, true, target), zip);
        if (AppConfig.subsceneSource.equals(subtitle.getSource())) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subtitle.getUrl(), "#downloadButton");
        } else {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subtitle.getUrl());
        }
    }

    void startCasting() {
        loadSubtitle(null, true);
    }

    /** Plays url with the unzipped subtitle, read in the given charset (detected when empty). */
    void playVideo(String url, String encoding) {
        videoUrl = url;
        loadSubtitle(encoding, false);
    }

    private void loadSubtitle(String encoding, boolean cast) {
        casting = cast;
        SubtitleFileLoader loader = new SubtitleFileLoader();
        loader.setCallback(this);
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subtitleFilePath, encoding);
    }

    /** Decodes the subtitle and stores it back as UTF-8, the charset players read, then opens the player. */
    @Override
    public void parseStream(InputStream in, String charsetName, SubtitleSink sink) throws IOException {
        try (Reader reader = new InputStreamReader(in, charsetName == null ? "UTF-8" : charsetName)) {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sink.write(buffer, 0, n);
            }
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(subtitleFilePath), "UTF-8")) {
            out.write(sink.toString());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openPlayer();
            }
        });
    }

    /** The video with its subtitle file, in the download folder, in the "subs" extra. */
    private void openPlayer() {
        Uri subtitle = Uri.fromFile(new File(subtitleFilePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(videoUrl), "video/*");
        intent.putExtra("subs", new Uri[]{subtitle});
        intent.putExtra("subs.enc", new String[]{"UTF-8"});
        if (casting) {
            startActivity(Intent.createChooser(intent, getString(R.string.subtitle_cast)));
            return;
        }
        PreferenceStore prefs = PreferenceStore.getInstance(this);
        if (prefs.getInt(AppConfig.defaultPlayerFilmplus, 0) == AppConfig.externalPlayer) {
            intent.setPackage(prefs.getString(AppConfig.playerPackageName, AppConfig.videoPlayerPackage));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.subtitle_no_player, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[]{openSubtitlesTask, subsceneTask, downloadTask, unzipTask}) {
            if (task != null) {
                task.cancel(true);
            }
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
