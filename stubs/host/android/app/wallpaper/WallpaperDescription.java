// Stand-in for a framework class of Android 16 that Robolectric 4.18.1's ShadowWallpaperManager
// names, and that Android 15's android-all lacks: without it WallpaperManager can't load under
// Robolectric on SDK 35. Nothing calls it there.
package android.app.wallpaper;

public final class WallpaperDescription {
}
