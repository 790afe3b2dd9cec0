/*
 * Backs the RecyclerView strip of page thumbnails in the capture screen. Each Item is either a
 * captured page, whose image files share a basePath under a fresh temporary directory, or a
 * placeholder whose tap starts a new capture. Binding shows the page thumbnail with a colour
 * indicator of its quality, and selection, active only in selection mode, tracks one index and
 * tells CaptureActivity which page to show. Removing or clearing items also deletes their files,
 * and placeholderCount follows the placeholders added and removed.
 */
package com.e1c.mobile.recogn;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.e1c.mobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Adapter for the page thumbnail strip. Items can be real pages, whose files sit under baseDir,
 * or "plus" placeholders counted in placeholderCount.
 */
public class Gallery extends RecyclerView.Adapter {
    /**
     * Context for dimensions, file directories and drawables.
     */
    public final Activity activity;
    public final String baseDir;

    public ArrayList<Item> items = new ArrayList<>();
    public int itemCounter = 0;
    /**
     * Position of the selected item, or -1 for none; removeItem shifts it when an earlier item is
     * removed.
     */
    public int selectedIndex = -1;
    public OnSelectionListener itemListener;
    /**
     * Rotation in degrees applied to every item view as it is bound.
     */
    public float itemRotation;

    public int placeholderCount;

    /**
     * Static sizes in pixels, recomputed from dp by each constructor, so the latest Gallery's
     * density applies to all.
     */
    public static int sizeSmall;
    public static int sizeMedium;
    public static int thumbWidth;
    public static int thumbHeight;

    public boolean selectionMode;

    public Gallery(Activity activity) {
        this.activity = activity;

        // Sizes are given in dp and converted, so the strip scales with screen density.
        sizeSmall = CaptureActivity.dpToPx(activity, 38);
        sizeMedium = CaptureActivity.dpToPx(activity, 52);
        thumbWidth = CaptureActivity.dpToPx(activity, 89);
        thumbHeight = CaptureActivity.dpToPx(activity, 128);
        cornerRadius = CaptureActivity.dpToPx(activity, 18);
        strokeWidth = CaptureActivity.dpToPx(activity, 1);

        // Falls back to internal storage when external storage is unavailable.
        File externalDir = activity.getExternalFilesDir(null);
        File ef = new File(externalDir == null ? activity.getFilesDir() : externalDir, "recogn_tmp");
        // A new Gallery first deletes everything from earlier sessions in this directory.
        ImageUtils.deleteRecursively(ef);
        // mkdirs returns false if the folder already exists, which would leave baseDir null here.
        this.baseDir = ef.mkdirs() ? ef.getAbsolutePath() : null;

        // Stable IDs come from each Item's mID, so mID values should be unique across the list.
        setHasStableIds(true);
    }

    /**
     * One strip entry and, for a real page, the set of image files named from basePath plus the
     * capture and quality state of that page.
     */
    public static class Item {
        @Keep
        public final int mID;

        @Keep
        public boolean mDocIsCaptured;

        /**
         * Null for placeholder items; every file path below is basePath plus a fixed suffix.
         */
        public String basePath;
        /**
         * Placeholders own no files, so the file-removal methods return early for them.
         */
        public final boolean isPlus;

        public boolean photoSaved;
        public int rotation;
        public int orientation;
        public int filterIndex;

        /**
         * Page outline as x,y pairs, as DrawContourView draws it.
         */
        public float[] contour;

        public boolean manualCrop;

        public boolean reshootRequired;

        public boolean showWarning;

        public String resultText;

        public boolean selected;

        @Keep
        public float mGeneralizedQuality;

        @Keep
        public float mPerspectiveDistortionQuality;

        @Keep
        public float mWhitePaperQuality;

        @Keep
        public float mTextContrastQuality;

        @Keep
        public float mBorderQuality;

        @Keep
        public long mTips;

        public Uri photoUri;
        public Uri documentUri;

        /**
         * Item with mID 0, no basePath and not a placeholder.
         */
        public Item() {
            mID = 0;
            isPlus = false;
        }
        /**
         * Files for index 3 are named from cacheDir/i3, such as cacheDir/i3_doc.jpg.
         */
        public Item(String cacheDir, int index, int rotation, boolean isPlus) {
            mID = index;
            if (!isPlus)
                basePath = new File(cacheDir, "i" + mID).getAbsolutePath();
            this.isPlus = isPlus;
            this.rotation = rotation;
        }

        /**
         * Copies state but not identity, paths, photoSaved or the URIs. Contour points are cloned so
         * the two items do not share an array.
         */
        public final void copyFrom(Item source) {
            mDocIsCaptured = source.mDocIsCaptured;
            rotation = source.rotation;
            orientation = source.orientation;
            filterIndex = source.filterIndex;

            contour = source.contour == null? null : source.contour.clone();

            manualCrop = source.manualCrop;

            reshootRequired = source.reshootRequired;

            showWarning = source.showWarning;

            resultText = source.resultText;

            mGeneralizedQuality = source.mGeneralizedQuality;
            mPerspectiveDistortionQuality = source.mPerspectiveDistortionQuality;
            mWhitePaperQuality = source.mWhitePaperQuality;
            mTextContrastQuality = source.mTextContrastQuality;
            mBorderQuality = source.mBorderQuality;
            mTips = source.mTips;
        }

        public String previewImagePath() {
            return basePath + "_thumb_big.jpg";
        }

        public String processedImagePath() {
            return basePath + "_idle.jpg";
        }

        /**
         * Backup copy path; for example, ..._doc.jpg becomes ..._doc.jpg_tmp.
         */
        public static String backupPath(String path) {
            return path + "_tmp";
        }

        public String documentPath() {
            return basePath + "_doc.jpg";
        }

        public String photoPath() {
            return basePath + "_photo.jpg";
        }

        /**
         * Document image if the document was captured, otherwise the raw photo if one was saved,
         * otherwise null.
         */
        @Keep
        public String getScanningResult() {
            return mDocIsCaptured ? documentPath() : photoSaved ? photoPath() : null;
        }

        public String sourceImagePath() {
            return basePath + "_state.private";
        }

        public String thumbnailPath() {
            return basePath + "_thumb.jpg";
        }

        /**
         * Removes only the backup copies of the state, processed and document files.
         */
        public void deleteTempFiles() {
            ImageUtils.deleteFile(backupPath(sourceImagePath()));
            ImageUtils.deleteFile(backupPath(processedImagePath()));
            ImageUtils.deleteFile(backupPath(documentPath()));
        }

        /**
         * Deletes all files and resets capture, crop, warning, URI and quality state; rotation,
         * orientation, filterIndex, resultText and selected are kept.
         */
        public void discard() {
            removeAllFiles();

            mDocIsCaptured = false;
            contour = null;

            manualCrop = false;

            photoSaved = false;

            reshootRequired = false;

            showWarning = false;

            photoUri = null;
            documentUri = null;

            mGeneralizedQuality = 0;
            mPerspectiveDistortionQuality = 0;
            mWhitePaperQuality = 0;
            mTextContrastQuality = 0;
            mBorderQuality = 0;
            mTips = 0;
        }

        /**
         * Saves a copy of path at its _tmp backup; any failure, including a missing source, is
         * ignored.
         */
        public final void copyToTemp(String path) {
            String tempPath = backupPath(path);

            try (InputStream in = new FileInputStream(path);
                 OutputStream to = new FileOutputStream(tempPath)) {
                int length;
                // ImageUtils.buffer is a shared static buffer, so concurrent copies would corrupt
                // each other.
                while ((length = in.read(ImageUtils.buffer)) != -1)
                    to.write(ImageUtils.buffer, 0, length);
                to.flush();
            } catch (Exception ignore) {
            }
        }

        /**
         * Puts the _tmp copy back over path: the file at path is deleted first, and then the
         * backup, if one exists, is renamed into its place. Without a backup the file at path is
         * simply gone.
         */
        public final void commitTemp(String path) {
            String tempPath = backupPath(path);

            ImageUtils.deleteFile(path);
            File temp = new File(tempPath);
            if (temp.exists())
                temp.renameTo(new File(path));
        }

        /**
         * Deletes all seven page files and the three backups.
         */
        @Keep
        public void removeAllFiles() {
            if (isPlus)
                return;
            String message = this + ".removeAllFiles()";

            deleteTempFiles();
            ImageUtils.deleteFile(sourceImagePath());
            ImageUtils.deleteFile(thumbnailPath());
            ImageUtils.deleteFile(previewImagePath());
            ImageUtils.deleteFile(photoPath());
            ImageUtils.deleteFile(processedImagePath());
            ImageUtils.deleteFile(documentPath());
        }

        /**
         * Keeps the document file always; the raw photo and processed image are kept only while
         * mDocIsCaptured is false, so the photo remains the result. Backups are not touched.
         */
        @Keep
        public void removeFilesExceptResultImage() {
            if (isPlus)
                return;
            String message = this + ".removeFilesExceptResultImage()";

            ImageUtils.deleteFile(sourceImagePath());
            ImageUtils.deleteFile(thumbnailPath());
            ImageUtils.deleteFile(previewImagePath());
            if (mDocIsCaptured) {
                ImageUtils.deleteFile(processedImagePath());
                ImageUtils.deleteFile(photoPath());
            }
        }
    }

    public static int cornerRadius;
    public static int strokeWidth;

    /**
     * Every item, placeholder or page, uses the same layout; the difference is made in binding.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_small_item, parent, false);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbView;
        public final ImageView selectionView;
        public final View attentionIconView;

        public ItemViewHolder(View view) {
            super(view);

            thumbView = view.findViewById(R.id.thumbView);
            selectionView = view.findViewById(R.id.selectionView);
            attentionIconView = view.findViewById(R.id.attentionIconView);

            // One click listener per holder, created with the holder itself.
            view.setOnClickListener(new ItemClickListener(this));
        }
    }

    /**
     * Holders currently showing an item: added on bind and removed when recycled.
     */
    public final Set<ItemViewHolder> boundHolders = new HashSet<>();

    /**
     * Placeholders show the plus icon with no indicator; pages show their thumbnail file and,
     * unless manually cropped, a quality indicator. A missing thumbnail file leaves both the image
     * and the indicator empty.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder h = (ItemViewHolder) holder;
        Item item = items.get(position);

        Drawable drawable = null;
        Drawable drawable2;

        if (item.isPlus) {
            drawable2 = null;

            drawable = AppCompatResources.getDrawable(activity, R.drawable.recogn_gallery_item_plus);
        } else {
            drawable2 = null;

            Uri thumbUri;
            String thumbWebPath = item.thumbnailPath();
            // The thumbnail is shown only if its file exists; the plain file path is used as the
            // source for the bitmap.
            thumbUri = new File(thumbWebPath).exists() ? Uri.parse(thumbWebPath) : null;

            if (thumbUri != null) {
                BitmapDrawable bmpDrawable = new BitmapDrawable(activity.getResources(), thumbUri.toString());
                // Matching target density to the bitmap's own density keeps the drawable at the
                // bitmap's pixel size.
                if (bmpDrawable.getBitmap() != null)
                    bmpDrawable.setTargetDensity(bmpDrawable.getBitmap().getDensity());
                drawable = bmpDrawable;

                // The indicator is shown only when manualCrop is false; otherwise drawable2 stays
                // null and the background is cleared.
                if (!item.manualCrop) {
                    float mGeneralizedQuality = item.mGeneralizedQuality;
                    // Reuses the icon's existing background, which must be a GradientDrawable or
                    // null; a new rounded rectangle with a black stroke is made only when there is
                    // none.
                    GradientDrawable d = (GradientDrawable) h.attentionIconView.getBackground();
                    drawable2 = d;
                    if (drawable2 == null) {
                        d = new GradientDrawable();
                        drawable2 = d;
                        d.setShape(GradientDrawable.RECTANGLE);
                        d.setCornerRadius(cornerRadius);
                        d.setStroke(strokeWidth, 0xff000000);
                    }

                    // Цвет индикатора зависит от общего качества снимка
                    int col = Color.RED;
                    // Quality 7 and above gives green, 4 up to 7 yellow, below 4 red; for example
                    // 5.5 gives yellow.
                    if (mGeneralizedQuality >= 7)
                        col = 0xff00ff00;
                    else if (mGeneralizedQuality >= 4)
                        col = 0xffffff00;
                    d.setColor(col);
                }
            }
        }

        h.thumbView.setImageDrawable(drawable);
        h.selectionView.setVisibility(item.selected ? View.VISIBLE : View.GONE);

        // A null drawable2 removes any indicator left on a recycled holder.
        h.attentionIconView.setBackgroundDrawable(drawable2);

        View o = h.itemView;
        o.setRotation(itemRotation);
        boundHolders.add(h);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ItemViewHolder h = (ItemViewHolder) holder;

        boundHolders.remove(h);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Stable ID equals the item's mID.
     */
    public long getItemId(int position) {
        return items.get(position).mID;
    }

    /**
     * Always appends at the end and returns the new position; a placeholder item also increments
     * placeholderCount.
     */
    public int addItem(Item item) {
        if (item.isPlus)
            ++placeholderCount;
        items.add(item);
        int position = items.size() - 1;
        // Also marks the new position as changed, so it is rebound.
        notifyItemInserted(position);
        notifyItemChanged(position);
        return position;
    }

    /**
     * Deletes every item's files and empties the list; placeholderCount is reset to match.
     */
    public void clearItems() {
        placeholderCount = 0;

        for (Item item : items)
            item.removeAllFiles();
        items.clear();
    }

    public void setSelectionMode(boolean value) {
        if (selectionMode != value) {
            selectionMode = value;
            // Leaving selection mode clears any selection; entering it selects nothing.
            if (!value && selectedIndex != -1) {
                items.get(selectedIndex).selected = false;
                notifyItemChanged(selectedIndex);
                selectedIndex = -1;
            }
        }
    }

    public interface OnSelectionListener {
    }
    /**
     * Null outside selection mode or when nothing is selected.
     */
    public Item getSelectedItem() {
        return selectionMode && selectedIndex != -1 ? items.get(selectedIndex) : null;
    }

    public int indexOf(Item item) {
        return items.indexOf(item);
    }

    /**
     * Deleting the selected item moves selection to the item now at that position, or to the
     * previous one if the last was removed. Example: with three items and index 2 selected,
     * removing 2 leaves two items and selects index 1. Removing index 0 while 2 is selected shifts
     * the selection to 1.
     */
    public void removeItem(int position) {
        // Deselection goes through selectItem(-1), which has effect only in selection mode.
        boolean select = position == selectedIndex;
        if (select)
            selectItem(-1);
        else if (position < selectedIndex)
            --selectedIndex;

        Item item = items.get(position);
        item.removeAllFiles();
        items.remove(position);
        notifyItemRemoved(position);

        // The guard keeps placeholderCount from going negative.
        if (placeholderCount > 0 && item.isPlus)
            --placeholderCount;

        if (select && items.size() > 0) {
            if (position < items.size())
                selectItem(position);
            else
                selectItem(position - 1);
        }
    }
    /**
     * Does nothing outside selection mode or when position is already selected; -1 clears the
     * selection. The listener must be a GallerySelectionListener, whose activity is updated for
     * the newly selected item.
     */
    public void selectItem(int position) {
        if (selectionMode &&
                (selectedIndex == -1 || selectedIndex != position)) {

            if (selectedIndex != -1) {
                items.get(selectedIndex).selected = false;
                notifyItemChanged(selectedIndex);
            }
            if (position != -1) {
                items.get(position).selected = true;
                notifyItemChanged(position);
            }
            selectedIndex = position;
            if (itemListener != null) {
                Item item = selectedIndex != -1 ? items.get(selectedIndex) : null;

                CaptureActivity cam = ((GallerySelectionListener) itemListener).activity;

                if (item != null) {
                    // Selecting the pending item clears the activity's current item and switches
                    // it to mode 1.
                    if (item == cam.pendingItem) {
                        cam.currentItem = null;
                        cam.setMode(1);
                    } else if (item != cam.currentItem) {
                        cam.currentItem = item;

                        // A different page becomes current: native processing returns to that
                        // page's files, the strip scrolls to it and the label, hint and thumbnail
                        // are refreshed.
                        CaptureActivity.backToPagePostprocessing(cam.nativeHandle, item.basePath);

                        cam.pagesView.scrollToPosition(position);

                        // Номер страницы и общее количество страниц
                        String lbl = String.format(cam.imageOfText, (position + 1), (cam.galleryAdapter.getItemCount() - 1));

                        // The label was formatted with position + 1 and item count minus one; for
                        // example position 0 among four items gives 1 and 3.
                        TextView tv = cam.topLabel;
                        if (tv != null)
                            tv.setText(lbl);

                        // The warning text appears as a hint only when the item is flagged with
                        // showWarning; otherwise the hint is cleared.
                        cam.setHintText(item.showWarning ? item.resultText : null);

                        cam.updateThumbnail();
                    }
                }
            }
        }
    }
}
