package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's display: it draws the app's windows, bottom to top, into one frame, as the screen
 * does at each refresh; a view animation moves on only when it is drawn.
 */
public class Display {

    /** The windows on screen, bottom to top. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        List<View> roots = new ArrayList<>();
        // WindowManagerGlobal keeps its root views in add order, which is bottom to top.
        for (View root : (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews")) {
            // Detached or hidden roots are left out, so they are neither drawn nor tapped.
            if (root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** Draws one frame; a window smaller than the screen shows centred, over the dim it asks for. */
    public static Bitmap frame() {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        for (View root : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim covers everything drawn so far, beneath this window; a dimAmount of 0.6
                // gives alpha 153.
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            // the time that the window's animations take as now, set as the window's own draw sets it
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // save and restore keep one window's translation from shifting the next.
            canvas.save();
            // A 800-pixel-wide window on a 1280-pixel screen starts at x 240; a window larger than
            // the screen gets a negative offset.
            canvas.translate((frame.getWidth() - root.getWidth()) / 2f, (frame.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        return frame;
    }
}
