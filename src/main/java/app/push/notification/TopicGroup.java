package app.push.notification;

import app.push.topic.TopicBean;

/**
 * Fixed user groups. Each one builds its TopicBean once, when the enum is loaded.
 */
public enum TopicGroup {
    ACTIVE("active_users"),
    SET_WALLPAPER("setting_users");

    public TopicBean topic;

    TopicGroup(String topic) {
        // every group is delivered over the "gcm" channel
        this.topic = new TopicBean(topic, "gcm");
    }

}
