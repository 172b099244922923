/*
 * Holds a nullable map from string keys to PushParser instances.
 */
package app.push.core

import app.push.message.PushParser

public class HandlerRegistry {
    var handlerMap: HashMap<String, PushParser>? = null
}
