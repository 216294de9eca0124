package com.mellelix.co.links2;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.model.EpisodeInfo;
import com.mellelix.co.model.Link;
import com.mellelix.co.scrape2.MediaItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Turns a title page into playable links: direct hoster URLs come back at once through
 * onListLoaded, while other hosters are resolved asynchronously and each link arrives later
 * through onLinkFound.
 */
public class LinkScraper {

  private LinkListener listener;

  private EpisodeInfo episode;
  private Disposable sbTask;
  private Disposable apiTask;
  private Disposable embedTask;
  private Disposable loadTask;
  private Disposable showTask;
  /**
   * Every emitted link's host reads as this prefix, " - ", then the server name.
   */
  private String hostLabel = "Wed";
  private CompositeDisposable disposables;



  public LinkScraper(EpisodeInfo episode) {
    this.episode = episode;
  }

  private void fetchAndParse(String url) {
    if (disposables == null) {
      disposables = new CompositeDisposable();
    }

    disposables.add(ApiRequests.getTextPage(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String>() {
          @Override
          public void accept(@NonNull String s) {
            parseSourcesJson(s);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(@NonNull Throwable throwable) {

          }
        }));
  }

  /**
   * Reached only after loadEpisodes has created disposables. Every regex match is reported as its
   * own link, so one page can yield several links, duplicates included.
   */
  private void scanSbcdn(String embedsb, final String serverLabel) {
    sbTask = ApiRequests.getTextPage(embedsb).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String>() {
          @Override
          public void accept(@NonNull String html) {
            if (!TextUtils.isEmpty(html)) {
              try {
                // Lazy parts stop at whitespace or quotes, so a match is one http(s) URL holding
                // both fixed words in that order and ending in .m3u8.
                Pattern mediaRegex =
                    Pattern.compile("(https|http)\\:\\/\\/[^\\s\"']+?(sbcdnvideo)[^\\s\"']+?(index)[^\\s\"']+?\\.m3u8");
                Matcher mediaMatcher = mediaRegex.matcher(html);

                while (mediaMatcher.find()) {
                  String mediaUrl = mediaMatcher.group();
                  if (!TextUtils.isEmpty(mediaUrl) && mediaUrl.startsWith("http")) {
                    Link link = new Link();
                    link.setQuality("720");
                    link.setUrl(mediaUrl);
                    link.setRealSize(1.5);
                    link.setReferer("");
                    link.setInfoTwo("[ speed: high, quality: high ]");
                    link.setColorCode(Color.WHITE);
                    link.setColorTwo(Color.WHITE);

                    String server = hostLabel + " - Sbp";
                    link.setHost(server);

                    if (listener != null) {
                      listener.onLinkFound(link);
                    }
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(@NonNull Throwable e) {

          }
        });
    disposables.add(sbTask);
  }



  /**
   * Rewrites the embed URL to its play form, e.g. "h/embed-abc.html" becomes
   * "h/play/abc?auto=1&referer=&".
   */
  private void parseSbplay(String url, final String host) {
    String embdUrl = url;
    if (embdUrl.contains("embed-")) {
      embdUrl = embdUrl.replace("embed-", "play/");
    }

    Pattern htmlPattern = Pattern.compile("(\\.html|\\.html\\?)");
    Matcher matcher = htmlPattern.matcher(embdUrl);

    if (matcher.find()) {
      embdUrl = matcher.replaceFirst("?auto=1&referer=&");
    }

    // No observeOn here, so the result is handled on the io thread; scanSbcdn switches back to the
    // main thread for its own result.
    embedTask = ApiRequests.getTextPage(embdUrl).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>() {
      @Override
      public void accept(@NonNull String result) {
        if (!TextUtils.isEmpty(result)) {
          try {
            // The greedy .* runs the match to the last closing bracket on that line.
            Pattern p = Pattern.compile("sources\\:\\s\\[\\{file:\\\"(.*)\\\"\\}[]$]");
            Matcher mc = p.matcher(result);
            while (mc.find()) {
              String token = mc.group();
              if (!TextUtils.isEmpty(token) && token.startsWith("sources") && token.endsWith("]")) {
                String sources = token.replaceFirst("sources:", "");

                sources = sources.replaceAll(" ", "");

                sources = sources.replaceAll("'", "\"");

                if (sources.contains("file")) {
                  sources = sources.replace("{file:", "{\"file\":");
                }

                JSONArray json = new JSONArray(sources);

                if (json != null && json.length() > 0) {
                  // Only the first source object is followed.
                  JSONObject jo = json.getJSONObject(0);
                  if (jo != null) {
                    if (jo.has("file")) {
                      String m3u8 = jo.getString("file");
                      if (!TextUtils.isEmpty(m3u8) && m3u8.startsWith("http")) {
                        scanSbcdn(m3u8, host);
                      }
                    }
                  }
                }
                // only the first matching sources block is used
                break;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(@NonNull Throwable throwable) {

      }
    });
    disposables.add(embedTask);
  }

  /**
   * Same extraction as parseSbplay, but the found URL is emitted as a link directly instead of
   * being fetched again.
   */
  private void parseLoadPhp(String url, final String host) {
    loadTask = ApiRequests.getTextPage(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
      @Override
      public void accept(@NonNull String result) {
        if (!TextUtils.isEmpty(result)) {
          try {
            Pattern p = Pattern.compile("sources\\:\\[\\{file.*[]$]");
            Matcher mc = p.matcher(result);
            while (mc.find()) {
              String token = mc.group();
              if (!TextUtils.isEmpty(token) && token.startsWith("sources") && token.endsWith("]")) {

                String json = token.replaceFirst("sources:", "").replaceAll(" ", "");

                json = json.replaceAll("'", "\"");

                if (json.contains("file")) {
                  json = json.replace("{file:", "{\"file\":");
                }

                JSONArray ja = new JSONArray(json);

                if (ja != null && ja.length() > 0) {

                  JSONObject jo = ja.getJSONObject(0);
                  if (jo != null) {
                    if (jo.has("file")) {
                      String m3u8 = jo.getString("file");
                      if (!TextUtils.isEmpty(m3u8) && m3u8.startsWith("http")) {
                        Link link = new Link();
                        link.setQuality("720p");
                        link.setUrl(m3u8);
                        link.setRealSize(1.3);
                        link.setInfoTwo("[ speed: high, quality: high ]");
                        link.setColorCode(Color.WHITE);
                        link.setColorTwo(Color.WHITE);

                        String server = hostLabel + " - " + host;
                        link.setHost(server);

                        if (listener != null) {
                          listener.onLinkFound(link);
                        }
                      }
                    }
                  }
                }
                // only the first matching sources block is used
                break;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(@NonNull Throwable throwable) {

      }
    });
    disposables.add(loadTask);
  }

  private void queryApi(String embedUrl, final String host) {

    if (embedUrl.contains("?sub_en")) {
      int index = embedUrl.indexOf("?sub_en");
      embedUrl = embedUrl.substring(0, index);
    }

    if (embedUrl.contains("#caption")) {
      int index = embedUrl.indexOf("#caption");
      embedUrl = embedUrl.substring(0, index);
    }

    if (embedUrl.contains(".com/v")) {
      embedUrl = embedUrl.replace(".com/v", ".com/api/source");
    }

    apiTask = ApiRequests.getEmbeddedStream(embedUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<JsonElement>() {
          @Override
          public void accept(@NonNull JsonElement apiResponse) {
            if (apiResponse != null) {
              try {
                JsonObject root = apiResponse.getAsJsonObject();
                if (root.has("data")) {

                  JsonArray el = root.get("data").getAsJsonArray();

                  if (el != null && el.size() > 0) {
                    // Each entry with a "file" becomes one link; a missing "label" gives "HQ". A
                    // non-object entry throws and the catch drops the entries after it.
                    for (JsonElement value : el) {
                      JsonObject vObj = value.getAsJsonObject();
                      String qualityLabel = "HQ";
                      if (vObj.has("label")) {
                        qualityLabel = vObj.get("label").getAsString();
                      }

                      if (vObj.has("file")) {
                        String fileUrl = vObj.get("file").getAsString();
                        Link link = new Link();
                        link.setQuality(qualityLabel);
                        link.setUrl(fileUrl);
                        link.setRealSize(1.3);
                        link.setInfoTwo("[ speed: high, quality: high ]");
                        link.setColorCode(Color.WHITE);
                        link.setColorTwo(Color.WHITE);

                        String server = hostLabel + " - " + host;
                        link.setHost(server);

                        if (listener != null) {
                          listener.onLinkFound(link);
                        }
                      }
                    }
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(@NonNull Throwable e) {

          }
        });
    disposables.add(apiTask);
  }

  /**
   * Type 0 is a movie, taking the first anchor of each server block; any other type looks for the
   * anchor of the current episode. items stays null when no server block is found.
   */
  private void parseServerList(String result) {
    if (episode.getType() == 0) {
      try {

        Document doc = Jsoup.parse(result);
        ArrayList<Element> servers = doc.getElementsByClass("le-server bk");

        ArrayList<MediaItem> items = null;
        if (servers != null && servers.size() > 0) {
          items = new ArrayList<>();

          for (Element server : servers) {
            String sv = "";
            String stream = "";

            Element sInfo = server.selectFirst(".les-title");
            Element sContent = server.selectFirst(".les-content");

            if (sInfo != null) {
              Element st = sInfo.selectFirst("strong");
              if (st != null) {
                sv = st.text();
              }
            }

            if (sContent != null) {
              Element mSlug = sContent.selectFirst("a");
              if (mSlug != null) {
                stream = mSlug.attr("player-data");

                // Protocol-relative URLs get https: so the later substring checks and requests see
                // a full URL.
                if (!TextUtils.isEmpty(stream) && stream.startsWith("//")) {
                  stream = "https:" + stream;
                }
              }
            }

            // Blocks lacking a server name or a stream URL are skipped.
            if (TextUtils.isEmpty(stream) || TextUtils.isEmpty(sv)) {
              continue;
            }

            // These hosters are handed back as list items; the branches below resolve links
            // themselves and report them later, possibly after onListLoaded has run.
            if (stream.contains("streamtape.com/e") || stream.contains("mixdrop.co/e")
                || stream.contains("vidnext.net/streaming") || stream.contains(
                "vidnode.net/load")) {

              MediaItem item = new MediaItem();
              item.setUrl(stream);
              item.setTitle(sv);

              items.add(item);
            } else if (stream.contains("load.php")) {
              parseLoadPhp(stream, sv);
            } else if (stream.contains("embedsito")) {
              queryApi(stream, sv);
            } else if (stream.contains(
                "sbplay.one/embed-") || stream.contains("sbplay.org/embed-")) {
              parseSbplay(stream, sv);
            }
          }
        }

        // Called even when items is empty, so the listener always learns the page was parsed.
        if (listener != null) {
          listener.onListLoaded(items);
        }
      } catch (Exception err) {
        err.printStackTrace();
      }
    } else {
      // series: pick the server link matching the current episode
      try {

        Document doc = Jsoup.parse(result);
        ArrayList<Element> servers = doc.getElementsByClass("le-server bk");

        ArrayList<MediaItem> items = null;
        if (servers != null && servers.size() > 0) {
          items = new ArrayList<>();
          for (Element server : servers) {
            String sv = "";
            String stream = "";

            Element sInfo = server.selectFirst(".les-title");
            Element sContent = server.selectFirst(".les-content");

            if (sInfo != null) {
              Element st = sInfo.selectFirst("strong");
              if (st != null) {
                sv = st.text();
              }
            }

            if (sContent != null) {
              ArrayList<Element> mSlugs = sContent.select("a");
              if (mSlugs != null && mSlugs.size() > 0) {
                for (Element mslug : mSlugs) {
                  String episodeNumber = mslug.attr("episode-data");

                  // A non-numeric episode-data throws; the outer catch then ends parsing and
                  // onListLoaded is never called.
                  if (!TextUtils.isEmpty(episodeNumber) &&
                      Integer.parseInt(episodeNumber.trim()) == episode.getEpisode()) {
                    stream = mslug.attr("player-data");

                    if (!TextUtils.isEmpty(stream) && stream.startsWith("//")) {
                      stream = "https:" + stream;
                    }

                    break;
                  }
                }
              }
            }

            if (TextUtils.isEmpty(stream) || TextUtils.isEmpty(sv)) {
              continue;
            }

            // This list has one more hoster pattern than the movie branch.
            if (stream.contains("streamtape.com/e") || stream.contains("streamsb.net/e")
                || stream.contains("mixdrop.co/e") || stream.contains("vidnext.net/streaming")
                || stream.contains("vidnode.net/load")) {

              MediaItem item = new MediaItem();
              item.setUrl(stream);
              item.setTitle(sv);

              items.add(item);
            } else if (stream.contains("load.php")) {
              parseLoadPhp(stream, sv);
            } else if (stream.contains("embedsito")) {
              queryApi(stream, sv);
            } else if (stream.contains(
                "sbplay.one/embed-") || stream.contains("sbplay.org/embed-")) {
              parseSbplay(stream, sv);
            }
          }
        }

        if (listener != null) {
          listener.onListLoaded(items);
        }
      } catch (Exception err) {
        err.printStackTrace();
      }
    }
  }

  /**
   * Lists every source in the first matching block. The size value comes from the label, and a
   * later check overrides an earlier one, e.g. "720 HQ" ends at 0.8. An empty label gives 1; a
   * label with none of these numbers sets no size.
   */
  private void parseSourcesJson(String html) {
    if (!TextUtils.isEmpty(html)) {
      Pattern p = Pattern.compile("sources\\:\\[\\{file\\:\\s'https.*[]$]");
      Matcher mc = p.matcher(html);

      while (mc.find()) {
        String token = mc.group();

        if (!TextUtils.isEmpty(token) && token.startsWith("sources") && token.endsWith("]")) {

          String json = token.replaceFirst("sources:", "");
          json = json.replaceAll(" ", "");

          if (!TextUtils.isEmpty(json)) {
            try {
              JSONArray ja = new JSONArray(json);
              if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                  JSONObject jo = ja.getJSONObject(i);
                  if (jo != null) {
                    // A source without "file" throws JSONException, so the sources after it are
                    // skipped.
                    String url = jo.getString("file");

                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                      String host = "Terra";
                      if (!TextUtils.isEmpty(url) && url.contains("googleapis")) {
                        host = "Google";
                      }

                      String inputlabel = "HQ";
                      if (jo.has("label")) {
                        inputlabel = jo.getString("label");
                      }

                      Link link = new Link();
                      link.setQuality(inputlabel);
                      link.setUrl(url);
                      if (!TextUtils.isEmpty(inputlabel)) {
                        if (inputlabel.contains("1080")) {
                          link.setRealSize(2);
                        }

                        if (inputlabel.contains("720")) {
                          link.setRealSize(1.6);
                        }

                        if (inputlabel.contains("480")) {
                          link.setRealSize(1.0);
                        }

                        if (inputlabel.contains("360") || inputlabel.contains("HQ")) {
                          link.setRealSize(.8);
                        }
                      } else {
                        link.setRealSize(1);
                      }
                      link.setReferer("");
                      link.setInfoTwo("[ speed: high, quality: high ]");
                      link.setColorCode(Color.WHITE);
                      link.setColorTwo(Color.WHITE);
                      String server = hostLabel + " - " + host;
                      link.setHost(server);

                      if (listener != null) {
                        listener.onLinkFound(link);
                      }
                    }
                  }
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          // only the first matching sources block is used
          break;
        }
      }
    }
  }

  /**
   * Does nothing when the episode is null or untitled. It must run before the private parse
   * methods, since it creates the shared disposables they add to.
   */
  public void loadEpisodes() {
    if (disposables == null) {
      disposables = new CompositeDisposable();
    }

    if (episode != null && !TextUtils.isEmpty(episode.getTitle())) {
      String slug = episode.getTitle();
      // Only titles with one of these characters are rewritten: other symbols are dropped and
      // spaces become hyphens, e.g. "Mr. Robot" becomes "Mr-Robot", "Tom & Jerry" becomes
      // "Tom--Jerry". Other titles are used unchanged.
      if (episode.getTitle().contains(" ") || episode.getTitle().contains(";")
          || episode.getTitle().contains("&") || episode.getTitle().contains("\\(")
          || episode.getTitle().contains("\\)") || episode.getTitle().contains(".")
          || episode.getTitle().contains("'") || episode.getTitle().contains("--")) {
        slug = episode.getTitle().replaceAll("[^ \\w]", "").replaceAll(" ", "-");
      }

      String loadUrl = "";

      if (episode.getType() == 0) {
        //movie
        loadUrl = "https://watchserieshd.co/film/".concat(slug)
            .concat("/watching.html?ep=0");
      } else {
        //series
        String s = "-season-".concat(String.valueOf(episode.getSeason()));
        // Series load the season page, e.g. "-season-2"; the episode is picked later from each
        // anchor's episode-data.
        loadUrl = "https://watchserieshd.co/film/".concat(slug)
            .concat(s).concat("/watching.html?ep=1");
      }

      if (!TextUtils.isEmpty(loadUrl)) {
        showTask = ApiRequests.getTextPage(loadUrl)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<String>() {
              @Override
              public void accept(@NonNull String result) {

                // An empty page body triggers no listener call at all, unlike a failed request,
                // which reports null.
                if (!TextUtils.isEmpty(result)) {
                  parseServerList(result);
                }
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(@NonNull Throwable throwable) {
                if (listener != null) {
                  listener.onListLoaded(null);
                }
              }
            });
      }
    }
  }

  public void setListener(LinkListener listener) {
    this.listener = listener;
  }

  /**
   * clear() disposes all added tasks but keeps the composite usable for a later loadEpisodes.
   * showTask is never added to it, so it is disposed on its own. The other fields hold only the
   * latest task of each kind.
   */
  public void cancel() {

    if (showTask != null) {
      showTask.dispose();
    }

    if (disposables != null) {
      disposables.clear();
    }

    if (loadTask != null) {
      loadTask.dispose();
    }

    if (apiTask != null) {
      apiTask.dispose();
    }

    if (embedTask != null) {
      embedTask.dispose();
    }

    if (sbTask != null) {
      sbTask.dispose();
    }
  }
}
