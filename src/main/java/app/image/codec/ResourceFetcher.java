package app.image.codec;

import androidx.annotation.NonNull;

import app.image.codec.resource.Resource;

/**
 * Fetches a resource and can also encode Resource<T> values to a file, through ResourceEncoder.
 */
public interface ResourceFetcher<T> extends ResourceEncoder<Resource<T>> {
    @NonNull
    DataFetcher fetch(@NonNull Options options);
}
