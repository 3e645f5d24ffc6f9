/*
 * Start command of the host stand-in: does what the OS does to run the app, under Robolectric. It
 * starts KeyMapService for the game package given as -Dgame, taps the floating button, draws
 * the attached windows in their layer order into target/keymap-screen.png and prints the
 * windows it drew and the mapping file's path.
 *   mvn -B -q test -Dtest=StartKeyMap -Dgame=com.example.game
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.melsavio.keymap.KeyMapService;
import com.melsavio.keymap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Runs KeyMapService under Robolectric without asserting anything; the main looper is idled for
 * 100 ms after the start and after the taps so posted work runs, touches are given in window
 * coordinates, and windows are painted lowest type first at their screen offsets onto one bitmap
 * the size of the display.
 */
@RunWith(RobolectricTestRunner.class)
public class StartKeyMap {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String game = System.getProperty("game", "com.example.game");
        Intent intent = new Intent(app, KeyMapService.class).putExtra("pkgName", game);
        Robolectric.buildService(KeyMapService.class, intent).create().startCommand(0, 1);
        idle();

        // The player taps the floating button; the window hands the touch to the view under it.
        for (View window : windows()) {
            View button = window.findViewById(R.id.small_window_btn);
            if (button != null) {
                int[] windowLoc = new int[2];
                int[] buttonLoc = new int[2];
                window.getLocationOnScreen(windowLoc);
                button.getLocationOnScreen(buttonLoc);
                float x = buttonLoc[0] - windowLoc[0] + button.getWidth() / 2f;
                float y = buttonLoc[1] - windowLoc[1] + button.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                window.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        Bitmap screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        List<View> windows = windows();
        // A window of a higher type is above the others.
        windows.sort(Comparator.comparingInt(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type));
        for (View window : windows) {
            int[] loc = new int[2];
            window.getLocationOnScreen(loc);
            canvas.save();
            canvas.translate(loc[0], loc[1]);
            window.draw(canvas);
            canvas.restore();
            System.out.println("drew " + window.getClass().getSimpleName() + " at " + loc[0] + "," + loc[1]
                    + " size " + window.getWidth() + "x" + window.getHeight());
        }
        File png = new File("target", "keymap-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        // Only the path is built and printed; the code does not check that the file exists.
        System.out.println("mapping file: " + new File(app.getFilesDir(), "game_keymappings.xml").getAbsolutePath());
    }

    private static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
