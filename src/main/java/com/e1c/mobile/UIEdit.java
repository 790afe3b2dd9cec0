/*
 * A text input view with a native peer, identified by `nativeView`, that pushes its state in
 * through `doSync` and `doEditSync`. The view reports input, focus, keys and geometry back through
 * static native methods. While editing is enabled, the view is its own `InputFilter`, so the
 * native side can accept or drop each insertion. Programmatic updates lower `suspendCount` to
 * strip the filters and text watcher, so their changes are not echoed back. Text, selection and
 * layout changes are merged into one posted `run()` on the main looper; it applies any pending
 * text and sends scroll, selection and line geometry to native. Touch handling scrolls and flings
 * the content itself, forwards pointer events to native, and cancels the native gesture once a
 * drag has taken over.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.e1c.mobile.anim.AnimationSet;

/**
 * The view serves as its own input filter, as the `Runnable` posted to `mainHandler`, and as its
 * own editor-action listener, so all three callbacks share the instance's state.
 */
@SuppressLint("AppCompatCustomView")
public class UIEdit extends EditText implements IView, InputFilter, Runnable, TextView.OnEditorActionListener
{
    /**
     * An empty filter array installed while filters are suspended, so programmatic text
     * replacement is neither trimmed nor vetoed.
     */
    public static final InputFilter[] EMPTY_FILTERS = new InputFilter[0];

    /**
     * `strokeRect` and `strokePaint` are scratch drawing state shared by all instances.
     * `strokePaint` is created lazily by `setBorderColor` before any visible stroke can be drawn.
     */
    public static final RectF strokeRect = new RectF();
    public static Paint strokePaint;
    public static LayoutInflater inflater;
    /**
     * Cleared for every instance the first time `clipPath` throws in `draw`; after that,
     * `setCornerRadius` no longer changes corners.
     */
    public static boolean clipPathSupported = true;

    /**
     * All deferred work (the coalesced `run` and the key tasks) is posted here, so it runs on the
     * main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static scratch arrays for the pointer ids and coordinates forwarded to native, with room for
     * ten pointers and shared across instances.
     */
    public static final int[] pointerIds      = new int[10];
    public static final float[] pointerXs     = new float[10];
    public static final float[] pointerYs     = new float[10];
    /**
     * Scratch geometry reused by `run` for the caret line bounds or the selection outline, so no
     * objects are allocated per update.
     */
    public static final Path selectionPath    = new Path();
    public static final Rect lineBoundsRect   = new Rect();
    public static final RectF selectionBounds = new RectF();

    /**
     * Holds the running animation while detached, so `onAttachedToWindow` can reinstate it.
     */
    public Animation savedAnimation;
    public final EditLengthFilter lengthFilter;
    /**
     * The filters that `enableEditing` reinstalls. It starts as the length filter followed by this
     * view and is re-read from the view whenever editing is suspended.
     */
    public InputFilter[] savedFilters;
    /**
     * When false, touches are not dispatched and `isEnabledRecursive` reports false.
     */
    public boolean syncEnabled;
    public float roundedCorner;
    public int backgroundColor;
    public int strokeColor;
    public int strokeWidth;
    public boolean roundedEnabled;
    /**
     * Centre of the view in parent coordinates; `applyLayout` turns it into a translation.
     */
    public float positionX, positionY;
    /**
     * `boundsLeft` and `boundsTop` are the content scroll offsets, and `boundsRight` and
     * `boundsBottom` are the width and height used by `applyLayout`.
     */
    public float boundsLeft, boundsTop;
    public float boundsRight, boundsBottom;
    /**
     * Handle of the native peer. Zero means detached, and focus and touch callbacks skip native
     * calls in that case.
     */
    public long nativeView;
    /**
     * A non-null value means the next `run` must replace the whole text and then apply
     * `pendingSelStart` and `pendingSelEnd`.
     */
    public String pendingText;
    public int pendingSelStart;
    public int pendingSelEnd;
    /**
     * Balance counter for editing: 1 while filters and the watcher are installed, 0 during a
     * programmatic update. Every decrement must be matched by `enableEditing`.
     */
    public int suspendCount;
    /**
     * A focus request received while unfocused is parked here and replayed by `getFocus`.
     */
    public Rect pendingRect;
    public int pendingDirection;
    /**
     * Set on `ACTION_DOWN` and cleared when a drag cancels the native gesture. While false, no
     * further events go to native until the next down.
     */
    public boolean isTouched;
    /**
     * Pointer id whose movement drives scrolling; `INVALID_POINTER_ID` when no gesture is tracked.
     */
    public int activeTouchPointer;
    /**
     * On-screen location captured at `ACTION_DOWN`. If the location differs later in the gesture,
     * the gesture is cancelled.
     */
    public final int[] screenPos;
    public boolean showSoftInputOnFocus;
    public int inputType_Content_TypeClass;
    public int inputType_Content_TypeVariation;
    public int currTextAutofillHint;

    /**
     * `create` stores the minimum fling velocity in `pendingX` and the maximum in `pendingY`; the
     * fling code in `onTouchEvent` reads them.
     */
    public GestureTracker gestureTracker;
    public Scroller scroller;
    public int touchSlop;
    public float lastX;
    public float lastY;
    /**
     * Movement summed since down. It is compared with `touchSlop` and the tap timeout to decide
     * when a drag takes over.
     */
    public float totalMoveX;
    public float totalMoveY;
    public long touchDownTime;
    /**
     * Set when a drag is first intercepted. The next forwarding step turns it into a single
     * `ACTION_CANCEL` for native, then clears it.
     */
    public boolean contentMoved;
    public boolean touchIntercepted;
    /**
     * Stays true from a screen-move cancellation until the next `ACTION_DOWN`, so the remaining
     * events of that gesture return false.
     */
    public boolean touchCancelled;
    /**
     * Only changed while `multiLine` is true, so single-line fields always scroll horizontally.
     */
    public boolean scrollEnabled;
    public boolean multiLine;
    public boolean inputPending;
    public boolean passwordFlag;
    public boolean autocompleteFlag;
    /**
     * Reading of the values in `doEditSync`: 1 adds no-suggestions and 2 adds auto-correct for
     * text classes. The default of 2 comes from the constructor.
     */
    public int capitalization;
    public final UIEditTextWatcher textWatcher;

    /**
     * Only sets defaults. Filters and the text watcher are not installed until `enableEditing`
     * raises `suspendCount` from 0 to 1, which `create` does.
     */
    public UIEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scrollEnabled        = true;
        lengthFilter         = new EditLengthFilter(this);
        // Filters run in array order, so the length limit trims an insertion before the native
        // veto in `filter` sees it.
        savedFilters         = new InputFilter[] { lengthFilter, this };
        // `FOCUS_DOWN` is the direction `getFocus` uses when no earlier request was parked.
        pendingDirection     = FOCUS_DOWN;
        activeTouchPointer   = MotionEvent.INVALID_POINTER_ID;
        screenPos            = new int[2];
        showSoftInputOnFocus = true;
        inputType_Content_TypeClass = 0;
        inputType_Content_TypeVariation = 0;
        currTextAutofillHint = 0;
        autocompleteFlag     = false;
        capitalization       = 2;
        textWatcher          = new UIEditTextWatcher(this);
    }

    @SuppressLint("InflateParams")
    @Keep
    private static IView create(long nativeView)
    {
        // The inflater is cached in a static field the first time, and all later views reuse it.
        if (inflater == null)
            inflater = (LayoutInflater) App.sActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UIEdit view = (UIEdit) inflater.inflate(R.layout.layout_edit, null);
        view.setTextColor(0xFF000000);
        // `setCornerRadius` and `setBackgroundColor` cast the background to `GradientDrawable`, so
        // this background type has to stay.
        final GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(0x00000000);
        view.setBackgroundDrawable(background);
        view.setPadding(0,0,0,0);
        view.setLineSpacing(0,1.0f);

        final Context ctx = view.getContext();
        final ViewConfiguration config = ViewConfiguration.get(ctx);
        view.touchSlop = config.getScaledTouchSlop();
        view.scroller  = new Scroller(ctx);
        // The gesture tracker keeps the scaled fling limits so the up handler can clamp the
        // release velocity, e.g. drop anything at or below the minimum.
        final GestureTracker tracker = new GestureTracker();
        tracker.pendingX             = config.getScaledMinimumFlingVelocity();
        tracker.pendingY             = config.getScaledMaximumFlingVelocity();
        view.gestureTracker          = tracker;

        view.setVerticalScrollBarEnabled(false);
        view.setVerticalFadingEdgeEnabled(false);
        // Horizontal fading matches the single-line default; `doEditSync` toggles it when
        // `multiLine` changes.
        view.setHorizontalFadingEdgeEnabled(true);
        view.setOnEditorActionListener(view);

        view.nativeView = nativeView;
        // Raises `suspendCount` from 0 to 1, installing `savedFilters` and the text watcher.
        view.enableEditing();
        return view;
    }

    /**
     * Calls `requestLayout` only when the gravity really changes, so repeated sync calls with the
     * same value cost nothing.
     */
    public void setGravityInternal(int gravity)
    {
        if (super.getGravity() != gravity)
        {
            super.setGravity(gravity);
            requestLayout();
        }
    }

    /**
     * A multi-line field with scrolling disabled ignores scroll requests, including those the text
     * view makes itself to keep the cursor visible.
     */
    @Override
    public final void scrollTo(int x, int y)
    {
        if (scrollEnabled || !multiLine)
            super.scrollTo(x, y);
    }

    /**
     * Replays a focus request parked by `requestFocus` while unfocused, then resets the parked
     * values so a later call starts from `FOCUS_DOWN` with no rectangle. The keyboard is shown
     * only if focus was granted.
     */
    public boolean getFocus()
    {
        final boolean result = super.requestFocus(pendingDirection, pendingRect);
        pendingDirection     = FOCUS_DOWN;
        pendingRect          = null;
        showKeyboard(result);
        return result;
    }

    /**
     * No effect once `clipPathSupported` is false. The stored radius also drives the clip and
     * stroke shape in `draw`.
     */
    public void setCornerRadius(float corner)
    {
        if (clipPathSupported && roundedCorner != corner)
        {
            final GradientDrawable gd = (GradientDrawable) getBackground();
            roundedCorner = corner;
            gd.setCornerRadius(corner);
        }
    }

    /**
     * Hides with `INVISIBLE` rather than `GONE`, so the view keeps its layout space.
     */
    @Override
    public void setVisible(boolean visible)
    {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Drops any pending coalesced `run`, so no update reaches native after removal. The keyboard
     * is hidden before the view leaves its parent.
     */
    @Override
    public final void removeFromParent()
    {
        mainHandler.removeCallbacks(this);
        hideKeyboard();
        final ViewParent parent = getParent();
        if (parent != null)
            ((ViewGroup) parent).removeView(this);
    }

    /**
     * `nativeView` is zeroed first so the focus loss caused by removal does not call back into
     * native.
     */
    @Override
    public final void detachNative()
    {
        nativeView = 0;
        removeFromParent();
    }

    /**
     * With rounding on, drawing is clipped to the border rectangle inset by half the stroke width.
     * For example, a stroke of 4 insets by 2, which keeps the centred stroke inside the view. The
     * clip is set at the current scroll offset because canvas coordinates follow the scroll.
     */
    @Override
    public final void draw(Canvas canvas)
    {
        int prevCount = 0;
        if (roundedEnabled)
        {
            final int sx = getScrollX();
            final int sy = getScrollY();
            // Saves the canvas only when a stroke will be drawn, so the clip can be removed before
            // stroking. Otherwise `prevCount` stays 0 and the clip is simply left in place.
            if (strokeWidth > 0 && Color.alpha(strokeColor) != 0)
                prevCount = canvas.save();
            if (roundedCorner > 0)
            {
                final float w = strokeWidth / 2.0f;
                try
                {
                    canvas.clipPath(Utils.roundRectPath(sx + w, sy + w, sx + getWidth() - w, sy + getHeight() - w, roundedCorner));
                }
                catch (UnsupportedOperationException ex)
                {
                    // `setCornerRadius` runs before the flag is cleared, because it does nothing
                    // once `clipPathSupported` is false. This resets the background corners to 0
                    // before rectangular clipping is used from then on.
                    setCornerRadius(0.0f);
                    clipPathSupported = false;
                    canvas.clipRect(sx + w, sy + w, sx + getWidth() - w, sy + getHeight() - w);
                }
            }
            else
            {
                final float w = strokeWidth / 2.0f;
                canvas.clipRect(sx + w, sy + w, sx + getWidth() - w, sy + getHeight() - w);
            }
        }
        super.draw(canvas);
        if (strokeWidth > 0 && Color.alpha(strokeColor) != 0)
        {
            // Restores the state saved above, so the stroke is not cut by the content clip. When
            // rounding is off, nothing was saved.
            if (roundedEnabled)
                canvas.restoreToCount(prevCount);
            // A single static paint serves every instance, so width and colour are set again on
            // each draw.
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
            final int sx = getScrollX();
            final int sy = getScrollY();
            final float w = strokeWidth / 2.0f;
            strokeRect.set(sx + w, sy + w, sx + getWidth() - w, sy + getHeight() - w);
            if (roundedCorner > 0)
                canvas.drawRoundRect(strokeRect, roundedCorner, roundedCorner, strokePaint);
            else
                canvas.drawRect(strokeRect, strokePaint);
        }
    }

    /**
     * Applies only the flags this view understands: sync, enabled, rounding, border, corner,
     * background, bounds, position, rotation, scale and alpha. Most other parameters are ignored
     * here. The attached animation is then started if it has not begun, or cleared once it reports
     * idle.
     */
    @Override
    public final void doSync(boolean changeSyncEnabled, boolean enabledSync, boolean changeEnabledOrVisible, boolean enableOrVisible,
                             boolean changeBorderColor, int borderColor, int borderWidth, boolean changeCorner, float corner, boolean changeBackgroundColor,
                             int backgroundColor, boolean changeBounds, float bl, float bt, float br, float bb, boolean changePosition, float px, float py,
                             boolean changeRotation, float rotationAngle, boolean changeScale, float sw, float sh, boolean changeAlpha, float alpha,
                             boolean changeClientRect, boolean clipCanvas, float cc_x, float cc_y, float cc_w, float cc_h, boolean changelContent,
                             Object newContent, int[] updatePixels, boolean rotateRepeatable, int dw, int dh, int g, int color, int renderMode,
                             boolean addWebClient, int addWebChromeMask, int webChromeResult, int scaleMode, int mediaPlaybackRequiresGesture, boolean blocksFound,
                             int unused, boolean changeRounded, boolean enabledRounded, boolean changeInsets, float wl, float wt, float wr, int mode, boolean changeColor,
                             boolean useShapeAlpha, boolean useShapeColor, int rippleRadius)
    {
        if (changeSyncEnabled)
            syncEnabled = enabledSync;
        if (changeEnabledOrVisible)
            setEnabled(enableOrVisible);
        if (changeRounded)
        {
            roundedEnabled = enabledRounded;
            invalidate();
        }
        if (changeBorderColor)
        {
            // The width is stored before the colour is applied, so the invalidate triggered by the
            // colour change draws with the new width.
            strokeWidth = borderWidth;
            AnimationSet.applyBorderColor(this, borderColor);
        }
        if (changeCorner)
            setCornerRadius(corner);
        if (changeBackgroundColor)
            AnimationSet.applyBackgroundColor(this, backgroundColor);
        if (changeBounds)
            AnimationSet.applyBounds(this, bl, bt, br, bb);
        if (changePosition)
            AnimationSet.applyPosition(this, px, py);
        if (changeRotation)
            AnimationSet.applyRotation(this, rotationAngle);
        if (changeScale)
            AnimationSet.applyScale(this, sw, sh);
        if (changeAlpha)
            AnimationSet.setAlphaCompat(this, alpha);
        final Animation anim = getAnimation();
        if (anim != null)
        {
            // The animation is assumed to be an `AnimationSet`. The cast is reached only when the
            // animation has already started.
            if (!anim.hasStarted())
                startAnimation(anim);
            else if (((AnimationSet) anim).isIdle())
                clearAnimation();
        }
    }

    /**
     * Has no children, so there is nothing to sync.
     */
    @Override
    public final void doSyncChildren(IView[] views)
    {
    }

    @Override
    public void setBackgroundColor(int backgroundColor)
    {
        final GradientDrawable gd = (GradientDrawable) getBackground();
        this.backgroundColor = backgroundColor;
        gd.setColor(backgroundColor);
    }

    /**
     * The paint is created on the first change. Because `strokeColor` starts at 0, any colour with
     * nonzero alpha differs from it, so the paint exists before `draw` strokes.
     */
    @Override
    public void setBorderColor(int borderColor)
    {
        if (strokeColor != borderColor)
        {
            if (strokePaint == null)
            {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
            }
            strokeColor = borderColor;
            invalidate();
        }
    }

    /**
     * Reports the change to the activity in every case. On loss it hides the soft keyboard if this
     * view owns the input method. The cursor and native are updated only while a native peer is
     * attached.
     */
    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        App.sActivity.setActiveView(this, gainFocus);
        if (!gainFocus)
        {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive(this))
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        if (nativeView != 0)
        {
            setCursorVisible(gainFocus);
            NativeOnFocusChanged(nativeView, gainFocus);
        }
    }

    /**
     * Restores the animation that `onDetachedFromWindow` saved and cancelled.
     */
    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (savedAnimation != null)
            setAnimation(savedAnimation);
    }

    @Override
    public final void onDetachedFromWindow()
    {
        savedAnimation = getAnimation();
        if (savedAnimation != null)
            savedAnimation.cancel();
        hideKeyboard();
        super.onDetachedFromWindow();
    }

    /**
     * Changes only the translation that `applyLayout` derives, but the layout is requested so
     * `applyLayout` runs again.
     */
    @Override
    public final void setPosition(float x, float y)
    {
        if (positionX != x || positionY != y)
        {
            positionX = x;
            positionY = y;
            requestLayout();
        }
    }

    /**
     * Right and bottom are width and height and trigger a layout when they change. Left and top
     * are applied immediately as the scroll offset, bypassing the `scrollTo` override so they work
     * even when scrolling is disabled.
     */
    @Override
    public final void setBounds(float l, float t, float r, float b)
    {
        if (boundsRight != r || boundsBottom != b)
        {
            boundsRight  = r;
            boundsBottom = b;
            requestLayout();
        }
        boundsLeft = l;
        super.scrollTo(Math.round(l), Math.round(boundsTop = t));
    }

    @Override
    public final void getBounds(RectF rect)
    {
        rect.left   = boundsLeft;
        rect.top    = boundsTop;
        rect.right  = boundsRight;
        rect.bottom = boundsBottom;
    }

    @Override
    public final void getPosition(PointF point)
    {
        point.x = positionX;
        point.y = positionY;
    }

    /**
     * The pivot is reported as the position, which `applyLayout` treats as the view's centre.
     */
    @Override
    public final void getPivot(PointF point)
    {
        point.x = positionX;
        point.y = positionY;
    }

    /**
     * Measures and lays out at exactly the bounds size, then translates so `positionX`/`positionY`
     * lands at the centre. Example: position (100, 50) with size 80×20 gives translation (60, 40).
     * If no further layout is pending, a fresh `run` is posted so native receives the new
     * geometry.
     */
    @Override
    public final void applyLayout()
    {
        final int width  = Math.round(boundsRight);
        final int height = Math.round(boundsBottom);
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        layout(0, 0, width, height);
        setTranslationX(positionX - boundsRight / 2.0f);
        setTranslationY(positionY - boundsBottom / 2.0f);
        if (!isLayoutRequested())
        {
            // Removing before posting keeps at most one `run` queued, however many triggers fire
            // in a frame.
            mainHandler.removeCallbacks(this);
            mainHandler.post(this);
        }
    }

    /**
     * Text changes only schedule the coalesced `run`. While a layout is still requested the post
     * is skipped, because `applyLayout` posts it after laying out.
     */
    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        if (!isLayoutRequested())
        {
            mainHandler.removeCallbacks(this);
            mainHandler.post(this);
        }
    }

    @Override
    public final void onSelectionChanged(int selStart, int selEnd)
    {
        super.onSelectionChanged(selStart, selEnd);
        if (!isLayoutRequested())
        {
            mainHandler.removeCallbacks(this);
            mainHandler.post(this);
        }
    }

    /**
     * Kept by name. It stores the text and selection for the next `run`, so only the latest call
     * before that `run` takes effect. The text is applied with filters and watcher suspended, so
     * it is neither vetoed nor reported back as user input.
     */
    @SuppressWarnings({"SameParameterValue", "deprecation"})
    @Keep
    public void setText(String text, int selStart, int selEnd)
    {
        pendingText     = text;
        pendingSelStart = selStart;
        pendingSelEnd   = selEnd;
        mainHandler.removeCallbacks(this);
        mainHandler.post(this);
    }

    /**
     * Negative lengths are clamped to 0 before reaching the length filter.
     */
    @SuppressWarnings("unused")
    public void setMaxLength(int length)
    {
        lengthFilter.maxLength = Math.max(length, 0);
    }

    /**
     * Screen coordinates are built by adding the raw-minus-local offset of the event to each
     * pointer. The method tracks one active pointer for scrolling, flings on release, and forwards
     * the event to native unless a drag has taken over. It then passes the event to the text view,
     * unless the view has moved on screen since the down.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        final int pointerCount = event.getPointerCount();
        final int action       = event.getActionMasked();
        final int pointerIndex = event.getActionIndex();
        final long eventTime   = event.getEventTime();
        final float rawXY      = event.getRawX() - event.getX();
        final float rawYX      = event.getRawY() - event.getY();

        switch (action)
        {
            // A down resets all gesture state, stops any running fling, and records the screen
            // location used for the move check further on.
            case MotionEvent.ACTION_DOWN:
            {
                lastX = event.getX() + rawXY;
                lastY = event.getY() + rawYX;
                activeTouchPointer = event.getPointerId(0);
                touchDownTime = eventTime;
                totalMoveX    = 0.0f;
                totalMoveY    = 0.0f;
                gestureTracker.lastTime    = eventTime;
                gestureTracker.anchorEnd   = eventTime;
                gestureTracker.anchorStart = eventTime;
                gestureTracker.velocityX   = 0.0f;
                gestureTracker.velocityY   = 0.0f;
                gestureTracker.initialized = true;
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                touchCancelled    = false;
                contentMoved      = false;
                touchIntercepted  = false;
                isTouched = true;
                getLocationOnScreen(screenPos);
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (activeTouchPointer != MotionEvent.INVALID_POINTER_ID)
                {
                    final int moveIdx = event.findPointerIndex(activeTouchPointer);
                    final float moveX = event.getX(moveIdx) + rawXY;
                    final float moveY = event.getY(moveIdx) + rawYX;
                    final float deltaX = moveX - lastX;
                    final float deltaY = moveY - lastY;
                    final Layout layout = getLayout();
                    if (layout != null)
                    {
                        // Single-line fields scroll horizontally over the first line's width.
                        // Multi-line fields use the layout width and scroll vertically over the
                        // layout height. The maximum offset is the content size minus the padded
                        // view size.
                        int contentHeight;
                        if (multiLine)
                            contentHeight = layout.getWidth();
                        else
                            contentHeight = (int) layout.getLineWidth(0);
                        handleDragScroll(deltaX, deltaY, contentHeight - (getWidth() - getPaddingRight() - getPaddingLeft()),
                                layout.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()), eventTime);
                    }
                    // The tracker is updated with the same delta given to `handleDragScroll`,
                    // before `lastX`/`lastY` advance.
                    gestureTracker.update(eventTime, moveX - lastX, moveY - lastY);
                    lastX = moveX;
                    lastY = moveY;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            {
                activeTouchPointer = MotionEvent.INVALID_POINTER_ID;
                gestureTracker.initialized = false;
                touchIntercepted = false;
                break;
            }

            // If the tracked pointer lifts, tracking moves to the other pointer: index 1 when
            // index 0 lifted, otherwise index 0. The tracker restarts so the handover does not
            // register as a jump.
            case MotionEvent.ACTION_POINTER_UP:
            {
                final int ptrIdx = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerId(ptrIdx) == activeTouchPointer)
                {
                    int remainIndex = 0;
                    if (ptrIdx == 0)
                        remainIndex = 1;
                    lastX              = event.getX(remainIndex) + rawXY;
                    lastY              = event.getY(remainIndex) + rawYX;
                    activeTouchPointer = event.getPointerId(remainIndex);
                    final long time = event.getEventTime();
                    gestureTracker.lastTime    = time;
                    gestureTracker.anchorEnd   = time;
                    gestureTracker.anchorStart = time;
                    gestureTracker.velocityX   = 0.0f;
                    gestureTracker.velocityY   = 0.0f;
                    gestureTracker.initialized = true;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                if (activeTouchPointer != MotionEvent.INVALID_POINTER_ID)
                {
                    final int upIdx = event.findPointerIndex(activeTouchPointer);
                    final float upX = event.getX(upIdx) + rawXY;
                    final float upY = event.getY(upIdx) + rawYX;
                    gestureTracker.update(eventTime, upX - lastX, upY - lastY);

                    // fling velocity: clamped to the maximum, dropped below the minimum
                    final GestureTracker tracker = gestureTracker;
                    // Release speed per axis is the tracker velocity times 2000 divided by the
                    // elapsed time. For example, 300 over 100 ms gives 6000, which is clamped to
                    // the maximum and then zeroed if at or below the minimum. With no elapsed time
                    // the maximum is used. The result is negated because a finger moving right
                    // scrolls content left.
                    final long durationX = tracker.lastTime - tracker.anchorStart;
                    float flingX = durationX > 0 ? tracker.velocityX * 2000.0f / durationX : tracker.pendingY;
                    if (Math.abs(flingX) > tracker.pendingY)
                        flingX = flingX > 0.0f ? tracker.pendingY : -tracker.pendingY;
                    int velocityX = -(int) (Math.abs(flingX) <= tracker.pendingX ? 0.0f : flingX);
                    final long durationY = tracker.lastTime - tracker.anchorEnd;
                    float flingY = durationY > 0 ? tracker.velocityY * 2000.0f / durationY : tracker.pendingY;
                    if (Math.abs(flingY) > tracker.pendingY)
                        flingY = flingY > 0.0f ? tracker.pendingY : -tracker.pendingY;
                    int velocityY = -(int) (Math.abs(flingY) <= tracker.pendingX ? 0.0f : flingY);

                    if (velocityX != 0 || velocityY != 0)
                    {
                        final Layout layout = getLayout();
                        if (layout != null)
                        {
                            int contentHeight;
                            if (multiLine)
                                contentHeight = layout.getWidth();
                            else
                                contentHeight = (int) layout.getLineWidth(0);
                            int maxScrollX = contentHeight - (getWidth() - getPaddingRight() - getPaddingLeft());
                            int maxScrollY = layout.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop());
                            // The fling starts only if the content can still move in that
                            // direction and scrolling is enabled, and it is bounded to [0, max] on
                            // both axes.
                            if (handleDragScroll(velocityX, velocityY, maxScrollX, maxScrollY, eventTime))
                            {
                                scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, Math.max(0, maxScrollX), 0, Math.max(0, maxScrollY));
                                invalidate();
                            }
                        }
                    }
                    lastX = upX;
                    lastY = upY;
                }
                // Up always ends tracking, even when no pointer was being tracked.
                activeTouchPointer = MotionEvent.INVALID_POINTER_ID;
                gestureTracker.initialized = false;
                touchIntercepted = false;
                break;
            }
        }

        /* forward the touch event to the native view */
        if (nativeView != 0 && isTouched && (!touchIntercepted || !scrollEnabled || contentMoved))
        {
            for (int i = 0; i < pointerCount; i++)
            {
                pointerIds[i] = event.getPointerId(i);
                pointerXs[i]  = event.getX(i) + rawXY;
                pointerYs[i]  = event.getY(i) + rawYX;
            }
            if (contentMoved)
            {
                contentMoved    = false;
                isTouched    = false;
                UIView.NativeOnTouchEvent(nativeView, MotionEvent.ACTION_CANCEL, event.getEventTime(), pointerIds[pointerIndex], pointerCount, pointerIds, pointerXs, pointerYs, false);
            }
            else
            {
                UIView.NativeOnTouchEvent(nativeView, action, event.getEventTime(), pointerIds[pointerIndex], pointerCount, pointerIds, pointerXs, pointerYs, false);
            }
        }
        if (!touchCancelled)
        {
            int[] currScreenPos = {0, 0};
            getLocationOnScreen(currScreenPos);
            try
            {
                // If the view has moved on screen since the down, for example because its parent
                // scrolled, the text view receives a synthetic cancel and the rest of the gesture
                // is refused.
                if (isTouched && (screenPos[0] != currScreenPos[0] || screenPos[1] != currScreenPos[1]))
                {
                    // the view moved on screen during the gesture: cancel it
                    activeTouchPointer = MotionEvent.INVALID_POINTER_ID;
                    gestureTracker.initialized = false;
                    touchIntercepted = false;
                    touchCancelled = true;
                    final MotionEvent cancelWhenActionDown = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                    super.onTouchEvent(cancelWhenActionDown);
                    cancelWhenActionDown.recycle();
                    return false;
                }
                // Exceptions from the text view's own touch handling are swallowed and reported as
                // unhandled.
                return super.onTouchEvent(event);
            }
            catch (Throwable ignored)
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Touches are ignored entirely while sync is off or the view is not visible.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev)
    {
        return syncEnabled && getVisibility() == View.VISIBLE && super.dispatchTouchEvent(ev);
    }

    /**
     * Advances the view's own fling scroller after the text view's scroll step. It is gated like
     * `scrollTo`, so a fling cannot move a multi-line field whose scrolling is disabled.
     */
    @Override
    public final void computeScroll()
    {
        if (scrollEnabled || !multiLine)
        {
            super.computeScroll();
            if (scroller.computeScrollOffset())
            {
                super.scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postInvalidate();
            }
        }
    }

    @Override
    public final void traceViews(int level)
    {
        String shift = "";
        for (int i = 0; i < level; i++)
            shift += "|";
        getVisibility();
        getLeft();
        getTop();
        getRight();
        getBottom();
    }

    /**
     * Requires sync on, visibility and alpha of at least 0.1, and then asks the parent. A parent
     * that is not an `IView` makes the result false.
     */
    @Override
    public final boolean isEnabledRecursive()
    {
        if (syncEnabled && getVisibility() == View.VISIBLE && getAlpha() >= 0.1f)
        {
            final ViewParent parent = getParent();
            return parent instanceof IView && ((IView) parent).isEnabledRecursive();
        }
        return false;
    }

    @Override
    public long getNativeView()
    {
        return nativeView;
    }

    /**
     * Both overloads wrap the caller's callback in `UIEditActionModeCallback` before the selection
     * or insertion action mode starts.
     */
    @Override
    public final ActionMode startActionMode(ActionMode.Callback callback)
    {
        return super.startActionMode(new UIEditActionModeCallback(this, callback));
    }

    @Override
    public final ActionMode startActionMode(ActionMode.Callback callback, int type)
    {
        return super.startActionMode(new UIEditActionModeCallback(this, callback), type);
    }

    /**
     * Returns true when the content can still scroll in the drag direction on its axis (vertical
     * for multi-line, horizontal otherwise) and scrolling is enabled. It then stops the parent
     * from intercepting. Once the summed movement exceeds `touchSlop` or the tap timeout has
     * passed, it marks the touch intercepted and the content moved. Example: slop 8, a 5 px move
     * within the timeout is not intercepted, but 12 px is.
     */
    public final boolean handleDragScroll(float deltaX, float deltaY, int maxOffsetX, int maxOffsetY, long nativeTouchTime)
    {
        // A positive delta scrolls toward offset 0, so it needs `getScrollY()` > 0. A negative
        // delta needs room left before `maxOffsetY`. Single-line fields use the same test on X.
        if ((multiLine && maxOffsetY > 0 && deltaY != 0 && (deltaY > 0.0d ? getScrollY() > 0 : maxOffsetY - getScrollY() > 0)) || (!multiLine
                && maxOffsetX > 0 && deltaX != 0.0d && (deltaX > 0.0d ? getScrollX() > 0 : maxOffsetX - getScrollX() > 0)))
        {
            if (scrollEnabled)
            {
                final ViewParent parent = getParent();
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                if (!touchIntercepted)
                {
                    totalMoveX += deltaX;
                    totalMoveY += deltaY;
                    if (!(Math.abs(totalMoveX) <= touchSlop && Math.abs(totalMoveY) <= touchSlop &&
                            (nativeTouchTime - touchDownTime) <= ViewConfiguration.getTapTimeout()))
                    {
                        touchIntercepted = true;
                        contentMoved = true;
                    }
                }
                return true;
            }
            else
            {
                touchIntercepted = false;
            }
        }
        else
        {
            touchIntercepted = false;
        }
        return false;
    }

    /**
     * Back or escape is consumed on key down, and the key up hides the keyboard and clears focus.
     * Tab or enter in an enabled single-line field is deferred to a posted `UIEditUpdateTask` and
     * consumed.
     */
    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        boolean wasHandled = super.onKeyPreIme(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
            return wasHandled | ((event.getAction() == KeyEvent.ACTION_DOWN) || hideKeyboard());
        else if (isEnabled() && !multiLine && (keyCode == KeyEvent.KEYCODE_TAB || keyCode == KeyEvent.KEYCODE_ENTER))
        {
            mainHandler.post(new UIEditUpdateTask(this, event.getAction(), keyCode, event.getMetaState()));
            return true;
        }
        return wasHandled;
    }

    /**
     * Ctrl+C or Ctrl+X, with no modifier other than ctrl, asks native whether copying is allowed.
     * A refusal returns false before the text view can copy.
     */
    @Override
    public final boolean onKeyShortcut(int keyCode, KeyEvent event)
    {
        if (KeyEvent.metaStateHasNoModifiers(event.getMetaState() & ~KeyEvent.META_CTRL_MASK))
        {
            if (keyCode == KeyEvent.KEYCODE_C || keyCode == KeyEvent.KEYCODE_X)
            {
                if (!NativeCanCopy(nativeView))
                    return false;
            }
        }
        return super.onKeyShortcut(keyCode, event);
    }

    /**
     * Each listed IME action on an enabled single-line field is turned into a posted enter key. A
     * null event, as sent by soft keyboards, counts as `ACTION_UP`.
     */
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if ((actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) && isEnabled() && !multiLine)
        {
            mainHandler.post(new UIEditUpdateTask(this, (event != null) ? event.getAction() : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * A request while unfocused is not passed on: it is parked for `getFocus` and false is
     * returned. Only an already focused view re-requests and shows the keyboard.
     */
    @Override
    public final boolean requestFocus(int direction, Rect previouslyFocusedRect)
    {
        if (isFocused())
        {
            boolean result = super.requestFocus(direction, previouslyFocusedRect);
            showKeyboard(result);
            return result;
        }
        else
        {
            pendingDirection = direction;
            pendingRect      = previouslyFocusedRect;
            return false;
        }
    }

    /**
     * Does nothing unless focus was granted and the soft keyboard is allowed on focus.
     * `viewClicked` is looked up by reflection, and any failure is ignored. The view is then
     * recorded as the activity's active input.
     */
    public final void showKeyboard(boolean shouldShow)
    {
        if (shouldShow && showSoftInputOnFocus)
        {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                try
                {
                    InputMethodManager.class.getMethod("viewClicked", View.class).invoke(imm, this);
                }
                catch (Throwable ignored)
                {
                    // silently failed
                }
                imm.showSoftInput(this, 0);
                App.sActivity.activeInput = this;
            }
        }
    }

    /**
     * Hides the keyboard if this view owns the input method. Returns true only when the view had
     * focus and `App.clearFocusFrom` reports that it cleared it.
     */
    public final boolean hideKeyboard()
    {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this))
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        return hasFocus() && App.clearFocusFrom(this);
    }

    /**
     * Must run on the main thread, from `run`. It suspends editing around the replacement and
     * always re-enables it afterwards, even if the replacement throws. The `Editable`'s own
     * filters are also removed while clearing and appending, so the new text is not trimmed, then
     * put back.
     */
    public final void applyPendingText(Editable text)
    {
        if (pendingText != null)
        {
            // Only the step from 1 to 0 saves the installed filters and removes them with the
            // watcher. A nested suspension, such as one inside `doEditSync`, just counts down.
            suspendCount--;
            if (suspendCount == 0)
            {
                savedFilters = getFilters();
                setFilters(EMPTY_FILTERS);
                removeTextChangedListener(textWatcher);
            }
            try
            {
                final InputFilter[] filters = text.getFilters();
                text.setFilters(EMPTY_FILTERS);
                text.clear();
                text.append(pendingText);
                text.setFilters(filters);
                pendingText = null;
                Selection.setSelection(text, pendingSelStart, pendingSelEnd);
                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    // Clears completions and reports the new selection to the input method, with
                    // no composing region, so the keyboard state matches the replaced text.
                    imm.displayCompletions(this, null);
                    imm.updateSelection(this, pendingSelStart, pendingSelEnd, -1, -1);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            enableEditing();
        }
    }

    /**
     * Pairs with each decrement of `suspendCount`. Only the step from 0 to 1 reinstalls
     * `savedFilters` and the watcher, so unbalanced calls would leave editing suspended or
     * double-register the watcher.
     */
    @SuppressWarnings({"SameParameterValue", "ConstantConditions", "deprecation"})
    public final void enableEditing()
    {
        if (suspendCount++ == 0)
        {
            setFilters(savedFilters);
            addTextChangedListener(textWatcher);
        }
    }

    /**
     * Gives native the inserted substring and the replaced range. Under the `InputFilter`
     * contract, returning null keeps the insertion as is and an empty string drops it.
     */
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        if (NativeOnFilter(nativeView, TextUtils.substring(source, start, end), dstart, dend))
            return null;
        return "";
    }

    /**
     * Posted through `mainHandler`, so it runs on the main thread. It applies pending text, orders
     * the selection so start ≤ end, and sends native the scroll offset, selection, layout size and
     * a rectangle. The rectangle is the caret line's bounds for an empty selection, otherwise the
     * bounds of the selection outline. Nothing is sent while the layout is null.
     */
    @Override
    public final void run()
    {
        final Editable text = getEditableText();
        applyPendingText(text);
        final int scrollX  = getScrollX();
        final int scrollY  = getScrollY();
        final int selStart = getSelectionStart();
        final int selEnd   = getSelectionEnd();
        int start, end;
        if (selStart > selEnd)
        {
            start = selEnd;
            end   = selStart;
        }
        else
        {
            start = selStart;
            end   = selEnd;
        }
        final Layout layout = getLayout();
        if (layout != null)
        {
            final int firstDistance = layout.getLineTop(layout.getLineForOffset(start) + 1) - layout.getLineTop(layout.getLineForOffset(start));
            final int lastDistance  = layout.getLineTop(layout.getLineForOffset(end) + 1) - layout.getLineTop(layout.getLineForOffset(end));
            final int width         = layout.getWidth();
            final int height        = layout.getHeight();
            if (start == end)
            {
                final Rect lineBounds = lineBoundsRect;
                layout.getLineBounds(layout.getLineForOffset(start), lineBounds);
                NativePostChanges(nativeView, scrollX, scrollY, start, end, width, height, lineBounds.left, lineBounds.top, lineBounds.right, lineBounds.bottom, firstDistance, lastDistance);
            }
            else
            {
                final Path selectionPath = UIEdit.selectionPath;
                selectionPath.reset();
                layout.getSelectionPath(start, end, selectionPath);
                final RectF bounds = selectionBounds;
                selectionPath.computeBounds(bounds, true);
                NativePostChanges(nativeView, scrollX, scrollY, start, end, width, height, bounds.left, bounds.top, bounds.right, bounds.bottom, firstDistance, lastDistance);
            }
        }
    }

    /**
     * The static entry points below only relay their arguments to the matching native method.
     */
    @SuppressWarnings("unused")
    public static void dispatchTextChanged(long nativeView, String str, int start, int end)
    {
        NativeOnTextChanged(nativeView, str, start, end);
    }

    @SuppressWarnings("unused")
    public static void dispatchActionItemClicked(int itemNativeId, long nativeView)
    {
        NativeActionItemClicked(nativeView, itemNativeId);
    }

    @SuppressWarnings("unused")
    public static void dispatchKeyPressed(long nativeView, int rawKey, int metaState, int source)
    {
        NativeOnKeyPressed(nativeView, rawKey, metaState, source);
    }

    @SuppressWarnings("unused")
    public static String[] getContextMenuItemsText(long nativeView)
    {
        return NativeGetContextMenuItemsText(nativeView);
    }

    @SuppressWarnings({"unused", "SpellCheckingInspection"})
    public static int[] getContextMenuItemsIds(long context)
    {
        return NativeGetContextMenuItemsID(context);
    }

    @Override
    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    @Override
    public int getBorderColor()
    {
        return strokeColor;
    }

    /**
     * Kept by name. Applies the flagged property changes with editing suspended, so none of them
     * is filtered or reported back, and re-enables editing at the end. A value of -1 means
     * unchanged for the integer settings. Input-type settings are gathered first and turned into
     * one `InputType` value.
     */
    @Keep
    public void doEditSync(boolean oTextForegroundChanged,
                           int color,
                           String sText,
                           Typeface tTypeface,
                           float fTextSize,
                           boolean iGravityChanged,
                           int gravity,
                           boolean bEndsChanged,
                           int iStarts,
                           int iEnds,
                           boolean oTextMaxLengthChanged,
                           int iTextMaxLength,
                           boolean setFocus,
                           boolean bFocus,
                           boolean bMultiLineChanged,
                           boolean bMultiLine,
                           boolean bAutocompleteChanged,
                           boolean bAutocomplete,
                           String sHintText,
                           boolean bScrollEnabledChanged,
                           boolean bScrollEnabled,
                           boolean bChangePassword,
                           boolean bPassword,
                           int iNewInputType_Content_TypeVariation,
                           int iNewAutofillHint,
                           int iNewCapitalization,
                           int iNewInputType,
                           int iNewInputType_Content_TypeClass,
                           int iNewReturnKeyType,
                           boolean oTextHintForegroundChanged,
                           int HintForeground,
                           boolean bShowSoftInputOnFocusChanged,
                           boolean bShowSoftInputOnFocus)
    {
        suspendCount--;
        if (suspendCount == 0)
        {
            savedFilters = getFilters();
            setFilters(EMPTY_FILTERS);
            removeTextChangedListener(textWatcher);
        }

        if (oTextForegroundChanged)
            setTextColor(color);

        // Size and typeface change together, and the size is taken in pixels.
        if (tTypeface != null)
        {
            setTypeface(tTypeface);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
        }

        if (iGravityChanged)
            setGravityInternal(gravity);

        if (iNewReturnKeyType != -1)
            setReturnKeyAction(iNewReturnKeyType);

        boolean needUpdateInputType = false;

        if (bChangePassword)
        {
            passwordFlag = bPassword;
            needUpdateInputType = true;
        }

        if (iNewInputType_Content_TypeClass != -1)
        {
            inputType_Content_TypeClass = iNewInputType_Content_TypeClass;
            needUpdateInputType = true;
        }

        if (iNewInputType_Content_TypeVariation != -1)
        {
            inputType_Content_TypeVariation = iNewInputType_Content_TypeVariation;
            needUpdateInputType = true;
        }

        if (iNewAutofillHint != -1)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                setAutofillHint(iNewAutofillHint);
        }

        if (bAutocompleteChanged)
        {
            autocompleteFlag = bAutocomplete;
            needUpdateInputType = true;
        }

        if (iNewCapitalization != -1)
        {
            capitalization = iNewCapitalization;
            needUpdateInputType = true;
        }

        // Single-line fields fade horizontally and select all text on focus; multi-line fields do
        // neither.
        if (bMultiLineChanged)
        {
            multiLine = bMultiLine;
            boolean bSingleLine = !bMultiLine;
            setHorizontalFadingEdgeEnabled(bSingleLine);
            setSelectAllOnFocus(bSingleLine);
            needUpdateInputType = true;
        }

        if (bShowSoftInputOnFocusChanged)
        {
            showSoftInputOnFocus = bShowSoftInputOnFocus;
            setShowSoftInputOnFocus(bShowSoftInputOnFocus);
            needUpdateInputType = true;
        }

        // The input type is rebuilt from the stored fields, not only the changed ones, so it
        // always reflects the full current state.
        if (needUpdateInputType)
        {
            if (showSoftInputOnFocus)
            {
                final int currentInputType = getInputType();
                final boolean isMultiline = multiLine;
                final boolean isPassword = passwordFlag;
                final boolean isAutocomplete = autocompleteFlag;
                final int capabilities = capitalization;
                final int inputTypeClass = inputType_Content_TypeClass;
                final int typeVariation = inputType_Content_TypeVariation;
                int inputTypeClassFlag;
                int classFlags;
                int contentVariation;
                // Content class: 2 gives URI text, 3 email text, 4 phone, 5 signed number, and
                // anything else plain text.
                switch (inputTypeClass)
                {
                    case 2:
                        inputTypeClassFlag = InputType.TYPE_CLASS_TEXT;
                        classFlags = 0;
                        contentVariation = InputType.TYPE_TEXT_VARIATION_URI;
                        break;
                    case 3:
                        inputTypeClassFlag = InputType.TYPE_CLASS_TEXT;
                        classFlags = 0;
                        contentVariation = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                        break;
                    case 4:
                        inputTypeClassFlag = InputType.TYPE_CLASS_PHONE;
                        classFlags = 0;
                        contentVariation = 0;
                        break;
                    case 5:
                        inputTypeClassFlag = InputType.TYPE_CLASS_NUMBER;
                        classFlags = InputType.TYPE_NUMBER_FLAG_SIGNED;
                        contentVariation = InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE;
                        break;
                    default:
                        inputTypeClassFlag = InputType.TYPE_CLASS_TEXT;
                        classFlags = 0;
                        contentVariation = InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE;
                        break;
                }
                int capsMode = classFlags;
                // For text classes, variation 1, 2 or 3 adds capitalisation of words, sentences or
                // all characters. Example: class 0, variation 2, multi-line, capitalisation 2, no
                // password gives text | cap-sentences | multi-line | auto-correct plus the default
                // variation.
                if (inputTypeClassFlag == InputType.TYPE_CLASS_TEXT)
                {
                    if (typeVariation == 1)
                    {
                        capsMode = classFlags | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                    }
                    else if (typeVariation == 2)
                    {
                        capsMode = classFlags | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                    }
                    else if (typeVariation == 3)
                    {
                        capsMode = classFlags | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                    }
                }
                if (isMultiline)
                {
                    capsMode = capsMode | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                }
                if (isAutocomplete)
                {
                    if (inputTypeClassFlag == InputType.TYPE_CLASS_TEXT)
                        contentVariation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    else if (inputTypeClassFlag == InputType.TYPE_CLASS_NUMBER)
                        contentVariation = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                }
                else
                {
                    if (inputTypeClassFlag == InputType.TYPE_CLASS_TEXT)
                    {
                        if (isPassword || capabilities == 1)
                        {
                            capsMode = capsMode | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        }
                        else if (capabilities == 2)
                        {
                            capsMode = capsMode | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                        }
                    }
                }
                // `setInputType` is called only when the combined value differs from the current
                // one.
                int addFlags = inputTypeClassFlag | capsMode | contentVariation;
                if (addFlags != currentInputType)
                {
                    setInputType(addFlags);
                }
            }
            else
            {
                // With the soft keyboard off, the null input type keeps the keyboard closed. The
                // raw text class, selectable text and a visible cursor keep selection and the
                // caret working.
                setInputType(InputType.TYPE_NULL);
                setRawInputType(InputType.TYPE_CLASS_TEXT);
                setTextIsSelectable(true);
                setCursorVisible(true);
            }
        }

        // Applied after `multiLine` so a change in the same call is taken into account. A
        // single-line field keeps its current value.
        if (bScrollEnabledChanged && multiLine)
            this.scrollEnabled = bScrollEnabled;

        if (bMultiLineChanged || bScrollEnabledChanged)
        {
            setVerticalScrollBarEnabled(scrollEnabled && multiLine);
            setVerticalFadingEdgeEnabled(scrollEnabled && multiLine);
        }

        if (oTextMaxLengthChanged)
            setMaxLength(iTextMaxLength);

        // The one-argument `setText` replaces the text immediately, while filters and watcher are
        // suspended. The `onTextChanged` override still schedules the `run` that reports the
        // result.
        if (sText != null)
            setText(sText);

        if (sHintText != null)
        {
            if (sHintText.length() > 0)
            {
                setHint(sHintText);
                if (oTextHintForegroundChanged)
                    setHintTextColor(HintForeground);
                else
                    setHintTextColor(0xFFC8C8C8);
            }
            else
            {
                setHint(null);
            }
        }

        // Selection is set after text and hint, so the indices refer to the new text. An
        // out-of-range pair is caught and printed.
        if (bEndsChanged)
        {
            try
            {
                setSelection(iStarts, iEnds);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Focus is handled last, once text and input type are final. Focusing replays any parked
        // request, and unfocusing hides the keyboard.
        if (setFocus)
        {
            if (bFocus)
                getFocus();
            else
                hideKeyboard();
        }
        // Balances the decrement at the top of this method.
        enableEditing();
    }

    /**
     * Skips the call when the hint is unchanged. Codes 1 to 18 map to fixed hint strings, and
     * other codes only update the remembered value.
     */
    private void setAutofillHint(int hint)
    {
        if (hint == currTextAutofillHint)
            return;

        currTextAutofillHint = hint;
        switch (hint)
        {
            case 0:
                setAutofillHints("");
                break;
            case 1:
                setAutofillHints("name");
                break;
            case 2:
                setAutofillHints("personGivenName");
                break;
            case 3:
                setAutofillHints("personFamilyName");
                break;
            case 4:
                setAutofillHints("personMiddleName");
                break;
            case 5:
                setAutofillHints("personNamePrefix");
                break;
            case 6:
                setAutofillHints("personNameSuffix");
                break;
            case 7:
                setAutofillHints("streetAddress");
                break;
            case 8:
                setAutofillHints("addressLocality");
                break;
            case 9:
                setAutofillHints("addressRegion");
                break;
            case 10:
                setAutofillHints("addressCountry");
                break;
            case 11:
                setAutofillHints("postalCode");
                break;
            case 12:
                setAutofillHints("username");
                break;
            case 13:
                setAutofillHints("password");
                break;
            case 14:
                setAutofillHints("newPassword");
                break;
            case 15:
                setAutofillHints("smsOTPCode");
                break;
            case 16:
                setAutofillHints("emailAddress");
                break;
            case 17:
                setAutofillHints("phone");
                break;
            case 18:
                setAutofillHints("creditCardNumber");
                break;
            default:
                break;
        }
    }

    /**
     * Replaces only the action bits of the IME options: 1 go, 3 and 7 next, 4 search, 5 send, 6
     * done. Any other value clears the action.
     */
    public void setReturnKeyAction(int type)
    {
        int option = getImeOptions();
        switch (type)
        {
            case 1:
                option = option & ~EditorInfo.IME_MASK_ACTION | EditorInfo.IME_ACTION_GO;
                break;
            case 3:
                option = option & ~EditorInfo.IME_MASK_ACTION | EditorInfo.IME_ACTION_NEXT;
                break;
            case 4:
                option = option & ~EditorInfo.IME_MASK_ACTION | EditorInfo.IME_ACTION_SEARCH;
                break;
            case 5:
                option = option & ~EditorInfo.IME_MASK_ACTION | EditorInfo.IME_ACTION_SEND;
                break;
            case 6:
                option = option & ~EditorInfo.IME_MASK_ACTION | EditorInfo.IME_ACTION_DONE;
                break;
            case 7:
                option = option & ~EditorInfo.IME_MASK_ACTION | EditorInfo.IME_ACTION_NEXT;
                break;
            default:
                option = option & ~EditorInfo.IME_MASK_ACTION;
                break;
        }
        setImeOptions(option);
    }

    private static native boolean NativeOnFilter(long nativeView, String str, int dstart, int dend);

    private static native void NativePostChanges(long nativeView, int scrollX, int scrollY, int selStart, int selEnd, int width, int height, float left, float top, float right, float bottom, int firstLineHeight, int lastLineHeight);

    private static native boolean NativeOnKeyPressed(long nativeView, int rawKey, int metaState, int source);

    private static native void NativeOnFocusChanged(long nativeView, boolean focus);

    private static native void NativeActionItemClicked(long nativeView, int itemNativeId);

    private static native String[] NativeGetContextMenuItemsText(long nativeView);

    private native static int[] NativeGetContextMenuItemsID(long context);

    private static native void NativeOnTextChanged(long nativeView, String str, int selStart, int selEnd);

    private static native boolean NativeCanCopy(long nativeView);

}
