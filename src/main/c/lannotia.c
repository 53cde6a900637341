/*
 * The app's native library liblannotia: the root check that com.lannotia.core.ApNative calls.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

static const char *SU_DIRS[] = {
    "/system/bin", "/system/xbin", "/sbin", "/su/bin", "/system/sd/xbin", "/data/local/xbin", "/data/local/bin"
};

/* 1 (rooted: an su binary found) or 0 (not rooted). */
JNIEXPORT jint JNICALL Java_com_lannotia_core_ApNative_checkRootStatus(JNIEnv *env, jclass type)
{
    char path[64];
    for (size_t i = 0; i < sizeof(SU_DIRS) / sizeof(SU_DIRS[0]); i++) {
        snprintf(path, sizeof(path), "%s/su", SU_DIRS[i]);
        if (access(path, F_OK) == 0) {
            return 1;
        }
    }
    return 0;
}
