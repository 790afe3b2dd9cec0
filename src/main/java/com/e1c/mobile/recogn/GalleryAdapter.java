/*
 * Supplies a RecyclerView with gallery page thumbnails. On each bind the adapter reuses or builds
 * a cached thumbnail file for the item and draws it. Unless the item was cropped by hand, a
 * rounded frame is coloured by its quality score, and the thumbnail is labelled with its two-digit
 * position. displayItems starts as a separate list holding the same items as items, and counts,
 * ids and binds read only from displayItems. Every created row gets a ThumbTouchListener tied to
 * this adapter and its holder.
 */
package com.e1c.mobile.recogn;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.e1c.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/*
== Adapter for gallery image scroller.

Display slide images and scale them to fit.
Set corresponding action to tap events.
*/
final public class GalleryAdapter extends RecyclerView.Adapter {

public ItemTouchHelper touchHelper;
public final CaptureActivity activity;
public final ArrayList items;
public final ArrayList displayItems;

public GalleryAdapter(CaptureActivity activity, ArrayList items) {
	this.activity = activity;
	this.items = items;
	// A separate list object, so changes to its order or size do not change items itself.
	this.displayItems = new ArrayList(items);

	// Ids come from each item's mID, which lets RecyclerView match views to items as they move;
	// the ids must be unique per item.
	setHasStableIds(true);
}

// Number of displayed items
@Override
public int getItemCount() {
	return this.displayItems.size();
}

// Stable id of the item at the position
@Override
public long getItemId(int position) {
	Gallery.Item item = (Gallery.Item)displayItems.get(position);
	return item.mID;
}

// Binds the thumbnail, its quality frame and its number
@Override
public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
	ThumbHolder thumbHolder = (ThumbHolder)holder;
	Gallery.Item item = (Gallery.Item)displayItems.get(position);
	
	Uri data = null;
	String thumbName = item.thumbnailPath();
	// An existing thumbnail file is reused. Otherwise one is decoded from the scanning result at
	// thumbnail size and saved; if there is no result or saving fails, data stays null and the
	// slot shows no image.
	if (new File(thumbName).exists()) {
		data = Uri.parse(thumbName);
	} else {
		String thumbSource = item.getScanningResult();
		if (thumbSource != null) {
			Bitmap thumb = ImageUtils.decodeScaledBitmap(
				Gallery.thumbWidth,
				Gallery.thumbHeight,
				thumbSource);

			if (ImageUtils.saveBitmap(thumbName, thumb)) {
				data = Uri.parse(thumbName);
			}
		}
	}

	Drawable image = null;
	Drawable background = null;
	View view = thumbHolder.frameView;
	if (data != null) {
		BitmapDrawable thumb = new BitmapDrawable(activity.getResources(), data.getPath());
		// Targeting the bitmap's own density keeps it from being rescaled to the screen density.
		if (thumb.getBitmap() != null)
			thumb.setTargetDensity(thumb.getBitmap().getDensity());
		image = thumb;
		if (!item.manualCrop) {
			GradientDrawable bgDrawable = (GradientDrawable) view.getBackground();
			// A recycled row keeps the frame drawable from an earlier bind and only its colour
			// changes; a new one is built when the background is absent.
			if (bgDrawable == null) {
				bgDrawable = new GradientDrawable();
				bgDrawable.setShape(GradientDrawable.RECTANGLE);
				bgDrawable.setCornerRadius(Math.round(18 * activity.getResources().getDisplayMetrics().density));
				bgDrawable.setStroke(Math.round(2 * activity.getResources().getDisplayMetrics().density), Color.BLACK);
			}

			float quality = ((Gallery.Item)displayItems.get(position)).mGeneralizedQuality;

			// Scores of 7.0 or more give green, from 4.0 up to 7.0 yellow, and lower red; for
			// example, 5.5 is yellow and 3.9 is red.
			int color = quality >= 7.0F
				? Color.GREEN
				: quality >= 4.0F
					? Color.YELLOW
					: Color.RED;

			bgDrawable.setColor(color);
			background = bgDrawable;
		}
	}
	
	ImageView imageView = thumbHolder.thumbnailView;
	imageView.setImageDrawable(image);
	// Both values can be null here, which clears stale content left in a recycled holder.
	view.setBackgroundDrawable(background);

	// Positions are 1-based and zero-padded: position 0 shows "01" and position 11 shows "12".
	// Locale.US fixes the digits used.
	String text = String.format(Locale.US, "%02d", position + 1);
	thumbHolder.numberView.setText(text);
}

// Creates a thumbnail holder with its touch listener
@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	View itemView = inflater.inflate(R.layout.gallery_row, parent, false);
	ThumbHolder holder = new ThumbHolder(itemView);

	ThumbTouchListener touchListener = new ThumbTouchListener(this, holder);
	holder.touchView.setOnTouchListener(touchListener);

	return holder;
}
}
