/*
 * Receives the captured JPEG, records it in the gallery and hands it on for processing. If no item
 * is current, the shot appends a new numbered item and scrolls to it. If an item is current, the
 * shot calls discard on it and refreshes its row. The torch is switched off unless the user turned
 * the light on. The bytes go to the worker handler as task 15 when the gallery view exists, or
 * straight to the activity otherwise. captureRequested is cleared last, so preview frames and
 * focus requests resume.
 */
package com.e1c.mobile.recogn;

import android.hardware.Camera;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.TaskRunnable;

public final class PictureTakenCallback
    implements Camera.PictureCallback
{
    public final CameraController owner;

    public PictureTakenCallback(CameraController controller)
    {
        owner = controller;
    }

    @Override
    public final void onPictureTaken(byte jpeg[], Camera camera)
    {
        CaptureActivity activity = owner.activity;
        activity.toString();
        activity.busy = true;
        if (!activity.lightOn && activity.cameraController.hasTorch())
            activity.cameraController.setTorch(false);
        Gallery.Item current = activity.currentItem;
        if (current == null)
        {
            // A new shot becomes a new gallery item
            Gallery adapter = activity.galleryAdapter;
            int type = activity.rotateIndex;
            // Pre-increment numbers the first item 1 when the counter starts at 0.
            int number = ++adapter.itemCounter;
            String folder = adapter.baseDir;
            Gallery.Item item = new Gallery.Item(folder, number, type, false);
            activity.currentItem = item;
            Gallery adapter1 = activity.galleryAdapter;
            if (item.isPlus)
                adapter1.placeholderCount++;
            adapter1.items.add(item);
            int index = adapter1.items.size() - 1;
            // The insertion is announced and the row refreshed before scrolling, so the new
            // thumbnail shows at the scrolled position.
            adapter1.notifyItemRangeInserted(index, 1);
            adapter1.notifyItemChanged(index);
            RecyclerView galleryView = activity.pagesView;
            if (galleryView != null)
                galleryView.scrollToPosition(index);
        } else
        {
            current.discard();
            Gallery adapter = activity.galleryAdapter;
            adapter.notifyItemChanged(adapter.items.indexOf(activity.currentItem));
        }
        if (activity.pagesView != null)
        {
            activity.workerHandler.post(new TaskRunnable(activity, 15, jpeg));
        } else
        {
            activity.onPictureTaken(jpeg);
        }
        owner.captureRequested = false;
    }
}
