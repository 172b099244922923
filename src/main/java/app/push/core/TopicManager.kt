/*
 * Singleton that sends topic subscriptions through a handler chosen by the bean's type.
 * findTopicHandler looks in its cache first, then tries a class named in topicConfig.extras, else
 * takes defaultHandlers, and caches any handler it finds. subscribe skips beans already in
 * topicStore.topics, prefixes the topic with the package name when a handler exists, stores the
 * caller's listener, then hands the bean to the handler with topicStore.listener. mContext is
 * lateinit, so it must be set before subscribe or prefixTopic runs.
 */
package app.push.core

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.push.PushFlags
import app.push.message.PushConfig
import app.push.message.PushParser
import app.push.topic.TopicBean
import app.push.topic.TopicListener
import app.push.topic.TopicOperations
import app.push.topic.TopicStore

object TopicManager {
    lateinit var mContext: Context

    var dataPrepared = false
    val handlerRegistry = HandlerRegistry()

    val topicConfig = PushConfig()

    var defaultHandlers = TopicHandlerMap();

    @JvmField var topicRegistry =  TopicClassRegistry();

    @JvmField var topicStore = TopicStore();
    var topicHandlerCache: HashMap<String, TopicOperations>? = null;

    var messageConverters: HashMap<String, PushParser>? = null;

    @JvmStatic
    fun subscribe(bean: TopicBean, listener: TopicListener?) {
        // The duplicate check compares by TopicBean equality against beans already held in the
        // store.
        if (topicStore.topics.contains(bean)) {
            logMessage(bean.type, "already subscribe topic " + bean.topic);
            return
        }
        // With no handler, the topic is neither prefixed nor sent anywhere.
        val handler = findTopicHandler(bean.type)
        if (handler != null) {
            prefixTopic(bean)
        }
        // The listener is kept even when no handler is found for the bean's type. It is stored
        // after the prefix, under the key the result comes back with.
        if (listener != null) topicStore.listeners.put(bean, listener)
        handler?.subscribe(bean, topicStore.listener)
    }

    /**
     * Example: with package name a.b, topic news becomes a.b.news, while a.b.news is kept
     * unchanged.
     */
    @JvmStatic
    fun prefixTopic(bean: TopicBean){
        // This changes the bean in place; a topic that already carries the prefix is left as it is.
        if (!bean.topic.startsWith(mContext.packageName + ".")) bean.topic = mContext.packageName + "." + bean.topic
    }

    @JvmStatic
    fun logMessage(type: String, content: String) {
        val message = "type $type, $content"
        // Nothing is logged until PushFlags.logEnabled is set.
        if (PushFlags.logEnabled && !TextUtils.isEmpty(message)) {
            Log.d("remote-push", message)
        }
    }

    @JvmStatic
    fun findTopicHandler(type: String): TopicOperations? {
        // The cache is null until the first handler is found, so the safe call yields null and
        // forces a lookup.
        var handler = topicHandlerCache?.get(type);
        if (handler == null) {
            // A handler class configured under "<topicKey><type>" overrides the default handler
            val key = "${topicConfig.topicKey}$type"
            val className = topicConfig.extras?.get(key);
            if (TextUtils.isEmpty(className)) {
                handler = defaultHandlers.handlers?.get(type)
            } else {
                try {
                    // Reflection needs a no-argument constructor; an instance that does not
                    // implement TopicOperations ends as null.
                    val clazz = Class.forName(className)
                    val obj = clazz.newInstance()
                    handler = if (obj is TopicOperations) {
                        obj
                    } else {
                        null
                    }
                } catch (t: Throwable) {
                    val error = "topic handler ex = " + t.message
                    if (PushFlags.logEnabled && !TextUtils.isEmpty(error)) {
                        Log.d("remote-push", error)
                    }
                }
            }
            // Null results are not cached, so a later call for the same type looks it up again.
            if (handler != null){
                if(topicHandlerCache == null){
                    topicHandlerCache = kotlin.collections.HashMap();
                }

                topicHandlerCache?.put(type, handler)
            }

            // Logged only on a cache miss, reporting whether the configured or default path ran
            // and whether it found nothing.
            logMessage(
                type, "user topic " + (if (TextUtils.isEmpty(className)) "def" else "config") + "!, " + "topic handler is null " + (handler == null)
            )
        }

        return handler
    }
}
