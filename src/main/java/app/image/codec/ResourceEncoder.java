/*
 * Contract for writing data of type T to a file, reporting success as a boolean.
 */
package app.image.codec;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;

import java.io.File;

public interface ResourceEncoder<T> {
    boolean encode(@NonNull T data, @NonNull File file, @NonNull Options options);
}
