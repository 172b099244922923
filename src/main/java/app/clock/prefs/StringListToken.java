package app.clock.prefs;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type token for a list of strings.
 */
public class StringListToken extends TypeToken<List<String>> {
}
