package com.teltario.newaa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import standin.StandInServer;

/**
 * Starts the app as Android would and saves a picture of the screen it shows to target/start.png
 * (not one of the tests: surefire's default includes leave it out).
 *
 *   mvn test -Dtest=StartApp                          a fresh install: the launcher sends it to sign-in
 *   mvn test -Dtest=StartApp -Dnewaa.account=dealer01 signs in first (stand-in password), then home
 *   ... -Dnewaa.activity=.mypoint.PointPeriodActivity  starts that exported activity instead, as the host would
 *   ... -Dnewaa.extra=keyword=o                        with this string extra
 *
 * The stand-in server starts as in the tests (Harness). The application is IChannelApp (Robolectric creates
 * it from the manifest); the launcher activity is looked up in the manifest through the package
 * manager (ACTION_MAIN / CATEGORY_LAUNCHER) and started; every activity of the app it starts in
 * turn (e.g. MainActivity -> Util.logOut -> SignInActivity) is started too, and the last one is
 * drawn.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        // the stand-in server the tests use (Harness starts the same one)
        String server = StandInServer.ensureStarted();
        String account = System.getProperty("newaa.account");
        if (account != null && !account.isEmpty()) {
            Harness.signIn(account);
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        assertEquals("launcher activities in the manifest", 1, launchers.size());
        launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        String activity = System.getProperty("newaa.activity", "");
        if (!activity.isEmpty()) {
            // an exported activity by its class name (a leading dot: in the app's package), with an explicit intent
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            launch = Harness.hostIntent(Class.forName(activity.startsWith(".") ? pkg + activity : activity));
            String[] extra = System.getProperty("newaa.extra", "").split("=", 2);
            if (extra.length == 2) {
                launch.putExtra(extra[0], extra[1]);
            }
        }

        Activity shown = startScreen(launch);
        for (int i = 0; i < MAX_SCREENS; i++) {
            Intent next = nextOwnScreen();
            if (next == null) {
                break;
            }
            shown = startScreen(next);
        }

        File png = new File("target", "start.png");
        save(shown, png);
        System.out.println("[StartApp] stand-in server at " + server + "; screen shown: " + shown.getClass().getName() + " -> " + png.getAbsolutePath());
    }

    /** Starts the activity the intent names and lets its first requests come back. */
    private static Activity startScreen(Intent intent) throws IOException {
        Class<? extends Activity> activity;
        try {
            activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IOException("no such activity: " + intent.getComponent(), e);
        }
        Activity started = Robolectric.buildActivity(activity, intent).setup().get();
        settle();
        return started;
    }

    /** The next activity of this app that was started, skipping intents for other apps. */
    private static Intent nextOwnScreen() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (Intent intent = Harness.nextStarted(); intent != null; intent = Harness.nextStarted()) {
            if (intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the main looper for a while, so worker threads' answers reach the screen. */
    private static void settle() {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void save(Activity activity, File file) throws IOException {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
