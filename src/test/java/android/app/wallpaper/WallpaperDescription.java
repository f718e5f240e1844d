package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its signatures; the
 * SDK 35 jar lacks it. This empty class lets the shadow load; nothing on SDK 35 uses it.
 */
public final class WallpaperDescription {
}
