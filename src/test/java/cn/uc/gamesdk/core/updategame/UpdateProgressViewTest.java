/*
 * Checks UpdateProgressView against a bound UpdateViewModel under Robolectric with native
 * graphics. It covers layout in both orientations, the pressed thumb, showing and hiding, progress
 * clamping and timing, message text, state-driven loading lines and thumb icon, unbinding, and
 * drawn pixels. Views are reached by child position and private fields by reflection, so those
 * positions and field names must stay as they are. Time moves only through idle, in 5 ms steps.
 */
package cn.uc.gamesdk.core.updategame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.uc.gamesdk.core.updategame.model.UpdateViewModel;
import cn.uc.gamesdk.ui.drawable.ShapeMorphDrawable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateProgressViewTest {

    /**
     * Pixel colours of the thumb when not pressed and of the bar's progress fill.
     */
    private static final int NORMAL = 0xff37474f;
    private static final int FILL = 0xffff9800;

    private Activity activity;
    private UpdateProgressView panel;
    /**
     * JUnit makes a new instance per test, so every test starts from a fresh model.
     */
    private UpdateViewModel model = new UpdateViewModel();

    @Before
    public void setUp() {
        // Frames come only as the clock is advanced, so animations take their real time.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new UpdateProgressView(activity);
        // A fixed 320 px width gives the bar a known right edge.
        activity.setContentView(panel, new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Bound last, so the panel starts from the model's defaults and is hidden.
        panel.bind(model);
    }

    @Test
    public void laysOutThumbBarAndMessageByOrientation() {
        show();
        // The thumb is 45 px square and the bar starts at 44, one pixel inside the thumb's width.
        assertEquals(45, thumb().getWidth());
        assertEquals(45, thumb().getHeight());
        assertEquals(44, bar().getLeft());
        assertEquals(320, bar().getRight());
        assertEquals(Color.WHITE, message().getCurrentTextColor());
        assertEquals(Gravity.CENTER, message().getGravity());
        assertEquals(12f, message().getTextSize(), 0.01f);
        assertMargins(message(), 4, 10);
        // Only a panel built after the qualifier change is checked for landscape sizes.
        RuntimeEnvironment.setQualifiers("+land-hdpi");
        UpdateProgressView landscape = new UpdateProgressView(activity);
        assertEquals(68, ((ViewGroup) landscape.getChildAt(0)).getChildAt(0).getLayoutParams().width);
        assertMargins(landscape.getChildAt(1), 12, 30);
    }

    @Test
    public void thumbShowsPressedImageWhilePressed() {
        thumb().setPressed(true);
        // getCurrent is the state list's active drawable, here the pressed bitmap.
        assertEquals(0xff0d47a1, ((BitmapDrawable) thumb().getBackground().getCurrent()).getBitmap().getPixel(1, 1));
        thumb().setPressed(false);
        assertEquals(NORMAL, ((BitmapDrawable) thumb().getBackground().getCurrent()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void showsAndHidesWithAnimations() throws Exception {
        assertEquals(View.GONE, panel.getVisibility());
        show();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(loading().isRunning());
        model.visibility.setValue(View.GONE);
        // Hiding stops the loading lines at once, before the hide animation ends.
        assertFalse(loading().isRunning());
        // idle(n) advances n + 5 ms, so 105 ms here, mid-way through the hide.
        idle(100);
        assertFalse(panel.getAnimation().hasEnded());
        idle(300);
        // After about 410 ms in all, the hide has finished.
        assertEquals(View.GONE, panel.getVisibility());
        show();
        model.visibility.setValue(View.GONE);
        idle(100);
        // Showing again during a hide ends with the panel visible.
        show();
        idle(600);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void progressAnimatesToClampedValueOverOneSecond() throws Exception {
        // 150 is clamped to 100; after 505 ms the bar is part-way there.
        model.progress.setValue(150);
        idle(500);
        int halfway = (Integer) field(bar(), "current");
        assertTrue(halfway > 0 && halfway < 100);
        idle(600);
        assertEquals(100, field(bar(), "current"));
        // A negative value clamps to 0.
        model.progress.setValue(-20);
        idle(1100);
        assertEquals(0, field(bar(), "current"));
    }

    @Test
    public void messageLineShowsModelMessage() {
        model.message.setValue("Downloading");
        // The text changes at once, without idling.
        assertEquals("Downloading", message().getText().toString());
    }

    @Test
    public void stateRunsOrStopsLoadingAndMovesThumb() throws Exception {
        ShapeMorphDrawable icon = (ShapeMorphDrawable) field(thumb(), "shapeDrawable");
        // Even state 0 runs the loading lines and shows icon frame 0.
        model.state.setValue(0);
        assertTrue(loading().isRunning());
        assertEquals(0, icon.getCurrentIndex());
        // Odd state 3 stops them; the icon shows 3 modulo its frame count, here 1.
        model.state.setValue(3);
        assertFalse(loading().isRunning());
        assertEquals(1, icon.getCurrentIndex());
        // null moves neither drawable.
        model.state.setValue(null);
        assertEquals(1, loading().getCurrentIndex());
        assertEquals(1, icon.getCurrentIndex());
    }

    @Test
    public void unbindStopsModelChangesReachingPanel() throws Exception {
        // Every value changes after unbinding, and the panel keeps its default for each.
        panel.unbind(model);
        model.visibility.setValue(View.VISIBLE);
        model.progress.setValue(50);
        model.message.setValue("Downloading");
        model.state.setValue(0);
        idle(1100);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, field(bar(), "current"));
        assertEquals("", message().getText().toString());
        assertEquals(0, loading().getCurrentIndex());
    }

    @Test
    public void barDrawsTrackFillPlainImageAndLoadingLines() {
        show();
        model.progress.setValue(50);
        idle(1100);
        Bitmap bitmap = draw(bar());
        // Width 276, plain image 39 x 34, bar 12 high in a 45 px row: the fill ends at
        // (276 - 39) / 2 = 118.
        assertColor(FILL, bitmap.getPixel(50, 22));
        // At x = 138, inside the plain image; at x = 220, past it, the translucent track.
        assertColor(0xff4dd0e1, bitmap.getPixel(118 + 20, 22));
        assertColor(0xd80a0a0a, bitmap.getPixel(220, 22));
        // The track stops 1 px short of the right edge, its right end rounded.
        assertEquals(0, bitmap.getPixel(275, 22));
        assertEquals(0, bitmap.getPixel(274, 16));
        // The middle loading line whitens the fill just behind the plain image.
        assertTrue(Color.blue(bitmap.getPixel(114, 23)) > 0x40);
        // Further from the image, the fill keeps its plain colour.
        assertColor(FILL, bitmap.getPixel(100, 23));
    }

    @Test
    public void loadingLinesStepWhenIdleLoopAndWrapUntilStopped() throws Exception {
        model.state.setValue(0);
        model.state.setValue(2);
        assertEquals(1, loading().getCurrentIndex());
        idle(230);
        assertEquals(2, loading().getCurrentIndex());
        // While running, the index keeps stepping and wraps back to 0.
        idle(440);
        assertEquals(0, loading().getCurrentIndex());
        // Odd state 1 holds the index in place, even across a full second.
        model.state.setValue(1);
        idle(1000);
        assertEquals(0, loading().getCurrentIndex());
        model.state.setValue(0);
        assertEquals(1, loading().getCurrentIndex());
    }

    @Test
    public void thumbIconShowsBarsWhenRunningAndTriangleWhenStopped() {
        show();
        model.state.setValue(0);
        // 400 ms lets the icon's morph finish before pixels are read.
        idle(400);
        // While running, the centre shows the background between the bars and (17, 18) is white;
        // when stopped, both are reversed.
        assertEquals(NORMAL, draw(thumb()).getPixel(22, 22));
        assertEquals(Color.WHITE, draw(thumb()).getPixel(17, 18));
        model.state.setValue(1);
        idle(400);
        assertEquals(Color.WHITE, draw(thumb()).getPixel(22, 22));
        assertEquals(NORMAL, draw(thumb()).getPixel(17, 18));
    }

    private void show() {
        model.visibility.setValue(View.VISIBLE);
        idle(400);
    }

    private View thumb() {
        return ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
    }

    private View bar() {
        return ((ViewGroup) panel.getChildAt(0)).getChildAt(1);
    }

    private TextView message() {
        return (TextView) panel.getChildAt(1);
    }

    private ShapeMorphDrawable loading() throws Exception {
        return (ShapeMorphDrawable) field(bar(), "loadingDrawable");
    }

    /**
     * Only fields declared on the object's own class are found, not inherited ones.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void idle(long millis) {
        // Small steps let each 16 ms morph step and each paused-choreographer frame run near its
        // due time. The loop runs n / 5 + 1 times, so idle(400) advances 405 ms.
        for (long time = 0; time <= millis; time += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    private static Bitmap draw(View view) {
        // Draws the view alone at its own size; pixels it leaves unpainted stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Each 8-bit channel may differ by 2, so an alpha of 0xd8 accepts 0xd6 to 0xda.
            assertEquals(expected >>> shift & 0xff, actual >>> shift & 0xff, 2);
        }
    }

    private static void assertMargins(View view, int top, int bottom) {
        // The cast requires the view's parent to be a LinearLayout.
        assertEquals(top, ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin);
        assertEquals(bottom, ((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin);
    }
}
