package app.wallpaper.typetoken;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassing keeps the generic List<Integer> type readable by Gson at runtime.
 */
public class IntegerListToken extends TypeToken<List<Integer>> {
}
