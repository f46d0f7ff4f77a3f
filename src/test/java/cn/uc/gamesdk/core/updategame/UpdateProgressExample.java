/*
 * Prints the panel's visibility and message after each model change, then writes a PNG of the
 * stopped panel so its look can be checked by eye.
 */
package cn.uc.gamesdk.core.updategame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import cn.uc.gamesdk.core.updategame.model.UpdateViewModel;

/**
 * The host app's part, with Robolectric as the Android host: an Activity shows the panel, binds a
 * model and plays an update. Run: mvn -q -B test -Dtest=UpdateProgressExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateProgressExample {

    // Dark slate blue: both the white text and the near-black track show on it.
    private static final int BACKGROUND = Color.parseColor("#3a4a66");

    @Test
    public void playUpdate() throws Exception {
        // setup takes the Activity through create, start and resume, so views added to it get laid
        // out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(BACKGROUND);
        UpdateProgressView panel = new UpdateProgressView(activity);
        root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        activity.setContentView(root);
        UpdateViewModel model = new UpdateViewModel();
        panel.bind(model);
        step(panel, "bound");
        model.visibility.setValue(View.VISIBLE);
        step(panel, "shown");
        model.message.setValue("Downloading update 2.1 ...");
        step(panel, "message");
        model.progress.setValue(60);
        // Progress and state change before one idle, so both animate in the same second.
        model.state.setValue(0);
        step(panel, "running at 60%");
        model.state.setValue(1);
        step(panel, "stopped");
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // panel.draw paints only the panel, not the root's background, so that colour is painted
        // first.
        canvas.drawColor(BACKGROUND);
        panel.draw(canvas);
        // Relative to the working directory; the target directory must already exist.
        FileOutputStream out = new FileOutputStream("target/update-progress.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        panel.unbind(model);
    }

    private static void step(UpdateProgressView panel, String name) {
        // 1100 ms outlasts the show animation and the one-second progress animation that the
        // panel's tests wait for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The message TextView is the panel's second child.
        TextView message = (TextView) panel.getChildAt(1);
        System.out.println(name + ": " + (panel.getVisibility() == View.VISIBLE ? "visible" : "gone")
                + ", message \"" + message.getText() + "\"");
    }
}
