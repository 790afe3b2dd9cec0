/*
 * Keeps every property animation running on one view inside a single Android animation set
 * attached to that view, and restores the view's own values when a child animation is removed.
 * Static create methods build a child of one kind, optionally starting from the value a running
 * child of the same kind has reached. The static addAnimation then sets its timing, interpolator
 * and native handle and puts it into the view's set, creating one if needed. The instance
 * addAnimation replaces any child of the same class, parks the view's alpha, rotation or scale at
 * identity while the child drives it, and records the child's kind in activeFlags. The apply
 * methods and setAlphaCompat route property changes into saved fields while a matching child runs,
 * and the remove methods put those saved values back.
 */
package com.e1c.mobile.anim;

import app.animation.BackgroundColorAnimation;
import app.animation.BorderColorAnimation;
import app.animation.BoundsAnimation;
import app.animation.EaseInterpolator;
import app.animation.FrameAnimation;
import app.animation.NativeAnimation;
import app.animation.PositionAnimation;
import app.animation.RotationAnimation;
import app.animation.ScaleAnimation2;
import app.animation.ViewAlphaAnimation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

import com.e1c.mobile.App;
import com.e1c.mobile.IView;
import com.e1c.mobile.UIView;

import java.util.List;

/**
 * Set in which each child carries a kind bit; it is the listener of every child added through the
 * static addAnimation, so a child's natural end detaches it and calls its finish with true.
 */
public class AnimationSet extends android.view.animation.AnimationSet implements Animation.AnimationListener
{
    /**
     * Shared interpolators picked by id in the static addAnimation: 0 linear, 1 accelerate, 2
     * decelerate, 3 accelerate-decelerate, and any other id the ease interpolator.
     */
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    public static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public static final EaseInterpolator customInterpolator = new EaseInterpolator();

    /**
     * Scratch objects that createBoundsAnimation and createPositionAnimation fill with the view's
     * current bounds or position and read back at once, so no value is meant to stay in them
     * between calls.
     */
    public static final RectF tmpBounds = new RectF();
    public static final PointF tmpPoint = new PointF();

    // Animation type bits, kept in the lower byte of activeFlags
    private static final int ALPHA_ANIMATION = 1;
    private static final int BACKGROUND_COLOR_ANIMATION = 2;
    private static final int BORDER_COLOR_ANIMATION = 4;
    private static final int BOUNDS_ANIMATION = 8;
    private static final int POSITION_ANIMATION = 16;
    private static final int ROTATE_ANIMATION = 32;
    private static final int SCALE_ANIMATION = 64;

    // Cached willChange* results ("CHANGED") and their recheck requests ("WILL_BE_CHANGED")
    private static final int TRANSFORMATION_MATRIX_CHANGED = 0x400;
    /**
     * Each cached result bit pairs with a recheck bit: addAnimation and detachAnimation raise the
     * recheck bit when a child might flip the cached answer, and willChangeBounds or
     * willChangeTransformationMatrix then rescans the children once and clears it.
     */
    private static final int TRANSFORMATION_MATRIX_WILL_BE_CHANGED = 0x2000;
    private static final int BOUNDS_CHANGED = 0x1000;
    private static final int BOUNDS_WILL_BE_CHANGED = 0x200;
    private static final int REDRAW_NEEDED = 0x800;
    private static final int REDRAW_WILL_BE_NEEDED = 0x100;
    /**
     * Mask of the lower byte, which holds only the kind bits, so activeFlags & FILL_AFTER is
     * non-zero exactly while some kind bit is set; every cache bit lies at 0x100 or above, outside
     * it.
     */
    private static final int FILL_AFTER  = 0xff;

    /**
     * The view this set belongs to; the casts to View in this class assume the IView is also a
     * View.
     */
    public final IView target;

    /**
     * Values the view should get back once the matching child is removed; while that child runs,
     * the apply methods write here instead of to the view, and the remove methods restore them.
     */
    public float savedScaleX, savedScaleY;
    public float savedRotation;
    public float boundsLeft, boundsTop, boundsRight, boundsBottom;
    public float positionX, positionY;
    public float savedAlpha;
    public int savedBackgroundColor, savedBorderColor;
    /**
     * Kind bits in the lower byte plus cached change and recheck bits above it, as laid out by the
     * constants.
     */
    public int activeFlags;
    /**
     * The frame-by-frame child set by setFrames, held so a later call with null frames can detach
     * it.
     */
    public FrameAnimation frameAnimation;

    /**
     * Alpha and scale start at 1 and rotation at 0, the identity values a remove method restores
     * when nothing was saved.
     */
    public AnimationSet(IView target)
    {
        // false keeps each child's own interpolator instead of one shared by the set.
        super(false);

        this.target = target;
        savedAlpha = 1f;
        savedScaleX = 1f;
        savedScaleY = 1f;
    }

    /**
     * Builds an alpha child; with useCurrData the given fromAlpha is replaced by the current alpha
     * of a running alpha child, or else by the view's alpha. Example: a fade stopped at 0.4 and
     * re-issued toward 1 begins at 0.4, not at its old start.
     */
    @Keep @SuppressLint("NewApi")
    public static Animation createAlphaAnimation(boolean useCurrData, float fromAlpha, float toAlpha, View target)
    {
        if (useCurrData)
        {
            // Assumes any animation on the view is one of these sets; another animation type makes
            // this cast throw.
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            if (animationSet != null)
            {
                ViewAlphaAnimation animation = (ViewAlphaAnimation) animationSet.findAnimation(ViewAlphaAnimation.class, ALPHA_ANIMATION);
                // findAnimation returns null when no alpha child runs, and the view's own alpha is
                // used instead.
                fromAlpha = animation != null ? animation.currentAlpha : target.getAlpha();
            }
            else
            {
                fromAlpha = target.getAlpha();
            }
        }

        ViewAlphaAnimation animation = new ViewAlphaAnimation();
        animation.fromAlpha = fromAlpha;
        // currentAlpha starts equal to fromAlpha, so a replacement built with useCurrData before
        // this child's first frame still reads its start value.
        animation.currentAlpha = fromAlpha;
        animation.toAlpha = toAlpha;
        // Each create method except the two color ones turns fill-before off on the new child.
        animation.setFillBefore(false);
        return animation;
    }

    /**
     * Same pattern for the background color, read from a running background color child or from
     * the view; the child is built through its constructor together with the view.
     */
    @Keep
    public static Animation createBackgroundColorAnimation(boolean useCurrData, int fromColor, int toColor, IView target)
    {
        if (useCurrData)
        {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            if (animationSet != null)
            {
                BackgroundColorAnimation animation = (BackgroundColorAnimation) animationSet.findAnimation(BackgroundColorAnimation.class,
                        BACKGROUND_COLOR_ANIMATION);
                fromColor = animation != null ? animation.currentColor : target.getBackgroundColor();
            }
            else
            {
                fromColor = target.getBackgroundColor();
            }
        }

        return new BackgroundColorAnimation(fromColor, toColor, target);
    }

    /**
     * Same pattern for the border color, read from a running border color child or from the view.
     */
    @Keep
    public static Animation createBorderColorAnimation(boolean useCurrData, int fromColor, int toColor, IView target)
    {
        if (useCurrData)
        {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            if (animationSet != null)
            {
                BorderColorAnimation animation = (BorderColorAnimation) animationSet.findAnimation(BorderColorAnimation.class,
                        BORDER_COLOR_ANIMATION);
                fromColor = animation != null ? animation.currentColor : target.getBorderColor();
            }
            else
            {
                fromColor = target.getBorderColor();
            }
        }

        return new BorderColorAnimation(fromColor, toColor, target);
    }

    /**
     * Bounds child with four edges; with useCurrData all four from arguments are overridden, taken
     * together from a running bounds child's current edges or else from target.getBounds.
     */
    @Keep
    public static Animation createBoundsAnimation(boolean useCurrData, float fromLeft, float fromTop, float fromRight, float fromBottom,
            float toLeft, float toTop, float toRight, float toBottom, IView target)
    {
        if (useCurrData)
        {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            RectF bounds = tmpBounds;
            if (animationSet != null)
            {
                BoundsAnimation animation = (BoundsAnimation) animationSet.findAnimation(BoundsAnimation.class, BOUNDS_ANIMATION);
                if (animation != null)
                {
                    fromLeft = animation.currentLeft;
                    fromTop = animation.currentTop;
                    fromRight = animation.currentRight;
                    fromBottom = animation.currentBottom;
                }
                else
                {
                    target.getBounds(bounds);
                    fromLeft = bounds.left;
                    fromTop = bounds.top;
                    fromRight = bounds.right;
                    fromBottom = bounds.bottom;
                }
            }
            else
            {
                target.getBounds(bounds);
                fromLeft = bounds.left;
                fromTop = bounds.top;
                fromRight = bounds.right;
                fromBottom = bounds.bottom;
            }
        }

        BoundsAnimation animation = new BoundsAnimation();
        // Start and current edges are set equal, so the child reports its start edges as its
        // current ones until its first frame.
        animation.startLeft = fromLeft;
        animation.currentLeft = fromLeft;
        animation.startTop = fromTop;
        animation.currentTop = fromTop;
        animation.startRight = fromRight;
        animation.currentRight = fromRight;
        animation.startBottom = fromBottom;
        animation.currentBottom = fromBottom;
        animation.endLeft = toLeft;
        animation.endTop = toTop;
        animation.endRight = toRight;
        animation.endBottom = toBottom;
        animation.view = target;
        animation.setFillBefore(false);
        return animation;
    }

    /**
     * Position child; the arguments come in the order fromX, toX, fromY, toY, and with useCurrData
     * both starts come from a running position child or from target.getPosition.
     */
    @Keep
    public static Animation createPositionAnimation(boolean useCurrData, float fromX, float toX, float fromY, float toY,
            IView target)
    {
        if (useCurrData)
        {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            PointF position = tmpPoint;
            if (animationSet != null)
            {
                PositionAnimation animation = (PositionAnimation) animationSet.findAnimation(PositionAnimation.class, POSITION_ANIMATION);
                if (animation != null)
                {
                    fromX = animation.currentX;
                    fromY = animation.currentY;
                }
                else
                {
                    target.getPosition(position);
                    fromX = position.x;
                    fromY = position.y;
                }
            }
            else
            {
                target.getPosition(position);
                fromX = position.x;
                fromY = position.y;
            }
        }

        PositionAnimation animation = new PositionAnimation();
        animation.startX = fromX;
        animation.currentX = fromX;
        animation.startY = fromY;
        animation.currentY = fromY;
        animation.endX = toX;
        animation.endY = toY;
        animation.view = target;
        animation.setFillBefore(false);
        return animation;
    }

    /**
     * Rotation child; with useCurrData the start angle comes from a running rotation child, else
     * from View.getRotation.
     */
    @Keep @SuppressLint("NewApi")
    public static Animation createRotateAnimation(boolean useCurrData, float fromAngle, float toAngle, View target)
    {
        if (useCurrData)
        {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            if (animationSet != null)
            {
                RotationAnimation animation = (RotationAnimation) animationSet.findAnimation(RotationAnimation.class, ROTATE_ANIMATION);
                fromAngle = animation != null ? animation.currentAngle : target.getRotation();
            }
            else
            {
                fromAngle = target.getRotation();
            }
        }

        // The same object is then used as an IView, so the target must be both a View and an
        // IView.
        IView targetView = (IView) target;

        RotationAnimation animation = new RotationAnimation();
        animation.pivotScale = 1.0f;
        animation.view = targetView;
        animation.startAngle = fromAngle;
        animation.currentAngle = fromAngle;
        animation.endAngle = toAngle;
        animation.setFillBefore(false);
        return animation;
    }

    /**
     * Scale child for both axes; with useCurrData both start factors are taken together from the
     * running scale child or from the view.
     */
    @Keep @SuppressLint("NewApi")
    public static Animation createScaleAnimation(boolean useCurrData, float fromScaleX, float toScaleX, float fromScaleY,
            float toScaleY, View target)
    {
        if (useCurrData)
        {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            if (animationSet != null)
            {
                ScaleAnimation2 animation = (ScaleAnimation2) animationSet.findAnimation(ScaleAnimation2.class, SCALE_ANIMATION);
                if (animation != null)
                {
                    fromScaleX = animation.currentScaleX;
                    fromScaleY = animation.currentScaleY;
                }
                else
                {
                    fromScaleX = target.getScaleX();
                    fromScaleY = target.getScaleY();
                }
            }
            else
            {
                fromScaleX = target.getScaleX();
                fromScaleY = target.getScaleY();
            }
        }

        IView targetView = (IView) target;

        ScaleAnimation2 animation = new ScaleAnimation2();
        animation.pivotScale = 1.0f;
        animation.view = targetView;
        animation.startScaleX = fromScaleX;
        animation.currentScaleX = fromScaleX;
        animation.endScaleX = toScaleX;
        animation.startScaleY = fromScaleY;
        animation.currentScaleY = fromScaleY;
        animation.endScaleY = toScaleY;
        animation.setFillBefore(false);
        return animation;
    }

    /**
     * Finishes setting up a child from one of the create methods and puts it into the view's set.
     * The child must implement NativeAnimation; the handle stored on it is what the remove methods
     * later return.
     */
    @Keep
    public static void addAnimation(IView target, Animation animation, long durationMs, long startOffsetMs, int repeatCount,
            boolean reverse, int interpolatorId, long nativeHandle)
    {
        Animation currAnimation = ((View) target).getAnimation();
        // An animation on the view that is not one of these sets counts as no set, and a new set
        // is built; the instance addAnimation then replaces the old animation on the view.
        AnimationSet animationSet = currAnimation instanceof AnimationSet ? (AnimationSet) currAnimation : null;

        ((NativeAnimation)animation).setNativeHandle(nativeHandle);
        animation.setDuration(durationMs);
        animation.setStartOffset(startOffsetMs);
        // Any negative repeatCount means repeat forever; 0 plays once and 2 plays three times.
        animation.setRepeatCount(repeatCount < 0 ? Animation.INFINITE : repeatCount);
        // With reverse each repeat runs backward, so a 0-to-1 fade with repeatCount 1 ends back at
        // 0.
        animation.setRepeatMode(reverse ? Animation.REVERSE : Animation.RESTART);
        android.view.animation.Interpolator interpolator;
        switch (interpolatorId)
        {
        case 0:
            interpolator = linearInterpolator;
            break;
        case 1:
            interpolator = accelerateInterpolator;
            break;
        case 2:
            interpolator = decelerateInterpolator;
            break;
        case 3:
            interpolator = accelerateDecelerateInterpolator;
            break;
        default:
            interpolator = customInterpolator;
            break;
        }
        animation.setInterpolator(interpolator);
        // A new set is not attached to the view here; the instance addAnimation attaches it when
        // this first child goes in.
        if (animationSet == null)
        {
            animationSet = new AnimationSet(target);
        }
        // The set listens to its child so that the child's end detaches it and calls finish with
        // true.
        animation.setAnimationListener(animationSet);
        // The instance addAnimation also replaces a running child of the same class and starts
        // this one.
        animationSet.addAnimation(animation);
    }

    /**
     * Removes a running alpha child and puts savedAlpha back on the view; returns that child's
     * native handle, or 0 when the view has no set or no alpha child.
     */
    @Keep
    public static long removeAlphaAnimation(IView target)
    {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null)
        {
            ViewAlphaAnimation animation = (ViewAlphaAnimation) animationSet.findAnimation(ViewAlphaAnimation.class, ALPHA_ANIMATION);
            if (animation != null)
            {
                // Detaching clears the child's listener, so no end callback follows, and no finish
                // call is made here; the handle goes back to the caller instead.
                animationSet.detachAnimation(animation);
                ((View)animationSet.target).setAlpha(animationSet.savedAlpha);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Same as removeAlphaAnimation for the background color; savedBackgroundColor is written only
     * by applyBackgroundColor while such a child runs.
     */
    @Keep
    public static long removeBackgroundColorAnimation(IView target)
    {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null)
        {
            BackgroundColorAnimation animation = (BackgroundColorAnimation) animationSet.findAnimation(BackgroundColorAnimation.class,
                    BACKGROUND_COLOR_ANIMATION);
            if (animation != null)
            {
                animationSet.detachAnimation(animation);
                animationSet.target.setBackgroundColor(animationSet.savedBackgroundColor);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Same as removeAlphaAnimation for the border color; savedBorderColor is written only by
     * applyBorderColor while such a child runs.
     */
    @Keep
    public static long removeBorderColorAnimation(IView target)
    {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null)
        {
            BorderColorAnimation animation = (BorderColorAnimation) animationSet.findAnimation(BorderColorAnimation.class,
                    BORDER_COLOR_ANIMATION);
            if (animation != null)
            {
                animationSet.detachAnimation(animation);
                animationSet.target.setBorderColor(animationSet.savedBorderColor);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Restores the bounds last passed to applyBounds while the bounds child ran.
     */
    @Keep
    public static long removeBoundsAnimation(IView target)
    {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null)
        {
            BoundsAnimation animation = (BoundsAnimation) animationSet.findAnimation(BoundsAnimation.class, BOUNDS_ANIMATION);
            if (animation != null)
            {
                animationSet.detachAnimation(animation);
                animationSet.target.setBounds(animationSet.boundsLeft, animationSet.boundsTop, animationSet.boundsRight, animationSet.boundsBottom);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Restores the position last passed to applyPosition while the position child ran.
     */
    @Keep
    public static long removePositionAnimation(IView target)
    {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null)
        {
            PositionAnimation animation = (PositionAnimation) animationSet.findAnimation(PositionAnimation.class, POSITION_ANIMATION);
            if (animation != null)
            {
                animationSet.detachAnimation(animation);
                animationSet.target.setPosition(animationSet.positionX, animationSet.positionY);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Restores savedRotation, which the instance addAnimation or applyRotation set.
     */
    @Keep
    public static long removeRotateAnimation(IView target)
    {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null)
        {
            RotationAnimation animation = (RotationAnimation) animationSet.findAnimation(RotationAnimation.class, ROTATE_ANIMATION);
            if (animation != null)
            {
                animationSet.detachAnimation(animation);
                ((View)animationSet.target).setRotation(animationSet.savedRotation);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Restores both saved scale factors, which the instance addAnimation or applyScale set.
     */
    @Keep
    public static long removeScaleAnimation(IView target)
    {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null)
        {
            ScaleAnimation2 animation = (ScaleAnimation2) animationSet.findAnimation(ScaleAnimation2.class, SCALE_ANIMATION);
            if (animation != null)
            {
                animationSet.detachAnimation(animation);
                View targetView = (View) animationSet.target;
                targetView.setScaleX(animationSet.savedScaleX);
                targetView.setScaleY(animationSet.savedScaleY);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Installs, replaces or clears the frame-by-frame child. Non-null frames start a child that
     * loops forever over the sum of the durations, and need a non-null frameDurations; null frames
     * detach the current frame child if there is one.
     */
    public static void setFrames(UIView target, Bitmap[] frames, int[] frameDurations)
    {
        Animation currAnimation = target.getAnimation();
        AnimationSet animationSet = currAnimation instanceof AnimationSet ? (AnimationSet) currAnimation : null;
        // A view without a set gets a new one, attached and started at once, and an ended set is
        // restarted, before any frame child goes in.
        if (animationSet == null)
        {
            animationSet = new AnimationSet(target);
            currAnimation = animationSet;
            target.setAnimation(currAnimation);
            currAnimation.start();
        }
        else if (currAnimation.hasEnded())
        {
            currAnimation.start();
        }

        if (frames != null)
        {

            FrameAnimation animation = new FrameAnimation();
            animation.view = target;
            animation.frames = frames;
            animation.frameTimes = frameDurations;
            animation.setFillAfter(false);
            animation.setStartOffset(0);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            animation.setInterpolator(linearInterpolator);

            int time = 0;

            // Turn the frame durations into cumulative end times
            for (int i = 0; i < frameDurations.length; i++)
            {
                // Example: durations {100, 50, 200} become {100, 150, 350}; the caller's array
                // itself is rewritten.
                int timeDelta = frameDurations[i];
                time += timeDelta;
                frameDurations[i] = time;
            }

            // The child lasts the total time, 350 ms in that example, and starts over on each
            // repeat.
            animation.setDuration(time);
            animation.start();
            animationSet.frameAnimation = animation;
            // The instance addAnimation finishes, with false, an older frame child of the same
            // class before adding this one.
            animationSet.addAnimation(animation);
        }
        else if (animationSet.frameAnimation != null)
        {
            // The old frame child is detached without a finish call.
            animationSet.detachAnimation(animationSet.frameAnimation);
            animationSet.frameAnimation = null;
        }
    }

    /**
     * Bounds from layout. While a bounds child runs, the new bounds are kept as the ones to
     * restore on removal, and if that child has no start offset the view is set to its current
     * animated edges rather than the new ones; otherwise the bounds go straight to the view.
     */
    public static void applyBounds(View view, float left, float top, float right, float bottom)
    {
        AnimationSet animationSet = (AnimationSet) view.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & BOUNDS_ANIMATION) != 0)
        {
            BoundsAnimation animation = (BoundsAnimation) animationSet.findAnimation(BoundsAnimation.class, BOUNDS_ANIMATION);
            // With a non-zero start offset the view is not touched here.
            if (animation.getStartOffset() == 0)
            {
                ((IView)view).setBounds(animation.currentLeft, animation.currentTop, animation.currentRight, animation.currentBottom);
            }
            animationSet.boundsLeft = left;
            animationSet.boundsTop = top;
            animationSet.boundsRight = right;
            animationSet.boundsBottom = bottom;
        }
        else
        {
            ((IView)view).setBounds(left, top, right, bottom);
        }
    }

    /**
     * Same rule as applyBounds for the position: saved while a position child runs, with the view
     * held at the child's current point when it has no start offset.
     */
    public static void applyPosition(View view, float x, float y)
    {
        AnimationSet animationSet = (AnimationSet) view.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & POSITION_ANIMATION) != 0)
        {
            PositionAnimation animation = (PositionAnimation) animationSet.findAnimation(PositionAnimation.class, POSITION_ANIMATION);
            if (animation.getStartOffset() == 0)
            {
                ((IView)view).setPosition(animation.currentX, animation.currentY);
            }
            animationSet.positionX = x;
            animationSet.positionY = y;
        }
        else
        {
            ((IView)view).setPosition(x, y);
        }
    }

    /**
     * While a rotation child runs only savedRotation changes, because the instance addAnimation
     * parked the view's own rotation at 0.
     */
    public static void applyRotation(View view, float rotation)
    {
        AnimationSet animationSet = (AnimationSet) view.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & ROTATE_ANIMATION) != 0)
        {
            animationSet.savedRotation = rotation;
        }
        else
        {
            view.setRotation(rotation);
        }
    }

    /**
     * While a scale child runs only the saved factors change, the view's own scale having been
     * parked at 1.
     */
    public static void applyScale(View view, float scaleX, float scaleY)
    {
        AnimationSet animationSet = (AnimationSet) view.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & SCALE_ANIMATION) != 0)
        {
            animationSet.savedScaleX = scaleX;
            animationSet.savedScaleY = scaleY;
        }
        else
        {
            view.setScaleX(scaleX);
            view.setScaleY(scaleY);
        }
    }

    /**
     * Same rule as applyBounds for the background color, using the child's current color.
     */
    public static void applyBackgroundColor(View view, int color)
    {
        AnimationSet animationSet = (AnimationSet) view.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & BACKGROUND_COLOR_ANIMATION) != 0)
        {
            BackgroundColorAnimation animation = (BackgroundColorAnimation) animationSet.findAnimation(BackgroundColorAnimation.class, BACKGROUND_COLOR_ANIMATION);
            if (animation.getStartOffset() == 0)
            {
                ((IView)view).setBackgroundColor(animation.currentColor);
            }
            animationSet.savedBackgroundColor = color;
        }
        else
        {
            view.setBackgroundColor(color);
        }

    }

    /**
     * Same rule as applyBounds for the border color, using the child's current color.
     */
    public static void applyBorderColor(View view, int color)
    {
        AnimationSet animationSet = (AnimationSet) view.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & BORDER_COLOR_ANIMATION) != 0)
        {
            BorderColorAnimation animation = (BorderColorAnimation) animationSet.findAnimation(BorderColorAnimation.class, BORDER_COLOR_ANIMATION);
            if (animation.getStartOffset() == 0)
            {
                ((IView)view).setBorderColor(animation.currentColor);
            }
            animationSet.savedBorderColor = color;
        }
        else
        {
            ((IView)view).setBorderColor(color);
        }

    }

    /**
     * Sets the view's alpha unless an alpha child runs, in which case only savedAlpha changes so
     * that removing the child restores it.
     */
    public static void setAlphaCompat(View view, float alpha)
    {
        AnimationSet animationSet = (AnimationSet) view.getAnimation();
        if (animationSet == null || (animationSet.activeFlags & ALPHA_ANIMATION) == 0)
        {
            /* On API 24-25, a translucent view gets its parent a hardware layer when some child
             * of that parent reaches past the horizontal edges of the screen.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && alpha < 1)
            {
                ViewGroup parent = (ViewGroup) view.getParent();
                // Only a parent with no layer yet is checked; once it has the hardware layer,
                // later calls skip the scan.
                boolean removeAnimation = parent != null && parent.getLayerType() == View.LAYER_TYPE_NONE;

                if (removeAnimation)
                {
                    int count = parent.getChildCount();
                    int[] position = new int[2];
                    Point screenSize = new Point();
                    // With App.sActivity null the size stays 0 by 0, so the first child checked
                    // counts as past the edge and the parent gets the layer.
                    Activity activity = App.sActivity;
                    if (activity != null)
                    {
                        activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
                    }
                    int screenWidth = screenSize.x;
                    // Children are checked from last to first, and the scan stops at the first one
                    // past an edge.
                    for (int i = count - 1; i >= 0; i--)
                    {
                        View child = parent.getChildAt(i);
                        child.getLocationOnScreen(position);

                        int x = position[0];
                        // Example: on a 1080-pixel-wide screen a child at x 900 that is 200 wide
                        // ends at 1100, past 1080, so the parent gets a hardware layer; x 0 with
                        // width 1080 also counts because the test uses >=.
                        if (x < 0 || x + child.getWidth() >= screenWidth)
                        {
                            parent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            break;
                        }
                    }
                }
            }
            // The alpha is applied only after the layer decision.
            view.setAlpha(alpha);
        }
        else
        {
            animationSet.savedAlpha = alpha;
        }
    }

    /**
     * Returns the child whose class is exactly clazz, not a subclass, and only if the kind bit
     * says one runs; a clear bit returns null without scanning. The class and flag passed must
     * describe the same kind.
     */
    public final Animation findAnimation(Class clazz, int flag)
    {
        if ((activeFlags & flag) != 0)
        {
            for (Animation animation: getAnimations())
            {
                if (clazz.equals(animation.getClass()))
                {
                    return animation;
                }
            }
        }
        return null;
    }

    /**
     * Puts one child into the set: an older child of the same class is detached and finished with
     * false, the view's alpha, rotation or scale is saved and reset to identity, the kind bit and
     * recheck bits are set, the set is attached to the view and the child is started. Null is
     * ignored.
     */
    @Override
    public final void addAnimation(Animation animation)
    {
        if (animation == null)
            return;

        int type = ((NativeAnimation)animation).getType();
        Class clazz = animation.getClass();

        // Keeps one child per class; a replaced child is finished with false, while a natural end
        // passes true.
        if ((activeFlags & type) != 0)
        {
            for (Animation animation1: getAnimations())
            {
                if (clazz.equals(animation1.getClass()))
                {
                    detachAnimation(animation1);
                    ((NativeAnimation)animation1).finish(this, false);
                    break;
                }
            }
        }

        // Only a non-identity value is saved and reset; at identity the saved field keeps what it
        // held. Example: a view at alpha 0.5 gets savedAlpha 0.5 and alpha 1, and
        // removeAlphaAnimation later puts 0.5 back.
        if ((type & ALPHA_ANIMATION) != 0)
        {
            View targetView = (View) target;
            float alpha = targetView.getAlpha();
            if (alpha != 1f)
            {
                savedAlpha = alpha;
                targetView.setAlpha(1f);
            }
        }
        else if ((type & ROTATE_ANIMATION) != 0)
        {
            View targetView = (View) target;
            float angle = targetView.getRotation();
            if (angle != 0f)
            {
                savedRotation = angle;
                targetView.setRotation(0f);
            }
        }
        else if ((type & SCALE_ANIMATION) != 0)
        {
            View targetView = (View) target;
            float scaleX = targetView.getScaleX();
            float scaleY = targetView.getScaleY();
            if (scaleX != 1f || scaleY != 1f)
            {
                savedScaleX = scaleX;
                savedScaleY = scaleY;
                targetView.setScaleX(1f);
                targetView.setScaleY(1f);
            }
        }

        // From here findAnimation and the apply methods treat this kind as running.
        activeFlags |= type;
        super.addAnimation(animation);

        // A cached true answer stays true when a child is added, so a recheck is requested only
        // while the cached answer is false and the new child would change it.
        if ((activeFlags & TRANSFORMATION_MATRIX_CHANGED) == 0
                && animation.willChangeTransformationMatrix())
        {
            activeFlags |= TRANSFORMATION_MATRIX_WILL_BE_CHANGED;
        }
        if ((activeFlags & BOUNDS_CHANGED) == 0
                && animation.willChangeBounds())
        {
            activeFlags |= BOUNDS_WILL_BE_CHANGED;
        }
        if ((activeFlags & REDRAW_NEEDED) == 0
                && ((NativeAnimation) animation).requiresRedraw())
        {
            activeFlags |= REDRAW_WILL_BE_NEEDED;
        }

        // A set built by the static addAnimation or by setFrames becomes the view's animation
        // here.
        if (target.getAnimation() != this)
        {
            target.setAnimation(this);
        }

        animation.start();
    }

    /**
     * True when no kind bit is set, that is, no child of any kind is registered.
     */
    public final boolean isIdle()
    {
        return (activeFlags & FILL_AFTER) == 0;
    }

    /**
     * Removes a child without calling its finish, clearing its listener so no later end callback
     * reaches this set. Recheck bits are raised only where the cached answer is true and this
     * child might have been its cause.
     */
    public final void detachAnimation(Animation animation)
    {
        if (animation == null)
            return;

        animation.setAnimationListener(null);
        getAnimations().remove(animation);
        // Clearing the child's kind bit makes findAnimation and the apply methods treat that kind
        // as idle.
        activeFlags &= ~((NativeAnimation) animation).getType();
        if ((activeFlags & TRANSFORMATION_MATRIX_CHANGED) == TRANSFORMATION_MATRIX_CHANGED
                && animation.willChangeTransformationMatrix())
        {
            activeFlags |= TRANSFORMATION_MATRIX_WILL_BE_CHANGED;
        }
        if ((activeFlags & BOUNDS_CHANGED) == BOUNDS_CHANGED
                && animation.willChangeBounds())
        {
            activeFlags |= BOUNDS_WILL_BE_CHANGED;
        }
        if ((activeFlags & REDRAW_NEEDED) == REDRAW_NEEDED
                && ((NativeAnimation) animation).requiresRedraw())
        {
            activeFlags |= REDRAW_WILL_BE_NEEDED;
        }
    }

    /**
     * While any kind bit is set, each child is detached and finished with false, and the view's
     * animation is cleared only if the list ends empty; with no kind bit set it is cleared at
     * once. The loop runs backward so that removing from the same list keeps the remaining indexes
     * valid.
     */
    @Override
    public final void cancel()
    {
        if ((activeFlags & FILL_AFTER) != 0)
        {
            List<Animation> animations = getAnimations();
            for (int i = animations.size() - 1; i >= 0; i--)
            {
                Animation animation =  animations.get(i);
                if (animation != null)
                {
                    detachAnimation(animation);
                    ((NativeAnimation)animation).finish(this, false);
                }
            }
            if (animations.size() == 0)
            {
                ((View)target).clearAnimation();
            }
        }
        else
        {
            ((View)target).clearAnimation();
        }
    }

    /**
     * Fill-after is reported only while some kind of child is registered; an idle set reports
     * false.
     */
    @Override
    public final boolean getFillAfter()
    {
        return (activeFlags & FILL_AFTER) != 0;
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {}

    /**
     * A child's natural end detaches it and calls its finish with true, unlike the false passed on
     * replacement or cancel.
     */
    @Override
    public final void onAnimationEnd(Animation animation)
    {
        detachAnimation(animation);
        ((NativeAnimation)animation).finish(this, true);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {}

    /**
     * The children are rescanned only when the recheck bit is set; otherwise the cached bit is
     * returned. Example: once the only child that changes bounds is detached, the recheck bit is
     * set, the next call finds no such child and returns false until another one is added.
     */
    @Override
    public final boolean willChangeBounds()
    {
        if ((activeFlags & BOUNDS_WILL_BE_CHANGED) != 0)
        {
            // Both bits are cleared first, so an empty child list leaves the answer false.
            activeFlags &= ~(BOUNDS_CHANGED | BOUNDS_WILL_BE_CHANGED);
            for (Animation animation: getAnimations())
            {
                if (animation.willChangeBounds())
                {
                    activeFlags |= BOUNDS_CHANGED;
                    break;
                }
            }
        }

        return (activeFlags & BOUNDS_CHANGED) != 0;
    }

    /**
     * Same lazy recheck as willChangeBounds, applied to the transformation matrix bits.
     */
    @Override
    public final boolean willChangeTransformationMatrix()
    {
        if ((activeFlags & TRANSFORMATION_MATRIX_WILL_BE_CHANGED) != 0)
        {
            activeFlags &= ~(TRANSFORMATION_MATRIX_CHANGED | TRANSFORMATION_MATRIX_WILL_BE_CHANGED);
            for (Animation animation: getAnimations())
            {
                if (animation.willChangeTransformationMatrix())
                {
                    activeFlags |= TRANSFORMATION_MATRIX_CHANGED;
                    break;
                }
            }
        }

        return (activeFlags & TRANSFORMATION_MATRIX_CHANGED) != 0;
    }
}
