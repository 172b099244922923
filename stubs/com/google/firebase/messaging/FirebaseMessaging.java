// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging): topic
// subscriptions are kept in this process instead of on FCM's servers, and each call completes a
// real Task whose listeners run on the main thread, as the SDK's do.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * The Task is already complete and any topic name is accepted, while the SDK completes it
     * after FCM answers and rejects malformed names.
     */
    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /**
     * The topics subscribed now (not in the real SDK, where the server keeps them).
     */
    public Set<String> getTopics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }
}
