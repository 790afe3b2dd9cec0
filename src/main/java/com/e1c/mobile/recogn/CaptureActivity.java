/*
 * Runs a full-screen document scanner. Outside code opens it through showScanner with a native
 * handle and feeds it results through static @Keep callbacks, which reach the live screen through
 * the static instance field. The screen is a state machine over an integer mode. setMode first
 * releases what the old mode held (the camera, or the overview's placeholder page), then removes
 * and nulls every view, and then lazily rebuilds the views of the new mode on rootLayout. Pages
 * are Gallery.Item entries in galleryAdapter, and currentItem is the page being shot or reviewed.
 * Control placement depends on orientation, a quarter-turn index, and on rotationDegrees. On
 * destruction the screen reports its real pages to native code once and saves the auto-capture,
 * torch and rotation preferences.
 */
package com.e1c.mobile.recogn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.annotation.Keep;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e1c.mobile.OrientationHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Assumes one live scanner at a time: showScanner finishes any previous one, onCreate publishes
 * itself in instance, and onDestroy clears instance only if it still points at the activity being
 * destroyed.
 */
public class CaptureActivity extends ComponentActivity {
    /**
     * Re-entrancy guard for onRotateClick. It is static, so every instance shares it, and it stays
     * set only for the duration of one rotation step.
     */
    public static boolean rotating;
    /**
     * Screen that closeScanner and the static result callbacks act on. Each callback returns early
     * while this is null, so results that arrive after onDestroy are dropped.
     */
    public static CaptureActivity instance;
    /**
     * Indexed by Gallery.Item.rotation, so it must keep exactly four entries, one per quarter turn
     * (0..3).
     */
    public static final int[] ROTATE_ICONS = {
            2131230987, 2131230990, 2131230988, 2131230989
    };

    public CameraPreview cameraPreview;
    public ImageButton lightButton;
    public RelativeLayout overlayLayout;
    public ImageButton autoCaptureButton;
    /**
     * True between onRetakeClick and the confirm or back press that ends the retake. While it is
     * set, the page's three image files have copies at Gallery.Item.backupPath: onBackPressed
     * restores them and onConfirmClick deletes them.
     */
    public boolean rescanning;
    public ImageView previewImage;
    public TextView statusText;
    public CameraController cameraController;
    public RotatableFrameLayout overlayFrame;
    public TextView hintText;
    public int shortAnimDuration;
    public RotatableFrameLayout contentFrame;
    public TextView topLabel;
    public RotatableFrameLayout contourFrame;
    public TextView messageView;
    /**
     * Preview frame width in camera coordinates. With previewHeight it is used to rotate contour
     * points and to pick the scaling size in onResultPreviewRecognition.
     */
    public int previewWidth;
    public FrameLayout toolbarFrame;
    public BoxOverlayView boxOverlay;
    public int previewHeight;
    public FrameLayout topBar;
    public ContourImageView contourImage;
    /**
     * Marks a shot taken on its own inside a series. Camera mode then shows no page strip and
     * keeps the small margins. The shot result, or a back press, returns straight to the overview
     * and clears the flag.
     */
    public boolean singleShot;
    public ContourImageView thumbnailView;
    public View notificationView;
    /**
     * While true, the shutter, auto-capture, torch, done and camera-mode back actions return at
     * once. onResultShotRecognition clears it when the shot result arrives.
     */
    public boolean busy;
    public ImageButton backButton;
    public AlertDialog dialog;
    /**
     * Set in onCreate. Preview results remove the status text once 5 s have passed since this
     * time, and allow hint changes once 1.5 s have passed.
     */
    public long startTime;
    public ImageButton actionButton;
    /**
     * Natural dialog content size. sizeDialog records it on its first call and reuses it for later
     * rotations, so a turned layout doesn't compound earlier resizes.
     */
    public int viewWidth;
    /**
     * Reset each time page review opens and set by onResultExtractDocument. When a retake is
     * confirmed with this set, onConfirmClick rebuilds the page thumbnail.
     */
    public boolean extracted;
    public Button leftButton;
    public int viewHeight;
    /**
     * Background handler that only series mode creates, used to write thumbnails off the UI
     * thread. onDestroy drops its queued work and quits its thread.
     */
    public Handler workerHandler;
    public Button rightButton;
    public OrientationHandler orientationHandler;
    public HandlerThread workerThread;
    public FrameLayout counterContainer;
    public boolean orientationFlag;
    public TextView counterText;
    public View hintView;
    public LinearLayout filtersGroup;
    /**
     * Selects the offset that normalizeAngle adds: 360 when true, 450 otherwise. The two settings
     * therefore place every computed control angle 90 degrees apart.
     */
    public boolean reverseRotation;
    public ImageButton filtersButton;
    /**
     * Quarter-turn index 0..3. It selects the contour mapping and the axis of the toolbar, strip
     * and filter panel (odd values stack vertically). Together with rotationDegrees it selects
     * every layout-parameter table.
     */
    public int orientation;
    public TextView filtersLabel;
    /**
     * Read only by onPictureTaken, which maps it to the native filter type passed to processPhoto.
     */
    public int filterIndex;
    public LinearLayout rotateGroup;
    public String initialStatus;
    public ImageButton rotateButton;
    /**
     * When false, each series page is reported to native code right after its shot. In either case
     * onDestroy passes it to NativeOnScanCompletion with the final page array.
     */
    public boolean returnAllPages;
    public LinearLayout cropGroup;
    /**
     * Quality checking level. onResultShotRecognition compares it with the page's generalized
     * quality to set reshootRequired and showWarning.
     */
    public int checkingQuality;
    public ImageButton cropButton;
    /**
     * Post-processing filter values offered to the user, indexed by Gallery.Item.filterIndex. Two
     * or more entries add the filters button, and each entry becomes one option in the filter
     * panel.
     */
    public int[] postFilters;
    public LinearLayout bottomBar;
    /**
     * Multi-page mode. It adds the page strip and counter, keeps each page after its shot, widens
     * control margins and needs the worker thread.
     */
    public boolean captureSeries;
    public FrameLayout actionsOverlay;
    public boolean allowAutoCapture;
    public LinearLayout filterOptions;
    public boolean lightOn;
    public View selectedFilterView;
    public boolean autoCapture;
    /**
     * Last rotation chosen with onRotateClick. It is stored in preferences under recogn_rotate_idx
     * and given to the overview's placeholder page.
     */
    public int rotateIndex;
    public RecyclerView pagesView;
    public String requiredMessage;
    public GridRecyclerView gridView;
    public String filtersText;
    public ImageButton shutterButton;
    public String rotateText;
    public String cropText;
    public String captureOnText;
    public String captureOffText;
    public String reshootText;
    public String doneText;
    public String cancelText;
    public String saveText;
    public String noneFilterText;
    public String textFilterText;
    public String textImageFilterText;
    public String completeText;
    public String imageOfText;
    public String editText;
    public String rescanText;
    public String removeText;
    public String changeOrderText;
    /**
     * Opaque handle passed as the first argument of every native call. onDestroy sets it to zero
     * after the completion report, so the report is sent at most once.
     */
    public long nativeHandle;
    public String yesText;
    /**
     * Ordered page list shared by the strip, the overview and the reorder grid. In the overview it
     * also holds a trailing placeholder page, which placeholderCount counts.
     */
    public Gallery galleryAdapter;
    /**
     * Page being shot or reviewed. It is null between series shots. The result callbacks and the
     * review code read it without a null check, so it must be set before they run.
     */
    public Gallery.Item currentItem;
    /**
     * Placeholder page that setupPagesGrid appends in overview mode. setMode removes it from the
     * list when the overview is left.
     */
    public Gallery.Item pendingItem;
    public String noText;
    public String rescanPageText;
    /**
     * Last non-empty text given to setMessage. It survives mode switches, so a rebuilt message
     * view shows it again.
     */
    public String message;
    public String removePageText;
    public FrameLayout rootLayout;
    public int accentColor;
    public final GalleryContentObserver contentObserver = new GalleryContentObserver(this, new Handler());
    /**
     * Snapshot of a page's fields taken by onRetakeClick. onBackPressed copies it back when a
     * retake is abandoned.
     */
    public final Gallery.Item scratchItem = new Gallery.Item();
    /**
     * Rotated wrapper frames of the filter options. onFiltersClick fills it and clearFilterOptions
     * empties it.
     */
    public final ArrayList filterItems = new ArrayList<>(3);
    public int previousRotation = 0;
    public int rotationIndex;
    /**
     * Screen rotation in degrees. The layout tables match 0, 90, 180 and 270, and any other value
     * falls to their default branch.
     */
    public int rotationDegrees = 0;
    /**
     * Current screen mode, documented at setMode. It starts at 0, so the first setMode(1) in
     * onCreate finds no camera or placeholder to release.
     */
    public int mode = 0;
    public boolean enabledFlag = true;

    /**
     * Runs a 300 ms rotation about the view's centre between two angles and keeps the end angle
     * afterwards. A null view is ignored.
     */
    public static void animateRotation(View view, int from, int to) {
        if (view == null)
            return;
        // Clears the static rotation so that only the animation sets the drawn angle.
        view.setRotation(0);
        // The pivot is half the size, for example 96 for a 192 px wide view. Before layout both
        // values are 0.
        float px = view.getWidth() >> 1;
        float py = view.getHeight() >> 1;

        // Rewriting 0 as 360 keeps a step between 0 and 270 to a 90-degree turn. For example, 0 to
        // 270 runs from 360 to 270 instead of sweeping 270 degrees the long way round.
        if (from == 0 && to == 270)
            from = 360;
        else if (from == 270 && to == 0)
            to = 360;

        Animation animation = new RotateAnimation(from, to, px, py);
        animation.setDuration(300);
        // fillAfter keeps the final angle once the animation ends; without it the view would jump
        // back to 0.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        view.startAnimation(animation);
    }

    /**
     * Density-independent pixels to pixels, rounded: 10 dp on a 2.0 density screen gives 20.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Keep
    public static void closeScanner(boolean discardPages) {
        if (instance != null && !instance.isFinishing()) {
            if (discardPages && instance.galleryAdapter != null) {
                // Reset together with the list, because onDestroy sizes its array as items.size()
                // minus placeholderCount, and a leftover count against an empty list would give a
                // negative size.
                instance.galleryAdapter.placeholderCount = 0;

                for (Gallery.Item item : (ArrayList<Gallery.Item>) instance.galleryAdapter.items) {
                    item.removeAllFiles();
                }

                instance.galleryAdapter.items.clear();
            }
            instance.finish();
        }
    }

    /**
     * Stores an extraction result in currentItem and refreshes the message and thumbnail. When the
     * page changes to captured while the review toolbar exists, it adds the filters and rotate
     * buttons.
     */
    @Keep
    public static void onResultExtractDocument(boolean docIsCaptured, long tipsAndTextPresence,
            float generalizedQuality, float perspectiveDistortionQuality, float whitePaperQuality,
            float textContrastQuality, float borderQuality, String helpMessages) {
        final CaptureActivity view = instance;
        if (view == null)
            return;

        // Compared before the fields are overwritten. For example, false then true gives update =
        // true, while true then true leaves the toolbar as it is.
        boolean update = view.currentItem.mDocIsCaptured != docIsCaptured;

        view.currentItem.mDocIsCaptured = docIsCaptured;
        view.currentItem.mTips = tipsAndTextPresence;
        view.currentItem.mGeneralizedQuality = generalizedQuality;
        view.currentItem.mPerspectiveDistortionQuality = perspectiveDistortionQuality;
        view.currentItem.mWhitePaperQuality = whitePaperQuality;
        view.currentItem.mTextContrastQuality = textContrastQuality;
        view.currentItem.mBorderQuality = borderQuality;

        // Tells onConfirmClick that an extraction ran during this review, so a confirmed retake
        // rebuilds its thumbnail.
        view.extracted = true;

        view.setMessage(helpMessages);

        view.updateThumbnail();

        if (update && view.bottomBar != null && view.currentItem.mDocIsCaptured) {
            if (view.postFilters.length > 1) {
                // With a single post filter there is nothing to choose, so the button appears only
                // for two or more. Both add methods do nothing if their button already exists.
                view.addFiltersButton();
            }
            view.addRotateButton();
        }
    }

    /**
     * Handles one preview frame result. It updates the message, hint and status timing, maps the
     * detected contour and the guide polygon onto boxOverlay, clears frameBusy and may start an
     * automatic capture. Outside camera mode it only touches the message and frameBusy.
     */
    @Keep
    public static void onResultPreviewRecognition(float[] polygon, int buttonColor, float[] documentPolygon,
            boolean detectionReady, String previewTip, String recognitionTip, float generalizedQuality) {
        final CaptureActivity view = instance;
        if (view == null)
            return;

        view.setMessage(recognitionTip);

        // Outside camera mode the overlay views are gone, so frameBusy is cleared and nothing else
        // is drawn.
        if (view.mode != 1) {
            view.cameraController.frameBusy = false;
            return;
        }

        long time = System.currentTimeMillis();
        // The status text lives 5 s. With startTime 10000, it is removed by the first result at
        // 15000 or later, and statusText becomes null so this runs once.
        if (view.startTime + 5000 <= time) {
            TextView label = view.statusText;
            if (label != null) {
                view.contentFrame.removeView(label);
                view.statusText = null;
            }
        }

        // Hint changes start 1.5 s after onCreate and happen only when the text differs. Both
        // previewTip and the hint view's text must be non-null here.
        if (view.startTime + 1500 <= time && previewTip.compareTo((String) view.hintText.getText()) != 0) {
            view.setHintText(previewTip);
        }

        PreviewDimensions previewOrientationDimensions;
        // Orientations 0 and 2 are quarter turns, so the scaling size swaps width and height.
        // Orientations 1 and 3 keep the order, and any other value gives 0 by 0.
        switch (view.orientation) {
            case 0:
            case 2:
                previewOrientationDimensions = new PreviewDimensions(view.previewHeight, view.previewWidth);
                break;
            case 1:
            case 3:
                previewOrientationDimensions = new PreviewDimensions(view.previewWidth, view.previewHeight);
                break;
            default:
                previewOrientationDimensions = new PreviewDimensions(0, 0);
                break;
        }

        view.boxOverlay.setCurrentBoxColor(buttonColor);

        // map the contour to the current screen orientation
        float width = view.previewWidth;
        float height = view.previewHeight;
        float[] contourRotated = new float[polygon.length];
        // Points are interleaved x,y pairs, so the length must be even. Example with a 640 by 480
        // frame and point (100, 50): orientation 0 gives (430, 100), 2 gives (50, 540), 3 gives
        // (540, 430), and 1 keeps the point.
        switch (view.orientation) {
            case 0:
                for (int i = 0; i < polygon.length; i += 2) {
                    contourRotated[i] = height - polygon[i + 1];
                    contourRotated[i + 1] = polygon[i];
                }
                break;
            case 1:
                for (int i = 0; i < polygon.length; i += 2) {
                    contourRotated[i] = polygon[i];
                    contourRotated[i + 1] = polygon[i + 1];
                }
                break;
            case 2:
                for (int i = 0; i < polygon.length; i += 2) {
                    contourRotated[i] = polygon[i + 1];
                    contourRotated[i + 1] = width - polygon[i];
                }
                break;
            case 3:
                for (int i = 0; i < polygon.length; i += 2) {
                    contourRotated[i] = width - polygon[i];
                    contourRotated[i + 1] = height - polygon[i + 1];
                }
                break;
        }
        // The rotated points are scaled against the frame size in screen orientation chosen above.
        view.boxOverlay.currentPoints = view.boxOverlay.scalePoints(contourRotated,
                previewOrientationDimensions.width,
                previewOrientationDimensions.height);

        view.boxOverlay.setSightBoxColor(0xFF3F3FFF);
        // The guide polygon skips the rotation step the contour gets and is only scaled.
        view.boxOverlay.sightPoints = view.boxOverlay.scalePoints(documentPolygon,
                previewOrientationDimensions.width,
                previewOrientationDimensions.height);

        view.boxOverlay.invalidate();

        CameraController controller = view.cameraController;
        controller.frameBusy = false;

        // Auto capture makes the same autofocus call as a shutter press. It fires only when
        // detection reports ready and no capture request or shot processing is pending.
        if (view.autoCapture && detectionReady && !controller.captureRequested && !view.busy) {
            view.setHintText(null);
            view.cameraController.startAutoFocus(true);
        }
    }

    /**
     * Stores a shot's recognition result in currentItem and decides whether the page needs a
     * reshoot or a warning. A single-page scan then goes to review. A series shot is saved and
     * either returns to the overview (single shot) or frees currentItem for the next page.
     */
    @Keep
    public static void onResultShotRecognition(float[] polygon, int orientationNumber, boolean docIsCaptured,
            long tipsAndTextPresence, float generalizedQuality, float perspectiveDistortionQuality,
            float whitePaperQuality, float textContrastQuality, float borderQuality, String resultString,
            String recognitionTip) {
        final CaptureActivity view = instance;
        if (view == null)
            return;

        // An empty polygon is stored as null. Contour editing then asks native code for a contour
        // if the photo was saved.
        view.currentItem.contour = (polygon != null && polygon.length > 0) ? polygon : null;
        view.currentItem.orientation = orientationNumber;

        view.currentItem.mDocIsCaptured = docIsCaptured;
        view.currentItem.mTips = tipsAndTextPresence;
        view.currentItem.mGeneralizedQuality = generalizedQuality;
        view.currentItem.mPerspectiveDistortionQuality = perspectiveDistortionQuality;
        view.currentItem.mWhitePaperQuality = whitePaperQuality;
        view.currentItem.mTextContrastQuality = textContrastQuality;
        view.currentItem.mBorderQuality = borderQuality;

        view.currentItem.resultText = resultString;

        view.setMessage(recognitionTip);

        // quality below the required level for the selected checking mode
        view.currentItem.reshootRequired = !view.currentItem.manualCrop
                && (view.checkingQuality == 1 && view.currentItem.mGeneralizedQuality < 4
                || view.checkingQuality == 0 && view.currentItem.mGeneralizedQuality < 7);

        // Both flags are skipped for manually cropped pages. A reshoot is required below quality 4
        // at level 1 and below 7 at level 0. The warning shows below 4 at level 3, never at level
        // 4, and below 7 at any other level. Example: level 0 with quality 5 sets both flags;
        // level 2 with quality 5 only warns.
        view.currentItem.showWarning = !view.currentItem.manualCrop
                && (view.checkingQuality == 3 && view.currentItem.mGeneralizedQuality < 4
                || view.checkingQuality != 3 && view.checkingQuality != 4 && view.currentItem.mGeneralizedQuality < 7);

        // Clearing busy re-enables the camera actions that return early while it is set.
        view.busy = false;

        // A single-page scan breaks the native visual context and opens review, showing
        // requiredMessage for 3 s when a reshoot is needed.
        if (!view.captureSeries) {
            onVisualContextBreak(view.nativeHandle);
            view.setMode(2);

            if (view.currentItem.reshootRequired) {
                view.showNotification(0xE6EEEEEE, view.requiredMessage, 3000);
            }
        } else {
            // Pages are reported one at a time only when they will not all be returned together at
            // completion.
            if (!view.returnAllPages) {
                NativePageRecognitionResult(view.nativeHandle, view.currentItem.getScanningResult(),
                        view.currentItem.mID, view.currentItem.mDocIsCaptured, view.currentItem.manualCrop,
                        view.currentItem.mGeneralizedQuality, view.currentItem.mPerspectiveDistortionQuality,
                        view.currentItem.mWhitePaperQuality, view.currentItem.mTextContrastQuality,
                        view.currentItem.mBorderQuality, view.currentItem.mTips);
            }

            savePageForPostprocessing(view.nativeHandle);

            // Path, result and index go into locals before currentItem is nulled below, because
            // the worker lambda runs later and must not read the field.
            String fileName = view.currentItem.thumbnailPath();
            String resultString2 = view.currentItem.getScanningResult();
            int index = view.galleryAdapter.items.indexOf(view.currentItem);

            // A single shot writes its thumbnail at once on this thread, refreshes its strip cell,
            // clears the flag and shows the overview again.
            if (view.singleShot) {
                view.saveImage(fileName, resultString2, index);
                view.galleryAdapter.notifyItemChanged(index);
                view.singleShot = false;

                onVisualContextBreak(view.nativeHandle);
                view.setMode(3);
            } else {
                // Nulling currentItem ends this page. The counter shows the full list size, and
                // the thumbnail is saved on the worker thread only when a result path exists.
                view.currentItem = null;
                view.updateCounter(view.galleryAdapter.items.size());

                if (resultString2 != null) {
                    view.workerHandler.post(() -> view.saveImage(fileName, resultString2, index));
                }
            }
        }
    }

    /**
     * Finishes any running scanner and starts a new one. Its arguments go into intent extras under
     * the keys that onCreate reads back, so renaming a key here means renaming it there too. The
     * intent is excluded from recents, starts without animation on API 23 and later, and resolves
     * only inside this app's package.
     */
    @Keep
    public static void showScanner(Activity activity, long nativeObject, String statusMessage,
            boolean returnAllPages, int checkingQuality, int[] postFilters, boolean captureSeries,
            boolean allowAutoCapture, int extraMode, String requiredMessageText, String filtersButtonText,
            String rotateButtonText, String cropButtonText, String captureIsOnText, String captureIsOffText,
            String reshootText, String doneText, String cancelText, String saveText, String noneFilterText,
            String textFilterText, String textWithImageFilterText, String completeText, String imageOfText,
            String editText, String rescanButtonText, String removeButtonText, String changeOrderText,
            String yesText, String noText, String rescanPageText, String removePageText, int accentColor) {
        // The old activity finishes asynchronously, and its onDestroy can run after the new
        // onCreate has replaced instance. That is why onDestroy checks instance == this.
        Activity previous = instance;
        if (previous != null) {
            previous.finish();
        }
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("NATIVE_OBJECT", nativeObject);
        intent.putExtra("STATUS_MESSAGE", statusMessage);
        intent.putExtra("RETURN_ALL_PAGES", returnAllPages);
        intent.putExtra("CHECKING_QUALITY", checkingQuality);
        intent.putExtra("POSTPROCESSING_FILTERS", postFilters);
        intent.putExtra("CAPTURE_SERIES", captureSeries);
        intent.putExtra("ALLOW_AUTO_CAPTURE", allowAutoCapture);
        intent.putExtra("REQUIRED_MESSAGE_TEXT", requiredMessageText);
        intent.putExtra("FILTERS_BTN_TEXT", filtersButtonText);
        intent.putExtra("ROTATE_BTN_TEXT", rotateButtonText);
        intent.putExtra("CROP_BTN_TEXT", cropButtonText);
        intent.putExtra("CAPTURE_IS_ON_TEXT", captureIsOnText);
        intent.putExtra("CAPTURE_IS_OFF_TEXT", captureIsOffText);
        intent.putExtra("RESHOOT_TEXT", reshootText);
        intent.putExtra("DONE_TEXT", doneText);
        intent.putExtra("CANCEL_TEXT", cancelText);
        intent.putExtra("SAVE_TEXT", saveText);
        intent.putExtra("NONE_FILTER_TEXT", noneFilterText);
        intent.putExtra("TEXT_FILTER_TEXT", textFilterText);
        intent.putExtra("TEXT_WITH_IMAGE_FILTER_TEXT", textWithImageFilterText);
        intent.putExtra("COMPLETE_TEXT", completeText);
        intent.putExtra("IMAGE_OF_TEXT", imageOfText);
        intent.putExtra("EDIT_TEXT", editText);
        intent.putExtra("RESCAN_BTN_TEXT", rescanButtonText);
        intent.putExtra("REMOVE_BTN_TEXT", removeButtonText);
        intent.putExtra("CHANGE_ORDER_TEXT", changeOrderText);
        intent.putExtra("YES_TEXT", yesText);
        intent.putExtra("NO_TEXT", noText);
        intent.putExtra("RESCAN_PAGE_TEXT", rescanPageText);
        intent.putExtra("REMOVE_PAGE_TEXT", removePageText);
        intent.putExtra("ACCENT_COLOR", accentColor);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (Build.VERSION.SDK_INT >= 23) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * Adds the left control to the given frame. It is a text button (Cancel in contour editing,
     * Reshoot in single-page review when a reshoot is required) or otherwise an icon back button
     * whose icon and placement depend on the mode. Each kind is built only while its field is
     * null, and removeSideButtons resets both fields.
     */
    public final void addLeftButton(FrameLayout layout) {
        if (mode == 4 || mode == 2 && currentItem.reshootRequired && !captureSeries) {
            if (leftButton == null) {
                leftButton = new Button(this);
                leftButton.setGravity(Gravity.CENTER);
                leftButton.setBackgroundColor(Color.TRANSPARENT);
                leftButton.setTextColor(0xFFFFC573);
                leftButton.setTransformationMethod(null);
                leftButton.setText(mode == 4 ? cancelText : reshootText);
                leftButton.setOnClickListener(new ActionClickListener(this, 4));
                // 48 dp tall. At density 2.0 that is 96 px, with 20 px side margins.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, Math.round(48 * getResources().getDisplayMetrics().density));
                lp.setMargins(Math.round(10 * getResources().getDisplayMetrics().density), 0,
                        Math.round(10 * getResources().getDisplayMetrics().density), 0);
                lp.gravity = mode == 4 ? Gravity.BOTTOM | Gravity.LEFT : Gravity.TOP | Gravity.LEFT;
                layout.addView(leftButton, lp);
            }
        } else if (backButton == null) {
            backButton = new ImageButton(this);
            backButton.setBackgroundColor(Color.TRANSPARENT);
            backButton.setImageDrawable(AppCompatResources.getDrawable(this,
                    !captureSeries && mode == 2 ? 2131231379 : mode == 3 ? 2131231395 : 2131231377));
            backButton.setOnClickListener(new ActionClickListener(this, 3));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    Math.round(48 * getResources().getDisplayMetrics().density),
                    Math.round(48 * getResources().getDisplayMetrics().density));
            lp.setMargins(Math.round(10 * getResources().getDisplayMetrics().density), 0,
                    Math.round(10 * getResources().getDisplayMetrics().density), 0);
            // Centred vertically in review, where this frame is the top bar; top-left in the other
            // modes.
            lp.gravity = mode == 2 ? Gravity.CENTER_VERTICAL | Gravity.LEFT : Gravity.TOP | Gravity.LEFT;
            layout.addView(backButton, lp);
        }
    }

    /**
     * Creates the title lazily inside topBar, which must already exist; every mode that calls this
     * runs addTopBar first. The 64 dp side margins leave room for the side buttons.
     */
    public final void setTopLabel(String text) {
        if (topLabel == null) {
            topLabel = new TextView(this);
            topLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            topLabel.setTextColor(Color.WHITE);
            topLabel.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.leftMargin = lp.rightMargin = Math.round(64 * getResources().getDisplayMetrics().density);
            topBar.addView(topLabel, lp);
        }

        if (topLabel != null) {
            topLabel.setText(text);
        }
    }

    /**
     * Decodes the image at path2 scaled to Gallery.thumbWidth by thumbHeight and writes it to
     * path1. Only a successful write refreshes the strip cell at index, and that refresh is posted
     * to the UI thread because this method also runs on the worker thread.
     */
    public final void saveImage(String path1, String path2, int index) {
        // save preview thumb
        if (ImageUtils.saveBitmap(path1,
                ImageUtils.decodeScaledBitmap(Gallery.thumbWidth, Gallery.thumbHeight, path2))) {
            runOnUiThread(() -> galleryAdapter.notifyItemChanged(index));
        }
    }

    /**
     * Adds the confirm button once. It reads Save when the reviewed page needs a reshoot and Done
     * otherwise. It sits bottom-right in contour editing and vertically centred at the right in
     * the top bar.
     */
    public final void addRightButton(FrameLayout layout) {
        if (rightButton == null) {
            rightButton = new Button(this);
            rightButton.setGravity(Gravity.CENTER);
            rightButton.setBackgroundColor(Color.TRANSPARENT);
            rightButton.setTextColor(Color.WHITE);
            rightButton.setTransformationMethod(null);
            rightButton.setText((mode == 2) && currentItem.reshootRequired ? saveText : doneText);
            rightButton.setOnClickListener(new ActionClickListener(this, 7));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, Math.round(48 * getResources().getDisplayMetrics().density));
            lp.setMargins(Math.round(10 * getResources().getDisplayMetrics().density), 0,
                    Math.round(10 * getResources().getDisplayMetrics().density), 0);
            if (mode == 4) {
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            } else {
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }
            layout.addView(rightButton, lp);
        }
    }

    /**
     * Only a non-empty status replaces the stored message, so null or an empty string shows the
     * last one again. For example, after setMessage with A, a call with null still shows A. The
     * shadow is on only when there is text.
     */
    public final void setMessage(String status) {
        if (status != null && !status.isEmpty()) {
            this.message = status;
        }

        if (messageView != null) {
            messageView.setText(this.message);

            if (this.message != null && !this.message.isEmpty()) {
                // The offset is 1 dp rounded and the blur is 3 dp, so density 2.0 gives a 2 px
                // offset and a 6 px radius.
                float offset = Math.round(1 * getResources().getDisplayMetrics().density);
                messageView.setShadowLayer(3 * getResources().getDisplayMetrics().density, offset, offset, Color.BLACK);
            } else {
                messageView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            }
        }
    }

    // modes: 1 - camera, 2 - page review, 3 - pages overview, 4 - contour editing, 5 - page reordering
    public final void setMode(int mode) {
        // Switching to the current mode does nothing. Otherwise the old mode's resources are
        // released, then every view field is removed and nulled so the lazy builders below always
        // start empty, and rootLayout.removeAllViews clears whatever is left.
        int previous = this.mode;
        if (previous != mode) {
            // Leaving camera mode: the preview callback is detached before stopPreview and
            // release, so no frame arrives on a released camera, and the last captured frame is
            // dropped.
            if (previous == 1) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                CameraController controller = cameraController;
                Camera camera = controller.camera;
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    controller.camera.stopPreview();
                    controller.camera.release();
                }
                controller.camera = null;
                controller.lastFrameJpeg = null;
            } else if (previous == 3) {
                Gallery adapter = galleryAdapter;
                adapter.itemListener = null;
                adapter.removeItem(adapter.items.indexOf(pendingItem));
                pendingItem = null;
            }
            // cancelNotification and hideOptions remove views from contentFrame, so they run
            // before contentFrame is removed and nulled further down.
            cancelNotification();

            if (shutterButton != null) {
                shutterButton.setOnClickListener(null);
                rootLayout.removeView(shutterButton);
                shutterButton = null;
            }
            if (rightButton != null) {
                rightButton.setOnClickListener(null);
                ((FrameLayout) rightButton.getParent()).removeView(rightButton);
                rightButton = null;
            }
            if (hintView != null) {
                contentFrame.removeView(hintView);
                hintView = null;
            }
            if (topLabel != null) {
                topBar.removeView(topLabel);
                topLabel = null;
            }
            if (messageView != null) {
                contentFrame.removeView(messageView);
                messageView = null;
            }

            hideOptions();

            if (actionButton != null) {
                actionButton.setOnClickListener(null);
                ((FrameLayout) actionButton.getParent()).removeView(actionButton);
                actionButton = null;
            }
            if (rightButton != null) {
                rightButton.setOnClickListener(null);
                ((FrameLayout) rightButton.getParent()).removeView(rightButton);
                rightButton = null;
            }

            removeSideButtons();

            if (topBar != null) {
                contentFrame.removeView(topBar);
                topBar = null;
            }

            // clearFilterOptions needs toolbarFrame and the filters button, so it runs before
            // either is removed.
            clearFilterOptions();

            // Detaching the shared adapter from the strip leaves galleryAdapter with no link to
            // the removed view.
            if (pagesView != null) {
                galleryAdapter.itemListener = null;
                pagesView.setAdapter(null);
                rootLayout.removeView(pagesView);
                pagesView = null;
            }

            if (gridView != null) {
                gridView.setAdapter(null);
                contentFrame.removeView(gridView);
                gridView = null;
            }

            if (counterContainer != null) {
                rootLayout.removeView(counterContainer);
                counterContainer = null;
                counterText = null;
            }

            removeSideButtons();

            if (autoCaptureButton != null) {
                autoCaptureButton.setOnClickListener(null);
                rootLayout.removeView(autoCaptureButton);
                autoCaptureButton = null;
            }
            if (lightButton != null) {
                lightButton.setOnClickListener(null);
                rootLayout.removeView(lightButton);
                lightButton = null;
            }
            if (hintText != null) {
                ((FrameLayout) hintText.getParent()).removeView(hintText);
                hintText = null;
            }
            if (statusText != null) {
                contentFrame.removeView(statusText);
                statusText = null;
            }
            if (boxOverlay != null) {
                boxOverlay.setOnClickListener(null);
                rootLayout.removeView(boxOverlay);
                boxOverlay = null;
            }

            if (thumbnailView != null) {
                thumbnailView.setImageBitmap(null);
                overlayFrame.removeView(thumbnailView);
                thumbnailView = null;
            }

            if (contourImage != null) {
                contourFrame.removeView(contourImage);
                contourImage = null;
                overlayFrame.removeView(contourFrame);
                contourFrame = null;
            }

            if (actionButton != null) {
                actionButton.setOnClickListener(null);
                ((FrameLayout) actionButton.getParent()).removeView(actionButton);
                actionButton = null;
            }

            if (previewImage != null) {
                overlayLayout.removeView(previewImage);
                previewImage = null;
            }

            if (contentFrame != null) {
                rootLayout.removeView(contentFrame);
                contentFrame = null;
            }
            if (overlayFrame != null) {
                rootLayout.removeView(overlayFrame);
                overlayFrame = null;
            }

            // Each bar button lives in a group inside a wrapper frame, so the group's parent is
            // what gets removed from bottomBar.
            if (cropButton != null) {
                cropButton.setOnClickListener(null);
                cropButton = null;
                bottomBar.removeView((View) cropGroup.getParent());
                cropGroup = null;
            }
            if (filtersButton != null) {
                filtersLabel = null;
                filtersButton.setOnClickListener(null);
                filtersButton = null;
                bottomBar.removeView((View) filtersGroup.getParent());
                filtersGroup = null;
            }
            if (rotateGroup != null) {
                rotateButton.setOnClickListener(null);
                rotateButton = null;
                bottomBar.removeView((View) rotateGroup.getParent());
                rotateGroup = null;
            }

            if (bottomBar != null) {
                bottomBar.removeAllViews();
                toolbarFrame.removeView(bottomBar);
                bottomBar = null;
            }
            if (toolbarFrame != null) {
                rootLayout.removeView(toolbarFrame);
                toolbarFrame = null;
            }
            if (overlayLayout != null) {
                rootLayout.removeView(overlayLayout);
                overlayLayout = null;
            }
            if (cameraPreview != null) {
                rootLayout.removeView(cameraPreview);
                cameraPreview = null;
            }
            rootLayout.removeAllViews();

            // The new mode is stored before building, because builders such as addLeftButton,
            // addHintText, addTopBar and pagesGridParams read this.mode.
            this.mode = mode;
            switch (mode) {
                case 1:
                    // Camera mode keeps the screen on, and leaving the mode clears the flag again.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    if (cameraPreview == null) {
                        CameraController controller = cameraController;
                        CaptureActivity activity = controller.activity;
                        cameraPreview = new CameraPreview(controller, activity);
                        cameraPreview.addOnLayoutChangeListener(new PreviewLayoutChangeListener(this));
                        rootLayout.addView(cameraPreview);
                    }

                    if (boxOverlay == null) {
                        boxOverlay = new BoxOverlayView(this);
                        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp2.gravity = Gravity.CENTER;
                        boxOverlay.setOnClickListener(new ActionClickListener(this, 5));
                        rootLayout.addView(boxOverlay, lp2);
                    }

                    // In series mode, except for a single shot, the page strip, an overlay layer
                    // and the page counter are added. A new counter starts visible, and
                    // updateCounter hides it when there are no pages.
                    if (captureSeries && !singleShot) {
                        setupPagesGrid();

                        if (overlayLayout == null) {
                            overlayLayout = new RelativeLayout(this);
                            overlayLayout.setBackgroundColor(Color.TRANSPARENT);
                            FrameLayout.LayoutParams lp6 = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            rootLayout.addView(overlayLayout, lp6);
                        }

                        if (counterContainer == null) {
                            counterContainer = new FrameLayout(this);
                            ImageButton bt = new ImageButton(this);
                            bt.setBackgroundColor(Color.TRANSPARENT);
                            bt.setImageDrawable(AppCompatResources.getDrawable(this, 2131231381));
                            bt.setOnClickListener(new ActionClickListener(this, 2));
                            bt.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            bt.setPadding(0, 0, 0, 0);
                            int size = Math.round(46 * getResources().getDisplayMetrics().density);
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
                            lp.gravity = Gravity.CENTER;
                            counterContainer.addView(bt, lp);
                            counterText = new TextView(this);
                            int paddingD = Math.round(5 * getResources().getDisplayMetrics().density);
                            int paddingD2 = Math.round(2 * getResources().getDisplayMetrics().density);
                            counterText.setPadding(paddingD, paddingD2, paddingD, paddingD2);
                            counterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                            counterText.setTextColor(Color.BLACK);
                            counterText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                            counterText.setFocusable(false);
                            counterText.setFocusableInTouchMode(false);
                            GradientDrawable d = new GradientDrawable();
                            d.setColor(Color.WHITE);
                            d.setShape(GradientDrawable.OVAL);
                            counterText.setBackground(d);
                            FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp3.gravity = Gravity.TOP | Gravity.RIGHT;
                            lp3.rightMargin = lp3.topMargin = Math.round(5 * getResources().getDisplayMetrics().density);
                            counterContainer.addView(counterText, lp3);
                            rootLayout.addView(counterContainer, counterParams());
                            updateCounter(galleryAdapter.items.size());
                            // Counter, shutter, auto-capture, torch and toolbar groups all use the
                            // same angle, normalizeAngle(rotationDegrees - orientation * 90), so
                            // they turn together.
                            counterContainer.setRotation(normalizeAngle(rotationDegrees - (orientation * 90)));
                        }
                    }

                    if (shutterButton == null) {
                        shutterButton = new ImageButton(this);
                        shutterButton.setBackground(AppCompatResources.getDrawable(this, 2131231365));
                        shutterButton.setImageDrawable(AppCompatResources.getDrawable(this, 2131231357));
                        shutterButton.setOnClickListener(new ActionClickListener(this, 0));
                        int padding = Math.round(3 * getResources().getDisplayMetrics().density);
                        shutterButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        shutterButton.setPadding(padding, padding, padding, padding);
                        rootLayout.addView(shutterButton, shutterParams());
                        shutterButton.setRotation(normalizeAngle(rotationDegrees - (orientation * 90)));
                    }

                    // Added only when the caller allows auto capture. Its icon, tint and selected
                    // state mirror autoCapture.
                    if (autoCaptureButton == null && allowAutoCapture) {
                        autoCaptureButton = new ImageButton(this);

                        autoCaptureButton.setBackgroundResource(2131231365);
                        autoCaptureButton.setImageDrawable(AppCompatResources.getDrawable(this,
                                autoCapture ? 2131231364 : 2131231363));

                        autoCaptureButton.setColorFilter(autoCapture ? 0xFFFFE959 : 0xFFFFFFFF);
                        autoCaptureButton.setSelected(autoCapture);
                        autoCaptureButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        rootLayout.addView(autoCaptureButton, autoCaptureParams());
                        autoCaptureButton.setOnClickListener(new ActionClickListener(this, 6));

                        autoCaptureButton.setRotation(normalizeAngle(rotationDegrees - (orientation * 90)));
                    }

                    // Every switch into camera mode opens the camera: leaving mode 1 released it, and
                    // onResume opens it only when the activity itself resumes.
                    if (this.cameraController.camera == null) {
                        this.cameraController.openCamera(orientation, cameraPreview);
                        // The torch button is added only when the opened camera reports a torch,
                        // and the saved torch state is applied at once.
                        if (this.cameraController.hasTorch()) {
                            addLightButton();
                            this.cameraController.setTorch(lightOn);
                        }
                    }

                    // contentFrame must exist before the left button, hint and status text are
                    // added to it.
                    ensureContentFrame();
                    addLeftButton(contentFrame);
                    addHintText(contentFrame);

                    // The initial status follows the same shadow rule as setMessage, with 18 sp
                    // text. onResultPreviewRecognition removes it after 5 s.
                    if (statusText == null) {
                        statusText = new TextView(this);
                        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        statusText.setTextColor(0xFFFDFDFD);
                        statusText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        String status = initialStatus;
                        TextView label = statusText;
                        if (label != null) {
                            label.setText(status);
                            if (status != null && !status.isEmpty()) {
                                float offset = Math.round(1 * getResources().getDisplayMetrics().density);
                                statusText.setShadowLayer(3 * getResources().getDisplayMetrics().density, offset,
                                        offset, Color.BLACK);
                            } else {
                                statusText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                            }
                        }
                        contentFrame.addView(statusText, messageTextParams());
                    }

                    addMessageText();
                    break;
                case 2:
                    // Cleared on each entry to review, so extracted reflects only an extraction
                    // made during this review.
                    extracted = false;
                    // overlayFrame must exist before the thumbnail is added to it.
                    ensureCameraLayer();

                    if (thumbnailView == null) {
                        thumbnailView = new ContourImageView(this);
                        thumbnailView.setBackgroundColor(Color.BLACK);
                        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        lp3.topMargin = Math.round(48 * getResources().getDisplayMetrics().density);
                        overlayFrame.addView(thumbnailView, lp3);
                        updateThumbnail();
                    }

                    // A page carrying a warning shows its result text as a hint over the image.
                    if (currentItem.showWarning) {
                        addHintText(overlayFrame);
                    }

                    if (toolbarFrame == null) {
                        toolbarFrame = new FrameLayout(this);
                        FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        rootLayout.addView(toolbarFrame, lp4);
                    }

                    if (bottomBar == null) {
                        FrameLayout.LayoutParams lp4 = bottomBarParams();
                        int paddingD = Math.round(10 * getResources().getDisplayMetrics().density);
                        bottomBar = new LinearLayout(this);
                        // Odd orientations stack the toolbar vertically along a side, and even
                        // ones lay it out horizontally. The padding goes along the bar's long
                        // axis; a non-zero value means LinearLayout.VERTICAL.
                        int barOrientation = (orientation & 1) != 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
                        bottomBar.setOrientation(barOrientation);
                        if (barOrientation != 0) {
                            bottomBar.setPadding(0, paddingD, 0, paddingD);
                        } else {
                            bottomBar.setPadding(paddingD, 0, paddingD, 0);
                        }
                        GradientDrawable d = new GradientDrawable();
                        d.setShape(GradientDrawable.RECTANGLE);
                        d.setColor(Color.BLACK);
                        d.setStroke(1, 0xFF36363B);
                        bottomBar.setBackground(d);
                        toolbarFrame.addView(bottomBar, lp4);
                    }

                    // Crop is offered only when the raw photo was written to disk, because contour
                    // editing loads the image from photoPath.
                    if (currentItem.photoSaved && cropButton == null) {
                        cropGroup = new LinearLayout(this);
                        cropGroup.setOrientation(LinearLayout.VERTICAL);
                        cropGroup.setClipChildren(false);
                        cropGroup.setGravity(Gravity.CENTER_HORIZONTAL);
                        cropButton = new ImageButton(this);
                        cropButton.setBackgroundColor(Color.TRANSPARENT);
                        cropButton.setImageDrawable(AppCompatResources.getDrawable(this, 2131231378));
                        cropButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        cropButton.setOnClickListener(new ActionClickListener(this, 18));
                        int size = Math.round(48 * getResources().getDisplayMetrics().density);
                        cropGroup.addView(cropButton, new LinearLayout.LayoutParams(size, size));
                        TextView btnLabel = new TextView(this);
                        btnLabel.setTextColor(Color.WHITE);
                        btnLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        btnLabel.setText(cropText);
                        cropGroup.addView(btnLabel, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        FrameLayout frame = new FrameLayout(this);
                        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                                Math.round(68 * getResources().getDisplayMetrics().density),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        frameParams.gravity = Gravity.CENTER;
                        frame.addView(cropGroup, frameParams);
                        LinearLayout.LayoutParams params;
                        // Weight 1 along the bar's axis lets two or three entries share its length
                        // evenly.
                        if (bottomBar.getOrientation() == LinearLayout.VERTICAL) {
                            params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                        } else {
                            params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                        }
                        params.weight = 1;
                        params.gravity = Gravity.CENTER;
                        bottomBar.addView(frame, params);
                        cropGroup.setRotation(normalizeAngle(rotationDegrees - (orientation * 90)));
                    }
                    // Filters and rotate need an extracted document. If the extraction finishes
                    // after review opens, onResultExtractDocument adds them then.
                    if (currentItem.mDocIsCaptured) {
                        if (postFilters.length > 1)
                            addFiltersButton();
                        addRotateButton();
                    }

                    ensureContentFrame();
                    addTopBar();
                    setTopLabel(editText);

                    addMessageText();
                    // Runs after the toolbar exists, because updateThumbnailLayout reserves space
                    // only when bottomBar is set.
                    updateThumbnailLayout();
                    break;
                case 3:
                    ensureCameraLayer();

                    if (thumbnailView == null) {
                        thumbnailView = new ContourImageView(this);
                        thumbnailView.setBackgroundColor(Color.BLACK);

                        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        lp3.topMargin = Math.round(48 * getResources().getDisplayMetrics().density);
                        overlayFrame.addView(thumbnailView, lp3);
                        updateThumbnail();
                    }

                    // In overview mode, setupPagesGrid also appends the placeholder page and
                    // selects currentItem.
                    setupPagesGrid();
                    ensureContentFrame();

                    if (hintView == null) {
                        hintView = LayoutInflater.from(this).inflate(2131558675, null);
                        // The completion bar shows its label only when rotationDegrees is 0 or
                        // 180, and its button dispatches action 1.
                        boolean isPortrait = rotationDegrees == 0 || rotationDegrees == 180;
                        TextView tv = (TextView) hintView.findViewById(2131361974);
                        tv.setText(completeText);
                        tv.setVisibility(isPortrait ? View.VISIBLE : View.GONE);

                        hintView.findViewById(2131361972).setOnClickListener(new ActionClickListener(this, 1));
                        contentFrame.addView(hintView, shutterParams2());
                    }

                    addTopBar();
                    addHintText(contentFrame);

                    // The list includes the placeholder, so the total is size minus 1. With three
                    // pages plus the placeholder and currentItem at index 1, the format gets 2 and
                    // 3.
                    setTopLabel(String.format(imageOfText,
                            Integer.valueOf(galleryAdapter.items.indexOf(currentItem) + 1),
                            Integer.valueOf(galleryAdapter.items.size() - 1)));

                    addMessageText();
                    updateThumbnailLayout();
                    break;
                case 4:
                    ensureCameraLayer();

                    if (contourImage == null) {
                        contourFrame = new RotatableFrameLayout(this);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        lp.gravity = Gravity.CENTER;
                        lp.bottomMargin = Math.round(48 * getResources().getDisplayMetrics().density);
                        // The frame angle combines the detected orientation and the user's
                        // rotation. For example, orientation 3 with rotation 2 gives (5 % 4) * 90
                        // = 90 degrees.
                        contourFrame.rotation = ((currentItem.orientation + currentItem.rotation) % 4) * 90;
                        contourFrame.requestLayout();
                        overlayFrame.addView(contourFrame, lp);

                        contourImage = new ContourImageView(this);
                        contourImage.setBackgroundColor(Color.BLACK);
                        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        contourFrame.addView(contourImage, lp2);

                        // The URI is parsed from the path once and cached on the item for later
                        // views.
                        if (currentItem.photoUri == null) {
                            currentItem.photoUri = Uri.parse(currentItem.photoPath());
                        }
                        contourImage.setImageURI(currentItem.photoUri);

                        // A stored contour is used as it is. Without one, if the photo exists,
                        // native code computes a contour for the decoded bitmap's width and
                        // height.
                        if (currentItem.contour != null) {
                            contourImage.setContour(currentItem.contour);
                        } else if (currentItem.photoSaved) {
                            Bitmap bmp = ((BitmapDrawable) contourImage.getDrawable()).getBitmap();
                            float[] polygon = getContourForPhoto(nativeHandle, bmp.getWidth(), bmp.getHeight());
                            contourImage.setContour(polygon);
                        }
                    }

                    ensureContentFrame();
                    addLeftButton(contentFrame);
                    addRightButton(contentFrame);

                    addMessageText();
                    break;
                case 5:
                    ensureContentFrame();

                    if (gridView == null) {
                        // The reorder grid gets its own GalleryAdapter over the same list. The
                        // dragged order stays in that adapter's displayItems until onConfirmClick
                        // adopts it.
                        gridView = new GridRecyclerView(this, null);
                        gridView.setHasFixedSize(true);
                        gridView.setItemAnimator(new DefaultItemAnimator());

                        ArrayList pages = galleryAdapter.items;
                        GalleryAdapter adapter = new GalleryAdapter(this, pages);
                        gridView.setAdapter(adapter);

                        PageMoveCallback callback = new PageMoveCallback();
                        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                        // The touch helper is attached to the grid. Any previous attachment is
                        // fully undone first, so the helper never serves two lists.
                        touchHelper.attachToRecyclerView(gridView);
                        adapter.touchHelper = touchHelper;

                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        lp.topMargin = Math.round(48 * getResources().getDisplayMetrics().density);
                        contentFrame.addView(gridView, lp);

                        adapter.notifyDataSetChanged();
                        gridView.scrollToPosition(0);
                    }

                    addTopBar();
                    setTopLabel(changeOrderText);
                    addMessageText();
                    break;
            }
        }
    }

    /**
     * Creates the hint once in the given frame. The text is white in camera mode and another
     * colour elsewhere. It is pre-filled with the page's result text when the page carries a
     * warning.
     */
    public final void addHintText(FrameLayout layout) {
        if (hintText == null) {
            hintText = new TextView(this);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            hintText.setTextColor(mode == 1 ? 0xFFFFFFFF : 0xFFFFFF00);
            hintText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

            if (currentItem != null && currentItem.showWarning) {
                setHintText(currentItem.resultText);
            }

            layout.addView(hintText, hintParams());
        }
    }

    /**
     * Null or empty text clears the hint and drops its shadow. Before addHintText has run this
     * does nothing.
     */
    public final void setHintText(String text) {
        if (hintText != null) {
            hintText.setText(text);

            if (text != null && !text.isEmpty()) {
                float offset = Math.round(1 * getResources().getDisplayMetrics().density);
                hintText.setShadowLayer(4 * getResources().getDisplayMetrics().density, offset, offset, Color.BLACK);
            } else {
                hintText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            }
        }
    }

    /**
     * Takes the captured JPEG bytes for currentItem, which must be set. It plays the shot
     * animation on the UI thread when the strip is visible, writes the bytes to the page's photo
     * path, records whether that worked and passes the page to native processing. Null data skips
     * the write and leaves photoSaved false.
     */
    public final void onPictureTaken(byte[] data) {
        if (pagesView != null) {
            runOnUiThread(new ShotAnimationRunnable(this, 1));
        }
        Gallery.Item item = currentItem;
        boolean saved = false;
        if (data != null) {
            File file = new File(item.photoPath());
            FileOutputStream stream = null;
            try {
                // An existing file is overwritten. saved becomes true only after the whole write
                // succeeds, so an IOException leaves photoSaved false.
                if (file.exists() || file.createNewFile()) {
                    stream = new FileOutputStream(file);
                    stream.write(data);
                    saved = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // A failure while closing is ignored, because the outcome of the write is already
                // recorded in saved.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        item.photoSaved = saved;

        Gallery.Item current = currentItem;
        // map the selected filter to the native filter type
        int filterType;
        // Table: 1 gives 0, 2 gives 3, 3 gives 2, and any other value, including 0, gives 1.
        switch (filterIndex) {
            case 1:
                filterType = 0;
                break;
            case 2:
                filterType = 3;
                break;
            case 3:
                filterType = 2;
                break;
            default:
                filterType = 1;
                break;
        }
        // Native processing gets the page's base path, its rotation and the post filter at the
        // page's own filterIndex, which must be a valid index into postFilters.
        processPhoto(nativeHandle, current.basePath, filterType, current.rotation, postFilters[current.filterIndex]);
    }

    /**
     * Shows the page count and hides the badge at zero. When the visibility changes, any running
     * animation is cleared and the shared angle applied again before the badge is shown or hidden.
     */
    public final void updateCounter(int count) {
        if (counterText != null) {
            counterText.setText(Integer.toString(count));
            int visibility = count > 0 ? View.VISIBLE : View.GONE;
            if (visibility != counterContainer.getVisibility()) {
                counterContainer.clearAnimation();
                counterContainer.setRotation(normalizeAngle(rotationDegrees - (orientation * 90)));
                counterContainer.setVisibility(visibility);
            }
        }
    }

    /**
     * Creates the message view once in contentFrame and shows the stored message, restoring text
     * from before a mode switch.
     */
    public final void addMessageText() {
        if (messageView == null) {
            messageView = new TextView(this);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            messageView.setTextColor(Color.WHITE);
            messageView.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            contentFrame.addView(messageView, lp2);
            setMessage(message);
        }
    }

    /**
     * Builds the torch toggle once. Its icon, tint and selected state follow lightOn, and
     * lightParams places it.
     */
    public final void addLightButton() {
        if (lightButton == null) {
            lightButton = new ImageButton(this);

            lightButton.setBackgroundResource(2131231365);
            lightButton.setImageDrawable(AppCompatResources.getDrawable(this, lightOn ? 2131231387 : 2131231386));

            lightButton.setColorFilter(lightOn ? 0xFFFFE959 : 0xFFFFFFFF);
            lightButton.setSelected(lightOn);
            lightButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

            rootLayout.addView(lightButton, lightParams());
            lightButton.setOnClickListener(new ActionClickListener(this, 11));

            lightButton.setRotation(normalizeAngle(rotationDegrees - (orientation * 90)));
        }
    }

    /**
     * Builds the page strip once: a LinearLayoutManager list on galleryAdapter, horizontal for
     * even orientations and vertical for odd ones. In the overview it appends the placeholder,
     * turns selection on and selects currentItem. Elsewhere it scrolls to currentItem, or to the
     * last page, and turns selection off.
     */
    public final void setupPagesGrid() {
        if (pagesView == null) {
            int listOrientation = (orientation & 1) != 0 ? 1 : 0;
            pagesView = new RecyclerView(this, null);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(listOrientation);
            // Reversal table: orientation 0 reverses at 180 degrees, 1 at any rotation but 180, 2
            // at 0, and 3 at 180.
            layoutManager.setReverseLayout(
                    orientation == 0 && rotationDegrees == 180
                    || orientation == 1 && rotationDegrees != 180
                    || orientation == 2 && rotationDegrees == 0
                    || orientation == 3 && rotationDegrees == 180
            );
            pagesView.setLayoutManager(layoutManager);
            pagesView.setHasFixedSize(true);
            // With no item animator, inserted and reselected cells redraw at once.
            pagesView.setItemAnimator(null);
            pagesView.setAdapter(galleryAdapter);

            GradientDrawable gb1 = new GradientDrawable();
            gb1.setShape(GradientDrawable.RECTANGLE);
            gb1.setColor(Color.BLACK);

            GradientDrawable gb2 = new GradientDrawable();
            gb2.setShape(GradientDrawable.RECTANGLE);
            gb2.setColor(0xFF36363B);
            gb2.setCornerRadius(Math.round(5 * getResources().getDisplayMetrics().density));

            // The first layer fills the strip and the second, with 5 dp corners, is drawn over it.
            Drawable[] layers = {gb1, gb2};
            pagesView.setBackground(new LayerDrawable(layers));

            updatePagesPadding();

            rootLayout.addView(pagesView, pagesGridParams());
            galleryAdapter.notifyDataSetChanged();
            if (mode == 3) {
                Gallery adapter = galleryAdapter;
                // The placeholder page is marked isPlus=true, so placeholderCount grows with
                // it. setMode removes it again when the overview is left.
                Gallery.Item item = new Gallery.Item(adapter.baseDir, 0, rotateIndex, true);
                pendingItem = item;
                RecyclerView listView = pagesView;
                if (item.isPlus) {
                    adapter.placeholderCount++;
                }
                adapter.items.add(item);
                int index = adapter.items.size() - 1;
                adapter.notifyItemRangeInserted(index, 1);
                adapter.notifyItemChanged(index);
                listView.scrollToPosition(index);

                adapter.itemListener = new GallerySelectionListener(this);
                if (!adapter.selectionMode) {
                    adapter.selectionMode = true;
                }
                int index2 = adapter.items.indexOf(currentItem);
                galleryAdapter.selectItem(index2);
                pagesView.scrollToPosition(index2);
            } else {
                pagesView.scrollToPosition(currentItem != null
                        ? galleryAdapter.items.indexOf(currentItem) : galleryAdapter.items.size() - 1);
                // Leaving selection mode unmarks the selected page, refreshes its cell and sets
                // selectedIndex back to -1.
                Gallery adapter = galleryAdapter;
                if (adapter.selectionMode) {
                    adapter.selectionMode = false;
                    int selected = adapter.selectedIndex;
                    if (selected != -1) {
                        ((Gallery.Item) adapter.items.get(selected)).selected = false;
                        adapter.notifyItemChanged(adapter.selectedIndex);
                        adapter.selectedIndex = -1;
                    }
                }
            }

            // Cells already on screen are turned here, and the same angle is stored in
            // galleryAdapter.itemRotation.
            int angle = normalizeAngle(rotationDegrees - (orientation * 90));
            for (int i = 0; i < pagesView.getChildCount(); ++i) {
                pagesView.getChildAt(i).setRotation(angle);
            }
            galleryAdapter.itemRotation = angle;
        }
    }

    /**
     * Creates overlayFrame once, full size and centred. Its rotation field is set before
     * requestLayout so the next layout uses the shared control angle.
     */
    public final void ensureCameraLayer() {
        if (overlayFrame == null) {
            overlayFrame = new RotatableFrameLayout(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            rootLayout.addView(overlayFrame, lp);
            overlayFrame.rotation = normalizeAngle(rotationDegrees - (orientation * 90));
            overlayFrame.requestLayout();
        }
    }

    /**
     * Creates contentFrame once in the same way as overlayFrame. It is neither focusable nor
     * clickable, so it takes no focus or taps itself.
     */
    public final void ensureContentFrame() {
        if (contentFrame == null) {
            contentFrame = new RotatableFrameLayout(this);
            contentFrame.setFocusable(false);
            contentFrame.setFocusableInTouchMode(false);
            contentFrame.setClickable(false);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp2.gravity = Gravity.CENTER;
            rootLayout.addView(contentFrame, lp2);
            contentFrame.rotation = normalizeAngle(rotationDegrees - (orientation * 90));
            contentFrame.requestLayout();
        }
    }

    /**
     * Adds the filters entry once to bottomBar, which must exist. The entry is a 48 dp icon over a
     * label in a 68 dp wide frame with weight 1, turned to the shared angle. The label is kept in
     * filtersLabel so the filter panel can tint it.
     */
    public final void addFiltersButton() {
        if (filtersButton == null) {
            filtersGroup = new LinearLayout(this);
            filtersGroup.setOrientation(LinearLayout.VERTICAL);
            filtersGroup.setClipChildren(false);
            filtersGroup.setGravity(Gravity.CENTER_HORIZONTAL);
            filtersButton = new ImageButton(this);
            filtersButton.setBackgroundColor(Color.TRANSPARENT);
            filtersButton.setImageDrawable(AppCompatResources.getDrawable(this, 2131230983));
            filtersButton.setColorFilter(0xFFFFFFFF);
            filtersButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            filtersButton.setOnClickListener(new ActionClickListener(this, 8));
            filtersGroup.addView(filtersButton, new LinearLayout.LayoutParams(
                    Math.round(48 * getResources().getDisplayMetrics().density),
                    Math.round(48 * getResources().getDisplayMetrics().density)));
            filtersLabel = new TextView(this);
            filtersLabel.setTextColor(0xFFFFFFFF);
            filtersLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            filtersLabel.setText(filtersText);
            filtersGroup.addView(filtersLabel, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout frame = new FrameLayout(this);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    Math.round(68 * getResources().getDisplayMetrics().density),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frameParams.gravity = Gravity.CENTER;
            frame.addView(filtersGroup, frameParams);
            LinearLayout.LayoutParams params;
            if (bottomBar.getOrientation() == LinearLayout.VERTICAL) {
                params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            bottomBar.addView(frame, params);
            filtersGroup.setRotation(normalizeAngle(rotationDegrees - (orientation * 90)));
        }
    }

    /**
     * Adds the rotate entry the same way. Its icon is ROTATE_ICONS[currentItem.rotation], so the
     * rotation must be 0..3, and onRotateClick swaps the icon on each turn.
     */
    public final void addRotateButton() {
        if (rotateGroup == null) {
            rotateGroup = new LinearLayout(this);
            rotateGroup.setOrientation(LinearLayout.VERTICAL);
            rotateGroup.setClipChildren(false);
            rotateGroup.setGravity(Gravity.CENTER_HORIZONTAL);
            rotateButton = new ImageButton(this);
            rotateButton.setBackgroundColor(Color.TRANSPARENT);
            rotateButton.setImageDrawable(AppCompatResources.getDrawable(this, ROTATE_ICONS[currentItem.rotation]));
            rotateButton.setScaleType(ImageView.ScaleType.CENTER);
            rotateButton.setOnClickListener(new ActionClickListener(this, 10));
            rotateGroup.addView(rotateButton, new LinearLayout.LayoutParams(
                    Math.round(48 * getResources().getDisplayMetrics().density),
                    Math.round(48 * getResources().getDisplayMetrics().density)));
            TextView rotateLabel = new TextView(this);
            rotateLabel.setTextColor(0xFFFFFFFF);
            rotateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            rotateLabel.setText(rotateText);
            rotateGroup.addView(rotateLabel, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout frame = new FrameLayout(this);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    Math.round(68 * getResources().getDisplayMetrics().density),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frameParams.gravity = Gravity.CENTER;
            frame.addView(rotateGroup, frameParams);
            LinearLayout.LayoutParams params;
            if (bottomBar.getOrientation() == LinearLayout.VERTICAL) {
                params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            bottomBar.addView(frame, params);
            rotateGroup.setRotation(normalizeAngle(rotationDegrees - (orientation * 90)));
        }
    }

    /**
     * Creates the 48 dp top bar once in contentFrame with the left control. Review and reorder
     * also get the confirm button, and the overview gets an action button at the top right
     * instead.
     */
    public final void addTopBar() {
        if (topBar == null) {
            topBar = new FrameLayout(this);
            topBar.setBackgroundColor(Color.BLACK);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    Math.round(48 * getResources().getDisplayMetrics().density));
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            contentFrame.addView(topBar, lp);
            addLeftButton(topBar);

            if (mode == 2 || mode == 5) {
                addRightButton(topBar);
            } else if (mode == 3 && actionButton == null) {
                actionButton = new ImageButton(this);
                actionButton.setBackgroundColor(Color.TRANSPARENT);
                actionButton.setImageDrawable(AppCompatResources.getDrawable(this, 2131231372));
                actionButton.setOnClickListener(new ActionClickListener(this, 9));
                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                        Math.round(48 * getResources().getDisplayMetrics().density),
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp2.setMargins(Math.round(10 * getResources().getDisplayMetrics().density), 0,
                        Math.round(10 * getResources().getDisplayMetrics().density), 0);
                lp2.gravity = Gravity.TOP | Gravity.RIGHT;
                topBar.addView(actionButton, lp2);
            }
        }
    }

    /**
     * Places the 56 dp auto-capture button in a corner picked by orientation and rotationDegrees,
     * with 10 dp margins all round. The numeric gravities are android.view.Gravity bit sums: 51 is
     * TOP|LEFT, 53 TOP|RIGHT, 83 BOTTOM|LEFT and 85 BOTTOM|RIGHT.
     */
    public final FrameLayout.LayoutParams autoCaptureParams() {
        int buttonSize = Math.round(56 * getResources().getDisplayMetrics().density);
        int offset = Math.round(10 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        params.setMargins(offset, offset, offset, offset);
        // offset is reassigned after setMargins, so only the margin a case sets below uses 74 dp,
        // which is the 64 dp strip plus 10 dp. Orientation 0 at 0 degrees gives bottom-left with a
        // 74 dp bottom margin in series mode.
        if (captureSeries && !singleShot) {
            offset = Math.round(74 * getResources().getDisplayMetrics().density);
        }
        switch (orientation) {
            case 1:
                switch (rotationDegrees) {
                    case 180:
                        params.gravity = 51;
                        params.leftMargin = offset;
                        break;
                    // At 270 degrees only the gravity changes, and all margins stay at 10 dp.
                    case 270:
                        params.gravity = 51;
                        break;
                    default:
                        params.gravity = 85;
                        params.rightMargin = offset;
                        break;
                }
                break;
            case 2:
                switch (rotationDegrees) {
                    case 90:
                        params.gravity = 53;
                        break;
                    case 180:
                    case 270:
                        params.gravity = 83;
                        params.bottomMargin = offset;
                        break;
                    default:
                        params.gravity = 53;
                        params.topMargin = offset;
                        break;
                }
                break;
            case 3:
                switch (rotationDegrees) {
                    case 180:
                        params.gravity = 85;
                        params.rightMargin = offset;
                        break;
                    case 270:
                        params.gravity = 85;
                        break;
                    default:
                        params.gravity = 51;
                        params.leftMargin = offset;
                        break;
                }
                break;
            default:
                switch (rotationDegrees) {
                    case 180:
                        params.gravity = 53;
                        params.topMargin = offset;
                        break;
                    case 270:
                        params.gravity = 53;
                        break;
                    default:
                        params.gravity = 83;
                        params.bottomMargin = offset;
                        break;
                }
                break;
        }
        return params;
    }

    /**
     * Places the 64 dp page counter in a corner picked by orientation and rotation, with a 5 dp
     * margin on one side only. Orientation 0 at 0 degrees gives bottom-right with a 5 dp bottom
     * margin.
     */
    public final FrameLayout.LayoutParams counterParams() {
        int counterSize = Math.round(64 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(counterSize, counterSize);
        int margin = Math.round(5 * getResources().getDisplayMetrics().density);
        switch (orientation) {
            case 1:
                switch (rotationDegrees) {
                    case 180:
                        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                        params.leftMargin = margin;
                        break;
                    default:
                        params.gravity = Gravity.RIGHT | Gravity.TOP;
                        params.rightMargin = margin;
                        break;
                }
                break;
            case 2:
                switch (rotationDegrees) {
                    case 90:
                    case 180:
                    case 270:
                        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        params.bottomMargin = margin;
                        break;
                    default:
                        params.gravity = Gravity.LEFT | Gravity.TOP;
                        params.topMargin = margin;
                        break;
                }
                break;
            case 3:
                switch (rotationDegrees) {
                    case 180:
                        params.gravity = Gravity.RIGHT | Gravity.TOP;
                        params.rightMargin = margin;
                        break;
                    default:
                        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                        params.leftMargin = margin;
                        break;
                }
                break;
            default:
                switch (rotationDegrees) {
                    case 180:
                        params.gravity = Gravity.LEFT | Gravity.TOP;
                        params.topMargin = margin;
                        break;
                    default:
                        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        params.bottomMargin = margin;
                        break;
                }
                break;
        }
        return params;
    }

    /**
     * Places the 64 dp shutter centred on one edge. 19 is CENTER_VERTICAL|LEFT, 21
     * CENTER_VERTICAL|RIGHT, 49 TOP|CENTER_HORIZONTAL and 81 BOTTOM|CENTER_HORIZONTAL. As with
     * auto capture, series mode raises the edge margin from 10 to 74 dp so the shutter sits beyond
     * the 64 dp strip.
     */
    public final FrameLayout.LayoutParams shutterParams() {
        int margin3 = Math.round(64 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(margin3, margin3);
        int margin = Math.round(10 * getResources().getDisplayMetrics().density);
        lp2.setMargins(margin, margin, margin, margin);
        if (captureSeries && !singleShot) {
            margin = Math.round(74 * getResources().getDisplayMetrics().density);
        }
        switch (orientation) {
            case 1:
                switch (rotationDegrees) {
                    case 180:
                        lp2.gravity = 19;
                        lp2.leftMargin = margin;
                        break;
                    default:
                        lp2.gravity = 21;
                        lp2.rightMargin = margin;
                        break;
                }
                break;
            case 2:
                switch (rotationDegrees) {
                    case 90:
                    case 180:
                    case 270:
                        lp2.gravity = 81;
                        lp2.bottomMargin = margin;
                        break;
                    default:
                        lp2.gravity = 49;
                        lp2.topMargin = margin;
                        break;
                }
                break;
            case 3:
                switch (rotationDegrees) {
                    case 180:
                        lp2.gravity = 21;
                        lp2.rightMargin = margin;
                        break;
                    default:
                        lp2.gravity = 19;
                        lp2.leftMargin = margin;
                        break;
                }
                break;
            default:
                switch (rotationDegrees) {
                    case 180:
                        lp2.gravity = 49;
                        lp2.topMargin = margin;
                        break;
                    default:
                        lp2.gravity = 81;
                        lp2.bottomMargin = margin;
                        break;
                }
                break;
        }
        return lp2;
    }

    /**
     * Parameters for the overview completion bar. When rotationDegrees is 0 or 180 it is a
     * full-width (-1, MATCH_PARENT) 64 dp band at the bottom; otherwise it is a 64 dp column on
     * the right at 90 and on the left at 270.
     */
    public final FrameLayout.LayoutParams shutterParams2() {
        boolean b2 = rotationDegrees == 0 || rotationDegrees == 180;
        int h2 = Math.round(64 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp2 = b2 ? new FrameLayout.LayoutParams(-1, h2)
                : new FrameLayout.LayoutParams(h2, -1);
        switch (rotationDegrees) {
            case 90:
                lp2.gravity = 21;
                break;
            case 270:
                lp2.gravity = 19;
                break;
            default:
                lp2.gravity = 81;
                break;
        }
        return lp2;
    }

    /**
     * Places the 120 dp filter panel next to the review toolbar. The 68 dp margin equals the
     * toolbar's thickness from bottomBarParams, and the 48 dp margin used at 90 and 270 degrees
     * equals the top bar's height.
     */
    public final FrameLayout.LayoutParams filterOptionsParams() {
        int margin = Math.round(68 * getResources().getDisplayMetrics().density);
        int margin3 = Math.round(48 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params;
        switch (orientation) {
            case 1:
                params = new FrameLayout.LayoutParams(Math.round(120 * getResources().getDisplayMetrics().density), -1);
                switch (rotationDegrees) {
                    case 90:
                        params.gravity = 53;
                        params.rightMargin = margin;
                        params.topMargin = margin3;
                        break;
                    case 180:
                        params.gravity = 19;
                        params.leftMargin = margin;
                        break;
                    case 270:
                        params.gravity = 85;
                        params.rightMargin = margin;
                        params.bottomMargin = margin3;
                        break;
                    default:
                        params.gravity = 21;
                        params.rightMargin = margin;
                        break;
                }
                break;
            case 2:
                params = new FrameLayout.LayoutParams(-1, Math.round(120 * getResources().getDisplayMetrics().density));
                switch (rotationDegrees) {
                    case 90:
                        params.gravity = 51;
                        params.topMargin = margin;
                        params.leftMargin = margin3;
                        break;
                    case 180:
                        params.gravity = 81;
                        params.bottomMargin = margin;
                        break;
                    case 270:
                        params.gravity = 53;
                        params.topMargin = margin;
                        params.rightMargin = margin3;
                        break;
                    default:
                        params.gravity = 49;
                        params.topMargin = margin;
                        break;
                }
                break;
            case 3:
                params = new FrameLayout.LayoutParams(Math.round(120 * getResources().getDisplayMetrics().density), -1);
                switch (rotationDegrees) {
                    case 90:
                        params.gravity = 83;
                        params.leftMargin = margin;
                        params.bottomMargin = margin3;
                        break;
                    case 180:
                        params.gravity = 21;
                        params.rightMargin = margin;
                        break;
                    case 270:
                        params.gravity = 51;
                        params.leftMargin = margin;
                        params.topMargin = margin3;
                        break;
                    default:
                        params.gravity = 19;
                        params.leftMargin = margin;
                        break;
                }
                break;
            default:
                params = new FrameLayout.LayoutParams(-1, Math.round(120 * getResources().getDisplayMetrics().density));
                switch (rotationDegrees) {
                    case 90:
                        params.gravity = 85;
                        params.bottomMargin = margin;
                        params.rightMargin = margin3;
                        break;
                    case 180:
                        params.gravity = 49;
                        params.topMargin = margin;
                        break;
                    case 270:
                        params.gravity = 83;
                        params.bottomMargin = margin;
                        params.leftMargin = margin3;
                        break;
                    default:
                        params.gravity = 81;
                        params.bottomMargin = margin;
                        break;
                }
                break;
        }
        return params;
    }

    /**
     * Uses the same corner table as counterParams, with the auto-capture margin rule: 10 dp all
     * round, and 74 dp on the table's side in series mode. For example, orientation 0 at 0 degrees
     * puts it bottom-right, 74 dp up when the strip is shown.
     */
    public final FrameLayout.LayoutParams lightParams() {
        int buttonSize = Math.round(56 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        int offset = Math.round(10 * getResources().getDisplayMetrics().density);
        params.setMargins(offset, offset, offset, offset);
        if (captureSeries && !singleShot) {
            offset = Math.round(74 * getResources().getDisplayMetrics().density);
        }
        switch (orientation) {
            case 1:
                switch (rotationDegrees) {
                    case 180:
                        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                        params.leftMargin = offset;
                        break;
                    default:
                        params.gravity = Gravity.RIGHT | Gravity.TOP;
                        params.rightMargin = offset;
                        break;
                }
                break;
            case 2:
                switch (rotationDegrees) {
                    case 90:
                    case 180:
                    case 270:
                        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        params.bottomMargin = offset;
                        break;
                    default:
                        params.gravity = Gravity.LEFT | Gravity.TOP;
                        params.topMargin = offset;
                        break;
                }
                break;
            case 3:
                switch (rotationDegrees) {
                    case 180:
                        params.gravity = Gravity.RIGHT | Gravity.TOP;
                        params.rightMargin = offset;
                        break;
                    default:
                        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                        params.leftMargin = offset;
                        break;
                }
                break;
            default:
                switch (rotationDegrees) {
                    case 180:
                        params.gravity = Gravity.LEFT | Gravity.TOP;
                        params.topMargin = offset;
                        break;
                    default:
                        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        params.bottomMargin = offset;
                        break;
                }
                break;
        }
        return params;
    }

    /**
     * Places the 64 dp page strip along one side, full length along it. Its edge margin is 5 dp,
     * or 64 dp in the overview so it lies past the 64 dp completion bar. The 48 dp margin used at
     * some rotations keeps it clear of the top bar.
     */
    public final FrameLayout.LayoutParams pagesGridParams() {
        int margin3 = Math.round(64 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = (this.orientation & 1) != 0
                ? new FrameLayout.LayoutParams(margin3, -1)
                : new FrameLayout.LayoutParams(-1, margin3);
        // At density 3.0 this is 15 px outside the overview and 192 px inside it.
        int margin = Math.round(getResources().getDisplayMetrics().density * (mode != 3 ? 5 : 64));
        int margin2 = Math.round(48 * getResources().getDisplayMetrics().density);
        switch (orientation) {
            case 1:
                switch (rotationDegrees) {
                    case 90:
                        params.gravity = 53;
                        params.rightMargin = margin;
                        if (mode == 3)
                            params.topMargin = margin2;
                        break;
                    case 180:
                        params.gravity = 51;
                        params.leftMargin = margin;
                        break;
                    case 270:
                        params.gravity = 53;
                        params.rightMargin = margin;
                        params.bottomMargin = margin2;
                        break;
                    default:
                        params.gravity = 53;
                        params.rightMargin = margin;
                        break;
                }
                break;
            case 2:
                switch (rotationDegrees) {
                    case 90:
                        params.gravity = 83;
                        params.bottomMargin = margin;
                        params.leftMargin = margin2;
                        break;
                    case 180:
                        params.gravity = 83;
                        params.bottomMargin = margin;
                        break;
                    case 270:
                        params.gravity = 83;
                        params.bottomMargin = margin;
                        if (mode == 3)
                            params.rightMargin = margin2;
                        break;
                    default:
                        params.gravity = 51;
                        params.topMargin = margin;
                        break;
                }
                break;
            case 3:
                switch (rotationDegrees) {
                    case 90:
                        params.gravity = 51;
                        params.leftMargin = margin;
                        if (mode == 3)
                            params.bottomMargin = margin2;
                        break;
                    case 180:
                        params.gravity = 53;
                        params.rightMargin = margin;
                        break;
                    case 270:
                        params.gravity = 51;
                        params.leftMargin = margin;
                        params.topMargin = margin2;
                        break;
                    default:
                        params.gravity = 51;
                        params.leftMargin = margin;
                        break;
                }
                break;
            default:
                switch (rotationDegrees) {
                    case 90:
                        params.gravity = 83;
                        params.bottomMargin = margin;
                        if (mode == 3)
                            params.rightMargin = margin2;
                        break;
                    case 180:
                        params.gravity = 51;
                        params.topMargin = margin;
                        break;
                    case 270:
                        params.gravity = 83;
                        params.bottomMargin = margin;
                        params.leftMargin = margin2;
                        break;
                    default:
                        params.gravity = 83;
                        params.bottomMargin = margin;
                        break;
                }
                break;
        }
        return params;
    }

    /**
     * Toggles auto capture. It is ignored while a capture is requested or a shot is processing.
     * The icon, tint and selection follow the new value, and a 1.5 s notice states it. onDestroy
     * saves the value.
     */
    public final void onAutoCaptureClick(View v) {
        if (cameraController.captureRequested || busy)
            return;
        boolean wasOn = autoCapture;
        autoCapture = !wasOn;
        autoCaptureButton.setImageDrawable(AppCompatResources.getDrawable(this, !wasOn ? 2131231364 : 2131231363));
        autoCaptureButton.setColorFilter(autoCapture ? 0xFFFFE959 : 0xFFFFFFFF);
        autoCaptureButton.setSelected(autoCapture);
        if (allowAutoCapture) {
            showNotification(autoCapture ? 0xFFFFE959 : 0xFFFFFFFF,
                    autoCapture ? captureOnText : captureOffText, 1500);
        }
    }

    /**
     * Ends a series shoot and opens the overview. It is ignored while capturing, focusing or busy.
     * With no current page it takes the last entry, which needs a non-empty list.
     */
    public final void onDoneClick(View v) {
        if (this.cameraController.captureRequested
                || this.cameraController.focusing
                || this.busy)
            return;

        if (this.currentItem == null) {
            this.currentItem = (Gallery.Item) this.galleryAdapter.items.get(this.galleryAdapter.items.size() - 1);
        }

        // The visual context is broken first, then native code is sent back to this page's
        // post-processing before the overview is built.
        onVisualContextBreak(this.nativeHandle);
        backToPagePostprocessing(this.nativeHandle, this.currentItem.basePath);
        this.setMode(3);
    }

    /**
     * Delegates to onBackPressed, so cancel acts exactly like the back key in the current mode.
     */
    public final void onCancelClick(View v) {
        this.onBackPressed();
    }

    public final void onCancelClick2(View v) {
        this.onBackPressed();
    }

    /**
     * Ignored while a capture is pending or a shot is processing. It clears the hint and calls
     * startAutoFocus(true), the same call auto capture makes.
     */
    public final void onShutterClick(View v) {
        if (cameraController.captureRequested || busy)
            return;

        setHintText(null);
        cameraController.startAutoFocus(true);
    }

    /**
     * Full-width, bottom-centred hint. Its clearance is 148 dp in series camera or overview mode
     * and 84 dp otherwise. At 90 or 270 degrees the clearance moves to both side margins and the
     * bottom margin becomes 10 dp. A series camera screen at density 2.0 and 0 degrees gets a 296
     * px bottom margin.
     */
    public final FrameLayout.LayoutParams hintParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        int margin = Math.round(10 * getResources().getDisplayMetrics().density);
        int height = 148;
        if (!captureSeries)
            height = 84;
        else if (mode != 1 && mode != 3)
            height = 84;
        int bottomMargin = Math.round(height * getResources().getDisplayMetrics().density);
        switch (rotationDegrees) {
            case 90:
            case 270:
                params.rightMargin = bottomMargin;
                params.leftMargin = bottomMargin;
                params.bottomMargin = margin;
                break;
            default:
                params.rightMargin = margin;
                params.leftMargin = margin;
                params.bottomMargin = bottomMargin;
                break;
        }
        return params;
    }

    /**
     * Removes the side buttons, completion bar and page strip, then finishes without discarding,
     * so onDestroy still reports the pages.
     */
    public final void onCloseClick(View v) {
        removeSideButtons();
        if (hintView != null) {
            contentFrame.removeView(hintView);
            hintView = null;
        }
        if (pagesView != null) {
            galleryAdapter.itemListener = null;
            pagesView.setAdapter(null);
            rootLayout.removeView(pagesView);
            pagesView = null;
        }
        closeScanner(false);
    }

    /**
     * Opens contour editing for currentItem.
     */
    public final void onPageEditClick(View v) {
        setMode(4);
    }

    /**
     * Confirms the current screen: a reviewed page in mode 2, an edited contour in mode 4 or a new
     * page order in mode 5.
     */
    public final void onConfirmClick(View v) {
        // Review: the toolbar entries and the right button are removed first. A page with neither
        // an extracted document nor a saved photo closes the scanner and discards every page.
        if (mode == 2) {
            if (cropButton != null) {
                cropButton.setOnClickListener(null);
                cropButton = null;
                bottomBar.removeView((View) cropGroup.getParent());
                cropGroup = null;
            }

            removeSideButtons();

            if (rightButton != null) {
                rightButton.setOnClickListener(null);
                ((FrameLayout) rightButton.getParent()).removeView(rightButton);
                rightButton = null;
            }

            if (filtersButton != null) {
                filtersLabel = null;
                filtersButton.setOnClickListener(null);
                filtersButton = null;
                bottomBar.removeView((View) filtersGroup.getParent());
                filtersGroup = null;
            }
            if (rotateGroup != null) {
                rotateButton.setOnClickListener(null);
                rotateButton = null;
                bottomBar.removeView((View) rotateGroup.getParent());
                rotateGroup = null;
            }

            cancelNotification();
            if (!currentItem.mDocIsCaptured && !currentItem.photoSaved) {
                closeScanner(true);
                return;
            }

            // The page is reported to native code before any file or mode change.
            NativePageRecognitionResult(nativeHandle, currentItem.getScanningResult(), currentItem.mID,
                    currentItem.mDocIsCaptured, currentItem.manualCrop, currentItem.mGeneralizedQuality,
                    currentItem.mPerspectiveDistortionQuality, currentItem.mWhitePaperQuality,
                    currentItem.mTextContrastQuality, currentItem.mBorderQuality, currentItem.mTips);

            if (captureSeries) {
                savePageForPostprocessing(nativeHandle);

                // An accepted retake deletes the backup copies. If an extraction ran during the
                // review, a real page's old thumbnail and preview files are deleted and the
                // thumbnail is rebuilt synchronously before the overview returns.
                if (rescanning) {
                    Gallery.Item page = currentItem;
                    ImageUtils.deleteFile(Gallery.Item.backupPath(page.sourceImagePath()));
                    ImageUtils.deleteFile(Gallery.Item.backupPath(page.processedImagePath()));
                    ImageUtils.deleteFile(Gallery.Item.backupPath(page.documentPath()));
                    if (extracted) {
                        Gallery.Item current = currentItem;
                        if (!current.isPlus) {
                            ImageUtils.deleteFile(current.thumbnailPath());
                            ImageUtils.deleteFile(current.previewImagePath());
                        }

                        String fileName = currentItem.thumbnailPath();
                        String resultString = currentItem.getScanningResult();
                        int index = galleryAdapter.items.indexOf(currentItem);
                        saveImage(fileName, resultString, index);
                    }
                    rescanning = false;
                    setMode(3);
                } else {
                    // The series continues: nulling currentItem lets the camera start a fresh
                    // page.
                    currentItem = null;
                    setMode(1);
                }
            } else {
                // A single-page scan finishes and keeps its page for onDestroy's report.
                closeScanner(false);
            }
        } else if (mode == 4) {
            // Contour editing: the page is updated when it had no contour or any coordinate
            // changed, compared index by index over the new contour's length.
            float[] polygon = contourImage.getContour();

            boolean update = currentItem.contour == null;
            if (!update && polygon != null) {
                for (int i = 0; i < polygon.length; i++) {
                    if (polygon[i] != currentItem.contour[i]) {
                        update = true;
                        break;
                    }
                }
            }
            // A changed contour marks the page as manually cropped, which clears the reshoot and
            // warning flags, and re-extracts it with the combined orientation. For example,
            // orientation 1 with rotation 3 passes 0.
            if (update && polygon != null) {
                currentItem.manualCrop = true;
                currentItem.contour = polygon;
                currentItem.reshootRequired = false;
                currentItem.showWarning = false;
                extractDocumentEx(nativeHandle, polygon, (currentItem.orientation + currentItem.rotation) % 4,
                        postFilters[currentItem.filterIndex]);
            }

            setMode(2);
        } else if (mode == 5) {
            // Reorder: the grid's displayItems replaces the gallery list only if some position
            // differs, and the selected page is found again in the new order. For example, A, B, C
            // with B selected at 1, reordered to B, A, C, gives selectedIndex 0.
            GalleryAdapter adapter = (GalleryAdapter) gridView.getAdapter();
            int size = adapter.items.size();
            for (int i = 0; i < size; i++) {
                ArrayList reordered = adapter.displayItems;
                if (adapter.items.get(i) != reordered.get(i)) {
                    Gallery adapter2 = galleryAdapter;
                    Gallery.Item item = adapter2.selectionMode && adapter2.selectedIndex != -1
                            ? (Gallery.Item) adapter2.items.get(adapter2.selectedIndex) : null;
                    if (item != null)
                        adapter2.selectedIndex = reordered.indexOf(item);
                    adapter2.items = reordered;
                    adapter2.notifyDataSetChanged();
                    break;
                }
            }
            setMode(3);
        }
    }

    /**
     * A tap on the preview overlay starts focusing with false, unlike the true passed by the
     * shutter.
     */
    public final void onFocusClick(View v) {
        cameraController.startAutoFocus(false);
    }

    /**
     * Toggles the torch and is ignored while capturing or busy. The icon, tint and selection
     * follow lightOn, which onDestroy saves.
     */
    public final void onLightClick(View v) {
        if (cameraController.captureRequested || busy)
            return;
        boolean wasOn = lightOn;
        lightOn = !wasOn;
        lightButton.setImageDrawable(AppCompatResources.getDrawable(this, !wasOn ? 2131231387 : 2131231386));
        lightButton.setColorFilter(lightOn ? 0xFFFFE959 : 0xFFFFFFFF);
        lightButton.setSelected(lightOn);
        cameraController.setTorch(lightOn);
    }

    /**
     * Opens the page actions sheet once over contentFrame, and a tap on the dimmed backdrop
     * dispatches action 12. Each inflated button gets its text, and every button except remove
     * gets the accent colour.
     */
    public final void onOptionsClick(View v) {
        if (actionsOverlay == null) {
            actionsOverlay = new FrameLayout(this);
            actionsOverlay.setBackgroundColor(0x66000000);
            actionsOverlay.setClickable(true);
            actionsOverlay.setOnClickListener(new ActionClickListener(this, 12));

            LayoutInflater.from(this).inflate(2131558676, actionsOverlay);
            FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp3.gravity = Gravity.CENTER;
            contentFrame.addView(actionsOverlay, lp3);

            Button editButton = (Button) actionsOverlay.findViewById(2131362620);
            editButton.setText(editText);
            editButton.setTextColor(accentColor);
            editButton.setOnClickListener(new ActionClickListener(this, 13));

            Button rescanButton = (Button) actionsOverlay.findViewById(2131362622);
            rescanButton.setText(rescanText);
            rescanButton.setTextColor(accentColor);
            rescanButton.setOnClickListener(new ActionClickListener(this, 14));

            Button removeButton = (Button) actionsOverlay.findViewById(2131362621);
            removeButton.setText(removeText);
            removeButton.setOnClickListener(new ActionClickListener(this, 15));

            Button changeOrderButton = (Button) actionsOverlay.findViewById(2131362619);
            changeOrderButton.setText(changeOrderText);
            changeOrderButton.setTextColor(accentColor);
            // Change order needs more than two entries. In the overview one entry is the
            // placeholder, so this means at least two real pages.
            if (galleryAdapter.items.size() > 2) {
                changeOrderButton.setVisibility(View.VISIBLE);
                changeOrderButton.setOnClickListener(new ActionClickListener(this, 16));
            } else {
                changeOrderButton.setVisibility(View.GONE);
            }

            Button cancelButton = (Button) actionsOverlay.findViewById(2131362618);
            cancelButton.setText(cancelText);
            cancelButton.setTextColor(accentColor);
            cancelButton.setOnClickListener(new ActionClickListener(this, 17));
        }
    }

    /**
     * Places the 68 dp review toolbar full length along one edge. Orientation picks the axis (odd
     * values give a column) and rotationDegrees picks the edge. At 90 and 270 degrees a 48 dp
     * margin keeps it out of the top bar's area.
     */
    public final FrameLayout.LayoutParams bottomBarParams() {
        int margin = Math.round(68 * getResources().getDisplayMetrics().density);
        int margin3 = Math.round(48 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp2;
        switch (orientation) {
            case 1:
                lp2 = new FrameLayout.LayoutParams(margin, -1);
                switch (rotationDegrees) {
                    case 90:
                        lp2.gravity = 53;
                        lp2.topMargin = margin3;
                        break;
                    case 180:
                        lp2.gravity = 19;
                        break;
                    case 270:
                        lp2.gravity = 85;
                        lp2.bottomMargin = margin3;
                        break;
                    default:
                        lp2.gravity = 21;
                        break;
                }
                break;
            case 2:
                lp2 = new FrameLayout.LayoutParams(-1, margin);
                switch (rotationDegrees) {
                    case 90:
                        lp2.gravity = 51;
                        lp2.leftMargin = margin3;
                        break;
                    case 180:
                        lp2.gravity = 81;
                        break;
                    case 270:
                        lp2.gravity = 53;
                        lp2.rightMargin = margin3;
                        break;
                    default:
                        lp2.gravity = 49;
                        break;
                }
                break;
            case 3:
                lp2 = new FrameLayout.LayoutParams(margin, -1);
                switch (rotationDegrees) {
                    case 90:
                        lp2.gravity = 83;
                        lp2.bottomMargin = margin3;
                        break;
                    case 180:
                        lp2.gravity = 21;
                        break;
                    case 270:
                        lp2.gravity = 51;
                        lp2.topMargin = margin3;
                        break;
                    default:
                        lp2.gravity = 19;
                        break;
                }
                break;
            default:
                lp2 = new FrameLayout.LayoutParams(-1, margin);
                switch (rotationDegrees) {
                    case 90:
                        lp2.gravity = 85;
                        lp2.rightMargin = margin3;
                        break;
                    case 180:
                        lp2.gravity = 49;
                        break;
                    case 270:
                        lp2.gravity = 83;
                        lp2.leftMargin = margin3;
                        break;
                    default:
                        lp2.gravity = 81;
                        break;
                }
                break;
        }
        return lp2;
    }

    /**
     * Toggles the filter panel. Opening it tints the filters entry, adds a panel to toolbarFrame
     * placed by filterOptionsParams, and adds one option per post filter. Each option's
     * ImageButton id is the filter index; the page's current filter is selected and the others are
     * dimmed to 60 percent alpha.
     */
    public final void onFiltersClick(View v) {
        if (filterOptions != null) {
            clearFilterOptions();
        } else if (filterOptions == null) {
            int angle = normalizeAngle(rotationDegrees - (orientation * 90));
            filtersButton.setColorFilter(0xFFFFE959);
            filtersLabel.setTextColor(0xFFFFE959);
            FrameLayout.LayoutParams params = filterOptionsParams();
            int margin2 = Math.round(10 * getResources().getDisplayMetrics().density);
            filterOptions = new LinearLayout(this);
            GradientDrawable d2 = new GradientDrawable();
            d2.setShape(GradientDrawable.RECTANGLE);
            d2.setColor(Color.BLACK);
            d2.setStroke(2, 0xFF36363B);
            filterOptions.setBackground(d2);
            int optionsOrientation = (orientation & 1) != 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
            filterOptions.setOrientation(optionsOrientation);
            if (optionsOrientation != 0) {
                filterOptions.setPadding(0, margin2, 0, margin2);
            } else {
                filterOptions.setPadding(margin2, 0, margin2, 0);
            }
            toolbarFrame.addView(filterOptions, params);
            for (int i = 0; i < this.postFilters.length; ++i) {
                TextView tv = new TextView(this);
                tv.setTextColor(0xFFFFFFFF);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                final ImageButton iv = new ImageButton(this);
                iv.setId(i);
                iv.setBackgroundResource(2131230991);
                if (i == currentItem.filterIndex) {
                    selectedFilterView = iv;
                    iv.setSelected(true);
                } else {
                    iv.setAlpha(0.6f);
                }
                // Icon and label come from the filter value: 1 and 2 each have their own, and any
                // other value uses the no-filter icon and text.
                switch (this.postFilters[i]) {
                    case 1:
                        iv.setImageDrawable(AppCompatResources.getDrawable(this, 2131230986));
                        tv.setText(textImageFilterText);
                        break;
                    case 2:
                        iv.setImageDrawable(AppCompatResources.getDrawable(this, 2131230985));
                        tv.setText(textFilterText);
                        break;
                    default:
                        iv.setImageDrawable(AppCompatResources.getDrawable(this, 2131230984));
                        tv.setText(noneFilterText);
                        break;
                }
                iv.setOnTouchListener(new FilterTouchListener(this));

                FrameLayout fl = new FrameLayout(this);
                // Each option sits in a frame turned to the shared angle, and that frame is also
                // kept in filterItems.
                fl.setRotation(angle);
                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp2.gravity = Gravity.CENTER;
                fl.addView(iv, lp2);
                FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp3.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                lp3.bottomMargin = Math.round(8 * getResources().getDisplayMetrics().density);
                fl.addView(tv, lp3);
                filterItems.add(fl);
                FrameLayout frame = new FrameLayout(this);
                FrameLayout.LayoutParams framePar = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                framePar.gravity = Gravity.CENTER;
                frame.addView(fl, framePar);
                LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp6.weight = 1;
                lp6.gravity = Gravity.CENTER;
                filterOptions.addView(frame, lp6);
            }
        }
    }

    /**
     * Turns the page a quarter step with (rotation + 3) % 4, so 0 goes to 3, then 2, 1 and back to
     * 0, and re-extracts it with the stored contour. The static flag drops clicks while a step
     * runs. Exceptions are printed so the flag is always reset.
     */
    public final void onRotateClick(View v) {
        if (rotating) return;

        rotating = true;
        try {
            clearFilterOptions();
            currentItem.rotation = (currentItem.rotation + 3) % 4;
            // Remembered for the next placeholder page and saved in onDestroy.
            rotateIndex = currentItem.rotation;
            rotateButton.setImageDrawable(AppCompatResources.getDrawable(this, ROTATE_ICONS[currentItem.rotation]));
            extractDocumentEx(nativeHandle, currentItem.contour, (currentItem.orientation + currentItem.rotation) % 4,
                    postFilters[currentItem.filterIndex]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        rotating = false;
    }

    /**
     * Places the message 58 dp from the top with 58 dp side margins. At 90 or 270 degrees the side
     * margins become 148 dp in series mode or 84 dp otherwise. Here -2 is WRAP_CONTENT and 49 is
     * TOP|CENTER_HORIZONTAL.
     */
    public final FrameLayout.LayoutParams messageTextParams() {
        int offset = Math.round(58 * getResources().getDisplayMetrics().density);
        int padding = captureSeries ? 148 : 84;
        int batchModePadding = Math.round(padding * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.gravity = 49;
        params.topMargin = offset;
        switch (rotationDegrees) {
            case 90:
            case 270:
                params.rightMargin = batchModePadding;
                params.leftMargin = batchModePadding;
                break;
            default:
                params.rightMargin = offset;
                params.leftMargin = offset;
                break;
        }
        return params;
    }

    public final void onDismissOptions(View v) {
        hideOptions();
    }

    /**
     * Starts a retake. For a real page it copies the source, processed and document images to
     * their backup paths and snapshots the item into scratchItem, then opens review. The
     * placeholder gets no backups.
     */
    public final void onRetakeClick(View v) {
        rescanning = true;
        Gallery.Item item = currentItem;
        if (!item.isPlus) {
            String path1 = item.sourceImagePath();
            ImageUtils.copyFile(path1, Gallery.Item.backupPath(path1));

            String path12 = item.processedImagePath();
            ImageUtils.copyFile(path12, Gallery.Item.backupPath(path12));

            String path13 = item.documentPath();
            ImageUtils.copyFile(path13, Gallery.Item.backupPath(path13));

            scratchItem.copyFrom(item);
        }
        setMode(2);
    }

    /**
     * Back key, and the cancel buttons through onCancelClick, handled per mode.
     */
    @Override
    public final void onBackPressed() {
        if (mode == 2) {
            if (captureSeries) {
                // Abandoned retake: each image is deleted and its backup, when it exists, is
                // renamed back in its place. The item's fields are then restored from scratchItem.
                if (rescanning) {
                    Gallery.Item item = currentItem;
                    if (!item.isPlus) {
                        String path1 = item.sourceImagePath();
                        String path2 = Gallery.Item.backupPath(path1);
                        ImageUtils.deleteFile(path1);
                        File file3 = new File(path2);
                        if (file3.exists())
                            file3.renameTo(new File(path1));
                        String path12 = item.processedImagePath();
                        String path22 = Gallery.Item.backupPath(path12);
                        ImageUtils.deleteFile(path12);
                        File file32 = new File(path22);
                        if (file32.exists())
                            file32.renameTo(new File(path12));
                        String path13 = item.documentPath();
                        String path23 = Gallery.Item.backupPath(path13);
                        ImageUtils.deleteFile(path13);
                        File file33 = new File(path23);
                        if (file33.exists())
                            file33.renameTo(new File(path13));
                        item.copyFrom(scratchItem);
                    }
                    rescanning = false;
                    setMode(3);
                } else {
                    // A new series page is discarded only if it needs a reshoot; otherwise it
                    // stays in the series.
                    Gallery.Item item = currentItem;
                    if (item.reshootRequired)
                        item.discard();
                    setMode(1);
                }
            } else {
                // In a single-page scan the reviewed page is always discarded before the camera
                // reopens.
                currentItem.discard();
                setMode(1);
            }
        } else if (mode == 3) {
            if (actionsOverlay != null) {
                hideOptions();
            } else {
                currentItem = null;
                setMode(1);
            }
        } else if (mode == 4) {
            setMode(2);
        } else if (mode == 5) {
            setMode(3);
        } else if (mode == 1) {
            // Camera mode is ignored while capturing, focusing or busy. A single shot returns to
            // the overview. Otherwise every page and its files are removed and the activity
            // finishes, so onDestroy reports none.
            if (cameraController.captureRequested || cameraController.focusing || busy)
                return;
            if (singleShot) {
                singleShot = false;
                onVisualContextBreak(this.nativeHandle);
                setMode(3);
            } else {
                galleryAdapter.placeholderCount = 0;

                for (Gallery.Item item : (ArrayList<Gallery.Item>) galleryAdapter.items) {
                    item.removeAllFiles();
                }

                galleryAdapter.items.clear();
                super.onBackPressed();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Edge-to-edge is enabled before super.onCreate. The screen then publishes itself, reads
        // extras under the keys showScanner writes, restores preferences and builds camera mode.
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle extras = getIntent().getExtras();
        nativeHandle = extras.getLong("NATIVE_OBJECT");
        initialStatus = extras.getString("STATUS_MESSAGE");
        returnAllPages = extras.getBoolean("RETURN_ALL_PAGES");
        checkingQuality = extras.getInt("CHECKING_QUALITY");
        postFilters = extras.getIntArray("POSTPROCESSING_FILTERS");
        captureSeries = extras.getBoolean("CAPTURE_SERIES");
        allowAutoCapture = extras.getBoolean("ALLOW_AUTO_CAPTURE");
        requiredMessage = extras.getString("REQUIRED_MESSAGE_TEXT");
        filtersText = extras.getString("FILTERS_BTN_TEXT");
        rotateText = extras.getString("ROTATE_BTN_TEXT");
        cropText = extras.getString("CROP_BTN_TEXT");
        captureOnText = extras.getString("CAPTURE_IS_ON_TEXT");
        captureOffText = extras.getString("CAPTURE_IS_OFF_TEXT");
        reshootText = extras.getString("RESHOOT_TEXT");
        doneText = extras.getString("DONE_TEXT");
        cancelText = extras.getString("CANCEL_TEXT");
        saveText = extras.getString("SAVE_TEXT");
        noneFilterText = extras.getString("NONE_FILTER_TEXT");
        textFilterText = extras.getString("TEXT_FILTER_TEXT");
        textImageFilterText = extras.getString("TEXT_WITH_IMAGE_FILTER_TEXT");
        completeText = extras.getString("COMPLETE_TEXT");
        imageOfText = extras.getString("IMAGE_OF_TEXT");
        editText = extras.getString("EDIT_TEXT");
        rescanText = extras.getString("RESCAN_BTN_TEXT");
        removeText = extras.getString("REMOVE_BTN_TEXT");
        changeOrderText = extras.getString("CHANGE_ORDER_TEXT");
        yesText = extras.getString("YES_TEXT");
        noText = extras.getString("NO_TEXT");
        rescanPageText = extras.getString("RESCAN_PAGE_TEXT");
        removePageText = extras.getString("REMOVE_PAGE_TEXT");
        accentColor = extras.getInt("ACCENT_COLOR");
        // Preferences are private to this activity (mode 0). Auto capture defaults to off, the
        // torch to on and the rotation to 0, and onDestroy writes the same three keys.
        SharedPreferences preferences = getPreferences(0);
        autoCapture = preferences.getBoolean("recogn_autocapture", false);
        lightOn = preferences.getBoolean("recogn_light", true);
        rotateIndex = preferences.getInt("recogn_rotate_idx", 0);
        galleryAdapter = new Gallery(this);
        orientationHandler = new OrientationHandler(this, this);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setFitsSystemWindows(true);
        setContentView(rootLayout, new ViewGroup.LayoutParams(-1, -1));
        cameraController = new CameraController(this);
        currentItem = null;
        // startTime anchors the 1.5 s hint delay and the 5 s status lifetime.
        startTime = System.currentTimeMillis();
        setMode(1);
        // The worker thread exists only in series mode, the only path that posts thumbnail saves
        // to it.
        if (workerHandler == null && captureSeries) {
            workerThread = new HandlerThread("HandlerThread");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

    @Override
    public final void onDestroy() {
        // Stops the worker thread and drops queued saves, disables orientation tracking and
        // removes leftover views. Only the still-published instance saves preferences and reports
        // completion, because a newer scanner may already own instance.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Handler handler = workerHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            workerHandler = null;
            workerThread.quit();
            workerThread = null;
        }
        OrientationEventListener listener = orientationHandler;
        if (listener != null) {
            listener.disable();
        }
        orientationHandler = null;
        getContentResolver().unregisterContentObserver(contentObserver);
        cancelNotification();
        if (previewImage != null) {
            overlayLayout.removeView(previewImage);
            previewImage = null;
        }
        if (instance == this) {
            int index = 0;
            SharedPreferences.Editor editor = getPreferences(0).edit();
            editor.putBoolean("recogn_autocapture", autoCapture);
            editor.putBoolean("recogn_light", lightOn);
            editor.putInt("recogn_rotate_idx", rotateIndex);
            editor.commit();
            long handle = this.nativeHandle;
            if (handle != 0L) {
                Gallery adapter = this.galleryAdapter;
                // The array leaves out placeholders. Four entries with placeholderCount 1 give
                // length 3, filled in list order.
                Gallery.Item[] items = new Gallery.Item[adapter.items.size() - adapter.placeholderCount];
                for (Gallery.Item item : (ArrayList<Gallery.Item>) adapter.items) {
                    if (!item.isPlus) {
                        items[index] = item;
                        index++;
                    }
                }
                NativeOnScanCompletion(handle, returnAllPages, items);
                // The zero handle blocks a second report.
                this.nativeHandle = 0L;
            }
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // In camera mode the torch is switched off and the camera released with the same steps as
        // leaving mode 1, and onResume reopens it.
        if (mode == 1) {
            if (cameraController.hasTorch()) {
                cameraController.setTorch(false);
            }
            CameraController controller = cameraController;
            Camera camera = controller.camera;
            if (camera != null) {
                camera.setPreviewCallback(null);
                controller.camera.stopPreview();
                controller.camera.release();
            }
            controller.camera = null;
            controller.lastFrameJpeg = null;
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // In camera mode the camera is reopened for the current orientation and the torch state
        // applied again.
        if (mode == 1) {
            cameraController.openCamera(orientation, cameraPreview);
            if (cameraController.hasTorch()) {
                addLightButton();
                cameraController.setTorch(lightOn);
            }
        }
        super.onResume();
    }

    @Override
    public final void onStart() {
        // Orientation tracking runs only while the activity is started; onStop disables it again.
        super.onStart();
        OrientationHandler handler = orientationHandler;
        if (handler != null) {
            handler.enable();
        }
    }

    @Override
    public final void onStop() {
        OrientationEventListener listener = orientationHandler;
        if (listener != null) {
            listener.disable();
        }
        super.onStop();
    }

    /**
     * Asks whether to rescan the page. Yes and no go to listener codes 0 and 1, cancel and show to
     * code 0, and the dialog is kept in the dialog field.
     */
    public final void onDiscardClick(View v) {
        hideOptions();

        dialog = new AlertDialog.Builder(this)
                .setMessage(rescanPageText).setPositiveButton(yesText, new CaptureDialogClickListener(this, 0))
                .setNegativeButton(noText, new CaptureDialogClickListener(this, 1))
                .setOnCancelListener(new CaptureDialogCancelListener(this, 0))
                .create();
        dialog.setOnShowListener(new CaptureDialogShowListener(this, 0));
        dialog.show();
    }

    /**
     * Removes whichever left controls exist from their parents and nulls them, so addLeftButton
     * builds them anew.
     */
    public final void removeSideButtons() {
        if (leftButton != null) {
            leftButton.setOnClickListener(null);
            ((FrameLayout) leftButton.getParent()).removeView(leftButton);
            leftButton = null;
        }
        if (backButton != null) {
            backButton.setOnClickListener(null);
            ((FrameLayout) backButton.getParent()).removeView(backButton);
            backButton = null;
        }
    }

    /**
     * Closes the filter panel if it is open and restores the filters entry's tint. filtersButton
     * and filtersLabel must still exist.
     */
    public final void clearFilterOptions() {
        if (filterOptions != null) {
            filterItems.clear();
            selectedFilterView = null;
            filterOptions.removeAllViews();
            toolbarFrame.removeView(filterOptions);
            filterOptions = null;
            filtersButton.setColorFilter(0xFFFFFFFF);
            filtersLabel.setTextColor(0xFFFFFFFF);
        }
    }

    public final void hideOptions() {
        if (actionsOverlay != null) {
            actionsOverlay.setOnClickListener(null);
            contentFrame.removeView(actionsOverlay);
            actionsOverlay = null;
        }
    }

    /**
     * Stops any running animation on the notice before removing it from contentFrame.
     */
    public final void cancelNotification() {
        if (notificationView != null) {
            if (notificationView.getAnimation() != null) {
                notificationView.getAnimation().cancel();
                notificationView.clearAnimation();
            }
            contentFrame.removeView(notificationView);
            notificationView = null;
        }
    }

    /**
     * Pads one end of the strip by 60 dp in camera mode and 0 elsewhere, choosing the end from
     * orientation and rotation, and fades scrolling edges over 30 dp. Orientation 0 at 0 degrees
     * in camera mode pads the right end.
     */
    public final void updatePagesPadding() {
        int count = 0;
        if (mode == 1)
            count = Math.round(60 * getResources().getDisplayMetrics().density);
        switch (orientation) {
            case 1:
                if (rotationDegrees != 180) {
                    pagesView.setPadding(0, count, 0, 0);
                } else {
                    pagesView.setPadding(0, 0, 0, count);
                }
                pagesView.setVerticalFadingEdgeEnabled(true);
                break;
            case 2:
                if (rotationDegrees != 0) {
                    pagesView.setPadding(0, 0, count, 0);
                } else {
                    pagesView.setPadding(count, 0, 0, 0);
                }
                pagesView.setHorizontalFadingEdgeEnabled(true);
                break;
            case 3:
                if (rotationDegrees != 180) {
                    pagesView.setPadding(0, 0, 0, count);
                } else {
                    pagesView.setPadding(0, count, 0, 0);
                }
                pagesView.setVerticalFadingEdgeEnabled(true);
                break;
            default:
                if (rotationDegrees != 180) {
                    pagesView.setPadding(0, 0, count, 0);
                } else {
                    pagesView.setPadding(count, 0, 0, 0);
                }
                pagesView.setHorizontalFadingEdgeEnabled(true);
                break;
        }
        pagesView.setFadingEdgeLength(Math.round(30 * getResources().getDisplayMetrics().density));
    }

    /**
     * Shows the extracted document if the page was captured, otherwise the raw photo if it was
     * saved, otherwise nothing. Setting the bitmap to null first resets the view's remembered URI,
     * so setting the same URI again reloads a rewritten file.
     */
    public final void updateThumbnail() {
        if (thumbnailView != null) {
            thumbnailView.setImageBitmap(null);

            if (currentItem.mDocIsCaptured) {
                if (currentItem.documentUri == null) {
                    currentItem.documentUri = Uri.parse(currentItem.documentPath());
                }
                thumbnailView.setImageURI(currentItem.documentUri);
            } else if (currentItem.photoSaved) {
                if (currentItem.photoUri == null) {
                    currentItem.photoUri = Uri.parse(currentItem.photoPath());
                }
                thumbnailView.setImageURI(currentItem.photoUri);
            }
        }
    }

    /**
     * Reserves room around the thumbnail: 48 dp at the top for the top bar, plus 68 dp for the
     * review toolbar, or 128 dp in the overview for the 64 dp strip and the 64 dp completion bar.
     * The side comes from rotationDegrees.
     */
    public final void updateThumbnailLayout() {
        if (thumbnailView == null)
            return;

        if (bottomBar != null) {
            int inset2 = Math.round(68 * getResources().getDisplayMetrics().density);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = Math.round(48 * getResources().getDisplayMetrics().density);
            switch (rotationDegrees) {
                case 90:
                    params.rightMargin += inset2;
                    break;
                case 180:
                    params.bottomMargin += inset2;
                    break;
                case 270:
                    params.leftMargin += inset2;
                    break;
                default:
                    params.bottomMargin += inset2;
                    break;
            }
            thumbnailView.setLayoutParams(params);
        } else if (pagesView != null && mode == 3) {
            int inset2 = Math.round(128 * getResources().getDisplayMetrics().density);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = Math.round(48 * getResources().getDisplayMetrics().density);
            switch (rotationDegrees) {
                case 90:
                    params.rightMargin += inset2;
                    break;
                case 180:
                    params.bottomMargin += inset2;
                    break;
                case 270:
                    params.leftMargin += inset2;
                    break;
                default:
                    params.bottomMargin += inset2;
                    break;
            }
            thumbnailView.setLayoutParams(params);
        }
    }

    /**
     * Adds 450, or 360 when reverseRotation is set, and subtracts 360 until the result is below
     * 360. The result is the input plus 90 or plus 0, modulo 360. For example, rotationDegrees 0
     * with orientation 1 gives -90, which yields 0, or 270 when reversed. Inputs from -270 to 270
     * stay non-negative after the offset.
     */
    public final int normalizeAngle(int angle) {
        int result = reverseRotation ? angle + 360 : angle + 450;
        while (result >= 360)
            result -= 360;
        return result;
    }

    /**
     * Replaces any current notice with a rounded box in the given colour and fades it in over the
     * system short animation time. After delay milliseconds it posts ShotAnimationRunnable with
     * code 0.
     */
    public final void showNotification(int color, String msg, long delay) {
        cancelNotification();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        notificationView = inflater.inflate(2131558707, null);
        TextView textView = (TextView) notificationView.findViewById(2131362806);
        textView.setText(msg);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.leftMargin = lp.rightMargin = Math.round(20 * getResources().getDisplayMetrics().density);
        lp.bottomMargin = Math.round(100 * getResources().getDisplayMetrics().density);
        contentFrame.addView(notificationView, lp);

        shortAnimDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setColor(color);
        gradient.setCornerRadius(Math.round(12 * getResources().getDisplayMetrics().density));
        notificationView.setBackground(gradient);

        notificationView.setAlpha(0);
        notificationView.setVisibility(View.VISIBLE);
        notificationView.animate()
                .alpha(1)
                .setDuration(shortAnimDuration)
                .setListener(null);

        rootLayout.postDelayed(new ShotAnimationRunnable(this, 0), delay);
    }

    /**
     * Fits a dialog's content to a rotation. The first call records the content's natural size.
     * Sideways turns make the content 5/6 of the shorter screen side wide, rotate it and shift it
     * back to centre, and enlarge the window to hold it; other angles use wrap-content with no
     * shift. A 1080 px short side gives 900 px.
     */
    public final void sizeDialog(Dialog dlg, int rotation, boolean first) {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);

        final int minSize = Math.min(point.x, point.y);
        Window win = dlg.getWindow();
        win.setGravity(Gravity.CENTER);

        View contentView = dlg.findViewById(android.R.id.content);
        if (first) {
            viewWidth = contentView.getWidth();
            viewHeight = contentView.getHeight();
        }

        int wWidth;
        int wHeight;
        int wLeft;
        int wTop;

        // Integer division means 90 to 179 and 270 to 359 count as sideways.
        if (rotation / 90 == 1 || rotation / 90 == 3) {
            wWidth = (int) (minSize * 5 / 6.0F + 0.5F);
            wHeight = viewHeight;

            // Rotation is about the content's centre, so shifting by half the width and height
            // difference lines the turned box up with the window. The extra 2 dp moves it slightly
            // left.
            wLeft = (wHeight - wWidth) / 2 - Math.round(2 * getResources().getDisplayMetrics().density);
            wTop = (wWidth - wHeight) / 2;

            // The window takes the turned content's height plus 30 dp across and its width plus
            // 100 px down.
            win.setLayout(wHeight + Math.round(30 * getResources().getDisplayMetrics().density),
                    wWidth + 100);
        } else {
            wWidth = viewWidth;
            wHeight = viewHeight;

            win.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            wLeft = 0;
            wTop = 0;
        }

        contentView.getLayoutParams().width = wWidth;
        contentView.getLayoutParams().height = wHeight;
        contentView.setLayoutParams(contentView.getLayoutParams());
        contentView.setRotation(rotation);
        contentView.setTranslationX(wLeft);
        contentView.setTranslationY(wTop);
    }

    public final void onDismissOptionsClick(View v) {
        hideOptions();
    }

    /**
     * Works like onDiscardClick but asks about removing the page, with listener codes 2 and 3 and
     * code 1 for cancel and show.
     */
    public final void onRemovePageClick(View v) {
        hideOptions();
        dialog = new AlertDialog.Builder(this)
                .setMessage(removePageText).setPositiveButton(yesText, new CaptureDialogClickListener(this, 2))
                .setNegativeButton(noText, new CaptureDialogClickListener(this, 3))
                .setOnCancelListener(new CaptureDialogCancelListener(this, 1))
                .create();
        dialog.setOnShowListener(new CaptureDialogShowListener(this, 1));
        dialog.show();
    }

    /**
     * Opens the reorder grid. onConfirmClick or back returns to the overview.
     */
    public final void onGridClick(View v) {
        setMode(5);
    }

    /**
     * Native entry points, each taking nativeHandle as its first argument. This one receives the
     * final page array from onDestroy.
     */
    public static native void NativeOnScanCompletion(long object, boolean returnAllPages, Gallery.Item[] items);

    public static native void NativePageRecognitionResult(long object, String scanningResult, int pageID,
            boolean recognized, boolean pageInputCrop, float generalizedQuality, float perspectiveDistortionQuality,
            float whitePaperQuality, float textContrastQuality, float borderQuality, long occurredTips);

    public static native void backToPagePostprocessing(long object, String knownID);

    public static native void extractDocumentEx(long object, float[] polygon, int orientationNumber, int postFilters);

    public static native float[] getContourForPhoto(long object, int width, int height);

    public static native void onVisualContextBreak(long object);

    public static native void processPhoto(long object, String photoId, int filterType, int orientationNumber,
            int postFilters);

    public static native void processPreview(long object, byte[] frameJPEG, int orientationNumber,
            int contextManager);

    public static native void savePageForPostprocessing(long object);
}
