/*
 * A TextureView that picks a camera output size, shrinks itself to that size's aspect ratio inside
 * the surface it is given, and opens a camera2 preview session on its texture. setSizes stores the
 * candidate sizes, clears the cached choices and registers the view as its own texture listener.
 * When the texture becomes available or is resized, layoutPreview runs, but only while lastSize is
 * null. It chooses prevSize, computes lastSize, requests a layout that onMeasure answers with
 * lastSize, and builds the session through the shared CameraNewImpl fields. Destroying the texture
 * clears both cached sizes, so the next surface starts over.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@SuppressLint({"NewApi", "ViewConstructor"})
public class CameraNewPreview extends TextureView implements TextureView.SurfaceTextureListener {
    //constants
    private static final int PREVIEW_MAX_WIDTH = 1920;
    private static final int PREVIEW_MAX_HEIGHT = 1080;
    //components
    public Size[] sizes;
    // Size picked from sizes; kept until setSizes or texture destruction clears it, so a resize
    // reuses it.
    public Size prevSize;
    // Measured size of the view; null means no layout has been computed yet, and layoutPreview
    // does nothing while it is set.
    public Point lastSize;
    public int surfaceWidth;
    public int surfaceHeight;
    //references
    public CameraNewImpl capture;

    // Normalises every ratio to short side over long side and works in two passes over sizes no
    // larger than 1920x1080. The first finds the smallest ratio distance and the second keeps only
    // sizes at exactly that distance; exact float equality holds because both passes use the same
    // expression. Example: expW 1080, expH 2160 gives expAR 0.5. 1920x1080 and 1280x720 both sit
    // at distance 0.0625. 1920x1080 passes the swapped cover test (1920 >= 1080, 1080 >= 1080),
    // while 1280x720 fails it and becomes optional. The array must be non-empty, because the last
    // fallback reads sizes[0].
    @SuppressWarnings("SameParameterValue")
    public static Size chooseOptimalSize(Size[] sizes, int expW, int expH) {
        boolean navLandscape = expW < expH;
        float expAR = navLandscape ? (float)expW / (float)expH : (float)expH / (float)expW;
        float actAR;
        float optAD = Float.MAX_VALUE; //aspect ratio distance
        for (Size size : sizes) {
            if (size.getWidth() <= PREVIEW_MAX_WIDTH && size.getHeight() <= PREVIEW_MAX_HEIGHT) {
                if (size.getWidth() < size.getHeight())
                    actAR = (float)size.getWidth() / (float)size.getHeight();
                else
                    actAR = (float)size.getHeight() / (float)size.getWidth();
                float aspectRatioDistance = Math.abs(expAR - actAR);
                if (aspectRatioDistance < optAD)
                    optAD = aspectRatioDistance;
            }
        }
        ArrayList<Size> appropriateSize = new ArrayList<>();
        ArrayList<Size> optionalSize = new ArrayList<> ();
        for (Size size : sizes) {
            if (size.getWidth() <= PREVIEW_MAX_WIDTH && size.getHeight() <= PREVIEW_MAX_HEIGHT) {
                boolean actLandscape = size.getWidth() < size.getHeight();
                if (size.getWidth() < size.getHeight())
                    actAR = (float)size.getWidth() / (float)size.getHeight();
                else
                    actAR = (float)size.getHeight() / (float)size.getWidth();
                if (Math.abs(expAR - actAR) == optAD) {
                    // A size is appropriate if it covers the expected width and height, either in
                    // the same orientation or swapped, where a side at the preview cap counts as
                    // covering.
                    if ((navLandscape == actLandscape && (size.getWidth() >= expW || size.getWidth() >= PREVIEW_MAX_WIDTH)
                            && (size.getHeight() >= expH || size.getHeight() >= PREVIEW_MAX_HEIGHT)) || ((size.getWidth() >=
                            expH || size.getWidth() >= PREVIEW_MAX_HEIGHT) && (size.getHeight() >= expW || size.getHeight() >=
                            PREVIEW_MAX_WIDTH)))
                        appropriateSize.add(size);
                    else
                        optionalSize.add(size);
                }
            }
        }
        // The smallest covering size is preferred; otherwise the largest non-covering one at the
        // best ratio is taken, both ordered by AreaComparator(0).
        if (appropriateSize.size() > 0) { //choose minimum among appropriate
            return (Size) Collections.min(appropriateSize, new AreaComparator(0));
        } else if (optionalSize.size() > 0) {
            return (Size) Collections.max(optionalSize, new AreaComparator(0)); //choose maximum among optional
        } else { //just use the first acceptable size
            for (Size size : sizes) //iterate, because of preserved order
                if (size.getWidth() <= PREVIEW_MAX_WIDTH && size.getHeight() <= PREVIEW_MAX_HEIGHT)
                    return size;
            return sizes[0]; //in desperation choose the first among unacceptable
        }
    }

    // Runs from both texture callbacks, and only while lastSize is null. sizes must already be
    // set, which setSizes guarantees by registering the listener.
    public final void layoutPreview(final int w, final int h) {
        if (lastSize == null) {
            surfaceWidth = w;
            surfaceHeight = h;
            if (prevSize == null) //save size for preview
                prevSize = chooseOptimalSize(sizes, w, h);
            float surfRatio, prvW = (float)prevSize.getWidth();
            float prvH = (float)prevSize.getHeight(), f, w1, h1;
            // Swaps the preview dimensions so their orientation matches the surface. Example:
            // 1920x1080 on a 1080x2160 surface becomes 1080 wide and 1920 high.
            if (prvH < prvW) {
                if (h > w) {
                    surfRatio = prvH;
                    prvH = prvW;
                    prvW = surfRatio;
                }
            } else if (prvH > prvW) {
                if (h < w) {
                    surfRatio = prvH;
                    prvH = prvW;
                    prvW = surfRatio;
                }
            }
            // surfRatio now holds the smaller of the two scale factors, so the view fits inside
            // the surface. Example: min(2160/1920, 1080/1080) = 1.0, giving a 1080x1920 texture.
            surfRatio = h / prvH;
            f = w / prvW;
            if (!(surfRatio < f))
                surfRatio = f;
            w1 = prvW * surfRatio;
            h1 = prvH * surfRatio;
            Point textureSize = new Point();
            // Stored in the surface's orientation, so a landscape surface gets a landscape-shaped
            // measure.
            textureSize.x = (int)w1;
            textureSize.y = (int)h1;
            lastSize = textureSize;
            // Makes onMeasure run again and report lastSize instead of the full measure spec.
            requestLayout();
            // The session is created only once the camera device is open. If an access error
            // occurs, lastSize stays set, so nothing retries until the sizes are cleared.
            if (capture.cameraDevice != null && capture.preview.getPreviewSize() != null) {
                try {
                    SurfaceTexture sTex = capture.preview.getSurfaceTexture();
                    sTex.setDefaultBufferSize(capture.preview.getPreviewSize().getWidth(), capture.preview.getPreviewSize().getHeight());
                    Surface surf = new Surface(sTex);
                    capture.requestBuilder = capture.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    capture.requestBuilder.addTarget(surf);
                    // The image reader surface joins the session when it exists, so still capture
                    // can share the preview session.
                    capture.cameraDevice.createCaptureSession((capture.imageReader != null) ? Arrays.asList(surf,
                            capture.imageReader.getSurface()) : Collections.singletonList(surf),
                            new CameraSessionCallback(capture, 0), null);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Size getPreviewSize() {
        return prevSize;
    }

    // Resets both cached sizes so the next available or resized texture recomputes the layout from
    // the new list.
    public void setSizes(Size[] sizes) {
        this.sizes = sizes;
        prevSize = null;
        lastSize = null;
        setSurfaceTextureListener(this);
    }

    public CameraNewPreview(Context context) {
        super(context);
    }

    // Before a layout is computed, the view takes the full size offered by its parent; after that
    // it takes exactly lastSize.
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (lastSize == null)
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        else
            setMeasuredDimension(lastSize.x, lastSize.y);
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surf, int w, int h) {
        layoutPreview(w, h);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surf) {}

    // Returning true lets the view release the SurfaceTexture. Clearing the sizes makes a later
    // surface recompute from scratch.
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surf) {
        prevSize = null;
        lastSize = null;
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surf, int w, int h) {
        layoutPreview(w, h);
    }
}
