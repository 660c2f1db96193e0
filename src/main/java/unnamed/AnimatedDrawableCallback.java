package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

/**
 * Adapter that forwards platform animation events to the overridable methods below.
 */
public abstract class AnimatedDrawableCallback
{
    /** An animation callback to be registered. */
    Animatable2.AnimationCallback mPlatformCallback;

    /**
     * Called when the animation starts.
     *
     * @param drawable Being animated.
     */
    public void onAnimationStart(Drawable drawable) {
        // do nothing
    }

    /**
     * Called when the animation ends.
     *
     * @param drawable Being animated.
     */
    public void onAnimationEnd(Drawable drawable) {
        // do nothing
    }

    /**
     * Lazily creates a platform callback that forwards to this object.
     */
    Animatable2.AnimationCallback getPlatformCallback() {
        // The same instance is returned on every call, so Animatable2.unregisterAnimationCallback
        // can match the one that was registered.
        if (mPlatformCallback == null) {
            mPlatformCallback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    AnimatedDrawableCallback.this.onAnimationStart(drawable);
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    AnimatedDrawableCallback.this.onAnimationEnd(drawable);
                }
            };
        }
        return mPlatformCallback;
    }
}
