package app.push.notification;

import lib.push.sdk.manager.TopicSubscriptionManager;
import app.push.topic.TopicBean;
import app.push.topic.TopicListener;
import app.push.topic.TopicOperations;
import lib.push.sdk.topic.TopicStore;

/**
 * When the reporting operation succeeds, this unsubscribes the ACTIVE group topic, whatever topic
 * was reported. It does so only if the store still lists that topic.
 */
public final class TopicUnsubscribeCallback implements TopicListener {

    @Override
    public void onSuccess(TopicBean topicBean, boolean status) {
        // Does nothing when the reported status is false.
        if (!status) {
            return;
        }
        TopicSubscriptionManager topicManager = TopicSubscriptionManager.INSTANCE;
        TopicBean bean = TopicGroup.ACTIVE.topic;
        TopicStore store = TopicSubscriptionManager.topicStore;
        if (store.topics.contains(bean)) {
            TopicOperations topicOperations;
            topicOperations = TopicSubscriptionManager.getOperations(bean.type);
            if (topicOperations != null) {
                TopicSubscriptionManager.prepareUnsubscribe(bean);
                topicOperations.unsubscribe(bean, TopicSubscriptionManager.topicStore.listener);
            }
            return;
        }
        // The topic is not in the store, so nothing is unsubscribed and the skip is only logged
        // under the topic's type.
        String type = bean.type;
        StringBuilder message = new StringBuilder("no need unsubscribe topic ");
        String topic = bean.topic;
        message.append(topic);
        TopicSubscriptionManager.log(type, message.toString());
    }

    @Override
    public void onFailure(TopicBean topicBean, boolean status) {

    }
}
