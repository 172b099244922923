/*
 * Subclass of PushNotifier that adds nothing; it only forwards the context.
 */
package app.push.notification;

import android.content.Context;


public class PushTopicManager extends PushNotifier {

    public PushTopicManager(Context context) {
        super(context);
    }

}
