package com.mellelix.co;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.download.LinkExtractTask;
import com.mellelix.co.download.VideoSourceTask;
import com.mellelix.co.download.WebVideoScraper;
import com.mellelix.co.link.CrocovidScraper;
import com.mellelix.co.model.Episode;
import com.mellelix.co.model.EpisodeInfo;
import com.mellelix.co.model.Link;
import com.mellelix.co.model.Season;
import com.mellelix.co.provider.MiradetodoScraper;
import com.mellelix.co.provider.SourceListener;
import com.mellelix.co.scrape.MovieScraper;
import com.mellelix.co.scrape2.EpisodeLinkTask;
import com.mellelix.co.scrape2.ListingTask;
import com.mellelix.co.scrape2.MediaItem;
import com.mellelix.co.scrape2.ShowUrlTask;
import com.mellelix.co.scraper.PrimewireScraper;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.moddroid.primevideo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The links screen: runs every scraper for the title or episode of its extras, lists each link as
 * it arrives, and on a tap resolves the chosen link and hands it on as the picked action says.
 * Host pages (embed pages of a video host) are listed too and resolved on tap.
 */
public class LinkActivity extends BaseActivity implements com.mellelix.co.links.LinkListener,
        com.mellelix.co.links2.LinkListener, ListingTask.ListingCallback, com.mellelix.co.link.LinkCallback,
        com.mellelix.co.resolve.LinkListener, SourceListener {

    /** The type code LinkResolveCallback dispatches on, for each entry of R.array.link_actions. */
    static final int[] LINK_ACTIONS = {0, 1, 2, 3, 4, 6, 7};
    /** Hosts whose pages are resolved on tap: vidoza by VideoSourceTask, the others by WebVideoScraper. */
    private static final String[] HOST_SITES = {"vidoza", "clipwatching", "aparat", "vidlox", "mixdrop", "upstream"};

    LinkExtractTask asyncTask;
    ProgressDialog progressDialog;
    /** The file name picked in the save dialog, for the download that follows it. */
    String saveFileName;

    private PreferenceStore prefs;
    private EpisodeInfo episodeInfo;
    private final ArrayList<Link> links = new ArrayList<>();
    private final HashMap<Link, String> hostPages = new HashMap<>();
    private ArrayAdapter<Link> adapter;

    private com.mellelix.co.links.LinkScraper fplayScraper;
    private com.mellelix.co.links2.LinkScraper wedScraper;
    private com.mellelix.co.resolve.LinkScraper sieScraper;
    private CrocovidScraper crocovidScraper;
    private MovieScraper movieScraper;
    private MiradetodoScraper miradetodoScraper;
    private PrimewireScraper primewireScraper;
    private ShowUrlTask showUrlTask;
    private EpisodeLinkTask episodeLinkTask;
    private ListingTask listingTask;
    private VideoSourceTask videoSourceTask;
    private WebVideoScraper webVideoScraper;
    private final CompositeDisposable cookieVisits = new CompositeDisposable();

    @Override
    public int getLayoutId() {
        return R.layout.activity_link;
    }

    @Override
    public void initViews() {
        ListView listView = findViewById(R.id.listLinks);
        adapter = new ArrayAdapter<Link>(this, R.layout.item_link, links) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_link, parent, false);
                Link link = getItem(position);
                TextView quality = row.findViewById(R.id.tvLinkQuality);
                TextView host = row.findViewById(R.id.tvLinkHost);
                quality.setText(AppUtils.getQualityLabel(link.getQuality()));
                quality.setTextColor(link.getColorCode());
                host.setText(link.getHost());
                host.setTextColor(link.getColorTwo());
                ((TextView) row.findViewById(R.id.tvLinkSize)).setText(hostPages.containsKey(link)
                        ? "" : AppUtils.formatGigabytes(link.getRealSize() * 1073741824d));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showActions(links.get(position));
            }
        });
    }

    @Override
    public void initData() {
        prefs = PreferenceStore.getInstance(this);
        Intent intent = getIntent();
        episodeInfo = new EpisodeInfo();
        episodeInfo.setTitle(intent.getStringExtra("com.mellelix.co.commons.aa2"));
        episodeInfo.setType(intent.getIntExtra("com.mellelix.co.commons.aa3", 0));
        episodeInfo.setImdbId(intent.getStringExtra("com.mellelix.co.commons.aa7"));
        String date = intent.getStringExtra("com.mellelix.co.commons.aa8");
        episodeInfo.setYear(date != null && date.length() >= 4 ? date.substring(0, 4) : "");
        String poster = intent.getStringExtra("com.mellelix.co.commons.aa4");
        // the TMDB image file name, which sites that reuse TMDB posters keep in their image paths
        episodeInfo.setImagePath(poster != null ? poster.substring(poster.lastIndexOf('/') + 1) : "");
        Season season = intent.getParcelableExtra("com.mellelix.co.commons.ab8");
        Episode episode = intent.getParcelableExtra("com.mellelix.co.commons.ab6");
        String title = episodeInfo.getTitle();
        if (episodeInfo.getType() == 1 && season != null && episode != null) {
            episodeInfo.setSeason(season.getNumber());
            episodeInfo.setEpisode(episode.getEpisode_number());
            title = title + " - S" + season.getNumber() + "E" + episode.getEpisode_number();
        }
        ((TextView) findViewById(R.id.tvLinkTitle)).setText(title);
        if (!TextUtils.isEmpty(episodeInfo.getTitle())) {
            startScrapers();
        }
    }

    private void startScrapers() {
        fplayScraper = new com.mellelix.co.links.LinkScraper(episodeInfo);
        fplayScraper.setListener(this);
        fplayScraper.startSearch();

        wedScraper = new com.mellelix.co.links2.LinkScraper(episodeInfo);
        wedScraper.setListener(this);
        wedScraper.loadEpisodes();

        if (episodeInfo.getType() == 1) {
            showUrlTask = new ShowUrlTask();
            showUrlTask.setCallback(new ShowUrlTask.ShowUrlCallback() {
                @Override
                public void onUrlFound(String url) {
                    episodeLinkTask = new EpisodeLinkTask(url);
                    episodeLinkTask.setCallback(new EpisodeLinkTask.EpisodeLinkCallback() {
                        @Override
                        public void onUrlFound(String url) {
                            listingTask = new ListingTask();
                            listingTask.setCallback(LinkActivity.this);
                            listingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                        }
                    });
                    episodeLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, episodeInfo);
                }
            });
            showUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, episodeInfo);
        }

        crocovidScraper = new CrocovidScraper(episodeInfo, prefs);
        crocovidScraper.setListener(this);
        withSiteCookie(crocovidScraper.getBaseUrl(), new Runnable() {
            @Override
            public void run() {
                crocovidScraper.search();
            }
        });

        sieScraper = new com.mellelix.co.resolve.LinkScraper();
        sieScraper.setListener(this);
        withSiteCookie(sieScraper.getBaseUrl(), new Runnable() {
            @Override
            public void run() {
                sieScraper.loadMovieLinks(episodeInfo, LinkActivity.this);
            }
        });

        movieScraper = new MovieScraper(episodeInfo);
        movieScraper.setListener(this);
        movieScraper.search();

        miradetodoScraper = new MiradetodoScraper();
        miradetodoScraper.setListener(this);
        miradetodoScraper.search(episodeInfo);

        primewireScraper = new PrimewireScraper();
        primewireScraper.setup(AppUtils.getTmdbKey(prefs), prefs.getStringOrEmpty(AppConfig.traktToken));
        primewireScraper.loadMenu();
    }

    /**
     * Starts a scraper that reads its site's cookie. A stored cookie is used as it is; without one
     * the site is visited first, and the cookie it sets is stored with the user agent that visit
     * sent. A visit that sets no cookie stores nothing and starts nothing.
     */
    private void withSiteCookie(final String baseUrl, final Runnable scraper) {
        if (AppUtils.getCookie(prefs, baseUrl) != null) {
            scraper.run();
            return;
        }
        cookieVisits.add(ApiRequests.getRawResponse(baseUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(Response<ResponseBody> response) {
                        StringBuilder cookie = new StringBuilder();
                        for (String header : response.headers().values("Set-Cookie")) {
                            cookie.append(cookie.length() > 0 ? "; " : "").append(header.split(";", 2)[0]);
                        }
                        if (cookie.length() > 0) {
                            JsonObject saveObj = new JsonObject();
                            saveObj.addProperty("domain", baseUrl);
                            saveObj.addProperty("cookie", cookie.toString());
                            saveObj.addProperty("useragent", response.raw().networkResponse().request().header("User-Agent"));
                            AppUtils.saveCookie(prefs, saveObj, baseUrl);
                            scraper.run();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // an unreachable site lists nothing
                    }
                }));
    }

    /** Some scrapers report from a background thread: the list changes on the main thread. */
    private void addLink(final Link link, final String site) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (site != null) {
                    hostPages.put(link, site);
                }
                links.add(link);
                AppUtils.sortLinksBySize(links);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** A host page: listed as a link that is resolved when it is picked. */
    private void addHostPage(String url, String label) {
        Link link = new Link();
        link.setUrl(url);
        link.setQuality("HQ");
        link.setHost(label);
        link.setColorCode(getResources().getColor(R.color.colorAccent));
        link.setColorTwo(getResources().getColor(R.color.text_primary));
        String site = "";
        for (String name : HOST_SITES) {
            if (url.contains(name)) {
                site = name;
                break;
            }
        }
        addLink(link, site);
    }

    @Override
    public void onLinkFound(Link link) {
        addLink(link, null);
    }

    @Override
    public void onNotFound(String query) {
        // a search that found nothing lists nothing
    }

    @Override
    public void onHostLink(String link, String host, String provider) {
        addHostPage(link, provider + " - " + host);
    }

    @Override
    public void onExternalLink(String link, String host, String provider) {
        addHostPage(link, provider + " - " + host);
    }

    @Override
    public void onVideoFound(String link, String host, String serverName) {
        addHostPage(link, serverName + " - " + host);
    }

    @Override
    public void onListLoaded(ArrayList<MediaItem> result) {
        if (result != null) {
            for (MediaItem item : result) {
                addHostPage(item.getUrl(), item.getTitle());
            }
        }
    }

    private void showActions(final Link link) {
        new AlertDialog.Builder(this, R.style.Dialog_Dark)
                .setTitle(link.getHost())
                .setItems(R.array.link_actions, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        resolveLink(link, LINK_ACTIONS[which]);
                    }
                }).show();
    }

    /** Resolves a link to its video URL; LinkResolveCallback then does what the type says. */
    void resolveLink(Link link, int type) {
        LinkResolveCallback callback = new LinkResolveCallback(this, link, type);
        String site = hostPages.get(link);
        if (site == null) {
            callback.onUrlResolved(link.getUrl(), "");
        } else if (site.isEmpty()) {
            callback.timeout(0);
        } else {
            progressDialog = new ProgressDialog(this, R.style.ProgressDialog);
            progressDialog.setMessage(getString(R.string.link_resolving));
            progressDialog.show();
            if (site.equals("vidoza")) {
                videoSourceTask = new VideoSourceTask(site);
                videoSourceTask.setCallback(callback);
                videoSourceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link.getUrl());
            } else {
                if (webVideoScraper != null) {
                    webVideoScraper.release();
                }
                webVideoScraper = new WebVideoScraper();
                webVideoScraper.start(callback, new WeakReference<android.app.Activity>(this), link.getUrl(), site);
                webVideoScraper.setupWebView();
                webVideoScraper.reload();
            }
        }
    }

    /** Hands the URL to the default player (the preference), or to any video player. */
    void playLink(Link link) {
        String packageName = null;
        if (prefs.getInt(AppConfig.defaultPlayerFilmplus, 0) == AppConfig.externalPlayer) {
            packageName = prefs.getString(AppConfig.playerPackageName, AppConfig.videoPlayerPackage);
        }
        AppUtils.openInExternalPlayer(this, packageName, "video/*", link.getUrl(), link.getReferer());
    }

    void openSubtitleSelector(Link link) {
        downloadSubtitle(link);
    }

    /** SubtitleActivity gets this screen's extras and the link's URL; a pick there downloads the subtitle. */
    void downloadSubtitle(Link link) {
        Intent intent = new Intent(this, SubtitleActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra(AppConfig.playUrl, link.getUrl());
        startActivity(intent);
    }

    /** Enqueues the URL in the app's download manager (download_manager). */
    void downloadLink(String url) {
        String name = TextUtils.isEmpty(saveFileName) ? AppUtils.getFileNameFromUrl(url) : saveFileName;
        saveFileName = null;
        com.mellelix.co.download_manager.download.DownloadManager.Request request =
                new com.mellelix.co.download_manager.download.DownloadManager.Request(android.net.Uri.parse(url));
        request.setTitle(episodeInfo.getTitle() + " - " + name);
        request.setDestinationPath(android.os.Environment.getExternalStorageDirectory() + "/TDownloader", name);
        request.setStartTime(System.currentTimeMillis());
        new com.mellelix.co.download_manager.download.DownloadManager(getContentResolver(), getPackageName()).enqueue(request);
    }

    void downloadHLSLink(Link link) {
        downloadLink(link.getUrl());
    }

    void showSaveFileDialog(final String url) {
        final EditText name = new EditText(this);
        name.setText(AppUtils.getFileNameFromUrl(url));
        new AlertDialog.Builder(this, R.style.Dialog_Dark)
                .setTitle(R.string.link_save_title)
                .setView(name)
                .setPositiveButton(R.string.link_save, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        saveFileName = name.getText().toString();
                        downloadLink(url);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Hands the URL to the Plex app. */
    void downloadLinkWithPlex(Link link) {
        AppUtils.openVideoWithType(this, "com.plexapp.android", episodeInfo.getTitle(), link.getUrl(), "video/*");
    }

    @Override
    protected void onDestroy() {
        cookieVisits.dispose();
        if (fplayScraper != null) {
            fplayScraper.cancelAll();
        }
        if (wedScraper != null) {
            wedScraper.cancel();
        }
        if (sieScraper != null) {
            sieScraper.release();
        }
        if (crocovidScraper != null) {
            crocovidScraper.release();
        }
        if (movieScraper != null) {
            movieScraper.cancelAll();
        }
        if (miradetodoScraper != null) {
            miradetodoScraper.cancel();
        }
        if (primewireScraper != null) {
            primewireScraper.cancel();
        }
        for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[]{showUrlTask, episodeLinkTask, listingTask, videoSourceTask, asyncTask}) {
            if (task != null) {
                task.cancel(true);
            }
        }
        if (webVideoScraper != null) {
            webVideoScraper.release();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
