// Stand-in for com.anythink.nativead.unitgroup.api.CustomNativeAd (AnyThink/TopOn ads SDK): the ad
// material a renderer reads. A renderer calls notifyAdDislikeClick from its close button.
package com.anythink.nativead.unitgroup.api;

public class CustomNativeAd {

    private final String title;
    private final String descriptionText;
    private final String callToActionText;
    private final String iconImageUrl;
    private final String mainImageUrl;

    public CustomNativeAd(String title, String descriptionText, String callToActionText, String iconImageUrl, String mainImageUrl) {
        this.title = title;
        this.descriptionText = descriptionText;
        this.callToActionText = callToActionText;
        this.iconImageUrl = iconImageUrl;
        this.mainImageUrl = mainImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    /**
     * Empty here; the SDK's version reports the close to the dislike listener, which NativeAd's
     * own instance does by overriding this.
     */
    public void notifyAdDislikeClick() {
    }
}
