/*
 * fileName joins topic and type with a dash, e.g. "news" and "a" give "news-a".
 */
package app.push.topic

class TopicFileConfig {
    val separator = "-"
    val dirName = "remote-push-top"

    var directory = ""

    fun fileName(bean: TopicBean): String {
        return "${bean.topic}$separator${bean.type}"
    }
}
