/*
 * Starts the app the way the launcher does and checks which screen follows the splash. launch()
 * builds SplashActivity from the manifest's launch intent, advances the main looper so that its
 * delayed hand-off runs, and then builds whatever activity the splash started from the same
 * intent. Without a stored user id, the login screen follows and is drawn to a PNG. With a stored
 * id, the tasks screen follows.
 */
package com.garnozo.berwaledeen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garnozo.berwaledeen.Tools.SharedPrefs;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, from the manifest's launcher intent. Also the README's start command: it saves
 * the screen that a fresh install reaches as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends BackendTest {

    static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garnozo.berwaledeen");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advances the main looper clock 1100 ms. If the splash waited longer, nothing would have
        // been started, next would be null and the test would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        try {
            // The started intent names its class only as a string, so it is loaded by name. A
            // missing class turns into an assertion failure.
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freshInstallOpensLogin() throws Exception {
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());
        View screen = login.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Measured and laid out at exactly 480×800 before drawing, so the saved image always has
        // that size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        screen.draw(new Canvas(bmp));
        // Written relative to the working directory, so the target directory must exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void storedUserOpensTasksWithThreePages() {
        // Only the stored id is set and no sign-in happens. That alone must take the splash to the
        // tasks screen.
        new SharedPrefs(RuntimeEnvironment.getApplication()).savePreferences(R.string.Key_UserID, "7");
        Activity tasks = launch();
        assertEquals(TasksActivity.class, tasks.getClass());
        ViewPager pager = tasks.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on the middle of its three pages.
        assertEquals(1, pager.getCurrentItem());
    }
}
