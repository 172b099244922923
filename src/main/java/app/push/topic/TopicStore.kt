/*
 * Keeps the subscribed-topic set in step with success callbacks. On success, listener adds or
 * removes the bean in topics and creates or deletes its marker file, then hands the outcome to the
 * caller listener waiting in listeners for that bean. Failures change neither the list nor the
 * files. File paths are built from config at callback time, so replacing config changes where
 * later markers go.
 */
package app.push.topic

import app.push.core.TopicManager
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tracks subscribed topics twice: in memory and as marker files under config.directory.
 */
class TopicStore() {

    /**
     * A copy-on-write list, so readers iterate a stable snapshot while callbacks add or remove
     * entries.
     */
    @JvmField val topics: CopyOnWriteArrayList<TopicBean> = CopyOnWriteArrayList()
    var config: TopicFileConfig = TopicFileConfig()
    @JvmField val listener: TopicListener = object : TopicListener {
        override fun onSuccess(bean: TopicBean, isAdd: Boolean) {
            // For example, an added topic "news" logs "add mTopic news success!".
            TopicManager.logMessage(bean.type, "${if (isAdd) "add" else "remove"} mTopic ${bean.topic} success!")

            // Every subscribed topic is mirrored by an empty marker file in the config directory.
            if (isAdd) {
                // The list allows duplicates, so this check keeps repeated success callbacks from
                // adding twice.
                if (!topics.contains(bean)) {
                    topics.add(bean)
                    // The marker is named by config.fileName(bean) and joined to the directory
                    // with the platform separator.
                    var file =
                        File(config.directory + File.separator + config.fileName(bean))
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                }
            } else {
                // The file is deleted only when the bean was actually tracked.
                if (topics.remove(bean)) {
                    var file =
                        File(config.directory + File.separator + config.fileName(bean))
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }

            // Removing the entry makes each caller listener fire at most once.
            val listener = listeners.remove(bean)
            listener?.onSuccess(bean, isAdd)
        }

        override fun onFailure(bean: TopicBean, isAdd: Boolean) {
            TopicManager.logMessage(bean.type, "${if (isAdd) "add" else "remove"} mTopic ${bean.topic} failed!")
            val listener = listeners.remove(bean)
            listener?.onFailure(bean, isAdd)
        }
    }

    /**
     * Holds one pending caller listener per bean; a second request for an equal bean replaces the
     * first.
     */
    var listeners: HashMap<TopicBean, TopicListener> = HashMap()
}
