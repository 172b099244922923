/*
 * Mutable holder of image-loading components and defaults, exposed as public fields with no
 * methods, so callers can assign them in any order. Object fields without an initializer start as
 * null; only the transition map, log level and default request options begin with values.
 */
package app.image.core;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Settings collected before the image loader is built.
 */
public final class GlobalRequestSettings {
    public ArrayPool arrayPool;
    public MemoryCache memoryCache;
    public GlideExecutor sourceExecutor;
    public BitmapPool bitmapPool;
    public DiskCache.Factory diskCacheFactory;
    /**
     * Final and created empty, so callers add per-class entries to this one map instead of
     * replacing it.
     */
    public final Map<Class<?>, TransitionOptions<?, ?>> transitionOptionsByType = new ArrayMap<>();
    @Nullable
    public RequestManagerRetriever.RequestManagerFactory requestManagerFactory;
    public GlideExecutor diskCacheExecutor;
    public GlideExecutor animationExecutor;
    public MemorySizeCalculator memorySizeCalculator;
    /**
     * Defaults to the android.util.Log INFO priority when not reassigned.
     */
    public int logLevel = Log.INFO;
    public ConnectivityMonitorFactory connectivityMonitorFactory;
    @Nullable
    public List<RequestListener<Object>> requestListeners;
    public Engine engine;

    /**
     * Starts as a fresh RequestOptions, so it is non-null unless set to null.
     */
    public RequestOptions defaultRequestOptions = new RequestOptions();
}
