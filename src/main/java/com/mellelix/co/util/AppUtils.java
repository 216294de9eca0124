package com.mellelix.co.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;
import com.mellelix.co.DetailActivityLand;
import com.mellelix.co.DetailActivityMobile;
import com.mellelix.co.model.Cookie;
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.model.Lang;
import com.mellelix.co.model.Link;
import com.mellelix.co.model.Movie;
import com.moddroid.primevideo.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.mozilla.universalchardet.UniversalDetector;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    public static int spToPx(Context context, float sp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public enum GridSize {
        SMALL("SMALL", 0),
        NORMAL("NORMAL", 1),
        LARGE("LARGE", 2);

        private String label;
        private int value;

        GridSize(String label, int value) {
            this.label = label;
            this.value = value;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    public static int getAppVersionCode(Context context, String packageName) {
        // Returns -1 when the package is not installed.
        int versionCode = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        return versionCode;
    }

    public static int getGridColumns(PreferenceStore preferenceStore, Context context) {
        int gridColumns = context.getResources().getInteger(R.integer.number_column_grid);
        if (preferenceStore != null) {
            int posterSize = preferenceStore.getInt(AppConfig.mediaPosterSize, GridSize.NORMAL.value);

            //sets the # of columns on size of grids
            if (posterSize == GridSize.SMALL.value) {
                // Only SMALL and LARGE pick a different resource; NORMAL and any unknown stored
                // value keep the default column count.
                gridColumns = context.getResources().getInteger(R.integer.number_column_grid_small);
            } else if (posterSize == GridSize.LARGE.value) {
                gridColumns = context.getResources().getInteger(R.integer.number_column_grid_large);
            }
        }
        return gridColumns;
    }

    public static AdSize getBannerAdSize(Activity activity) {
        AdSize adSize;
        if (activity == null || activity.isFinishing()) {
            // A missing or finishing activity falls back to the fixed standard banner.
            return AdSize.BANNER;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The width is converted to dp, which is the unit the adaptive banner API expects.
        int adWidth = (int) (widthPixels / density);
        adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);


        return adSize;
    }

    //get site cookie
    public static Cookie getCookie(PreferenceStore preferenceStore, String domain) {
        String rawCookie = preferenceStore.getString(AppConfig.siteCookieBee, "");
        // An empty stored value decodes to an empty string. The whole method then relies on the
        // parser returning null or an empty array for it, and getCookie returns null.
        rawCookie = new String(Base64.decode(rawCookie, Base64.DEFAULT), StandardCharsets.UTF_8);
        JsonArray cookieArray = new Gson().fromJson(rawCookie, JsonArray.class);
        if (cookieArray != null && cookieArray.size() > 0) {
            for (JsonElement element : cookieArray) {
                JsonObject cookieObj = element.getAsJsonObject();
                // Entries without both "domain" and "cookie" are skipped. "useragent" is not
                // checked and is read unconditionally below.
                if (cookieObj == null ||
                        !cookieObj.has("domain") ||
                        !cookieObj.has("cookie")) {
                    continue;
                }
                String item_domain = cookieObj.get("domain").getAsString();
                String cookieStr = cookieObj.get("cookie").getAsString();
                String userAgent = cookieObj.get("useragent").getAsString();
                // Lookup needs an exact domain match, as saveCookie's removal does, and returns the
                // first matching entry.
                if (item_domain.equals(domain)) {
                    Cookie cookie = new Cookie();
                    cookie.setCookie(cookieStr);
                    cookie.setDomain(item_domain);
                    cookie.setUserAgent(userAgent);
                    return cookie;
                }
            }
        }
        return null;
    }

    /**
     * get the width and height of the item
     *
     * @param numColumns number of columns
     * @return ItemSize with the dimension
     */
    public static ItemSize getItemSize(int numColumns, Context context) {
        int marginWidth = context.getResources().getDimensionPixelOffset(R.dimen.margin_item);

        int totalMargin = marginWidth * (numColumns + 1);
        // Margins sit between every pair of columns and at both outer edges, so n columns need n +
        // 1 margins. Example: 3 columns with an 8px margin on a 1080px screen gives (1080 - 32) /
        // 3 = 349px wide.
        int screenWidth = getScreenWidth() - totalMargin;
        // numColumns must be at least 1, or the integer division throws ArithmeticException.
        int w = screenWidth / numColumns;
        // Height is 1.5 times the width, a 2:3 portrait poster. Example: w = 349 gives h = 523
        // after integer division.
        int h = w * 9 / 6;
        ItemSize itemSize = new ItemSize();
        itemSize.setWidth(w);
        itemSize.setHeight(h);
        return itemSize;
    }

    /**
     * get a formatted text of size (based in the number of bytes)
     *
     * @param size number of bytes
     * @return formatted text of size, in MB if the size is less than 1024 MB, else in GB
     */
    public static String formatFileSize(double size) {
        String strSizeAdd = "";
        // Example: 524288000 bytes gives 500 " MB", truncated by the int cast.
        double megabytes = size / 1048576;
        // Zero or negative sizes return an empty string, not "0 MB".
        if (megabytes > 0) {
            // From 1024 MB upward the text switches to GB with two decimals, so 1073741824 bytes
            // becomes "1.00 GB".
            if (megabytes < 1024) {
                strSizeAdd = (int) megabytes + " MB";
            } else {
                strSizeAdd = formatGigabytes(size);
            }
        }

        return strSizeAdd;
    }

    /**
     * Format video length
     *
     * @param timeMs video length
     * @return formatted text of the length
     */
    public static String formatDuration(int timeMs) {
        // Durations of zero, below zero, or a full day and longer all show "00:00" rather than a
        // wrapped hour count.
        if (timeMs <= 0 || timeMs >= DateUtils.DAY_IN_MILLIS) {
            return "00:00";
        }
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder formatBuilder = new StringBuilder();
        // The default locale is used, so digits follow the device locale.
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Hours appear only when non-zero and are not zero-padded. Example: 3725000 ms gives
        // "1:02:05", while 65000 ms gives "01:05".
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * @return the stored api key
     */
    public static String getTmdbKey(PreferenceStore preferenceStore) {
        // Falls back to the placeholder text when no key has been stored.
        String tmdbKey = preferenceStore.getString(AppConfig.tmdbKeyName, "YOUR_API_KEY");
        return tmdbKey;
    }


    /**
     * read content of an stream
     *
     * @param in InputStream
     * @return The text read
     */
    public static String readStream(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = null;
        StringBuilder contents = new StringBuilder();
        String separator = "\n";
        while ((line = reader.readLine()) != null) {
            // Every line, including the last, ends with "\n", and the platform default charset is
            // used for decoding.
            contents.append(line).append(separator);
        }
        reader.close();
        return contents.toString();
    }

    public static String getAudioTag(String audioInfo) {
        String audioTag = "";
        if (!TextUtils.isEmpty(audioInfo)) {
            // Checks run in order and the first hit wins. "DTS-HD" must be tested before "DTS",
            // which it contains.
            if (audioInfo.contains("DD5.1")) {
                audioTag = "[DD5.1]";
            } else if (audioInfo.contains("AC3")) {
                audioTag = "[AC3]";
            } else if (audioInfo.contains("DTS-HD")) {
                audioTag = "[DTS-HD]";
            } else if (audioInfo.contains("DTS")) {
                audioTag = "[DTS]";
            } else if (audioInfo.contains("DDP7")) {
                audioTag = "[DDP7.1]";
            }

        }
        return audioTag;
    }

    /**
     * Detects the charset of the url content
     *
     * @param url url with the content
     * @return detected charset name, or UTF-8 if the content cannot be read
     */
    public static String detectCharset(URL url) {
        String charset = "UTF-8";
        try {
            InputStream in = url.openStream();
            byte[] buffer = new byte[4096];
            int read;
            long totalRead = 0;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Reading stops at end of stream or once more than Integer.MAX_VALUE bytes have been
            // counted. The whole body is buffered in memory before detection.
            while ((read = in.read(buffer)) != -1 && totalRead <= Integer.MAX_VALUE) {
                os.write(buffer, 0, read);
                totalRead += read;
            }

            byte[] data = os.toByteArray();
            UniversalDetector detector = new UniversalDetector(null);
            detector.handleData(data, 0, data.length);
            detector.dataEnd();
            // The detector's result replaces the UTF-8 default. Only an IOException keeps "UTF-8".
            charset = detector.getDetectedCharset();

        } catch (IOException e) {
            // not handling it
        }
        return charset;
    }

    /**
     * Reads list of languages, with the alpha2 , alpha3 and common name
     *
     * @return list of languages
     */
    public static ArrayList<Lang> getLanguages(Context context) {
        ArrayList<Lang> langArrayList = new ArrayList<>();
        String[] langCode2 = context.getResources().getStringArray(R.array.language_code_alpha2);
        String[] langTitle = context.getResources().getStringArray(R.array.language);
        String[] langCode3 = context.getResources().getStringArray(R.array.language_code_alpha3);
        // The three string arrays are matched by index and must be the same length and order. A
        // shorter title or alpha3 array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < langCode2.length; i++) {
            Lang lang = new Lang();
            lang.setTitle(langTitle[i]);
            lang.setCode_alpha2(langCode2[i]);
            lang.setCode_alpha3(langCode3[i]);
            langArrayList.add(lang);
        }
        return langArrayList;
    }

    public static void playVideo(Activity activity, String packageName, String path, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), "video/mp4");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * open the detail activity of a movie
     *
     * @param movie movie to open
     */
    public static void openMovieDetail(Context context, Movie movie) {
        Intent intent;
        if (isTvDevice(context)) {
            intent = new Intent(context, DetailActivityLand.class);
        } else {
            intent = new Intent(context, DetailActivityMobile.class);
        }
        intent.putExtra("com.mellelix.co.commons.aa1", movie.getId());
        intent.putExtra("com.mellelix.co.commons.aa3", movie.getType());

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openInExternalPlayer(Context context, String packageName, String type, String path, String headerToAdd) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), type);
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_TEXT, "super_film_plus");

            intent.putExtra("referer", headerToAdd);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    //replace the stored cookie of a domain with the given one
    public static void saveCookie(PreferenceStore preferenceStore, JsonObject saveObj, String domain) {

        // The stored list is Base64 of the JSON array text, the same encoding getCookie reads
        // back.
        String rawCookie = preferenceStore.getString(AppConfig.siteCookieBee, "");
        JsonArray cookieArray;
        if (!TextUtils.isEmpty(rawCookie)) {
            rawCookie = new String(Base64.decode(rawCookie, Base64.DEFAULT), StandardCharsets.UTF_8);
            cookieArray = new Gson().fromJson(rawCookie, JsonArray.class);
            // If the decoded array is null or empty, saveObj is not added. When the array is
            // empty, the empty array is written back. Only a blank stored value starts a fresh
            // list.
            if (cookieArray != null && cookieArray.size() > 0) {
                //remove previous
                for (int i = 0; i < cookieArray.size(); i++) {
                    JsonObject cookieObj = cookieArray.get(i).getAsJsonObject();
                    if (cookieObj != null && cookieObj.get("domain").getAsString().equals(domain)) {
                        // Removing at index i shifts the next element into i, so i steps back.
                        cookieArray.remove(i--);
                    }
                }


                //add last
                cookieArray.add(saveObj);
            }
        } else {
            cookieArray = new JsonArray();
            cookieArray.add(saveObj);
        }
        String saveString = cookieArray.toString();
        // getBytes() uses the platform default charset, while decoding always uses UTF-8.
        saveString = Base64.encodeToString(saveString.getBytes(), Base64.DEFAULT);

        preferenceStore.putString(AppConfig.siteCookieBee, saveString);

    }

    public static void copyToClipboard(String text, Context context) {
        //copy to clipboard
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("clipboard", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    public static void writeBackupFile(String filename, String data) {
        try {
            File myDir = new File(Environment.getExternalStorageDirectory() + "/FilmPlus/Backup");

            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File file = new File(myDir, filename);
            // Any existing file is deleted and the file is rewritten whole. The directory lives on
            // shared external storage.
            if (file.exists()) {
                file.delete();
            }
            FileWriter out = new FileWriter(file);
            out.append(data);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sortLinksBySize(ArrayList<Link> linkArrayList) {
        Collections.sort(linkArrayList, new Comparator<Link>() {
            @Override
            public int compare(Link o1, Link o2) {
                // Sorts in descending order of real size, largest first.
                if (o1.getRealSize() < o2.getRealSize()) {
                    return 1;
                } else if (o1.getRealSize() > o2.getRealSize()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    public static String[] getYearList() {
        Calendar calendar = Calendar.getInstance();
        // Starts one year ahead of the current one. Index 0 is "All", followed by years counting
        // down to 1952. Example: in 2024, thisYear is 2025, giving 75 entries, "All", "2024" ...
        // "1952".
        int thisYear = calendar.get(Calendar.YEAR) + 1;
        int countYears = thisYear - 1950;
        String[] yearsList = new String[countYears];
        yearsList[0] = "All";
        for (int i = 1; i < countYears; i++) {
            yearsList[i] = String.valueOf(thisYear - i);
        }
        return yearsList;
    }

    /**
     * get the width and height of the item
     *
     * @param numColumns number of columns
     * @return ItemSize with the dimension
     */
    public static ItemSize getPosterSize(int numColumns, Context context) {
        int marginWidth = context.getResources().getDimensionPixelOffset(R.dimen.margin_item);

        int totalMargin = marginWidth * (numColumns + 1);
        int screenWidth = getScreenWidth() - totalMargin;
        int w = screenWidth / numColumns;
        // Height is 2/5 of the width, a wide landscape strip. Example: w = 349 gives h = 139. The
        // margin math matches getItemSize.
        int h = w * 2 / 5;
        ItemSize itemSize = new ItemSize();
        itemSize.setWidth(w);
        itemSize.setHeight(h);
        return itemSize;
    }


    /**
     * get a formatted text of size in GB (based in the number of bytes)
     *
     * @param size number of bytes
     * @return formatted text of size in GB
     */
    public static String formatGigabytes(double size) {
        double gb = size / 1024 / 1024 / 1024;

        String strSizeAdd = "";
        java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
        if (gb > 0) {
            strSizeAdd = df.format(gb) + " GB";
        }
        return strSizeAdd;
    }


    public static String getMediaTypeName(int type) {
        String name = "movie";
        // Only type 1 maps to "tv", and every other value maps to "movie".
        if (type == AppConfig.tvType) {
            name = "tv";
        }
        return name;
    }


    /**
     * get quality based in the resolution found in the label
     *
     * @param label text that may contain the resolution
     * @return Quality as by the standard quality name
     */
    public static String getQualityLabel(String label) {
        String quality = "HQ";
        if (!TextUtils.isEmpty(label)) {
            // The first resolution found wins, highest first. A label containing none of them, or
            // an empty label, reports "HQ".
            if (label.contains("2160")) {
                quality = "4K";
            } else if (label.contains("1080")) {
                quality = "1080p";
            } else if (label.contains("720")) {
                quality = "720p";
            } else if (label.contains("480")) {
                quality = "480p";
            } else if (label.contains("360")) {
                quality = "360p";
            }
        }
        return quality;
    }

    public enum StreamSource {
        ZERO,
        FIRST,
        SECOND,
        THIRD,
        FOURTH,
        FIFTH,
        SIX;

        public static int indexOf(String code) {
            // The returned index is the enum ordinal, so reordering the constants changes every
            // stored or compared index.
            return fromName(code).ordinal();
        }

        private static StreamSource fromName(String sourceName) {
            if (TextUtils.isEmpty(sourceName)) {
                // Empty names map to FOURTH. Unknown names fall through to SIX.
                return FOURTH;
            }
            // Input is lower-cased before the switch, so the "SD" case can never match. That input
            // goes through default to SIX anyway.
            switch (sourceName.toLowerCase()) {
                case "all":
                case "deb":
                    return ZERO;
                case "googledrive":
                case "direct":
                    return FIRST;
                case "googlevideo":
                    return SECOND;
                case "cdn":
                    return THIRD;
                case "rapidvideo":
                    return FOURTH;
                case "putload":
                    return FIFTH;
                case "streamango":
                case "SD":
                    return SIX;
                default:
                    return SIX;

            }
        }

    }

    /**
     * get the device locale no matter the api level
     *
     * @param context App context
     * @return the current locale
     */
    public static Locale getLocale(Context context) {
        Locale currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = context.getResources().getConfiguration().locale;
        }
        return currentLocale;
    }

    /**
     * open the Play Store version of the app
     *
     * @param context     App context
     * @param packageName Package to Install
     */
    public static void openInPlayStore(Context context, String packageName) {

        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Falls back to the web store page when no app handles the market scheme. This second
            // start is not guarded.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static String getPrefixBeforeDash(String audioInfo) {
        String audioTag = "";

        if (!TextUtils.isEmpty(audioInfo) && audioInfo.contains("-")) {
            // The text before the first dash is kept. Input without a dash returns "".
            audioTag = audioInfo.split("-")[0];
        }
        return audioTag;
    }

    public static String getCodecTag(String codecInfo) {
        String codecTag = "";
        if (!TextUtils.isEmpty(codecInfo)) {
            // "264" is tested first, so text containing both numbers is tagged x264.
            if (codecInfo.contains("264")) {
                codecTag = "[x264]";
            } else if (codecInfo.contains("265")) {
                codecTag = "[x265]";
            }

        }
        return codecTag;
    }

    public static void uninstallPackage(Context context, String packageName) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent =
                new Intent(Intent.ACTION_DELETE, packageUri);
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
    }


    public static void openVideoWithType(Context context, String packageName, String title, String path, String type) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), type);

            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void writeOnePlayerFile(String filename, String data) {
        try {
            // Writes to the OnePlayer folder. The directory and overwrite rules match
            // writeBackupFile.
            File myDir = new File(Environment.getExternalStorageDirectory() + "/FilmPlus/OnePlayer/");

            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File file = new File(myDir, filename);
            if (file.exists()) {
                file.delete();
            }
            FileWriter out = new FileWriter(file);
            out.append(data);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String[] getNumberRange() {
        // Holds the 36 strings "15" through "50".
        String[] numberRange = new String[36];
        for (int i = 0; i < 36; i++) {
            numberRange[i] = "" + (i + 15);
        }
        return numberRange;
    }

    public static int getScreenWidth() {
        // This is the system display width in pixels, which is not tied to a window and ignores
        // multi-window size.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidth(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            // getRealSize includes system decoration such as the navigation bar. The older path
            // reports only the usable width.
            display.getRealSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    public static void writeLogFile(String filename, String data) {
        try {
            // Writes to the Log folder. The directory and overwrite rules match writeBackupFile.
            File myDir = new File(Environment.getExternalStorageDirectory() + "/FilmPlus/Log");

            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File file = new File(myDir, filename);
            if (file.exists()) {
                file.delete();
            }
            FileWriter out = new FileWriter(file);
            out.append(data);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static long parseIsoTimestamp(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        formatter.setLenient(false);
        Date newDate = null;
        long timestamp = 0;

        try {
            newDate = formatter.parse(date);
            if (newDate != null)
                timestamp = newDate.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * check google play services exist or available
     *
     * @param context App context
     * @return true if google play services is available
     */

    public static boolean isPlayServicesAvailable(Context context) {
        int status = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);
        // Zero is the Play Services success code, and any other status counts as unavailable.
        if (status != ConnectionResult.SUCCESS) {
            return false;
        } else {
            return true;
        }
    }


    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        try {
            URL resource = new URL(url);
            String host = resource.getHost();
            if (host.length() > 0 && url.endsWith(host)) {
                // handle ...example.com
                return "";
            }
        } catch (MalformedURLException e) {
            return "";
        }

        int startIndex = url.lastIndexOf('/') + 1;
        int length = url.length();

        int lastQMPos = url.lastIndexOf('?');
        if (lastQMPos == -1) {
            lastQMPos = length;
        }

        int lastHashPos = url.lastIndexOf('#');
        if (lastHashPos == -1) {
            lastHashPos = length;
        }

        // Calculate the end index
        int endIndex = Math.min(lastQMPos, lastHashPos);

        try {
            return url.substring(startIndex, endIndex);
        } catch (StringIndexOutOfBoundsException e) {
            // A "?" or "#" that comes before the last slash makes endIndex smaller than
            // startIndex, which is caught here.
            return "";
        }
    }


    public static boolean isOnWifiOrMobile(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        if (mWifi != null) {
            // Only Wi-Fi or mobile count. Any other active network type, such as Ethernet, returns
            // false.
            if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            if (mWifi.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;

            }
        }
        return false;
    }

    public static String readFileToString(String fileName) throws Exception {
        File file = new File(fileName);
        FileInputStream inputStream = new FileInputStream(file);
        String rideStr = AppUtils.readStream(inputStream);
        inputStream.close();
        return (rideStr);
    }


    public static boolean isTvDevice(Context context) {
        // This follows a resource flag, so the answer comes from resource qualifiers, not a
        // runtime check.
        return context.getResources().getBoolean(R.bool.isTV);
    }

    public static boolean isConnected(Context context) {

        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static String extractHost(String url) {
        // The match runs from "//" to the first "/" after it; the slashes are then stripped from it.
        Pattern pattern = Pattern.compile("\\/\\/[^\\/]+\\/");
        Matcher matcher = pattern.matcher(url);
        while (matcher.find()) {
            String domain = matcher.group();
            if (!TextUtils.isEmpty(domain) && domain.startsWith("//") && domain.endsWith("/")) {
                domain = domain.replaceAll("/", "");
                return domain;
            }
        }
        return "";
    }

    //strip diacritics, including the Vietnamese Đ
    public static String removeAccents(String source) {
        String nfdNormalizedString = Normalizer.normalize(source, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        source = pattern.matcher(nfdNormalizedString).replaceAll("");
        // Đ and đ have no decomposition, so NFD leaves them intact and they are replaced
        // explicitly.
        source = source.replaceAll("Đ", "D");
        source = source.replaceAll("đ", "d");
        return source;
    }


}
