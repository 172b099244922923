/*
 * Lazily creates one shared instance that wraps a private SharedPreferences file named after the
 * package with "_preferences" appended. The null check is repeated inside the class lock so that
 * concurrent first calls build it only once.
 */
package app.clock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public SharedPreferences prefs;
    public static PrefsHelper instance;
    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance(Context context){
        if(instance == null){
            synchronized (PrefsHelper.class){
                if(instance == null)
                    instance = new PrefsHelper(context.getApplicationContext());
            }
        }
        return instance;
    }


}
