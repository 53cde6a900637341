/*
 * Builds, when the class loads, the set of absolute external-storage paths kept out of the
 * miscellaneous section, plus one media category tagged MUSIC that resolves ten public directory
 * types to paths. The static block fills the set first. The category array's initializer then runs
 * each MediaCategory constructor, which adds its paths to that same shared set.
 */
package com.lannotia.enrollment.deviceinfo.storage;

import android.os.Environment;

import java.util.HashSet;
import java.util.Set;

public class StorageVolumeCategory {

    static final int TOTAL_SIZE = 0;
    static final int APPLICATIONS = 1;
    static final int DCIM = 2;
    public static final int MUSIC = 3;
    static final int DOWNLOADS = 4;
    static final int MISC = 5;
    static final int AVAILABLE = 6;

    /**
     * Hold paths that are excluded from Miscellaneous section. Each MediaCategory adds its
     * directories to this set when constructed.
     */
    public static final Set<String> sPathsExcludedForMisc;

    static {
        sPathsExcludedForMisc = new HashSet<>();

        sPathsExcludedForMisc.add(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath());
        // The trailing "/Android" forms the path under the external storage root; a HashSet keeps
        // only one copy if that path is added again.
        sPathsExcludedForMisc.add(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android");
    }

    /**
     * An aggregation of data per media directory type. Currently only used for Music.
     */
    public static class MediaCategory {
        final int mCategory;
        public final String[] mDirPaths;

        public MediaCategory(int category, String... dirTypes) {
            mCategory = category;
            int N = dirTypes.length;
            mDirPaths = new String[N];
            for (int i = 0; i < N; i++) {
                String path = Environment.getExternalStoragePublicDirectory(dirTypes[i])
                        .getAbsolutePath();
                mDirPaths[i] = path;
                // Downloads is also added by the static block, so adding it here leaves the set
                // unchanged.
                sPathsExcludedForMisc.add(path);
            }
        }
    }

    /**
     * Static initializers run in textual order, so the set already exists when these constructors
     * add to it.
     */
    public static final MediaCategory[] sMediaCategories = {
            new MediaCategory(MUSIC, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES,
                    Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MUSIC,
                    Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_NOTIFICATIONS,
                    Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_PODCASTS,
                    Environment.DIRECTORY_DOWNLOADS, "Android"),
    };
}
