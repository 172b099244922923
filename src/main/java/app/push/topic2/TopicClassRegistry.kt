package app.push.topic2

import app.push.message.PushCallback

/**
 * handlerClasses starts null, and this class never creates it.
 */
public class TopicClassRegistry {
    @JvmField var handlerClasses: HashMap<String, PushCallback>? = null
}
