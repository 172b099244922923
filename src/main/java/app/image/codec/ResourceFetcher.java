/*
 * Encoder of Resource values that also yields a Glide DataFetcher built from the given Options.
 */
package app.image.codec;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceFetcher<T> extends ResourceEncoder<Resource<T>> {
    @NonNull
    DataFetcher fetch(@NonNull Options options);
}
