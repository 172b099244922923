package android.app.wallpaper;

/**
 * Stands in for the SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * method signatures: on SDK 35 (android-all 15 holds no such class) WallpaperManager cannot load
 * without it. On a Gradle build the compile SDK's android.jar puts it on the test classpath.
 */
public final class WallpaperDescription {
}
