/*
 * Stands in for the platform class of Android 16 that android-all 35 lacks: Robolectric's
 * WallpaperManager shadow names it, and without it WallpaperManager cannot load under the tests.
 * Nothing here creates or reads one.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
