/*
 * Subclasses Glide's RequestOptions so that every chained builder call returns GlideOptions rather
 * than the base type, and callers keep the subtype through a chain. Static factories start a new
 * instance and apply one option. The six no-argument factories instead build one shared instance
 * on first use, keep it in a static field and mark it with autoClone. Each instance override calls
 * the superclass and casts the result, which relies on the superclass returning an object of the
 * receiver's runtime class.
 */
package com.teldalio.pulse.ypylibs.imageloader.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Option;

public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Each field backs one no-argument factory below. It stays null until that factory's first
     * call, and the same object is returned on every later call.
     */
    private static GlideOptions centerCropTransform2;
    private static GlideOptions fitCenterTransform0;
    private static GlideOptions centerInsideTransform1;
    private static GlideOptions circleCropTransform3;
    private static GlideOptions noTransformation4;
    private static GlideOptions noAnimation5;

    /**
     * @see RequestOptions#sizeMultiplier(float)
     */
    public static GlideOptions sizeMultiplierOf(float sizeMultiplier) {
        // A new instance is built on every call, so a caller can keep changing the result without
        // touching any other request. Every factory that takes an argument works this way.
        return new GlideOptions().sizeMultiplier(sizeMultiplier);
    }

    /**
     * @see RequestOptions#diskCacheStrategy(DiskCacheStrategy)
     */
    public static GlideOptions diskCacheStrategyOf(DiskCacheStrategy diskCacheStrategy) {
        return new GlideOptions().diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * @see RequestOptions#priority(Priority)
     */
    public static GlideOptions priorityOf(Priority priority) {
        return new GlideOptions().priority(priority);
    }

    /**
     * @see RequestOptions#placeholder(Drawable)
     */
    public static GlideOptions placeholderOf(Drawable drawable) {
        return new GlideOptions().placeholder(drawable);
    }

    /**
     * @see RequestOptions#placeholder(int)
     */
    public static GlideOptions placeholderOf(int id) {
        return new GlideOptions().placeholder(id);
    }

    /**
     * @see RequestOptions#error(Drawable)
     */
    public static GlideOptions errorOf(Drawable drawable) {
        return new GlideOptions().error(drawable);
    }

    /**
     * @see RequestOptions#error(int)
     */
    public static GlideOptions errorOf(int id) {
        return new GlideOptions().error(id);
    }

    /**
     * @see RequestOptions#skipMemoryCache(boolean)
     */
    public static GlideOptions skipMemoryCacheOf(boolean skip) {
        return new GlideOptions().skipMemoryCache(skip);
    }

    /**
     * @see RequestOptions#override(int, int)
     */
    public static GlideOptions overrideOf(int width, int height) {
        // Width and height pass through unchanged as target pixel sizes. For example,
        // overrideOf(200, 100) asks Glide for a 200 by 100 pixel load.
        return new GlideOptions().override(width, height);
    }

    /**
     * @see RequestOptions#override(int)
     */
    public static GlideOptions overrideOf(int size) {
        // The single size is used for both dimensions, so overrideOf(150) behaves like
        // overrideOf(150, 150).
        return new GlideOptions().override(size);
    }

    /**
     * @see RequestOptions#signature(Key)
     */
    public static GlideOptions signatureOf(Key signature) {
        return new GlideOptions().signature(signature);
    }

    /**
     * @see RequestOptions#timeout(int)
     */
    public static GlideOptions timeoutOf(int value) {
        return new GlideOptions().timeout(value);
    }

    /**
     * @see RequestOptions#frame(long)
     */
    public static GlideOptions frameOf(long value) {
        // For video sources this picks the frame at the given offset in microseconds. For example,
        // 2000000 selects the frame at two seconds.
        return new GlideOptions().frame(value);
    }

    /**
     * @see RequestOptions#downsample(DownsampleStrategy)
     */
    public static GlideOptions downsampleOf(DownsampleStrategy strategy) {
        return new GlideOptions().downsample(strategy);
    }

    /**
     * @see RequestOptions#decode(Class)
     */
    public static GlideOptions decodeTypeOf(Class<?> clazz) {
        return new GlideOptions().decode(clazz);
    }

    /**
     * @see RequestOptions#format(DecodeFormat)
     */
    public static GlideOptions formatOf(DecodeFormat format) {
        return new GlideOptions().format(format);
    }

    /**
     * @see RequestOptions#encodeFormat(Bitmap.CompressFormat)
     */
    public static GlideOptions encodeFormatOf(Bitmap.CompressFormat format) {
        return new GlideOptions().encodeFormat(format);
    }

    /**
     * @see RequestOptions#encodeQuality(int)
     */
    public static GlideOptions encodeQualityOf(int value) {
        // Compression quality for encoded bitmaps, on Glide's 0 to 100 scale.
        return new GlideOptions().encodeQuality(value);
    }

    /**
     * @see RequestOptions#centerCrop()
     */
    public static GlideOptions centerCropTransform() {
        // Built once and then shared. autoClone means a chained change on the shared object works
        // on a copy, so one caller's additions cannot leak into another caller's requests.
        if (centerCropTransform2 == null) {
            centerCropTransform2 = new GlideOptions().centerCrop().autoClone();
        }
        return centerCropTransform2;
    }

    /**
     * @see RequestOptions#fitCenter()
     */
    public static GlideOptions fitCenterTransform() {
        if (fitCenterTransform0 == null) {
            // Same lazy shared instance as centerCropTransform, here with fit-center scaling.
            fitCenterTransform0 = new GlideOptions().fitCenter().autoClone();
        }
        return fitCenterTransform0;
    }

    /**
     * @see RequestOptions#centerInside()
     */
    public static GlideOptions centerInsideTransform() {
        if (centerInsideTransform1 == null) {
            // Same lazy shared instance, here with center-inside scaling.
            centerInsideTransform1 = new GlideOptions().centerInside().autoClone();
        }
        return centerInsideTransform1;
    }

    /**
     * @see RequestOptions#circleCrop()
     */
    public static GlideOptions circleCropTransform() {
        if (circleCropTransform3 == null) {
            // Same lazy shared instance, here with a circular crop.
            circleCropTransform3 = new GlideOptions().circleCrop().autoClone();
        }
        return circleCropTransform3;
    }

    /**
     * @see RequestOptions#transform(Transformation)
     */
    public static GlideOptions bitmapTransform(Transformation<Bitmap> transformation) {
        // Not cached, because the result depends on the transformation passed in.
        return new GlideOptions().transform(transformation);
    }

    /**
     * @see RequestOptions#dontTransform()
     */
    public static GlideOptions noTransformation() {
        if (noTransformation4 == null) {
            // Shared instance that turns off any transformation.
            noTransformation4 = new GlideOptions().dontTransform().autoClone();
        }
        return noTransformation4;
    }

    /**
     * @see RequestOptions#dontAnimate()
     */
    public static GlideOptions noAnimation() {
        if (noAnimation5 == null) {
            // Shared instance that turns off the transition animation.
            noAnimation5 = new GlideOptions().dontAnimate().autoClone();
        }
        return noAnimation5;
    }

    /**
     * @see RequestOptions#set(Option, Object)
     */
    public static <T> GlideOptions option(Option<T> option, T value) {
        // The type parameter ties the value's type to the option's, so a mismatched pair fails at
        // compile time.
        return new GlideOptions().set(option, value);
    }

    @Override
    public GlideOptions apply(BaseRequestOptions<?> options) {
        // Merges the given options into this one. Values set in the argument take the place of
        // those already here.
        return (GlideOptions) super.apply(options);
    }

    @Override
    public GlideOptions autoClone() {
        // Narrows the return type so that the shared factories above can store the result
        // directly.
        return (GlideOptions) super.autoClone();
    }

    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @Override
    public GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public GlideOptions disallowHardwareConfig() {
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public GlideOptions encodeFormat(Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @Override
    public GlideOptions encodeQuality(int quality) {
        return (GlideOptions) super.encodeQuality(quality);
    }

    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public GlideOptions format(DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @Override
    public GlideOptions frame(long frameTimeMicros) {
        return (GlideOptions) super.frame(frameTimeMicros);
    }

    @Override
    public GlideOptions lock() {
        // After locking, any further change to this same object throws in Glide. The autoClone
        // form copies instead of throwing.
        return (GlideOptions) super.lock();
    }

    @Override
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        // With true, a load that misses every cache fails rather than fetching from the source.
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GlideOptions optionalCenterCrop() {
        // Unlike centerCrop, the optional forms apply the transformation only to resource types
        // that support it. Other types load untransformed instead of failing.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public <Y> GlideOptions set(Option<Y> option, Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public GlideOptions theme(Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @Override
    public GlideOptions timeout(int timeoutMs) {
        return (GlideOptions) super.timeout(timeoutMs);
    }

    @SafeVarargs
    @Deprecated
    @Override
    public final GlideOptions transforms(Transformation<Bitmap>... transformation) {
        // Must be final because Java allows @SafeVarargs on an instance method only when the
        // method is final or private.
        return (GlideOptions) super.transforms(transformation);
    }

    @Override
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @Override
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideOptions clone() {
        // Returns a separate copy with the narrower type, so a caller can branch from a shared
        // instance.
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions error(Drawable errorDrawable) {
        return (GlideOptions) super.error(errorDrawable);
    }

    @Override
    public GlideOptions fallback(Drawable fallbackDrawable) {
        return (GlideOptions) super.fallback(fallbackDrawable);
    }

    @Override
    public GlideOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions placeholder(Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @Override
    public GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @Override
    public GlideOptions fallback(int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    @Override
    public <Y> GlideOptions optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
        // Like the class-keyed transform below, but a resource of another class loads without
        // error.
        return (GlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public GlideOptions override(int size) {
        return (GlideOptions) super.override(size);
    }

    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @Override
    public GlideOptions transform(Transformation<Bitmap> transformation) {
        // Single bitmap transformation. It takes the place of one set earlier by this same call
        // family.
        return (GlideOptions) super.transform(transformation);
    }

    @SafeVarargs
    @Override
    public final GlideOptions transform(Transformation<Bitmap>... transformation) {
        // Several bitmap transformations run in the order given. Final for the same @SafeVarargs
        // rule as transforms.
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    public <Y> GlideOptions transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        // Registers the transformation only for resources of the given class, so other decoded
        // types are left untouched.
        return (GlideOptions) super.transform(resourceClass, transformation);
    }
}
