package app.main;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.PointF;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * A {@link ValueAnimator} subclass that tweens the (x, y) coordinates of a {@link PointF}.
 *
 * @param <TargetT> the type of object being animated
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class PointAnimator<TargetT> extends ValueAnimator
  implements ValueAnimator.AnimatorUpdateListener {

  /** The object that is being animated (held in a WeakReference). */
  public final WeakReference<TargetT> targetRef;

  /**
   * The same PointF is passed on every frame, so a setter that keeps it sees later updates.
   */
  public final PointSetter<TargetT> pointSetter;
  public final PointF point = new PointF();

  /**
   * Constructor.
   *
   * @param target     the object that is animated; held only as a WeakReference
   * @param pointSetter a setter or interface-wrapped lambda to apply the PointF to the object
   */
  public PointAnimator(TargetT target, final PointSetter<TargetT> pointSetter) {
    super();

    // The target is held weakly, so the animator does not keep it reachable.
    targetRef = new WeakReference<>(target);

    // holds the target->PointF setter
    this.pointSetter = pointSetter;

    // always float values 0.0 to 1.0; these will be the interpolated values
    setFloatValues(0f, 1f);

    // add this as an update listener; see onAnimationUpdate()
    addUpdateListener(this);
  }

  /*
   * Abstract methods
   *******************/

  /**
   * Update the PointF coordinates; called from {@link #onAnimationUpdate(ValueAnimator)}.
   * <p/>
   * This should update the x and y values in {@code point} as they should be applied to the object
   * the next time it is drawn.
   *
   * @param point    the PointF being animated
   * @param fraction the animation progress
   */
  public abstract void updatePoint(PointF point, float fraction);

  /*
   * Overridden methods
   ********************/

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    TargetT target = targetRef.get();

    // if the target has been GC'd then cancel and bail
    if (target == null) {
      // Once the target has been collected there is nothing to update, so the animation stops
      // itself.
      cancel();
      return;
    }

    // set the position
    updatePoint(point, animation.getAnimatedFraction());

    // ask the setter to update the object
    pointSetter.set(target, point);
  }
}
