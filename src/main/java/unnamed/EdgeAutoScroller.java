package unnamed;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

/**
 * Base class for a scroll controller that scrolls a view continuously while
 * the user touches and holds a finger on the view. The view is scrolled
 * whenever the touch is in an "edge" region - a portion of the view near its
 * edges.
 */
public abstract class EdgeAutoScroller implements View.OnTouchListener {

  /**
   * Holds one gesture's timing and turns elapsed time into a per-frame scroll delta. Speed ramps
   * up from 0 to full, then back down to 0 after a stop is requested.
   */
  private static class ScrollState {

    private int rampDownMs;

    private int rampUpMs;

    // Time at which stop was requested. -1 if no stop was requested.
    private long stopTime = -1;

    // Ramp value at the time deceleration started
    private float startValue;

    // Set by start()
    private long startTime = Long.MIN_VALUE;
    private float velocityX;
    private float velocityY;

    // computed delta
    private int deltaX = 0;
    private int deltaY = 0;

    private int decelDuration;

    private long lastUpdateTime = 0;

    ScrollState() {}

    /**
     * Returns a ramp value in 0..1. It stays at 0 before startTime. It climbs linearly from 0 to
     * 0.5 over rampUpMs. After a stop it moves from 1 - startValue to 1 over decelDuration.
     * Example: a stop at ramp 0.5 runs from 0.5 to 1. A stop at ramp 0.25 runs from 0.75 to 1.
     */
    private float computeRampValue(long now) {
      if (now < startTime) {
        return 0;
      }
      // The stopTime check comes first so that a requested stop overrides the ramp-up branch.
      if (stopTime >= 0 && now >= stopTime) {
        return 1f - startValue
            + startValue
                * constrain(
                    (float) (now - stopTime) / decelDuration,
                    0f,
                    1f);
      } else {
        return constrain((float) (now - startTime)
            / rampUpMs, 0f, 1f) * 0.5f;
      }
    }

    /**
     * Maps the ramp value to a speed multiplier that is 0 at 0 and at 1 and peaks at 1 at 0.5.
     * Example: 0.25 and 0.75 both give 0.75. Ramp-up and ramp-down therefore meet at full speed
     * without a jump.
     */
    private float parabolic(float f) {
      return -4 * f * f + (4 * f);
    }

    /**
     * Requires start() first, since lastUpdateTime stays 0 until then. The delta covers only the
     * time since the previous call.
     */
    public void computeScroll() {
      if (lastUpdateTime == 0) {
        throw new RuntimeException(
            "Cannot compute scroll delta before calling start()");
      }

      final long now = AnimationUtils.currentAnimationTimeMillis();
      final float rampValue = computeRampValue(now);
      float ms = parabolic(rampValue);

      final float duration = now - lastUpdateTime;
      lastUpdateTime = now;

      // Velocity is in pixels per ms, so scale is ms elapsed times the multiplier. Example: 1.5
      // px/ms over 16 ms at multiplier 1 gives 24 px.
      final float scale = duration * ms;

      // The int cast truncates toward zero, so very slow frames can produce a 0 delta.
      deltaX = (int) (velocityX * scale);
      deltaY = (int) (velocityY * scale);
    }

    public int getDeltaX() {
      return deltaX;
    }

    public int getDeltaY() {
      return deltaY;
    }

    /**
     * Gives -1 or 1. For zero velocity, 0/0 is NaN, and Java casts NaN to int 0, so canScroll()
     * sees "no direction".
     */
    public int getDirectionX() {
      return (int) (velocityX / Math.abs(velocityX));
    }

    public int getDirectionY() {
      return (int) (velocityY / Math.abs(velocityY));
    }

    /**
     * Is true only after startDecelerate() and once decelDuration has passed since the stop.
     */
    public boolean isFinished() {
      return stopTime > 0
          && AnimationUtils
              .currentAnimationTimeMillis() > stopTime
              + decelDuration;
    }

    /**
     * The deceleration lasts as long as the scroll has run, capped at rampDownMs. A short scroll
     * therefore stops quickly.
     */
    public void startDecelerate() {
      final long now = AnimationUtils
          .currentAnimationTimeMillis();
      decelDuration = constrainInt((int) (now - startTime),
          0, rampDownMs);
      // Must be read before stopTime is updated, so it captures the ramp as it stood just before
      // the stop.
      startValue = computeRampValue(now);
      stopTime = now;
    }

    public void setRampDownDuration(int duration) {
      rampDownMs = duration;
    }

    public void setRampUpDuration(int duration) {
      rampUpMs = duration;
    }

    public void setVelocity(float x, float y) {
      velocityX = x;
      velocityY = y;
    }

    /**
     * Resets for a new scroll. startValue 0.5 matches the full-speed point of the ramp.
     */
    public void start() {
      final long now = AnimationUtils
          .currentAnimationTimeMillis();
      startTime = now;
      stopTime = -1;
      lastUpdateTime = now;
      startValue = 0.5f;
      deltaX = 0;
      deltaY = 0;
    }
  }

  // Ramp and scroll delta state.
  final ScrollState scroller = new ScrollState();
  // The runnable that performs the scrolling on the UI thread.
  private Runnable scrollRunnable;
  // Whether the start delay was already applied for the current gesture.
  private boolean delayStarted;
  // The interpolator that specifies how strong the scroll is given the
  // position of the touch relative to the edge.
  private final Interpolator interpolator = new AccelerateInterpolator();

  // Whether the scroll state must be restarted on the next run.
  boolean animationPending;

  // The target view that we intend to scroll.
  final View target;

  private static final int tapTimeout = ViewConfiguration
      .getTapTimeout();

  /**
   * Limits the maximum scroll velocity.
   */
  private float[] maxVelocity = new float[] {
      Float.MAX_VALUE, Float.MAX_VALUE };
  /**
   * Limits the minimum scroll velocity.
   */
  private float[] minVelocity = new float[] { 0f, 0f };

  /**
   * The velocity relative to the target size, per millisecond.
   */
  private float[] relativeVelocity = new float[] { 0f, 0f };

  /**
   * The delay, in ms after the touch begins before the auto scroll
   * begins.
   */
  private int delay;

  /**
   * This tells us whether auto scrolling is enabled. If this is
   * false then any call to <code>onTouch(View, MotionEvent)</code> will do
   * nothing.
   */
  private boolean enabled;

  /**
   * Set on a new touch so that a cancel event is sent to the target view
   * once scrolling begins.
   */
  boolean needsCancel;

  /**
   * This tells us whether the auto scroller is currently active - i.e.,
   * whether or not it is currently scrolling towards a certain direction.
   */
  boolean active;

  /**
   * A set of margins along the view's edges that determine where the auto
   * scroller will begin scrolling, relative to the view size.
   */
  private float[] edgeMargin = new float[] { 0.0f, 0.0f };

  /**
   * The upper bound, in pixels, for the edge margins.
   */
  private float[] edgeMax = new float[] { Float.MAX_VALUE,
      Float.MAX_VALUE };

  /**
   * The edge type: EDGE_IN, EDGE_AROUND or EDGE_OUT.
   */
  private int edgeType;

  /**
   * Whether touch events are consumed while the scroller is active.
   */
  private boolean consumeEvents;

  /**
   * Constructs an automatic scroller for the given view.
   *
   * @param target
   *            The view to scroll
   */
  public EdgeAutoScroller(View target) {
    this.target = target;

    final float density = Resources.getSystem()
        .getDisplayMetrics().density;

    // 1575 and 315 are in dp per second, converted to pixels and rounded. Example: density 2 gives
    // 3150 px/s, which is stored as 3.15 px/ms.
    final int maxVelocity = (int) (1575 * density + 0.5f);
    setMaxVelocity(maxVelocity, maxVelocity);

    final int minVelocity = (int) (315 * density + 0.5f);
    setMinVelocity(minVelocity, minVelocity);

    // Defaults.
    setEdgeType(EDGE_AROUND);

    setEdgeMax(Float.MAX_VALUE, Float.MAX_VALUE);
    setEdgeMargin(0.2f, 0.2f);
    setRelativeVelocity(1f, 1f);
    setDelay(tapTimeout);
    setRampUpDuration(500);
    setRampDownDuration(500);
  }

  /**
   * Computes the scroll velocity along one axis from the touch position.
   *
   * @param i
   *            The axis, 0 for x and 1 for y.
   * @param pos
   *            The touch position along the axis.
   * @param max
   *            The size of the touched view along the axis.
   * @param targetSize
   *            The size of the target view along the axis.
   * @return The velocity, in pixels per millisecond.
   */
  private float computeAxisVelocity(int i, float pos, float max,
      float targetSize) {

    final float inset = edgeMargin[i];
    final float edgeMax = this.edgeMax[i];

    // interp is signed. Negative means toward the leading edge, positive toward the trailing edge,
    // and 0 means outside any edge region.
    final float interp = computeInterpolatedDelta(
        inset, max, edgeMax, pos);

    if (interp == 0)
      return 0f;

    final float relative = this.relativeVelocity[i];
    final float cmin = this.minVelocity[i];
    final float cmax = this.maxVelocity[i];

    // Speed scales with the target's size along this axis. Only the magnitude is clamped, so any
    // nonzero interp yields at least minVelocity. Example: relative 0.001 on a 1000 px view with
    // interp 0.5 gives 0.5 px/ms before clamping.
    final float rval = relative * targetSize;
    if (interp > 0) {
      return constrain(interp * rval, cmin, cmax);
    } else {
      return -constrain(-interp * rval, cmin, cmax);
    }
  }

  static float constrain(float val, float min, float max) {
    return val > max ? max : val < min ? min : val;
  }

  static int constrainInt(int val, int min, int max) {
    return val > max ? max : val < min ? min : val;
  }

  private static final int EDGE_IN = 0;

  private static final int EDGE_AROUND = 1;

  private static final int EDGE_OUT = 2;

  /**
   * Returns the edge strength for a position measured from an edge.
   *
   * @param pos
   *            The distance from the edge.
   * @param margin
   *            The edge margin, in pixels.
   * @return The edge strength.
   */
  private float edgeFactor(float pos, float margin) {
    // A zero margin disables the edge and avoids dividing by zero below.
    if (margin == 0.0f) {
      return 0.0f;
    }

    switch (edgeType) {
    case EDGE_OUT:
      // Strength grows with the distance past the edge and has no upper bound here. It is clamped
      // in computeInterpolatedDelta.
      if (pos < 0) {
        return pos / -margin;
      } else {
        return 0.0f;
      }

    case EDGE_IN:
    case EDGE_AROUND:
      // Strength falls linearly from 1 at the edge to 0 at the margin. Example: margin 100 and pos
      // 25 give 0.75.
      if (pos < margin) {
        if (pos >= 0) {
          return 1.0f - pos / margin;
        } else if (active && edgeType == EDGE_AROUND) {
          return 1.0f;
        }
      }
      return 0.0f;

    default:
      return 0.0f;
    }
  }

  /**
   * Returns the interpolated scroll strength, between -1 and 1, for a
   * position along one axis.
   */
  private float computeInterpolatedDelta(float inset,
      float max, float edgeMax, float pos) {

    // The relative margin is turned into pixels and capped by edgeMax. Example: 0.2 of 500 px
    // gives 100 px.
    final float absInset = constrain(inset * max, 0f, edgeMax);

    // Strength from the leading edge.
    final float start = edgeFactor(pos, absInset);
    // Strength from the trailing edge.
    final float end = edgeFactor(max - pos, absInset);

    // Near the leading edge start wins, so the result is negative. Near the trailing edge it is
    // positive.
    final float gap = end - start;

    final float value;
    if (gap < 0) {
      // The interpolator acts on the magnitude, and the sign is restored afterward. With the
      // default AccelerateInterpolator, 0.75 becomes 0.5625.
      value = -interpolator.getInterpolation(-gap);
    } else if (gap > 0) {
      value = interpolator.getInterpolation(gap);
    } else {
      return 0f;
    }
    return constrain(value, -1f, 1f);
  }

  private void stopAnimation() {
    // If the first frame hasn't run yet, clearing active makes the pending runnable exit.
    // Otherwise the runnable keeps posting until the deceleration finishes.
    if (animationPending) {
      active = false;
    } else {
      scroller.startDecelerate();
    }
  }

  private void startAnimation() {
    if (scrollRunnable == null) {
      scrollRunnable = new ScrollRunnable();
    }
    active = true;
    animationPending = true;
    // The start delay applies only once per gesture. delayStarted is reset on ACTION_DOWN, so
    // later restarts within the gesture run at once.
    if (!delayStarted && delay > 0) {
      ViewCompat.postOnAnimationDelayed(target, scrollRunnable,
          delay);
    } else {
      scrollRunnable.run();
    }
    delayStarted = true;
  }

  /**
   * Sends the target an ACTION_CANCEL so it drops its own handling of the touch once
   * auto-scrolling takes over.
   */
  void sendCancelEvent() {
    final long now = SystemClock.uptimeMillis();
    final MotionEvent event = MotionEvent.obtain(now, now,
        MotionEvent.ACTION_CANCEL, 0, 0, 0);
    target.onTouchEvent(event);
    event.recycle();
  }

  /**
   * Sets the amount of time, in milliseconds, after the touch begins and
   * before scrolling begins. By default, this is the tap timeout.
   *
   * @param delay
   *            the delay in milliseconds
   */
  public EdgeAutoScroller setDelay(final int delay) {
    this.delay = delay;
    return this;
  }

  /**
   * Sets the edge type. With EDGE_IN or EDGE_AROUND, the auto-scroller
   * scrolls when the touch is within an edge margin; with EDGE_AROUND it also
   * keeps scrolling while active when the touch is past the edge. With
   * EDGE_OUT, it scrolls when the touch is past the edge of the view.
   *
   * @param edgeType
   *            An integer - either EDGE_IN, EDGE_OUT, or EDGE_AROUND
   */
  public EdgeAutoScroller setEdgeType(int edgeType) {
    this.edgeType = edgeType;
    return this;
  }

  /**
   * Enables or disables the use of the scroller. By default, the scroller is
   * disabled.
   *
   * @param enabled
   *            True if the scroller is enabled, false otherwise.
   */
  public EdgeAutoScroller setEnabled(boolean enabled) {
    // Stops only on a change from enabled to disabled.
    if (this.enabled && !enabled) {
      stopAnimation();
    }
    this.enabled = enabled;
    return this;
  }

  /**
   * Sets the maximum x and y velocity in pixels per second.
   *
   * @param maxVelocityX
   *            The maximum x velocity, in pixels per second.
   * @param maxVelocityY
   *            The maximum y velocity, in pixels per second.
   */
  public EdgeAutoScroller setMaxVelocity(float maxVelocityX,
      float maxVelocityY) {
    maxVelocity[0] = maxVelocityX / 1000;
    maxVelocity[1] = maxVelocityY / 1000;
    return this;
  }

  /**
   * Processes the motion event.
   *
   * @param evt
   *            The motion event.
   */
  @Override
  public boolean onTouch(final View view, MotionEvent evt) {

    boolean ret = false;
    if (!enabled)
      return ret;

    switch (evt.getActionMasked()) {
    // Falls through to the velocity update, so a touch that starts inside an edge region can begin
    // scrolling.
    case MotionEvent.ACTION_DOWN: {
      needsCancel = true;
      delayStarted = false;
      break;
    }
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL: {
      stopAnimation();
      ret = consumeEvents && active;
      return ret;
    }
    case MotionEvent.ACTION_MOVE: {
      break;
    }
    default:
      ret = consumeEvents && active;
      return ret;
    }

    // Update auto scroller
    float vx = computeAxisVelocity(0, evt.getX(),
        view.getWidth(), target.getWidth());

    float vy = computeAxisVelocity(1, evt.getY(),
        view.getHeight(), target.getHeight());

    scroller.setVelocity(vx, vy);
    if (!active && canScroll()) {
      startAnimation();
    }

    ret = consumeEvents && active;
    return ret;
  }

  /**
   * Sets the minimum x and y velocity in pixels per second.
   *
   * @param minVelocityX
   *            The minimum x velocity, in pixels per second.
   * @param minVelocityY
   *            The minimum y velocity, in pixels per second.
   */
  public EdgeAutoScroller setMinVelocity(float minVelocityX,
      float minVelocityY) {
    minVelocity[0] = minVelocityX / 1000;
    minVelocity[1] = minVelocityY / 1000;
    return this;
  }

  /**
   * The amount of time during which the auto scroll velocity will ramp down to
   * a stop after the touch is released. Default is 500.
   *
   * @param duration
   *            The duration, in milliseconds.
   */
  public EdgeAutoScroller setRampDownDuration(int duration) {
    scroller.setRampDownDuration(duration);
    return this;
  }

  /**
   * The time during which the auto scroll velocity will ramp up from 0 to full
   * speed. Default is 500.
   *
   * @param duration
   *            The ramp up duration, in milliseconds.
   */
  public EdgeAutoScroller setRampUpDuration(int duration) {
    scroller.setRampUpDuration(duration);
    return this;
  }

  /**
   * Sets the margin, relative to the view size, for the auto-scroller so
   * that when the touch lies inside the view but in a margin area near the
   * edge, scrolling will begin. Defaults to 0.2 for both x and y margins.
   *
   * @param marginX
   *            The left/right margin, in the range 0.0 to 1.0.
   * @param marginY
   *            The top/bottom margin, in the range 0.0 to 1.0.
   */
  public EdgeAutoScroller setEdgeMargin(float marginX,
      float marginY) {
    edgeMargin[0] = marginX;
    edgeMargin[1] = marginY;
    return this;
  }

  /**
   * Sets an x and y maximum, in pixels, that applies to calculated edge
   * margins. The default is Float.MAX_VALUE in x and y.
   */
  public EdgeAutoScroller setEdgeMax(float maxX,
      float maxY) {
    edgeMax[0] = maxX;
    edgeMax[1] = maxY;
    return this;
  }

  /**
   * Sets the relative velocity along the x and y axis. By default, the
   * relative velocity along the x and y axis is 1 and 1.
   *
   * @param velX
   *            The relative velocity along the x axis.
   * @param velY
   *            The relative velocity along the y axis.
   */
  public EdgeAutoScroller setRelativeVelocity(float velX,
      float velY) {
    // Convert to per millisecond
    relativeVelocity[0] = velX / 1000;
    relativeVelocity[1] = velY / 1000;
    return this;
  }

  boolean canScroll() {
    final ScrollState scroller = this.scroller;
    final int dy = scroller.getDirectionY();
    final int dx = scroller.getDirectionX();
    // Y is checked before x. A direction of 0 means no velocity on that axis.
    return (dy != 0 && canScrollY(dy))
        || (dx != 0 && canScrollX(dx));
  }

  public abstract boolean canScrollX(int direction);

  public abstract boolean canScrollY(int direction);

  public abstract void scrollBy(int x, int y);

  /**
   * Scrolls once per animation frame and reposts itself until the scroller becomes inactive.
   */
  private class ScrollRunnable implements Runnable {

    ScrollRunnable() {
      /* do nothing */
    }

    @Override
    public void run() {
      final EdgeAutoScroller scrollRunnable = EdgeAutoScroller.this;
      if (!scrollRunnable.active) {
        return;
      }

      // The scroll state is restarted on the first frame after startAnimation(), so the delay
      // isn't counted as ramp-up time.
      if (scrollRunnable.animationPending) {
        scrollRunnable.animationPending = false;
        scrollRunnable.scroller.start();
      }

      final ScrollState scroller = scrollRunnable.scroller;

      // Scrolling ends when the deceleration completes or the target can't move further in the
      // current direction.
      if (scroller.isFinished() || !scrollRunnable.canScroll()) {
        scrollRunnable.active = false;
        return;
      }

      // Sent once per gesture, just before the first actual scroll.
      if (scrollRunnable.needsCancel) {
        scrollRunnable.needsCancel = false;
        scrollRunnable.sendCancelEvent();
      }

      scroller.computeScroll();
      final int dx = scroller.getDeltaX();
      final int dy = scroller.getDeltaY();
      scrollRunnable.scrollBy(dx, dy);

      ViewCompat.postOnAnimation(target, this);
    }
  }

}
