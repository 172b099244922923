/*
 * Topic and type pair with value equality on both fields, so equal beans hash alike.
 */
package app.push.topic

class TopicBean(
    @JvmField var topic: String,
    @JvmField var type: String
) {
    override fun equals(other: Any?): Boolean =
        other is TopicBean && type == other.type && topic == other.topic

    override fun hashCode(): Int = type.hashCode() * 31 + topic.hashCode()

    override fun toString(): String = "TopicBean(mTopic=$topic, mType=$type)"
}
