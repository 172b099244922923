/*
 * Android context wrapper that carries the shared pieces of an image load: pools, the component
 * registry, the image view target factory, default options, listeners, the engine and logging
 * settings. Every field is final and set once in the constructor from its arguments, so the object
 * does not change after construction, though the collections it refers to may.
 */
package app.image.core;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.List;
import java.util.Map;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Registry;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTargetFactory;

/**
 * Application context that carries the components shared by image loads.
 */
public class ImageLoaderContext extends ContextWrapper {
    /**
     * One GenericTransitionOptions instance shared by all users of this class.
     */
    @VisibleForTesting
    public static final TransitionOptions<?, ?> DEFAULT_TRANSITION_OPTIONS = new GenericTransitionOptions<>();
    public final ArrayPool arrayPool;
    public final Registry registry;
    public final ImageViewTargetFactory imageViewTargetFactory;
    public final RequestOptions defaultRequestOptions;
    public final List<RequestListener<Object>> requestListeners;
    public final Map<Class<?>, TransitionOptions<?, ?>> defaultTransitionOptions;
    public final Engine engine;
    /**
     * Only stored here; this class never reads the flag or the log level itself.
     */
    public final boolean isLoggingRequestOriginsEnabled;
    public final int logLevel;

    public ImageLoaderContext(@NonNull Context context,
                              @NonNull ArrayPool arrayPool,
                              @NonNull Registry registry,
                              @NonNull ImageViewTargetFactory imageViewTargetFactory,
                              @NonNull RequestOptions defaultRequestOptions,
                              @NonNull Map<Class<?>, TransitionOptions<?, ?>> defaultTransitionOptions,
                              @NonNull List<RequestListener<Object>> defaultRequestListeners,
                              @NonNull Engine engine,
                              boolean isLoggingRequestOriginsEnabled,
                              int logLevel) {
        // Wraps the application context, not the one given, so passing an Activity does not tie
        // this object to that Activity's lifetime.
        super(context.getApplicationContext());
        this.arrayPool = arrayPool;
        this.registry = registry;
        this.imageViewTargetFactory = imageViewTargetFactory;
        this.defaultRequestOptions = defaultRequestOptions;
        // The list and map are stored by reference, not copied, so later changes made through the
        // caller's references are visible here.
        this.requestListeners = defaultRequestListeners;
        this.defaultTransitionOptions = defaultTransitionOptions;
        this.engine = engine;
        this.isLoggingRequestOriginsEnabled = isLoggingRequestOriginsEnabled;
        this.logLevel = logLevel;
    }

}
