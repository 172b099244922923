/*
 * Holds a nullable map from type strings to default TopicOperations handlers.
 */
package app.push.core

import app.push.topic.TopicOperations

public class TopicHandlerMap {
    var handlers: HashMap<String, TopicOperations>? = null
}
