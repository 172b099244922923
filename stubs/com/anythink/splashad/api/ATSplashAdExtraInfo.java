// Stand-in for com.anythink.splashad.api.ATSplashAdExtraInfo (AnyThink/TopOn ads SDK): handed to
// onAdDismiss; the app reads nothing from it.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
