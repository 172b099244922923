/*
 * Key prefix strings plus an optional string map of extras, initially null.
 */
package app.push.message

import java.util.HashMap

class PushConfig {
    var keyPrefix: String = "push.remote."
    val parserKey: String = "parser."
    val topicKey: String = "topic."

    var extras: HashMap<String, String>? = null
}
