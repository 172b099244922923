/*
 * Subscribes or unsubscribes a topic, reporting the result to the listener.
 */
package app.push.topic

interface TopicOperations {
    fun subscribe(bean: TopicBean, listener: TopicListener)
    fun unsubscribe(bean: TopicBean, listener: TopicListener)
}
