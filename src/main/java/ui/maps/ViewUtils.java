/*
 * Static helpers for view animation, resource loading and maps initialization. The animator
 * builders return unstarted ValueAnimators whose frames feed a callback, and playFadeOutIn chains
 * two of them. loadColorStateList checks a shared cache keyed by resources and theme before
 * inflating XML, and falls back to the framework. initRenderer loads the maps creator, installs
 * the factory and model delegates in their holders, reads the renderer type and registers a
 * listener; once the delegates are installed, later calls return early. The shadow helpers sum the
 * elevation of all ancestor views and refresh a ShadowDrawable only when that sum changes.
 */
package ui.maps;

import services.PendingPermissionRequest;

import common.Checks;

import views.PictureParams;
import views.ViewApi21;
import views.ViewHelper;

import ads.AdKeyDispatchHelper;
import ads.NoOpKeyDispatchHelper;
import ads.ShadowDrawable;
import bridge.MtBridge;
import delegates.FactoryDelegate;
import delegates.MapsCreatorProxy;
import dispatch.CacheEntry;
import dispatch.ColorStateListCache;
import dispatch.ColorStateListInflater;
import dispatch.ResourcesCompatApi23;
import dispatch.ResourcesKey;
import app.errors.MessageException;
import holders.FactoryHolder;
import loader.CreatorLoader;
import mapsipc.ModelDelegate;
import mapsipc.ParcelHelper;
import app.payment.polling.AnimationEndListener;
import app.payment.polling.AnimationUpdateListener;
import support.DelegateHolder;

import com.e1c.mobile.recogn.AnimatorCallbackListener;

import functions.Callback0;
import functions.Callback1;

import payment.mapping.KeyDispatchHelper;

import androidx.appcompat.widget.ResourceManagerInternal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Abstract holder for static helpers; its two PictureParams callbacks do nothing.
 */
public abstract class ViewUtils implements PictureParams {


    /**
     * Animates from one value to the other over a fixed 250 ms with a float evaluator, and the
     * caller must start it. Update listener mode 0 forwards each frame to update.
     */
    public static final ValueAnimator createFloatAnimator(float from, float to, Callback1 update) {
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(new float[]{from, to});
        animator.setEvaluator(new FloatEvaluator());
        animator.setDuration(250L);
        animator.addUpdateListener(new AnimationUpdateListener(update, 0));
        return animator;
    }

    /**
     * ArgbEvaluator interpolates each colour channel separately rather than the packed int. An end
     * listener is also registered and is handed the final colour.
     */
    public static final ValueAnimator createColorAnimator(int from, int to, long durationMillis, Callback1 update) {
        ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(new int[]{from, to});
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new AnimationUpdateListener(update, 1));
        animator.addListener(new AnimationEndListener(update, to));
        return animator;
    }

    /**
     * Fades 1 to 0 and then 0 to 1, each over 250 ms, so 500 ms in all. onFaded is attached only
     * to the fade-out animator.
     */
    public static final void playFadeOutIn(Callback0 onFaded, Callback1 update) {
        AnimatorSet set = new AnimatorSet();
        ValueAnimator fadeOut = createFloatAnimator(1.0F, 0.0F, update);
        fadeOut.addListener(new AnimatorCallbackListener(1, onFaded));
        set.playSequentially(new Animator[]{fadeOut, createFloatAnimator(0.0F, 1.0F, update)});
        set.start();
    }

    /**
     * Type 1 gives the ad helper; 0 and every other value give the no-op helper.
     */
    public static KeyDispatchHelper createDelegate(int type) {
        switch (type) {
            case 0:
                return new NoOpKeyDispatchHelper();
            case 1:
                return new AdKeyDispatchHelper();
            default:
                return new NoOpKeyDispatchHelper();
        }
    }

    /**
     * A cached list is reused only when it was built for the current configuration and the same
     * theme hash, with 0 standing for no theme. A stale entry is removed and the list is built
     * again.
     */
    public static ColorStateList loadColorStateList(Context context, int resId) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ResourcesKey key = new ResourcesKey(resources, theme);
        ColorStateList stateList = null;
        ColorStateList cached;
        lookup: {
            // Cache reads and evictions happen under the shared lock. The labelled break leaves
            // the block with cached already set.
            synchronized (ColorStateListCache.lock) {
                SparseArray entries = (SparseArray) ColorStateListCache.caches.get(key);
                if (entries != null && entries.size() > 0) {
                    CacheEntry entry = (CacheEntry) entries.get(resId);
                    if (entry != null) {
                        // Only reuse entries created for the same configuration and theme
                        if (entry.configuration.equals(resources.getConfiguration())
                                && (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())) {
                            cached = entry.value;
                            break lookup;
                        }
                        entries.remove(resId);
                    }
                }
                cached = null;
            }
        }

        if (cached == null) {
            // A per-thread TypedValue is reused, so a lookup does not allocate one each time.
            ThreadLocal tempValue = ColorStateListCache.tempValue;
            TypedValue value = (TypedValue) tempValue.get();
            if (value == null) {
                value = new TypedValue();
                tempValue.set(value);
            }

            resources.getValue(resId, value, true);
            // Types 28 to 31 are the TypedValue colour-integer range, which has no XML selector to
            // inflate, so only other types are parsed.
            if (value.type < 28 || value.type > 31) {
                XmlResourceParser xrp = resources.getXml(resId);
                try {
                    stateList = ColorStateListInflater.inflate(resources, xrp, theme);
                } catch (Exception e) {
                    // A failed inflation leaves stateList null, so the framework lookup below
                    // takes over.
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                }
            }

            // Only lists inflated here are cached. Framework results are returned uncached, and
            // API 23 and above use the theme-aware call.
            if (stateList != null) {
                ColorStateListCache.put(key, resId, stateList, theme);
                cached = stateList;
            } else {
                cached = Build.VERSION.SDK_INT >= 23 ? ResourcesCompatApi23.getColorStateList(resources, resId, theme) : resources.getColorStateList(resId);
            }
        }

        return cached;
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return        ResourceManagerInternal.get().getDrawable(context, resId);
    }

    /**
     * Finds the platform emoji set by reflection. A missing class or method, a null result, any
     * element that is not an int array, or any other throwable gives an empty set.
     */
    public static Set loadEmojiConsistencySet() {
        try {
            Class<?> clazz = Class.forName("android.text.EmojiConsistency");

            Method method = clazz.getMethod("getEmojiConsistencySet");

            Object obj = method.invoke(null);
            if (obj == null)
                return Collections.emptySet();

            Set original = (Set) obj;

            for (Object item : original) {
                if (!(item instanceof int[])) {
                    return Collections.emptySet();
                }
            }

            return original;

        } catch (Throwable t) {
            return Collections.emptySet();
        }
    }

    /**
     * Starts at 1 and becomes 2 only when initRenderer reads 2 from the service; nothing here
     * resets it.
     */
    public static int rendererType = 1;
    /**
     * Set once the delegates are installed; after that, initRenderer returns 0 at once.
     */
    public static boolean initialized = false;

    /**
     * Synchronized so that concurrent callers cannot initialize twice. It returns 0 on success or
     * on a repeat call, or the PendingPermissionRequest error code when the creator cannot be
     * loaded.
     */
    public static synchronized int initRenderer(Context context) {
        MapsCreatorProxy mapDelegate;

        Checks.checkNotNull(context, "Context is null");

        // This value is null, so the log line reads "preferredRenderer: null".
        String preferredRendererString = null;
        Log.d("b", "preferredRenderer: ".concat(String.valueOf(preferredRendererString)));

        if (initialized) {
            return 0;
        }

        try {
            mapDelegate = CreatorLoader.getCreator(context);
        } catch (PendingPermissionRequest e) {
            return e.errorCode;
        }

        try {
            FactoryDelegate delegate = mapDelegate.getFactoryDelegate();
            Checks.checkNotNullValue(delegate);
            FactoryHolder.delegate = delegate;
            ModelDelegate modelDelegate = mapDelegate.getModelDelegate();
            // An existing model delegate is kept; a new one is stored only when none is set.
            if (DelegateHolder.delegate == null) {
                Checks.checkNotNull(modelDelegate, "delegate must not be null");
                DelegateHolder.delegate = modelDelegate;
            }

        } catch (RemoteException e) {
            throw new MessageException(10, e);
        }

        // This is set before the renderer query, so a RemoteException there does not cause a retry
        // on the next call.
        initialized = true;

        try {
            Parcel parcel = mapDelegate.transact(9, mapDelegate.obtainData());
            int rendererTypeInt = parcel.readInt();
            parcel.recycle();

            // Any value other than 2 keeps the current renderer type.
            if (rendererTypeInt == 2) {
                rendererType = 2;
            }

            MtBridge listener = new MtBridge(context);
            Parcel args = mapDelegate.obtainData();
            ParcelHelper.writeStrongInterface(args, listener);
            // The listener interface followed by int 0 forms the arguments for transaction 10,
            // which is sent without a reply parcel.
            args.writeInt(0);
            mapDelegate.transactNoReply(10, args);

        } catch (RemoteException e) {
            Log.e("b", "Failed to retrieve renderer type or log initialization.", e);
        }

        String loadedRendererString;
        // Turns the type into a log label: 1 is LEGACY, 2 is LATEST, and any other value logs
        // null.
        switch (rendererType) {
            case 1: loadedRendererString = "LEGACY"; break;
            case 2: loadedRendererString = "LATEST"; break;
            default: loadedRendererString = "null"; break;
        }

        Log.d("b", "loadedRenderer: ".concat(loadedRendererString));

        return 0;
    }


    /**
     * Only a ShadowDrawable background is changed; any other background is left alone.
     */
    public static void applyBackgroundAlpha(ViewGroup view, float alpha) {
        Drawable background = view.getBackground();
        if (background instanceof ShadowDrawable) {
            ((ShadowDrawable) background).applyAlpha(alpha);
        }
    }


    /**
     * Does nothing unless the shadow config exists and is enabled. For example, parents at
     * elevations 4 and 2 give 6, and the drawable refreshes only if 6 differs from the stored
     * parentElevation.
     */
    public static void updateShadowOffset(View view, ShadowDrawable shadow) {
        boolean needsOffsetUpdate = shadow.state.config != null &&
                shadow.state.config.enabled;

        if (!needsOffsetUpdate) return;

        float aggregatedElevation = 0f;
        ViewParent current = view.getParent();

        // The walk stops at the first parent that is not a View, so the root's parent ends the
        // sum.
        while (current instanceof View) {
            WeakHashMap viewMap = ViewHelper.viewMap;
            aggregatedElevation += ViewApi21.getElevation((View) current);
            current = current.getParent();
        }

        if (shadow.state.parentElevation != aggregatedElevation) {
            shadow.state.parentElevation = aggregatedElevation;

            shadow.refresh();
        }
    }

    /**
     * Delegates to updateShadowOffset only when the background is a ShadowDrawable.
     */
    public static void updateBackgroundShadow(ViewGroup view) {

            Drawable background = view.getBackground();
            if (background instanceof ShadowDrawable) {
                updateShadowOffset(view, (ShadowDrawable) background);
            }
    }

    @Override
    public void onAnimationEnd() {}

    @Override
    public void onAnimationStart() {}

}
