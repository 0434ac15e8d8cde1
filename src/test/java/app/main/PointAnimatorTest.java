package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointAnimatorTest {
    @Test
    public void movesTargetAndStopsWhenItIsGone() {
        PointF target = new PointF();
        // The setter copies each computed point into target. updatePoint scales (10, 20), so
        // fraction 0.5 gives (5, 10).
        PointAnimator<PointF> a = new PointAnimator<PointF>(target, (t, p) -> t.set(p)) {
            @Override public void updatePoint(PointF point, float fraction) {
                point.set(10 * fraction, 20 * fraction);
            }
        };
        a.setCurrentFraction(0.5f);
        assertEquals(new PointF(5, 10), target);

        a.start();
        // With the reference cleared the target is gone, and the next update must end the
        // animation.
        a.targetRef.clear();
        a.setCurrentFraction(1f);
        assertFalse(a.isStarted());
    }
}
