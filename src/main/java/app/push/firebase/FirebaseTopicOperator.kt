/*
 * Carries out topic subscribe and unsubscribe through Firebase Cloud Messaging. Both methods pass
 * bean.topic unchanged, so any package prefix has to be applied beforehand, as
 * TopicManager.subscribe does. Results arrive later through the task's completion listener, which
 * reports the same bean with a flag that is true for subscribe and false for unsubscribe.
 */
package app.push.firebase

import app.push.topic.TopicBean
import app.push.topic.TopicListener
import app.push.topic.TopicOperations
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging

class FirebaseTopicOperator : TopicOperations {
    override fun unsubscribe(bean: TopicBean, mOperatorListener: TopicListener) {
        Firebase.messaging.unsubscribeFromTopic(bean.topic)
            .addOnCompleteListener(object : OnCompleteListener<Void?> {
                override fun onComplete(task: Task<Void?>) {
                    // Any unsuccessful task, including a cancelled one, is reported through
                    // onFailure.
                    if (task.isSuccessful()) {
                        mOperatorListener.onSuccess(bean, false)
                    } else {
                        mOperatorListener.onFailure(bean, false)
                    }
                }
            })
    }

    override fun subscribe(bean: TopicBean, mOperatorListener: TopicListener) {
        Firebase.messaging.subscribeToTopic(bean.topic)
            .addOnCompleteListener(object : OnCompleteListener<Void?> {
                override fun onComplete(task: Task<Void?>) {
                    // The listener is called once per task, after Firebase completes it.
                    if (task.isSuccessful) {
                        mOperatorListener.onSuccess(bean, true)
                    } else {
                        mOperatorListener.onFailure(bean, true)
                    }
                }
            })
    }
}
