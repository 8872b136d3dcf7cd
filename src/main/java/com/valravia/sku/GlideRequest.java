package com.valravia.sku;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * The Glide generated version of the {@link RequestBuilder}; providing type specific methods from
 * {@link com.bumptech.glide.request.BaseRequestOptions} and {@link GlideOptions}.
 *
 * <p>Every builder method delegates to {@link RequestBuilder} and returns the result typed as
 * {@code GlideRequest<TranscodeType>}.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  // Glide's generated API may use this constructor, applications using the annotation processor
  // should never need to construct GlideRequest directly.
  GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
      Context context) {
    // Package-private; GlideRequests.as builds every instance through here, passing its own
    // manager and context.
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Copies the state of other into a builder whose transcode type may differ, as
   * getDownloadOnlyRequest uses it.
   */
  GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Builds the request used for download only loads.
   */
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // The download options are applied after the copy, so they sit on top of settings carried over
    // from this request.
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  /**
   * Sets the multiplier to apply to the dimensions of the requested resource before loading it.
   *
   * @param sizeMultiplier The multiplier to apply. Must be in between 0 and 1 inclusive.
   * @return This request builder.
   * @see RequestBuilder#sizeMultiplier(float)
   */
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    // Each override casts the superclass result back to GlideRequest. The cast holds only while
    // the superclass returns this builder or an object of the same runtime class; otherwise
    // callers get ClassCastException.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  /**
   * Sets whether the unlimited source generators pool is used for this load.
   *
   * @param useUnlimitedSourceGeneratorsPool {@code true} to use the unlimited pool.
   * @return This request builder.
   * @see RequestBuilder#useUnlimitedSourceGeneratorsPool(boolean)
   */
  @Override
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
    // The cast only narrows the static type; nothing is set here beyond what the superclass does.
    return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
  }

  /**
   * Sets whether the animation pool is used for this load.
   *
   * @param useAnimationPool {@code true} to use the animation pool.
   * @return This request builder.
   * @see RequestBuilder#useAnimationPool(boolean)
   */
  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean useAnimationPool) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(useAnimationPool);
  }

  /**
   * Sets whether the load may only be served from the caches.
   *
   * @param onlyRetrieveFromCache true to only test the cache.
   * @return This request builder.
   * @see RequestBuilder#onlyRetrieveFromCache(boolean)
   */
  @Override
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    // With true, a miss in every cache ends the load as a failure rather than reaching the source.
    return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
  }

  /**
   * Set the strategy to use with the disk cache (see {@link DiskCacheStrategy} for all possible
   * values). The default is {@link DiskCacheStrategy#AUTOMATIC}.
   *
   * @param strategy The disk cache strategy to use when reading and writing from the disk cache.
   * @return This request builder.
   * @see RequestBuilder#diskCacheStrategy(DiskCacheStrategy)
   */
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
    // A later call replaces the strategy set by an earlier one on this builder.
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  /**
   * Sets the {@link Priority} for this request.
   *
   * @param priority the priority to be associated with this request
   * @return This request builder.
   * @see RequestBuilder#priority(Priority)
   */
  @Override
  public GlideRequest<TranscodeType> priority(Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  /**
   * Set the drawable to use as a placeholder to show in the {@link ImageView} while this
   * {@code GlideRequest} is in progress (see
   * {@link com.bumptech.glide.request.BaseRequestOptions#placeholder(Drawable)}.
   *
   * @param drawable The placeholder.
   * @return This request builder.
   * @see RequestBuilder#placeholder(Drawable)
   */
  @Override
  public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
    // The Drawable and resource ID forms are alternatives; the one set last is the one shown.
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  /**
   * Set the resource ID of the drawable to use as a placeholder to show in the {@link ImageView}
   * while this {@code GlideRequest} is in progress (see
   * {@link com.bumptech.glide.request.BaseRequestOptions#placeholder(int)}.
   *
   * @param resourceId The placeholder resource ID.
   * @return This request builder.
   * @see RequestBuilder#placeholder(int)
   */
  @Override
  public GlideRequest<TranscodeType> placeholder(int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  /**
   * Sets the {@link Drawable} to display if a null model is provided to load.
   *
   * @return This request builder.
   * @see RequestBuilder#fallback(Drawable)
   */
  @Override
  public GlideRequest<TranscodeType> fallback(Drawable drawable) {
    // Used only for a null model; a non-null model that fails to load shows the error image
    // instead.
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }

  /**
   * Sets the {@link Drawable} resource id to display if a null model is provided to load.
   *
   * @return This request builder.
   * @see RequestBuilder#fallback(int)
   */
  @Override
  public GlideRequest<TranscodeType> fallback(int resourceId) {
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }

  /**
   * Sets the drawable to display if the load fails (see
   * {@link com.bumptech.glide.request.BaseRequestOptions#error(Drawable)}).
   *
   * @param drawable The error drawable.
   * @return This request builder.
   * @see RequestBuilder#error(Drawable)
   */
  @Override
  public GlideRequest<TranscodeType> error(Drawable drawable) {
    // Covers failed loads; a null model goes to the fallback when one is set.
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }

  /**
   * Sets the resource ID of the drawable to display if the load fails (see
   * {@link com.bumptech.glide.request.BaseRequestOptions#error(int)}).
   *
   * @param resourceId The error resource ID.
   * @return This request builder.
   * @see RequestBuilder#error(int)
   */
  @Override
  public GlideRequest<TranscodeType> error(int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  /**
   * Sets the theme to use when loading resources for this request.
   *
   * @param theme The theme.
   * @return This request builder.
   * @see RequestBuilder#theme(Resources.Theme)
   */
  @Override
  public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
    // The theme is used when resource IDs given to this builder are turned into drawables.
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  /**
   * When {@code true}, Glide will skip the memory cache for load requests started with this
   * builder.
   *
   * @param skipMemoryCache {@code true} to skip the cache.
   * @return This request builder.
   * @see RequestBuilder#skipMemoryCache(boolean)
   */
  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
    // Skipping the memory cache leaves disk caching to the disk cache strategy.
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
  }

  /**
   * Sets the desired dimensions to use for the decoded or transformed resource.
   *
   * @param width  The desired width in pixels, or {@link Target#SIZE_ORIGINAL}.
   * @param height The desired height in pixels, or {@link Target#SIZE_ORIGINAL}.
   * @return A request builder with overridden decoded width and height dimensions.
   * @see RequestBuilder#override(int, int)
   */
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Target.SIZE_ORIGINAL on an axis keeps the source size on that axis.
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  /**
   * Sets the same width and height dimensions for the decoded or transformed resource.
   *
   * <p>See {@link RequestBuilder#override(int, int)} to set different width and height dimensions.
   *
   * @param size The desired width and height in pixels, or {@link Target#SIZE_ORIGINAL}.
   * @return A request builder with overridden decoded size.
   * @see RequestBuilder#override(int)
   */
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    // Same as override(size, size).
    return (GlideRequest<TranscodeType>) super.override(size);
  }

  /**
   * Adds an Key that is mixed into the cache key, but does not affect how the original data is
   * loaded (unlike the data model).
   *
   * <p>If you are using a model without a valid hashCode and equals implementation, consider
   * calling this to uniquely identify the data in the model.
   *
   * <p>See {@link ObjectKey} for a simple {@link Key} wrapper around {@link Object}.
   *
   * @param key The signature.
   * @return This request builder.
   * @see RequestBuilder#signature(Key)
   */
  @Override
  public GlideRequest<TranscodeType> signature(Key key) {
    // A different key gives a different cache key, so changing it makes Glide skip entries cached
    // under the old one.
    return (GlideRequest<TranscodeType>) super.signature(key);
  }

  /**
   * Sets an arbitrary option Option for this request.
   *
   * @param option to apply.
   * @param value to apply the option to.
   * @return This RequestBuilder.
   * @see com.bumptech.glide.request.BaseRequestOptions#set(Option, Object)
   */
  @Override
  public <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y value) {
    // The generic Y ties value to the option's type at compile time.
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }

  /**
   * Sets the class of the resource to decode for this load.
   *
   * @param resourceClass The resource class.
   * @return This request builder.
   * @see RequestBuilder#decode(Class)
   */
  @Override
  public GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
    return (GlideRequest<TranscodeType>) super.decode(resourceClass);
  }

  /**
   * Specifies the CompressFormat to use when re-encoding the {@link Bitmap} in the cache.
   *
   * <p>Note - This will have no effect on {@link Drawable}s.
   *
   * @param format The format to use.
   * @return This request builder.
   * @see RequestBuilder#encodeFormat(Bitmap.CompressFormat)
   */
  @Override
  public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
    // Only matters when a Bitmap is re-encoded for the disk cache.
    return (GlideRequest<TranscodeType>) super.encodeFormat(format);
  }

  /**
   * Sets the quality to use when re-encoding the {@link Bitmap} in the cache.
   *
   * <p>Note - This will have no effect on {@link Drawable}s.
   *
   * @param value 0 (lowest quality) to 100 (highest quality).
   * @return This request builder.
   * @see RequestBuilder#encodeQuality(int)
   */
  @Override
  public GlideRequest<TranscodeType> encodeQuality(int value) {
    return (GlideRequest<TranscodeType>) super.encodeQuality(value);
  }

  /**
   * Sets the time position of the frame to extract from a video.
   *
   * @param value The time position of the frame.
   * @return This request builder.
   * @see RequestBuilder#frame(long)
   */
  @Override
  public GlideRequest<TranscodeType> frame(long value) {
    // Glide reads this value in microseconds.
    return (GlideRequest<TranscodeType>) super.frame(value);
  }

  /**
   * Sets the {@link DecodeFormat} to use when decoding {@link Bitmap}s.
   *
   * <p>Note - Depending on the resource type and version of Android, some decoders may be unable
   *    to meet the requested {@link DecodeFormat}. In such cases, the decoder will use the best
   *    format available.
   * @param decodeFormat The format to use.
   * @return This request builder.
   * @see RequestBuilder#format(DecodeFormat)
   */
  @Override
  public GlideRequest<TranscodeType> format(DecodeFormat decodeFormat) {
    // A decoder that cannot give this format falls back to the best one it has, as noted above.
    return (GlideRequest<TranscodeType>) super.format(decodeFormat);
  }

  /**
   * Disallows the hardware {@link Bitmap} config for this request.
   *
   * @return This request builder.
   * @see RequestBuilder#disallowHardwareConfig()
   */
  @Override
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
  }

  /**
   * Set the DownsampleStrategy to use when downsampling the original image to fit in the target.
   *
   * @param downsampleStrategy The strategy to use to scale the dimensions of the decoded image
   *                           as it is decoded.
   * @return This request builder.
   * @see RequestBuilder#downsample(DownsampleStrategy)
   */
  @Override
  public GlideRequest<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
    return (GlideRequest<TranscodeType>) super.downsample(downsampleStrategy);
  }

  /**
   * Set the number of milliseconds to wait before the http URL connection times out.
   *
   * @param timeoutMs The time in milliseconds before the http URL connection times out.
   * @return This request builder.
   * @see RequestBuilder#timeout(int)
   */
  @Override
  public GlideRequest<TranscodeType> timeout(int timeoutMs) {
    // Only affects loads made over an http URL connection.
    return (GlideRequest<TranscodeType>) super.timeout(timeoutMs);
  }

  /**
   * Applies a center crop to the resource types that support it.
   *
   * @return This request builder.
   * @see RequestBuilder#optionalCenterCrop()
   */
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // Optional variants skip resource types with no matching transformation instead of requiring
    // one.
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  /**
   * Scales the image so that it fills the requested dimensions and crops the excess.
   *
   * @return This request builder.
   * @see RequestBuilder#centerCrop()
   */
  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    // Unlike optionalCenterCrop, this one is required for the decoded type.
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  /**
   * Applies a fit center to the resource types that support it.
   *
   * @return This request builder.
   * @see RequestBuilder#optionalFitCenter()
   */
  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  /**
   * Scale the image so that the entire image is resized to fit entirely within the view, and any
   * extra space on the vertical or horizontal dimension will be filled with the background. Since
   * the image is resized to match the size of the view exactly on one axis, the image in the view
   * will generally fill the entire view on at least one axis.
   *
   * <p>Consider using {@link #centerCrop()} if filling the entire view is more important than
   * fitting the entire image (and the cropping is an appropriate trade-off).
   * @return This request builder.
   * @see RequestBuilder#fitCenter()
   */
  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  /**
   * @return This request builder.
   * @see RequestBuilder#optionalCenterInside()
   */
  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  /**
   * Sets whether or not to scale the image so that the entire image fits inside the view. Does not
   * scale the image if both height and width are <= the requested height and width.
   *
   * @return This request builder.
   * @see RequestBuilder#centerInside()
   */
  @Override
  public GlideRequest<TranscodeType> centerInside() {
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  /**
   * @return This request builder.
   * @see RequestBuilder#optionalCircleCrop()
   */
  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  /**
   * Crops the image to a circle.
   *
   * @return This request builder.
   * @see RequestBuilder#circleCrop()
   */
  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  /**
   * Applies the given {@link Transformation} to the resource obtained from the load.
   *
   * @param transformation The transformation to use.
   * @see RequestBuilder#transform(Transformation)
   */
  @Override
  public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
    // Replaces transformations set earlier on this builder.
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  /**
   * Cascade the specified {@link Transformation Transformations} for the resource obtained from
   * the load.
   *
   * @param transformations The transformations to use.
   * @see RequestBuilder#transform(Transformation[])
   */
  @Override
  public GlideRequest<TranscodeType> transform(Transformation<Bitmap>... transformations) {
    // The transformations run in the order given.
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  /**
   * @deprecated Use {@link #transform(Transformation[])} instead.
   * @see RequestBuilder#transforms(Transformation[])
   */
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
    // Behaves like transform(Transformation...), kept for callers using the old name.
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  /**
   * Applies the given {@link Transformation} to the resource types that support it.
   *
   * @param transformation The transformation to use.
   * @return This request builder.
   * @see RequestBuilder#optionalTransform(Transformation)
   */
  @Override
  public GlideRequest<TranscodeType> optionalTransform(Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  /**
   * Applies the given {@link Transformation} to resources of the given class, if supported.
   *
   * @param resourceClass The resource class the transformation applies to.
   * @param transformation The transformation to use.
   * @return This request builder.
   * @see RequestBuilder#optionalTransform(Class, Transformation)
   */
  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(Class<Y> resourceClass,
      Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
  }

  /**
   * Applies the given {@link Transformation} to resources of the given class.
   *
   * @param resourceClass The resource class the transformation applies to.
   * @param transformation The transformation to use.
   * @return This request builder.
   * @see RequestBuilder#transform(Class, Transformation)
   */
  @Override
  public <Y> GlideRequest<TranscodeType> transform(Class<Y> resourceClass,
      Transformation<Y> transformation) {
    // Unlike optionalTransform, this one is required for resourceClass.
    return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
  }

  /**
   * Prevents any transformations from being applied to the resource before it is returned.
   *
   * @return This request builder.
   * @see RequestBuilder#dontTransform()
   */
  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    // Clears transformations set earlier, including crop calls before it.
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  /**
   * Prevents any animations from being applied when this request is loaded into the target.
   *
   * @return This request builder.
   * @see RequestBuilder#dontAnimate()
   */
  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  /**
   * A convenience method to apply a non null set of {@link
   * com.bumptech.glide.request.BaseRequestOptions}.
   *
   * @param requestOptions The request options.
   * @return This request builder.
   * @see RequestBuilder#apply(BaseRequestOptions)
   */
  @Override
  public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
    // requestOptions must not be null; the values it sets override those already on this builder.
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  /**
   * Sets {@link com.bumptech.glide.request.transition.Transition}
   *
   * @param transitionOptions The transition options.
   * @return This request builder.
   * @see RequestBuilder#transition(TransitionOptions)
   */
  @Override
  public GlideRequest<TranscodeType> transition(
      TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  /**
   * Sets a {@link RequestListener} to monitor the load, replacing any listeners added before.
   *
   * @param requestListener The listener to set.
   * @return This request builder.
   * @see RequestBuilder#listener(RequestListener)
   */
  @Override
  public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
    // Drops listeners added earlier; addListener keeps them.
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  /**
   * Adds a {@link RequestListener} to monitor the load.
   *
   * @param addedRequestListener The listener to add.
   * @return This request builder.
   * @see RequestBuilder#addListener(RequestListener)
   */
  @Override
  public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> addedRequestListener) {
    return (GlideRequest<TranscodeType>) super.addListener(addedRequestListener);
  }

  /**
   * Sets the given request to be started if this request fails.
   *
   * @param errorBuilder The request to handle failures.
   * @return This request builder.
   * @see RequestBuilder#error(RequestBuilder)
   */
  @Override
  public GlideRequest<TranscodeType> error(RequestBuilder<TranscodeType> errorBuilder) {
    // errorBuilder starts only after this load fails.
    return (GlideRequest<TranscodeType>) super.error(errorBuilder);
  }

  /**
   * Sets the given request to load a thumbnail alongside this request.
   *
   * @param thumbnailBuilder The request to use to load the thumb nail.
   * @return This request builder.
   * @see RequestBuilder#thumbnail(RequestBuilder)
   */
  @Override
  public GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailBuilder) {
    // The thumbnail load runs alongside the full one and is replaced once the full load finishes.
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailBuilder);
  }

  /**
   * Sets the given requests to load thumbnails alongside this request.
   *
   * @param thumbnailBuilders The requests to use to load the thumb nails.
   * @return This request builder.
   * @see RequestBuilder#thumbnail(RequestBuilder[])
   */
  @Override
  @SafeVarargs
  public final GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType>... thumbnailBuilders) {
    // final because @SafeVarargs is only allowed on methods that cannot be overridden.
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailBuilders);
  }

  /**
   * Loads a thumbnail of this request scaled by the given multiplier.
   *
   * @param sizeMultiplier A size multiplier. Must be between 0 and 1.
   * @return This request builder.
   * @see RequestBuilder#thumbnail(float)
   */
  @Override
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    // Loads this request again at a size scaled by sizeMultiplier, which must be between 0 and 1.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  /**
   * Each load overload sets the model; a later call replaces the model set by an earlier one.
   */
  @Override
  public GlideRequest<TranscodeType> load(Object model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequest<TranscodeType> load(Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @Override
  public GlideRequest<TranscodeType> load(Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> load(String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  public GlideRequest<TranscodeType> load(Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @Override
  public GlideRequest<TranscodeType> load(File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @Override
  public GlideRequest<TranscodeType> load(Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @Override
  @Deprecated
  public GlideRequest<TranscodeType> load(URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  /**
   * Used for image data already in memory as bytes.
   */
  @Override
  public GlideRequest<TranscodeType> load(byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequest<TranscodeType> clone() {
    // Returns a separate builder, so changes to the copy do not reach this one; the cast depends
    // on its runtime class.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
