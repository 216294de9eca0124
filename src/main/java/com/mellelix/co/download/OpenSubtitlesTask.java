package com.mellelix.co.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellelix.co.api.ApiClient;
import com.mellelix.co.callback.SubtitleListener;
import com.mellelix.co.model.Subtitles;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Logs in to the OpenSubtitles XML-RPC service, searches by query and hands matching subtitles to
 * the listener. kind 0 filters by year and kind 1 sends season and episode. The setters must be
 * called before execute.
 */
public class OpenSubtitlesTask extends AsyncTask<Void, Void, Object[]> {


    private String year = "";
    private String query = "";
    private SubtitleListener listener;
    private int kind = 0;
    private int season;
    private int episode;
    private int languageIndex;
    private PreferenceStore prefs;
    private Context context;

    public OpenSubtitlesTask(String year, String query, int kind, SubtitleListener listener, Context context) {
        this.year = year;
        this.listener = listener;
        this.query = query;
        this.kind = kind;
        this.context = context;
        prefs = PreferenceStore.getInstance(context);
    }

    /**
     * The country name follows the same languageIndex choice as the search language in
     * doInBackground. Index 1 reads the first preference pair and any other value reads the
     * second.
     */
    private Subtitles buildSubtitle(String subName, String downloadUrl, String encoding){
        String countryName;
        if(languageIndex == 1){
            countryName = prefs.getString(AppConfig.countryName, "English");
        }else{
            countryName = prefs.getString(AppConfig.countryNameTwo, "English");
        }
        Subtitles subtitles = new Subtitles();
        subtitles.setUrl(downloadUrl);
        subtitles.setName(subName);
        subtitles.setIndex(languageIndex);
        subtitles.setEncoding(encoding);
        subtitles.setSource(AppConfig.openSubtitlesSource);
        subtitles.setCountryName(countryName);
        return subtitles;
    }

    public void setEpisode(int episode){
        this.episode = episode;
    }

    @Override
    protected void onPostExecute(Object[] result) {
        super.onPostExecute(result);
        // A null or empty result, or a list filtered down to nothing, produces no listener call at
        // all.
        if(result != null && result.length > 0){
            ArrayList<Subtitles> subtitleList = new ArrayList<>();
            for (int i = 0; i < result.length; i++) {
                Map item = (Map) result[i];
                String subName = (String) item.get("SubFileName");
                String downloadUrl = (String) item.get("ZipDownloadLink");
                String year = (String) item.get("MovieYear");
                String encoding = (String) item.get("SubEncoding");
                // Movies keep only entries whose MovieYear equals the requested year. An empty
                // year on either side drops the entry.
                if(kind == 0){
                    if(!TextUtils.isEmpty(year) && !TextUtils.isEmpty(this.year)){
                        if (year.equals(this.year)) {
                            subtitleList.add(buildSubtitle(subName, downloadUrl, encoding));
                        }
                    }

                }else{
                    // Other kinds keep every entry.
                    subtitleList.add(buildSubtitle(subName, downloadUrl, encoding));
                }

            }
            if(subtitleList.size() > 0){
                listener.onSubtitles(subtitleList);
            }
        }
    }

    @Override
    protected Object[] doInBackground(Void... data) {

        // Create the connection information.

        try {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setServerURL(new URL(ApiClient.rewrite("http://api.opensubtitles.org/xml-rpc")));
            XmlRpcClient client = new XmlRpcClient();
            client.setConfig(config);
            // A fixed client string is used when no user agent is stored.
            String userAgent = prefs.getStringOrEmpty("op_user_agent");
            if(TextUtils.isEmpty(userAgent)){
                userAgent = "SolEol 0.0.8";
            }
            // Empty username and password, then language and user agent, in the order LogIn
            // expects.
            Object[] params = new Object[]{"", "", "en", userAgent};
// (2) Make the actual call to the server.  result is a Map, which does not do type checking when called
            //    like the line below.  A ClassCastException at run-time (but not compile-time) might occur if
            //    the implying cast doesn't work, e.g. you assign it to the wrong type.
            Map result = (Map) client.execute("LogIn", params);
            String token = (String) result.get("token");

// (1) Build up the parameters to search for a movie
            if(!TextUtils.isEmpty(token)){
                // The token is stored for reuse elsewhere. A missing or empty token skips the
                // search and returns null.
                prefs.putString(AppConfig.openDefaultSubToken, token);
                Map<String, Object> searchParams = new HashMap<String, Object>();
                searchParams.put("query", query);
                if(kind == 1){
                    // Season and episode are sent only for kind 1. Other kinds search by query
                    // alone.
                    searchParams.put("season", season);
                    searchParams.put("episode", episode);
                }
                if(languageIndex == 1){
                    String countryCodeAlpha3 = prefs.getString(AppConfig.countryCodeAlpha3,  "eng");
                    searchParams.put("sublanguageid", countryCodeAlpha3);
                }else{
                    String countryCodeAlpha3 = prefs.getString(AppConfig.countryCodeAlpha3Two,  "eng");
                    searchParams.put("sublanguageid", countryCodeAlpha3);
                }

                Map<String, Object> limit = new HashMap<String, Object>();
                limit.put("limit", 12);  // Limit the results to no more than 12

                List params1 = new ArrayList();
                params1.add(searchParams);

                // Positional arguments are the token, an array of query structs, then the options
                // map.
                Object[] params2 = new Object[]{token, params1.toArray(), limit};
// (2) Make the actual call to the server.  result is a Map, which does not do type checking when called
//    like the line below.  A ClassCastException at run-time (but not compile-time) might occur if
//    the implying cast doesn't work, e.g. you assign it to the wrong type.
                Map result1 = (Map) client.execute("SearchSubtitles", params2);
                // A missing "data" entry yields null. A value that is not an array throws
                // ClassCastException, which is caught below and also yields null.
                return (Object[]) result1.get("data");
            }

        } catch (ClassCastException ex) {
            ex.printStackTrace();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (XmlRpcException ex) {
            ex.printStackTrace();
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }catch (NullPointerException ex){
            ex.printStackTrace();
        }
        return null;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
    }
}
