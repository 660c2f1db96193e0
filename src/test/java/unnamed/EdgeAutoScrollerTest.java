/*
 * Checks that EdgeAutoScroller scrolls a view while a touch is held near its edge, with a speed
 * that rises while held and falls after release, and that it does nothing where the view cannot
 * scroll. Choreographer frames are paused so that each 16 ms step of the main looper is one frame.
 * The scroller is subclassed to allow vertical scrolling only and to record every delta it
 * applies.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EdgeAutoScrollerTest {

    private ScrollView scrollView;
    /**
     * Every y delta passed to scrollBy, in order; its size shows whether any later frame still
     * scrolled.
     */
    private final List<Integer> deltas = new ArrayList<>();
    private EdgeAutoScroller scroller;

    @Before
    public void setUp() {
        // frames run only when the test advances the clock
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        scrollView = new ScrollView(activity);
        View content = new View(activity);
        // Content 5000 px tall in a 200 px view leaves room to scroll down but none up from the
        // top.
        content.setMinimumHeight(5000);
        scrollView.addView(content);
        activity.setContentView(scrollView, new ViewGroup.LayoutParams(100, 200));
        // Measured and laid out by hand so the view has its 100 x 200 bounds before any touch; y
        // 190 is then 10 px from the bottom edge.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 100, 200);
        scroller = new EdgeAutoScroller(scrollView) {
            @Override
            public boolean canScrollX(int direction) {
                // Horizontal scrolling is never allowed, so only y matters in these tests.
                return false;
            }

            @Override
            public boolean canScrollY(int direction) {
                return target.canScrollVertically(direction);
            }

            @Override
            public void scrollBy(int x, int y) {
                deltas.add(y);
                target.scrollBy(x, y);
            }
        }.setEnabled(true);
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // An x of 50 is mid-width; only y places the touch near an edge.
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        scroller.onTouch(scrollView, event);
        event.recycle();
    }

    /** Runs frames of 16 ms each and returns how far the view scrolled. */
    private int frames(int count) {
        int before = scrollView.getScrollY();
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        return scrollView.getScrollY() - before;
    }

    @Test
    public void holdingNearTheBottomEdgeRampsUpThenDownAfterRelease() {
        // Held at 190 of 200: 8 frames pass, 5 are measured, then 30 more pass before the next 5,
        // so the later window must scroll further than the earlier one.
        touch(MotionEvent.ACTION_DOWN, 190);
        frames(8);
        int early = frames(5);
        frames(30);
        int full = frames(5);
        assertTrue("ramps up: " + early + " then " + full, 0 < early && early < full);

        // After release the speed decays: 20 frames later a 5-frame window scrolls less than at
        // full speed, and after 10 more no delta is applied at all and the scroller is inactive.
        touch(MotionEvent.ACTION_UP, 190);
        frames(20);
        int ending = frames(5);
        assertTrue("ramps down: " + full + " then " + ending, ending < full);
        frames(10);
        int count = deltas.size();
        assertEquals(0, frames(10));
        assertEquals(count, deltas.size());
        assertFalse(scroller.active);
    }

    @Test
    public void doesNotScrollPastTheTop() {
        // At the top the view cannot scroll up, so holding near the top edge adds no delta and the
        // scroller never becomes active.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 5);
        frames(20);
        assertTrue(deltas.isEmpty());
        assertFalse(scroller.active);
    }
}
