/*
 * Reports the outcome of a topic change; isAdd marks a subscribe.
 */
package app.push.topic

interface TopicListener {
    fun onSuccess(bean: TopicBean, isAdd: Boolean)
    fun onFailure(bean: TopicBean, isAdd: Boolean)
}
