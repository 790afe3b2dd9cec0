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

import com.e1c.mobile.standalone.R;

import app.core.mobile.recogn.FileUtils;
import app.core.mobile.recogn.GallerySelectionListener;
import app.core.mobile.recogn.ItemClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Adapter for the page thumbnail strip. Items can be real pages, whose files sit under cacheDir,
 * or "plus" placeholders counted in addCount.
 */
public class Gallery extends RecyclerView.Adapter {
    public final Activity activity;
    public final String cacheDir;

    public ArrayList<Item> items = new ArrayList<>();
    public int startIndex = 0;
    public int selectedIndex = -1;
    public OnSelectionListener listener;
    public float rotation;

    public int addCount;

    /**
     * These sizes are static and are overwritten by every new Gallery; all instances share the
     * values from the last activity.
     */
    public static int sizeSmall;
    public static int sizeMedium;
    public static int sizeLarge;
    public static int sizeXLarge;

    public boolean selectionMode;

    public Gallery(Activity activity) {
        this.activity = activity;

        sizeSmall = CaptureActivity.dpToPx(activity, 38);
        sizeMedium = CaptureActivity.dpToPx(activity, 52);
        sizeLarge = CaptureActivity.dpToPx(activity, 89);
        sizeXLarge = CaptureActivity.dpToPx(activity, 128);
        cornerRadius = CaptureActivity.dpToPx(activity, 18);
        strokeWidth = CaptureActivity.dpToPx(activity, 1);

        File externalDir = activity.getExternalFilesDir(null);
        // Falls back to internal storage when external storage is missing. The folder is emptied
        // on each construction, so files from earlier sessions are lost.
        File ef = new File(externalDir == null ? activity.getFilesDir() : externalDir, "recogn_tmp");
        FileUtils.clearDirectory(ef);
        // mkdirs returns false if the folder already exists, which would leave cacheDir null here.
        this.cacheDir = ef.mkdirs() ? ef.getAbsolutePath() : null;

        // Stable ids come from Item.mID, so ids must be unique across items.
        setHasStableIds(true);
    }

    /**
     * One page and its files. All file paths are basePath plus a fixed suffix; placeholder items
     * have no basePath and own no files.
     */
    public static class Item {
        @Keep
        public final int mID;

        @Keep
        public boolean mDocIsCaptured;

        public String basePath;
        public final boolean isPlus;

        public boolean isPhoto;
        public int rotation;
        public int pageCount;
        public int order;

        public float[] contourPoints;

        public boolean hasQuality;

        public boolean modified;

        public boolean hasThumb;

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
        public Uri docUri;

        public Item() {
            mID = 0;
            isPlus = false;
        }
        public Item(int index, String cacheDir, boolean isPlus, int order) {
            mID = index;
            if (!isPlus)
                basePath = new File(cacheDir, "i" + mID).getAbsolutePath();
            this.isPlus = isPlus;
            this.order = order;
        }

        /**
         * Copies state but not identity, paths, isPhoto or the URIs. Contour points are cloned so
         * the two items do not share an array.
         */
        public final void copyFrom(Item source) {
            mDocIsCaptured = source.mDocIsCaptured;
            rotation = source.rotation;
            pageCount = source.pageCount;
            order = source.order;

            contourPoints = source.contourPoints == null? null : source.contourPoints.clone();

            hasQuality = source.hasQuality;

            modified = source.modified;

            hasThumb = source.hasThumb;

            resultText = source.resultText;

            mGeneralizedQuality = source.mGeneralizedQuality;
            mPerspectiveDistortionQuality = source.mPerspectiveDistortionQuality;
            mWhitePaperQuality = source.mWhitePaperQuality;
            mTextContrastQuality = source.mTextContrastQuality;
            mBorderQuality = source.mBorderQuality;
            mTips = source.mTips;
        }

        public String getThumbBigPath() {
            return basePath + "_thumb_big.jpg";
        }

        public String getIdlePath() {
            return basePath + "_idle.jpg";
        }

        /**
         * A temp file sits beside its target, so commitTemp can rename it in place.
         */
        public final String getTempPath(String path) {
            return path + "_tmp";
        }

        public String getDocPath() {
            return basePath + "_doc.jpg";
        }

        public String getPhotoPath() {
            return basePath + "_photo.jpg";
        }

        @Keep
        public String getScanningResult() {
            // A captured document beats a photo; with neither, the result is null.
            return mDocIsCaptured ? getDocPath() : isPhoto ? getPhotoPath() : null;
        }

        public String getStatePath() {
            return basePath + "_state.private";
        }

        public String getThumbPath() {
            return basePath + "_thumb.jpg";
        }

        public void deleteTempFiles() {
            FileUtils.removeFile(getTempPath(getStatePath()));
            FileUtils.removeFile(getTempPath(getIdlePath()));
            FileUtils.removeFile(getTempPath(getDocPath()));
        }

        public void reset() {
            removeAllFiles();

            mDocIsCaptured = false;
            contourPoints = null;

            hasQuality = false;

            isPhoto = false;

            modified = false;

            hasThumb = false;

            photoUri = null;
            docUri = null;

            mGeneralizedQuality = 0;
            mPerspectiveDistortionQuality = 0;
            mWhitePaperQuality = 0;
            mTextContrastQuality = 0;
            mBorderQuality = 0;
            mTips = 0;
        }

        /**
         * Backs up a file to its _tmp copy. Any error, including a missing source, is ignored and
         * leaves no copy or a partial one.
         */
        public final void copyToTemp(String path) {
            String tempPath = getTempPath(path);

            try (InputStream in = new FileInputStream(path);
                 OutputStream to = new FileOutputStream(tempPath)) {
                int length;
                // FileUtils.buffer is a shared static buffer, so concurrent copies would corrupt
                // each other.
                while ((length = in.read(FileUtils.buffer)) != -1)
                    to.write(FileUtils.buffer, 0, length);
                to.flush();
            } catch (Exception ignore) {
            }
        }

        /**
         * Deletes the original before renaming. If the rename fails, both files are gone; with no
         * temp file, the original is simply removed.
         */
        public final void commitTemp(String path) {
            String tempPath = getTempPath(path);

            FileUtils.removeFile(path);
            File temp = new File(tempPath);
            if (temp.exists())
                temp.renameTo(new File(path));
        }

        @Keep
        public void removeAllFiles() {
            if (isPlus)
                return;
            String message = this + ".removeAllFiles()";

            deleteTempFiles();
            FileUtils.removeFile(getStatePath());
            FileUtils.removeFile(getThumbPath());
            FileUtils.removeFile(getThumbBigPath());
            FileUtils.removeFile(getPhotoPath());
            FileUtils.removeFile(getIdlePath());
            FileUtils.removeFile(getDocPath());
        }

        /**
         * Keeps the result image: the doc file always, and also the photo and idle files when no
         * document was captured.
         */
        @Keep
        public void removeFilesExceptResultImage() {
            if (isPlus)
                return;
            String message = this + ".removeFilesExceptResultImage()";

            FileUtils.removeFile(getStatePath());
            FileUtils.removeFile(getThumbPath());
            FileUtils.removeFile(getThumbBigPath());
            if (mDocIsCaptured) {
                FileUtils.removeFile(getIdlePath());
                FileUtils.removeFile(getPhotoPath());
            }
        }
    }

    public static int cornerRadius;
    public static int strokeWidth;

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

            view.setOnClickListener(new ItemClickListener(this));
        }
    }

    public final Set<ItemViewHolder> boundHolders = new HashSet<>();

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
            String thumbWebPath = item.getThumbPath();
            // The thumbnail is loaded from its path only if the file exists now; otherwise the
            // cell shows no image.
            thumbUri = new File(thumbWebPath).exists() ? Uri.parse(thumbWebPath) : null;

            if (thumbUri != null) {
                BitmapDrawable bmpDrawable = new BitmapDrawable(activity.getResources(), thumbUri.toString());
                // Setting the target density to the bitmap's own value keeps the bitmap from being
                // rescaled by the display density.
                bmpDrawable.setTargetDensity(bmpDrawable.getBitmap().getDensity());
                drawable = bmpDrawable;

                // The indicator is shown only when hasQuality is false; otherwise drawable2 stays
                // null and the background is cleared.
                if (!item.hasQuality) {
                    float mGeneralizedQuality = item.mGeneralizedQuality;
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
                    // Quality is scored from 7 up as green, 4 to below 7 as yellow, and below 4 as
                    // red.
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

        // The background is always set, so a recycled holder loses any old indicator when
        // drawable2 is null.
        h.attentionIconView.setBackgroundDrawable(drawable2);

        View o = h.itemView;
        o.setRotation(rotation);
        // Tracks bound holders so their rotation can be updated later without a rebind;
        // onViewRecycled removes them.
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

    public long getItemId(int position) {
        return items.get(position).mID;
    }

    /**
     * Always appends at the end and returns the new position; a placeholder item also increments
     * addCount.
     */
    public int addItem(Item item) {
        if (item.isPlus)
            ++addCount;
        items.add(item);
        int position = items.size() - 1;
        notifyItemInserted(position);
        notifyItemChanged(position);
        return position;
    }

    /**
     * Deletes every item's files but sends no adapter notification, and selectedIndex is not
     * reset.
     */
    public void clearItems() {
        addCount = 0;

        for (Item item : items)
            item.removeAllFiles();
        items.clear();
    }

    public void setSelectionMode(boolean value) {
        if (selectionMode != value) {
            selectionMode = value;
            if (!value && selectedIndex != -1) {
                items.get(selectedIndex).selected = false;
                notifyItemChanged(selectedIndex);
                selectedIndex = -1;
            }
        }
    }

    public interface OnSelectionListener {
    }
    public Item getSelectedItem() {
        return selectionMode && selectedIndex != -1 ? items.get(selectedIndex) : null;
    }

    public int indexOf(Item item) {
        return items.indexOf(item);
    }

    /**
     * A removed selected item moves the selection to the item now at that position, or to the
     * previous one if it was the last.
     */
    public void removeItem(int position) {
        boolean select = position == selectedIndex;
        if (select)
            selectItem(-1);

        Item item = items.get(position);
        item.removeAllFiles();
        items.remove(position);
        notifyItemRemoved(position);

        // The guard keeps addCount from going negative.
        if (addCount > 0 && item.isPlus)
            --addCount;

        if (select && items.size() > 0) {
            if (position < items.size())
                selectItem(position);
            else
                selectItem(position - 1);
        }
    }
    /**
     * Does nothing outside selection mode or when the position is already selected; -1 clears the
     * selection.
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
            if (listener != null) {
                Item item = selectedIndex != -1 ? items.get(selectedIndex) : null;

                // The listener is assumed to be a GallerySelectionListener; any other
                // implementation throws ClassCastException.
                CaptureActivity cam = ((GallerySelectionListener) listener).activity;

                if (item != null) {
                    // Selecting the new-page placeholder clears the current item and switches the
                    // activity to state 1 instead of reopening a page.
                    if (item == cam.newPageItem) {
                        cam.currentItem = null;
                        cam.setState(1);
                    } else if (item != cam.currentItem) {
                        cam.currentItem = item;

                        CaptureActivity.backToPagePostprocessing(cam.nativeHandle, item.basePath);

                        cam.galleryView.scrollToPosition(position);

                        // Номер страницы и общее количество страниц
                        String lbl = String.format(cam.pageNumberFormat, (position + 1), (cam.gallery.getItemCount() - 1));

                        TextView tv = cam.pageNumberView;
                        if (tv != null)
                            tv.setText(lbl);

                        cam.showResultText(item.hasThumb ? item.resultText : null);

                        cam.updateViews();
                    }
                }
            }
        }
    }
}
