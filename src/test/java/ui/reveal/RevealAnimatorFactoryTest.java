/*
 * Tests RevealAnimatorFactory.createRevealAnimator against a small view that logs its reveal
 * callbacks. One test starts a reveal on an attached view and runs the paused main looper until
 * the animation ends. It then reads the view's call log and final RevealInfo. The other test
 * checks the exception and its exact message when the view has no RevealInfo.
 */
package ui.reveal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RevealAnimatorFactoryTest {

    /**
     * Appends to calls as each callback runs, so a single string comparison checks both that start
     * and end ran and the order they ran in.
     */
    static final class Revealed extends View implements RevealView {
        RevealInfo info;
        String calls = "";

        Revealed(Context context, RevealInfo info) {
            super(context);
            this.info = info;
        }

        @Override public RevealInfo getRevealInfo() { return info; }
        @Override public void setRevealInfo(RevealInfo revealInfo) { info = revealInfo; }
        @Override public void onRevealStart() { calls += "start "; }
        @Override public void onRevealEnd() { calls += "end"; }
    }

    @Test
    public void revealMovesTheViewsRevealInfoAndTellsItStartAndEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts at centre (0, 0) with radius 5, so each expected final value differs from its
        // starting value.
        Revealed view = new Revealed(activity, new RevealView.RevealInfo(0, 0, 5));
        // The platform's circular reveal runs only on an attached view.
        activity.setContentView(view);
        AnimatorSet reveal = RevealAnimatorFactory.createRevealAnimator(view, 10, 20, 30);
        assertEquals(2, reveal.getChildAnimations().size());
        // Added before start() so that the start notification is not missed.
        reveal.addListener(new RevealAnimatorListener(view));
        reveal.setDuration(100);
        reveal.start();
        // The main looper does not advance by itself, so the animation only moves when idled; 500
        // ms covers the 100 ms duration with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("start end", view.calls);
        // The view's info must end at the requested centre (10, 20) and radius 30; 0.001 is the
        // float tolerance.
        assertEquals(10, view.info.centerX, 0.001f);
        assertEquals(20, view.info.centerY, 0.001f);
        assertEquals(30, view.info.radius, 0.001f);
    }

    @Test
    public void viewWithoutRevealInfoIsRejected() {
        // Built on the application context and never attached; the expected exception depends only
        // on the null RevealInfo.
        Revealed view = new Revealed(RuntimeEnvironment.getApplication(), null);
        IllegalStateException error = assertThrows(IllegalStateException.class,
                () -> RevealAnimatorFactory.createRevealAnimator(view, 10, 20, 30));
        // Pins the exact wording, so any change to the factory's message fails this test.
        assertEquals("Caller must set a non-null RevealInfo before calling this.", error.getMessage());
    }
}
