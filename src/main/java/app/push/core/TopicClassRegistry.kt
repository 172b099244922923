package app.push.core

import app.push.message.PushCallback

/**
 * listeners starts null, and this class never creates it.
 */
public class TopicClassRegistry {
    @JvmField var listeners: HashMap<String, PushCallback>? = null
}
