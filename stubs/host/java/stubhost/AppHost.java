/*
 * STAND-IN for the device: the start command's host. Robolectric plays Android; this starts the backend stand-in,
 * points the app at it, launches an activity, runs the main looper for a while, and writes a PNG of the screen and a
 * text dump of the visible views. Not a test: run it on purpose with
 *   mvn -B -o test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dhost.activity=CLASS]
 *       [-Dhost.extras="key=value;key2=value2"] [-Dhost.out=DIR] [-Dhost.wait=MS]
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.neusoft.gopaylz.base.ServerRule;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static StubServer server;

    /** Before the application starts (it reads the Biap base at start). */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerRule.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        try {
            RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    System.getProperty("host.activity", "com.neusoft.gopaylz.home.HomeActivity"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
            for (String pair : System.getProperty("host.extras", "").split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1));
                }
            }
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            long end = System.currentTimeMillis() + Long.getLong("host.wait", 3000);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            File out = new File(System.getProperty("host.out", "target/host"));
            out.mkdirs();
            StringBuilder dump = new StringBuilder("activity: " + cls.getName() + " (" + activity.getTitle() + ")\n");
            try (OutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                screen(activity, dump).compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            if (ShadowToast.getLatestToast() != null) {
                dump.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            }
            Files.write(new File(out, "views.txt").toPath(), dump.toString().getBytes(StandardCharsets.UTF_8));
            System.out.println("wrote " + out.getAbsolutePath() + "/screen.png and views.txt\n" + dump);
        } finally {
            ServerRule.stop(server);
        }
    }

    /** Draws every window (the activity's first, then dialogs and popups where their gravity puts them). */
    private static Bitmap screen(Activity activity, StringBuilder dump) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Rect screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() != View.VISIBLE) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                root.measure(spec(lp.width, screen.width()), spec(lp.height, screen.height()));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            Rect at = new Rect();
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), screen, lp.x, lp.y, at);
            if (lp.dimAmount > 0 && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            canvas.saveLayerAlpha(null, (int) (lp.alpha * 255));
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
            dump.append("window: ").append(lp.getTitle()).append('\n');
            views(root, "  ", dump);
        }
        return bitmap;
    }

    private static int spec(int size, int max) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(max, size == ViewGroup.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** One line per visible view: class, id, text or description; children indented. */
    private static void views(View v, String indent, StringBuilder dump) {
        dump.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                dump.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                dump.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            dump.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getContentDescription() != null) {
            dump.append(" (").append(v.getContentDescription()).append(')');
        }
        dump.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c.getVisibility() == View.VISIBLE && c.getGlobalVisibleRect(new Rect())) {
                    views(c, indent + "  ", dump);
                }
            }
        }
    }
}
