package com.e1c.mobile.recogn;

import android.hardware.Camera;

import androidx.recyclerview.widget.RecyclerView;

import com.e1c.mobile.recogn.PictureResultTask;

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
        activity.pictureTaken = true;
        if (!activity.keepTorch && activity.cameraController.hasTorch())
            activity.cameraController.setTorch(false);
        Gallery.Item current = activity.currentItem;
        if (current == null)
        {
            // A new shot becomes a new gallery item
            GalleryAdapter2 adapter = activity.galleryAdapter;
            int type = activity.documentType;
            // The counter is bumped before use, so item numbers start at one more than the stored
            // value.
            int number = ++adapter.itemCounter;
            String folder = adapter.folder;
            Gallery.Item item = new Gallery.Item(folder, number, type, false);
            activity.currentItem = item;
            GalleryAdapter2 adapter1 = activity.galleryAdapter;
            if (item.checked)
                adapter1.checkedCount++;
            adapter1.items.add(item);
            int index = adapter1.items.size() - 1;
            adapter1.a.e(index, 1);
            adapter1.notifyItemChanged(index);
            RecyclerView galleryView = activity.galleryView;
            if (galleryView != null)
                galleryView.l0(index);
        } else
        {
            current.refresh();
            GalleryAdapter2 adapter = activity.galleryAdapter;
            adapter.notifyItemChanged(adapter.items.indexOf(activity.currentItem));
        }
        if (activity.galleryView != null)
        {
            // With a gallery the picture is processed later through the handler; otherwise it is
            // processed at once.
            activity.handler.post(new PictureResultTask(activity, 15, jpeg));
        } else
        {
            activity.processPicture(jpeg);
        }
        // Clearing this lets preview frames and autofocus run again.
        owner.captureRequested = false;
    }
}
