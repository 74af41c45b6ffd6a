// Stand-in for Android 16's android.app.wallpaper.WallpaperDescription, for tests only.
// Robolectric's ShadowWallpaperManager names it in its members, so without it WallpaperManager
// can't load on the Android 15 jar the tests run on.
package android.app.wallpaper;

public final class WallpaperDescription {
}
