package app.image.core;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.List;
import java.util.Map;

import lib.image.loader.load.engine.Engine;
import lib.image.loader.load.engine.cache.DiskCache;
import lib.image.loader.load.engine.cache.MemoryCache;
import lib.image.loader.load.engine.cache.MemorySizeCalculator;
import lib.image.loader.load.engine.executor.LoaderExecutor;
import lib.image.loader.load.engine.pool.ArrayPool;
import lib.image.loader.load.engine.pool.BitmapPool;
import lib.image.loader.manager.ConnectivityMonitorFactory;
import lib.image.loader.manager.RequestManagerRetriever;
import lib.image.loader.request.RequestListener;
import lib.image.loader.request.RequestOptions;

/**
 * Settings collected before the image loader is built.
 */
public final class GlobalRequestSettings {
    /**
     * Plain mutable holder. Only the transition map, logLevel and defaultRequestOptions start with
     * values, and every other field stays null until assigned.
     */
    public ArrayPool arrayPool;
    public MemoryCache memoryCache;
    public LoaderExecutor sourceExecutor;
    public BitmapPool bitmapPool;
    public DiskCache.Factory diskCacheFactory;
    /**
     * ArrayMap keeps this small map compact. It is keyed by resource class.
     */
    public final Map<Class<?>, TransitionOptions<?, ?>> transitionOptionsByType = new ArrayMap<>();
    @Nullable
    public RequestManagerRetriever.RequestManagerFactory requestManagerFactory;
    public LoaderExecutor diskCacheExecutor;
    public LoaderExecutor animationExecutor;
    public MemorySizeCalculator memorySizeCalculator;
    /**
     * Holds an android.util.Log priority constant and stays at INFO unless changed.
     */
    public int logLevel = Log.INFO;
    public ConnectivityMonitorFactory connectivityMonitorFactory;
    @Nullable
    public List<RequestListener<Object>> requestListeners;
    public Engine engine;

    /**
     * Each settings object gets its own RequestOptions, so changes made through one holder never
     * reach another.
     */
    public RequestOptions defaultRequestOptions = new RequestOptions();
}
