package com.mellelix.co;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import replacement.ReplacementServer;

/**
 * The start: runs the replacement server and the app under Robolectric, from the launcher intent
 * or from a named activity, follows the app's own screen changes, prints what each screen shows
 * and saves a screenshot under target/. Not part of the test suite; run it as the README says.
 * System properties: activity (class name), extras (key=value,... ; 12L is a long, 12 an int,
 * true/false a boolean, the rest strings), tv (true: television configuration), seconds (wait).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer();
        String base = server.start();
        System.out.println("replacement server: " + base);
        // Set before any activity is built, so the screens take their resources from the
        // television configuration.
        if (Boolean.getBoolean("tv")) RuntimeEnvironment.setQualifiers("+television");
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the cached store makes getInstance create a new one for this run's application.
        PreferenceStore.instance = null;
        // The app reads its server URL from this setting, so its requests go to the replacement
        // server.
        PreferenceStore.getInstance(context).putString(AppConfig.serverUrl, base);

        Intent intent;
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent().setComponent(new ComponentName(context, name));
        }
        // Pairs without '=' are skipped, so the empty default gives no extras. Only the first '='
        // splits, so a value may contain '='. For example, "id=12L,tv=true" puts the long 12 and
        // the boolean true.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            // The L form is checked first, because "12" alone would match the int pattern. An int
            // out of range throws NumberFormatException.
            if (value.matches("-?\\d+L")) intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
            else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        long seconds = Long.getLong("seconds", 4);
        // Follows five screens at most, and ends early when a screen starts nothing inside the
        // app.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            // Waits in real time, idling the main looper every 50 ms so work posted to it gets
            // run.
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("== screen " + screen + ": " + type.getName());
            View root = activity.getWindow().getDecorView();
            print(root, "");
            File png = new File("target/screen-" + screen + ".png");
            png.getParentFile().mkdirs();
            // A view that has not been laid out has a width or height of 0, and createBitmap
            // rejects 0, hence at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
            // Only the next started activity is followed; any other activity started by the same
            // screen is not.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only intents with an explicit component in this package are followed; implicit ones
            // end the run.
            intent = next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(context.getPackageName()) ? next : null;
            if (next != null && intent == null) System.out.println("started outside the app: " + next);
        }
        server.stop();
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without a positive id get no name; idName also gives "" when the id has no
        // resource entry.
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? idName(view) : "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(indent + view.getClass().getSimpleName() + id + ": " + text);
        } else if (!id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id
                    + (view instanceof ViewGroup ? " (" + ((ViewGroup) view).getChildCount() + " items)" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
