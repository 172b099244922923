// Stand-in for com.anythink.core.api.ATAdInfo (AnyThink/TopOn ads SDK): the info handed to ad
// callbacks, here only the placement the ad was shown for.
package com.anythink.core.api;

public class ATAdInfo {

    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "{\"placement_id\":\"" + placementId + "\"}";
    }
}
