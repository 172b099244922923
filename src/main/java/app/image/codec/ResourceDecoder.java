/*
 * Contract for decoding a source of type T into a Resource of Z: canDecode is checked first, then
 * decode at a target width and height.
 */
package app.image.codec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceDecoder<T, Z> {
    boolean canDecode(@NonNull T source, @NonNull Options options) throws IOException;

    @Nullable
    Resource<Z> decode(@NonNull T source, int width, int height, @NonNull Options options) throws IOException;
}
