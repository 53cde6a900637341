/*
 * Captures the current screen as a Bitmap in one of two ways, chosen on every call by whether the
 * app holds the READ_FRAME_BUFFER permission. With the permission, capture calls a hidden static
 * screenshot method through reflection, and init has nothing to set up. Without it, on API 21 and
 * later, init launches the ScreenShareConsent activity. Once the user agrees, it builds a
 * MediaProjection that mirrors the screen into an ImageReader, and capture then copies the newest
 * frame. In that mode init must complete before capture, and release tears the projection down so
 * that the next init asks for consent again.
 */
package com.lannotia.tutorials.screenshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Surface;

import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.tutorials.CallbackInterface;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 *
 * Default implementation of {@link IScreenshotProvider}.
 * <p>
 * Has 2 implementations:
 * - for platform signed mode, use a native API to capture a screenshot.
 * - for other modes (dev / release), perform the following:
 * = prompt the user for consent for screenshot
 * = create {@link MediaProjection} (Api level >= 21) to collect the current device's frame buffer
 * => to save performance cost, screenshot is taken only on demand, and not periodically
 */
public class DefaultScreenshotProvider implements IScreenshotProvider {
    private final Context context;
    /**
     * Set in the consent result callback together with virtualDisplay and mediaProjection; capture
     * reads frames from it and release closes it.
     */
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    /**
     * Non-null means consent was given and the projection is live; initMediaProjection skips the
     * prompt while it is set.
     */
    private MediaProjection mediaProjection;
    /**
     * Surface of imageReader that the virtual display draws into.
     */
    private Surface surface;

    public DefaultScreenshotProvider(final Context context) {
        this.context = context;
    }

    /*
     *  Implementation of IScreenshotProvider
     */

    @Override
    public void init(final CallbackInterface initDoneCallback) {
        // Media projection is used only when the permission is absent and the API level is 21 or
        // higher; in every other case the callback succeeds at once with a null result.
        if (!hasPlatformSignature(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initMediaProjection(initDoneCallback);
        } else {
            // no resources to initialize
            if (initDoneCallback != null) {
                initDoneCallback.returnResult(null);
            }
        }
    }

    @TargetApi(19)
    @Override
    public Bitmap capture() {
        Bitmap bitmap = null;
        // Without the permission and below API 21 neither path applies, so null is returned.
        if (hasPlatformSignature(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (hasPlatformSignature(context)) {
                // The hidden static screenshot(int, int) is on SurfaceControl above API 17 and on
                // Surface before; both are reached through reflection (the SDK holds neither).
                try {
                    // use reflection
                    final Class<?> threadClass = Class.forName(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? "android.view.SurfaceControl" : "android.view.Surface");
                    final Method takeScreenshotMethod = threadClass.getMethod("screenshot", new Class[]{int.class, int.class});
                    // The receiver argument is null because the method is static; passing the
                    // screen width and height requests a full-screen image.
                    bitmap = (Bitmap) (takeScreenshotMethod.invoke(null, DeviceInfo.getScreenWidth(context), DeviceInfo.getScreenHeight(context)));
                } catch (Exception e) {
                    // Any reflection failure, such as the method not existing on this device, ends
                    // in a null result instead of a thrown exception.
                    Log.e("accessibility", "Error while capturing: ", e);
                    bitmap = null;
                }
            } else {
                Image image = null;
                try {
                    // Returns the newest queued frame and drops older ones; null means the display
                    // has produced no frame since the last acquire.
                    image = imageReader.acquireLatestImage();
                    if (image == null) {
                        return null; // there is no new frame
                    }
                    // Only RGBA_8888, the format the reader was created with, has the single
                    // four-byte-per-pixel plane that the copy below assumes.
                    if (image.getFormat() != PixelFormat.RGBA_8888) {
                        Log.e("accessibility", "Unexpected image format: " + image.getFormat() + " or #planes: " + image.getPlanes().length);
                        return null;
                    }

                    final Image.Plane[] planes = image.getPlanes();
                    if (planes[0].getBuffer() == null) {
                        return null;
                    }

                    ByteBuffer buffer = planes[0].getBuffer();

                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Each row in the buffer can be longer than the visible width. Example: width
                    // 1080, pixelStride 4 and rowStride 4352 give rowPadding 4352 - 4320 = 32
                    // bytes, so the bitmap is 1080 + 32/4 = 1088 pixels wide and its last 8
                    // columns hold the padding.
                    int rowPadding = rowStride - pixelStride * DeviceInfo.getScreenWidth(context);
                    // create bitmap
                    bitmap = Bitmap.createBitmap(DeviceInfo.getScreenWidth(context) + rowPadding/pixelStride, DeviceInfo.getScreenHeight(context), Bitmap.Config.ARGB_8888);
                    // Bytes are copied in order, which is why the bitmap width must include the
                    // padding; a narrower bitmap would misalign every following row.
                    bitmap.copyPixelsFromBuffer(buffer);
                } catch (final IllegalStateException e) {
                    Log.e("accessibility", "acquireLatestImage():" + e);
                    bitmap = null;
                } finally {
                    if (image != null) {
                        // Closing hands the buffer back to the reader, which holds at most two
                        // images, so later acquires do not fail for lack of buffers.
                        image.close();
                    }
                }
            }
        }

        return bitmap;
    }

    @TargetApi(21)
    @Override
    public void release() {
        // Every field is nulled, so the next init finds mediaProjection null, prompts for consent
        // again and builds new objects.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    /*
     *  Private methods
     */

    private void initMediaProjection(final CallbackInterface initDoneCallback) {
        if (mediaProjection == null) {
            // prompt the user
            Log.d("accessibility", "ScreenShareConsent launched");
            final Intent intent = new Intent(context, ScreenShareConsent.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on a Context that
            // need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // With a null Handler, onReceiveResult runs directly on whichever thread delivers the
            // result rather than being posted to a looper.
            final ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    Log.d("accessibility", "ScreenShareConsent received results");
                    // Any result other than RESULT_OK, such as the user declining, reports an
                    // Exception to the callback and leaves mediaProjection null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resultCode == Activity.RESULT_OK) {
                        final MediaProjectionManager mpm = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        final Intent newIntentResult = new Intent();
                        // The projection binder from the result bundle is put into a new Intent
                        // under the same key, the form getMediaProjection takes as its result
                        // data.
                        newIntentResult.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", resultData.getBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION"));
                        mediaProjection = mpm.getMediaProjection(resultCode, newIntentResult);
                        // The reader matches the screen size, uses RGBA_8888 (the only format
                        // capture accepts) and can hold two images at once.
                        imageReader = ImageReader.newInstance(DeviceInfo.getScreenWidth(context), DeviceInfo.getScreenHeight(context), PixelFormat.RGBA_8888, 2);
                        surface = imageReader.getSurface();
                        // AUTO_MIRROR makes the virtual display mirror the device screen into the
                        // reader's surface at screen size and density.
                        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture", DeviceInfo.getScreenWidth(context), DeviceInfo.getScreenHeight(context),
                                DeviceInfo.getDensity(context), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);

                        if (initDoneCallback != null) {
                            initDoneCallback.returnResult(null);
                        }
                    } else {
                        if (initDoneCallback != null) {
                            initDoneCallback.returnResult(new Exception("DefaultScreenshotProvider init has failed"));
                        }
                    }
                }
            };

            intent.putExtra("receiver", receiver);
            // init returns here before consent is given; the callback fires later, from
            // onReceiveResult.
            context.startActivity(intent);
        } else {
            // already initialized - does nothing
            if (initDoneCallback != null) {
                initDoneCallback.returnResult(null);
            }
        }
    }

    private static boolean hasPlatformSignature(final Context context) {
        // Checks the permission against the app's own package; a granted result selects the
        // platform-signed path in both init and capture.
        return context.getPackageManager().checkPermission("android.permission.READ_FRAME_BUFFER", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
