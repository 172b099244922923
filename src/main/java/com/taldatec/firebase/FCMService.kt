/*
 * Receives Firebase Cloud Messaging callbacks and connects them, under the key "gcm", to the
 * shared TopicManager state. The first initPush call reads prefixed manifest meta-data into the
 * config extras and restores saved topics from file names. It then registers a topic operator and
 * a default message converter. Each incoming message is wrapped as FcmData, passed to a converter,
 * and the parsed result goes to the listener registered for "gcm". onCreate calls initPush, so
 * registration is done before the service handles messages.
 */
package com.taldatec.firebase

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import app.push.PushFlags
import app.push.core.TopicManager
import app.push.message.PushParser
import app.push.topic.TopicBean
import app.push.firebase.FcmData
import app.push.firebase.FcmMessageConverter
import app.push.firebase.FirebaseTopicOperator
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.io.File

class FCMService : FirebaseMessagingService() {

    companion object {
        /**
         * Process-wide flag, exposed as a static field to Java. It is set before any setup work,
         * so every later call, such as the one from onCreate, returns at once.
         */
        @JvmField
        var initialized = false

        @JvmStatic
        fun initPush(context: Context) {
            if (initialized) {
                return
            }
            initialized = true

            TopicManager.logMessage("gcm", "fcm init!")
            // Data preparation runs only while dataPrepared is false and then sets it true, so it
            // happens at most once even if initialized is reset.
            if (!TopicManager.dataPrepared) {
                TopicManager.logMessage("init", "preapare data!")
                TopicManager.dataPrepared = true
                TopicManager.mContext = context.applicationContext

                // collect the application meta-data entries whose key starts with the configured prefix
                val config = TopicManager.topicConfig
                // Extras are filled only while null, so meta-data is read once. Keys are stored
                // with the prefix removed, so the lookup in onMessageReceived finds a key spelled
                // keyPrefix + parserKey + "gcm".
                if (config.extras == null) {
                    config.extras = HashMap()
                    try {
                        val metaData = context.packageManager
                                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
                        if (metaData != null) {
                            for (key in metaData.keySet()) {
                                if (key.startsWith(config.keyPrefix)) {
                                    // The safe cast skips meta-data values that are not strings.
                                    val name = metaData.get(key) as? String
                                    if (name != null) {
                                        config.extras?.put(key.substring(config.keyPrefix.length), name)
                                        val logText = "parse meta key = ${key.substring(config.keyPrefix.length)}, name = $name"
                                        if (PushFlags.logEnabled && !TextUtils.isEmpty(logText)) {
                                            Log.d("remote-push", logText)
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        val logText = "parse meta data failed ex = ${e.message}"
                        if (!TextUtils.isEmpty(logText)) {
                            Log.e("remote-push", logText)
                        }
                    }
                }

                // restore the stored topics, each file name holds two parts joined by the delimiter
                val store = TopicManager.topicStore
                val storage = store.config
                val dir = File(context.filesDir, storage.dirName)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // directory must be set before the listing below, which reads the directory through
                // the same storage object.
                storage.directory = dir.absolutePath
                val topics = store.topics
                val entries = ArrayList<TopicBean>()
                val names = File(storage.directory).list()
                if (names != null) {
                    for (name in names) {
                        // Only names that split into exactly two parts become topics. With
                        // separator "_", "news_en" gives TopicBean("news", "en"), while "a_b_c"
                        // gives three parts and is dropped.
                        val parts = name.split(storage.separator)
                        val entry = if (parts.size == 2) {
                            TopicBean(parts[0], parts[1])
                        } else {
                            null
                        }
                        if (entry != null) {
                            entries.add(entry)
                        }
                    }
                }
                topics.addAll(entries)
            }
            // register gcm
            val operator = FirebaseTopicOperator()
            val operatorRegistry = TopicManager.defaultHandlers
            if (operatorRegistry.handlers == null) {
                operatorRegistry.handlers = HashMap()
            }
            operatorRegistry.handlers?.put("gcm", operator)
            val messageConverter = FcmMessageConverter()
            val parserRegistry = TopicManager.handlerRegistry
            if (parserRegistry.handlerMap == null) {
                parserRegistry.handlerMap = HashMap()
            }
            parserRegistry.handlerMap?.put("gcm", messageConverter)
        }
    }

    override fun onCreate() {
        super.onCreate()
        TopicManager.logMessage("gcm", "fcm onCreate!")
        initPush(this)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        TopicManager.logMessage("gcm", "gcm on deleted messages!")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        TopicManager.logMessage("gcm", "gcm received message!")
        val message = FcmData(remoteMessage.notification, remoteMessage.data)
        // A converter is chosen in this order: the one cached in messageConverters; otherwise the
        // class named in extras under parserKey + "gcm"; otherwise the default converter that
        // initPush registered.
        var converter = TopicManager.messageConverters?.get("gcm")
        if (converter == null) {
            val config = TopicManager.topicConfig
            val parserKey = StringBuilder().run {
                append(config.parserKey)
                append("gcm")
                toString()
            }
            val className = config.extras?.get(parserKey)
            if (TextUtils.isEmpty(className)) {
                converter = TopicManager.handlerRegistry.handlerMap?.get("gcm")
                val logText = "no config parse, user def parse! is def null ${converter == null}"
                if (PushFlags.logEnabled && !TextUtils.isEmpty(logText)) {
                    Log.d("remote-push", logText)
                }
            } else {
                try {
                    // The class needs a public no-argument constructor. A class that is not a
                    // PushParser becomes null through the safe cast, and any thrown error is
                    // logged, which also leaves converter null.
                    converter = Class.forName(className).newInstance() as? PushParser
                } catch (t: Throwable) {
                    val logText = "message parse ex = ${t.message}"
                    if (PushFlags.logEnabled && !TextUtils.isEmpty(logText)) {
                        Log.d("remote-push", logText)
                    }
                }
            }
            // Only a converter that was found is cached, so a failed lookup is tried again on the
            // next message.
            if (converter != null) {
                if (TopicManager.messageConverters == null) {
                    TopicManager.messageConverters = HashMap()
                }
                TopicManager.messageConverters?.put("gcm", converter)
            }
        }
        // The map is read again, so the cached instance is used whether it was found just now or
        // on an earlier message.
        converter = TopicManager.messageConverters?.get("gcm")
        // If there is no converter, or parse returns null, nothing is delivered. The log tells the
        // two cases apart.
        val parsedMesage = converter?.parse(message)
        if (parsedMesage != null) {
            TopicManager.logMessage("gcm", "handling message!")
            // If no listener is registered for "gcm", the parsed message is dropped without a log
            // entry.
            TopicManager.topicRegistry.listeners?.get("gcm")?.onMessage(parsedMesage)
        } else {
            TopicManager.logMessage("gcm", if (converter == null) {
                "no message parser"
            } else {
                "message is ex!"
            })
        }
    }

    /**
     * The new token is only logged here and is not passed to TopicManager.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        TopicManager.logMessage("gcm", "gcm new token received")
    }

}
