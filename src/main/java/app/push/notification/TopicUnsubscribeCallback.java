/*
 * Topic listener that, on a success with status true, unsubscribes the ACTIVE group's topic
 * through the handler for its type if the shared topic store holds it, and otherwise logs that no
 * unsubscribe is needed.
 */
package app.push.notification;

import app.push.core.TopicManager;
import app.push.topic.TopicStore;
import app.push.topic.TopicBean;
import app.push.topic.TopicListener;
import app.push.topic.TopicOperations;

public final class TopicUnsubscribeCallback implements TopicListener {

    @Override
    public void onSuccess(TopicBean topicBean, boolean status) {
        if (!status) {
            return;
        }
        TopicBean bean = TopicGroup.ACTIVE.topic;
        TopicStore store = TopicManager.topicStore;
        if (store.topics.contains(bean)) {
            TopicOperations topicOperations = TopicManager.findTopicHandler(bean.type);
            // With no handler for the type, nothing is unsubscribed and nothing is logged.
            if (topicOperations != null) {
                TopicManager.prefixTopic(bean);
                topicOperations.unsubscribe(bean, TopicManager.topicStore.listener);
            }
            return;
        }
        TopicManager.logMessage(bean.type, "no need unsubscribe topic " + bean.topic);
    }

    @Override
    public void onFailure(TopicBean topicBean, boolean status) {

    }
}
