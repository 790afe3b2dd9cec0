/*
 * Wraps a WebView as a view driven by a native peer identified by a long handle. The peer creates
 * the view through create and pushes state through doSync and the setters. It gets load, focus,
 * touch and script-result callbacks through the native methods. Position is kept as a center point
 * and bounds as a scroll offset plus a size; applyLayout turns them into a layout and a
 * translation. Touch handling tracks one pointer to detect when the page starts scrolling, and
 * forwards touches natively until then, ending with a cancel. draw clips to a plain or rounded
 * rectangle and paints an optional border over the page.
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
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.e1c.mobile.anim.AnimationSet;

import java.io.FileReader;
import java.io.IOException;

@SuppressLint("ViewConstructor")
class UIWeb extends WebView implements IView {

    /**
     * A -1 in both dimensions is MATCH_PARENT. setLayoutParams compares against this exact shared
     * object, so params are installed only once per view.
     */
    public static final ViewGroup.LayoutParams FILL_LAYOUT_PARAMS = new ViewGroup.LayoutParams(- 1, - 1);
    /**
     * This flag is static and sticky. The first UnsupportedOperationException from clipPath in
     * draw turns rounded clipping off for every instance, and doSync then ignores corner radius
     * updates.
     */
    public static       boolean                clipPathSupported  = true;

    /**
     * loadFile reads through this buffer, which all instances share, up to 10000 chars at a time.
     */
    public static final char[]              readBuffer = new char[10000];
    /**
     * Set by create and zeroed by detachNative. onFocusChanged and onTouchEvent skip native calls
     * while it is 0.
     */
    public         long                nativeView;
    public         boolean             loading;
    public         boolean             pendingLoad;
    /**
     * Written only through doSync. It gates dispatchTouchEvent and isEnabledRecursive.
     */
    public         boolean             nativeEnabled;
    public         int                 backgroundColor;
    public         int                 borderWidth;
    public         int                 borderColor;
    public         float               cornerRadius;
    /**
     * boundsX and boundsY are the scroll offset given to setBounds; width and height are the view
     * size.
     */
    public         float               boundsX;
    public         float               boundsY;
    public         float               width;
    public         float               height;
    /**
     * The center point of the view. applyLayout turns it into a top-left translation.
     */
    public         float               positionX;
    public         float               positionY;
    /**
     * dispatchTouchEvent clears this and onTouchEvent sets it, so dispatch can tell whether the
     * WebView routed the event to onTouchEvent.
     */
    public         boolean             touchHandled;
    /**
     * Becomes true once handleTouchMove sees movement beyond touch slop in a direction the page
     * can still scroll. While it is true, touches stop reaching native code.
     */
    public         boolean             dragging;
    public         float               downX;
    public         float               downY;
    /**
     * The scaled slop from ViewConfiguration, set in create.
     */
    public         int                 touchSlop;
    /**
     * A value of -1 means no pointer is being tracked.
     */
    public         int                 activePointerId;
    public         boolean             scrollEnabled;
    public         boolean             clipContent;
    /**
     * Holds the animation cancelled on detach, so it can be set again on attach.
     */
    public         Animation           pendingAnimation;
    /**
     * True only after loadUrl is given a URL whose host is exactly localhost. The other load
     * methods reset it to false.
     */
    public		   boolean             isLocalHost;
    /**
     * Set when the view's screen position changes during a gesture. After that, onTouchEvent stops
     * passing events to the WebView until the next down.
     */
    public         boolean             windowMoved;
    /**
     * Set when a drag begins. The next native forward sends ACTION_CANCEL instead of the real
     * action and then clears it.
     */
    public         boolean             scrollCancelled;
    /**
     * The screen position captured on each down, which onTouchEvent compares with the current
     * position.
     */
    public         int[]               screenLocation;

    /**
     * Created lazily by the first border color change and shared by all instances.
     */
    public static Paint borderPaint = null;

    public static final RectF borderRect = new RectF(  );

    /**
     * Scratch arrays for passing pointers to native code. They hold up to 10 pointers and are
     * shared by all instances.
     */
    public static final int[]   pointerIds = new int[10];
    public static final float[] pointerXs  = new float[10];
    public static final float[] pointerYs  = new float[10];

    public UIWeb( Context context ) {
        super( context );
    }

    /**
     * Takes only the handle, so it forwards without touching any view state.
     */
    static public void onLoadStarting(long nativeView, String url) {
        NativeOnLoadStarting(nativeView, url);
    }

    /**
     * Clears the loading flag and notifies native code. It then shows the view again, since
     * loadUrl hid it.
     */
    static public void onLoadFinished(UIWeb view, String url) {
        view.toString();
        view.loading = false;
        NativeOnLoadComplete(view.nativeView, url);
        view.setVisible(true);
    }

    /**
     * Builds and configures a view for the given native handle. The background must stay a
     * GradientDrawable, because setBackgroundColor, doSync and draw all cast getBackground() to
     * it.
     */
    @Keep
    static public IView create( long nativeView ) {
        UIWeb view = new UIWeb( App.sActivity );
        view.activePointerId = - 1;
        view.scrollEnabled = true;
        view.clipContent = true;
        view.screenLocation = new int[ 2 ];

        view.touchSlop = ViewConfiguration.get( view.getContext() ).getScaledTouchSlop();
        view.nativeView = nativeView;
        view.setPadding( 0, 0, 0, 0 );
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape( GradientDrawable.RECTANGLE );
        // The background starts fully transparent; setBackgroundColor recolors this same drawable.
        drawable.setColor( 0 );
        view.setBackgroundDrawable( drawable );
        view.setEnabled( true );
        view.setClipChildren( false );
        view.setClipToPadding( false );
        view.setVerticalScrollBarEnabled( false );
        view.setHorizontalScrollBarEnabled( false );
        view.setVisibility( View.VISIBLE );
        view.setOverScrollMode( View.OVER_SCROLL_ALWAYS );

        WebSettings settings = view.getSettings();
        // WebView flags
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // An initial scale of 0 leaves the initial zoom to the WebView's default behavior.
        view.setInitialScale(0);

        view.setWebViewClient( new WebViewErrorClient(view) );
        view.setWebChromeClient( new WebProgressClient(view) );

        return view;
    }

    /**
     * Falls back to text/html when the extension is unknown or maps to an empty type; an
     * unregistered extension gives text/html.
     */
    @Keep
    static public String getMimeTypeFromExtension( String ext ) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mime = mimeTypeMap.getMimeTypeFromExtension(ext);
        if ( mime == null || mime.isEmpty() )
            mime = "text/html";
        return mime;
    }

    //////// Own public methods ////////

    private static native void NativeOnFocusChanged(long nativeView, boolean focused);

    private static native void NativeOnLoadStarting(long nativeView, String url);

    private static native void NativeOnLoadComplete(long nativeView, String url);

    private static native void NativeOnJSResult(long nativeView, String value);

    @Keep
    public void setBarMode( boolean isBarMode ) {
        
    }

    @Keep
    public void setSupportZoom(boolean enabled) {
        getSettings().setSupportZoom(enabled);
    }

    /**
     * Records whether the host is exactly localhost; a parse failure or a missing host leaves the
     * flag false. The view is hidden so a half-loaded page isn't shown, and onLoadFinished shows
     * it again.
     */
    @Override
    @Keep
    public void loadUrl( String url ) {
    	isLocalHost = false;
    	try {
    		Uri uri = Uri.parse(url);
    		if (uri != null) {
    			String host = uri.getHost();
    			isLocalHost = host != null && host.equals("localhost");
    		}
    	} catch (Exception ignored) {
    	}
        loading = true;
        pendingLoad = false;
        setVisibility( View.INVISIBLE );
        super.loadUrl( url );
    }

    /**
     * Couples DOM storage with cache mode. When enabled, cached content is preferred; when
     * disabled, the cache is bypassed.
     */
    @Keep
    public void setStorageEnabled(boolean enabled) {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(enabled);
        settings.setCacheMode(enabled ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
    }

    @Keep
    public void enableGeolocation(boolean enabled) {
        WebSettings settings = getSettings();
        settings.setGeolocationEnabled(enabled);
    }
    
    @Keep
    public void setUserAgent(String userAgent) {
        WebSettings settings = getSettings();
        settings.setUserAgentString(userAgent);
    }

    /**
     * Hides the keyboard whenever it is active for this view. It returns true only when focus was
     * also held and then cleared.
     */
    @Keep
    public boolean resetFocus() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
        if( imm != null && imm.isActive( this ) ) {
             imm.hideSoftInputFromWindow( getWindowToken(), 0 );
            if( hasFocus() ) {
                App.clearFocusFrom( this );
                return true;
            }
        }
        return false;
    }

    /**
     * Loads content with no base URL, a MIME type taken from the extension and UTF-8 encoding.
     * Unlike loadUrl, it does not hide the view.
     */
    @Keep
    public void loadData(String data, String ext) {
    	isLocalHost = false;
        loading = true;
        pendingLoad = false;
        // Scroll bars are switched off for the load call and back on afterwards, so they end up
        // enabled even though create disabled them.
        super.setVerticalScrollBarEnabled(false);
        super.setHorizontalScrollBarEnabled(false);
        String mime = getMimeTypeFromExtension(ext);
        super.loadDataWithBaseURL( null, data, mime, "utf-8", null );
        super.setVerticalScrollBarEnabled(true);
        super.setHorizontalScrollBarEnabled(true);
    }

    /**
     * Reads the whole file into a string and hands it to loadData. On any failure, such as a
     * missing file, it closes the reader if one was opened and returns false.
     */
    @Keep
    public boolean loadFile(String name, String ext) {
        FileReader reader = null;
        try {
            reader = new FileReader(name);
            StringBuilder builder = new StringBuilder();
            while (true) {
                // read returns -1 at end of file; each chunk holds at most the buffer's 10000
                // chars.
                int count = reader.read(readBuffer);
                if (count == - 1)
                    break;
                builder.append(readBuffer, 0, count);
            }
            reader.close();
            loadData( builder.toString(), ext );
            return true;
        } catch (Exception ignored) {
        }

        if (reader != null)
            try {
                reader.close();
            } catch ( IOException ignored ) {}
        return false;
    }

    /**
     * Works like loadData, except the type is always text/html and no encoding is passed.
     */
    @Keep
    public void loadHTMLString(String html) {
        isLocalHost = false;
        loading = true;
        pendingLoad = false;
        super.setVerticalScrollBarEnabled(false);
        super.setHorizontalScrollBarEnabled(false);
        String mime = "text/html";
        super.loadDataWithBaseURL( null, html, mime, null, null );
        super.setVerticalScrollBarEnabled(true);
        super.setHorizontalScrollBarEnabled(true);
    }

    /**
     * When passResult is true, the script's result string goes to native code through the
     * callback. If evaluation throws, native code gets the string false instead.
     */
    @Keep
    public void runJSScript(String script, boolean passResult) {
        try {
            ValueCallback<String> callback = null;
            if (passResult)
                callback = value -> NativeOnJSResult(nativeView, value);
            evaluateJavascript(script, callback);
        } catch (Throwable ignored) {
        	NativeOnJSResult(nativeView, "false");
        }
    }

    //////// IView methods ////////

    @Override
    public void doSync(boolean syncNativeEnabled, boolean isNativeEnabled,
                       boolean syncEnabled, boolean isEnabled,
                       boolean syncBorder, int borderColor, int borderWidth,
                       boolean syncCornerRadius, float cornerRadius,
                       boolean syncBackgroundColor, int backgroundColor,
                       boolean syncBounds, float boundsX, float boundsY, float width, float height,
                       boolean syncPosition, float positionX, float positionY,
                       boolean syncRotation, float rotation,
                       boolean syncScale, float scaleX, float scaleY,
                       boolean syncAlpha, float alpha,
                       boolean syncSubviews, boolean syncInsets, float insetLeft, float insetTop, float insetRight, float insetBottom,
                       boolean syncAnimation, Object animation, int[] subviewLayers, boolean syncSubviewLayers,
                       int transform, int transformX, int transformY, int transformZ, int transformRotation, boolean syncTransform,
                       int fromTransform, int fromTransformX, int fromTransformY, int fromTransformZ, boolean syncFromTransform,
                       int slideDirection, boolean syncClipContent, boolean clipContent,
                       boolean syncShadow, float shadowRadius, float shadowOffsetX, float shadowOffsetY, int shadowColor,
                       boolean syncFocus, boolean isFocusable, boolean syncAlphaAnimation, int alphaAnimationState) {
        // Each sync flag says whether its values should be applied; values without the flag set
        // are ignored. Insets, transforms, shadow and focus parameters are not used here.
        if (syncNativeEnabled)
            this.nativeEnabled = isNativeEnabled;
        if (syncEnabled)
            setEnabled( isEnabled );
        if (syncClipContent) {
            this.clipContent = clipContent;
            invalidate();
        }
        if (syncBorder) {
            this.borderWidth = borderWidth;
            AnimationSet.applyBorderColor( this, borderColor );
        }
        // The corner radius is applied only while clipPathSupported holds, so after a clipPath
        // failure in draw, later radius updates are dropped.
        if (syncCornerRadius && clipPathSupported) {
            // The drawable is updated only when the radius actually changes.
            if( this.cornerRadius != cornerRadius ) {
                this.cornerRadius = cornerRadius;
                GradientDrawable drawable = (GradientDrawable) getBackground();
                drawable.setCornerRadius( cornerRadius );
            }
        }
        if (syncBackgroundColor)
            AnimationSet.applyBackgroundColor(this, backgroundColor);
        if (syncBounds)
            AnimationSet.applyBounds(this, boundsX, boundsY, width, height);
        if (syncPosition)
            AnimationSet.applyPosition(this, positionX, positionY);
        if (syncRotation)
            AnimationSet.applyRotation(this, rotation);
        if (syncScale)
            AnimationSet.applyScale(this, scaleX, scaleY);
        if (syncAlpha)
            AnimationSet.setAlphaCompat(this, alpha);

        // Starts an attached animation that has not begun yet, or clears one whose set reports it
        // is idle.
        Animation anim = getAnimation();
        if (anim != null)
            if (!anim.hasStarted())
                startAnimation(anim);
            else if (((AnimationSet) anim).isIdle())
                clearAnimation();
    }

    @Override
    public void doSyncChildren(IView[] children) {
    }

    @Override
    public long getNativeView() {
        return nativeView;
    }

    @Override
    public void detachNative() {
        nativeView = 0;
        removeFromParent();
    }

    @Override
    public void traceViews(int orIndex) {
        for (int index = 0; index < orIndex; index++) {
        }
    }

    @Override
    public void removeFromParent() {
        ViewParent parent = getParent();
        if( parent != null )
            ((ViewGroup)parent).removeView( this );
    }

    /**
     * Lays the view out at its own origin with the rounded size, then translates it so the stored
     * position is its center. For example, width 200 at positionX 150 gives translationX 50.
     */
    @Override
    public void applyLayout() {
        layout( 0, 0, Math.round( width ), Math.round( height ) );
        setTranslationX( positionX - width / 2 );
        setTranslationY( positionY - height / 2 );
    }

    /**
     * Returns true only if this view is natively enabled, visible and at least 10% opaque, and its
     * parent, which must be an IView, also reports true. A missing parent or one that isn't an
     * IView gives false.
     */
    @Override
    public boolean isEnabledRecursive() {
        if( nativeEnabled && getVisibility() == VISIBLE && getAlpha() >= 0.1f ) {
            ViewParent parent = getParent();
            if( parent instanceof IView )
                return ((IView)parent).isEnabledRecursive();
        }
        return false;
    }

    /**
     * Stores the color for getBackgroundColor and paints it into the GradientDrawable set up by
     * create.
     */
    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable background = (GradientDrawable)getBackground();
        backgroundColor = color;
        background.setColor( color );
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Redraws only when the color changes. draw paints the border only when borderWidth is above 0
     * and the color's alpha is nonzero.
     */
    @Override
    public void setBorderColor(int color) {
        if( borderColor != color ) {
            if ( borderPaint == null ) {
                borderPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
                borderPaint.setStyle( Paint.Style.STROKE );
            }
            borderColor = color;
            invalidate();
        }
    }

    @Override
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * A layout is requested only when the center actually moves.
     */
    @Override
    public void setPosition(float x, float y) {
        if( positionX != x || positionY != y ) {
            positionX = x;
            positionY = y;
            setLayoutParams(FILL_LAYOUT_PARAMS);
            requestLayout();
        }
    }

    @Override
    public void getPosition(PointF position) {
        position.x = positionX;
        position.y = positionY;
    }

    /**
     * A size change requests a layout. The origin is always applied as a scroll offset rounded to
     * whole pixels, so boundsX 10.6 scrolls to 11.
     */
    @Override
    public void setBounds(float boundsX, float boundsY, float width, float height) {
        if( this.width != width || this.height != height ) {
            this.width = width;
            this.height = height;
            setLayoutParams(FILL_LAYOUT_PARAMS);
            requestLayout();
        }
        this.boundsX = boundsX;
        int roundX = Math.round( boundsX );
        this.boundsY = boundsY;
        scrollTo(roundX, Math.round( boundsY ));
    }

    /**
     * right and bottom receive the width and height, not edge coordinates, so the rect holds an
     * origin plus a size.
     */
    @Override
    public void getBounds(RectF bounds) {
        bounds.left = boundsX;
        bounds.top = boundsY;
        bounds.right = width;
        bounds.bottom = height;
    }

    //////// WebView overrides ////////

    @Override
    public void setVisible( boolean visible ) {
        // INVISIBLE rather than GONE keeps the view in layout while it is hidden.
        setVisibility( visible ? VISIBLE : INVISIBLE );
    }

    /**
     * The pivot reported is the stored center point.
     */
    @Override
    public void getPivot(PointF pivot) {
        pivot.x = positionX;
        pivot.y = positionY;
    }

    /**
     * Ignores the params passed in and installs the shared fill params once; after that, calls do
     * nothing.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (getLayoutParams() != FILL_LAYOUT_PARAMS)
            super.setLayoutParams(FILL_LAYOUT_PARAMS);
    }

    /**
     * Records where a gesture starts on down and checks for a drag on move and up. It resets on
     * cancel, and on pointer up it moves tracking to another pointer.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean wasDragging = this.dragging;

        int action = event.getActionMasked();
        // During a drag, moves skip all tracking and go straight to the WebView's interception.
        if (action == MotionEvent.ACTION_MOVE && wasDragging)
            return super.onInterceptTouchEvent(event);
        boolean result = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX() ;
                downY = event.getY() ;
                activePointerId = event.getPointerId( 0 );
                long downTime = event.getEventTime();
                dragging = false;
                windowMoved = false;
                // Saved so onTouchEvent can tell whether the view moved on screen during the
                // gesture.
                getLocationOnScreen(screenLocation);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                handleTouchMove( event );
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                this.dragging = false;
                this.activePointerId = - 1;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp( event );
                break;
            }
        }

        result = super.onInterceptTouchEvent(event);
        // An up that ends a drag is always intercepted, even if the WebView itself would not
        // intercept it.
        if (result || (wasDragging && action == MotionEvent.ACTION_UP)) {
            result = true;
        }

        return result;
    }

    /**
     * Releasing the back key hides the keyboard and drops focus through resetFocus; the WebView's
     * own result is still returned.
     */
    @Override
    public boolean onKeyPreIme( int keyCode, KeyEvent event ) {
        boolean result = super.onKeyPreIme( keyCode, event );
        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
            resetFocus();
        }
        return result;
    }

    /**
     * Reports focus to the activity every time, but to native code only while a handle is
     * attached.
     */
    @Override
    public void onFocusChanged( boolean focused, int direction, Rect previouslyFocusedRect ) {
        super.onFocusChanged( focused, direction, previouslyFocusedRect );
        App.sActivity.setActiveView( this, focused );
        long nativeView = this.nativeView;
        if( nativeView != 0 ) {
            NativeOnFocusChanged( nativeView, focused );
        }
    }

    /**
     * Decides whether a gesture becomes a page scroll. Movement past touch slop counts only in a
     * direction the content can still scroll. For example, with slop 8 at vertical offset 0, a
     * downward move cannot scroll, so downY follows the finger; once scrolling is possible, a
     * 9-pixel move sets dragging.
     */
    public void handleTouchMove( MotionEvent event ) {
        if( ! scrollEnabled )
            return;
        if( this.activePointerId != - 1 && ! this.dragging ) {
            int pointerIndex = event.findPointerIndex( this.activePointerId );
            float x, y;
            x = event.getX( pointerIndex );
            y = event.getY( pointerIndex );

            // These are the scrollable ranges; 0 or less means that axis cannot scroll and is
            // skipped.
            int rangeX = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
            int rangeY = computeVerticalScrollRange() - computeVerticalScrollExtent();
            int touchSlop = this.touchSlop;

            if( rangeY > 0 ) {
                int offset = computeVerticalScrollOffset();
                int delta = ( int )( y - downY );
                if( delta != 0 ) {
                    // A positive delta needs room to scroll back toward the start, and a negative
                    // delta needs room before the end of the range.
                    if( ( delta > 0 && offset > 0 ) || ( delta < 0 && offset < rangeY - 1 ) ) {
                        if( Math.abs( delta ) > touchSlop ) {
                            this.scrollCancelled = true;
                            this.dragging = true;
                        }
                    } else {
                        // At an edge, the reference point follows the finger, so slop is measured
                        // from where scrolling first became possible.
                        this.downY = y;
                    }
                }
            }
            if( rangeX > 0 ) {
                int offset = computeHorizontalScrollOffset();
                int delta = ( int )( x - downX );
                if( delta != 0 ) {
                    if( ( delta > 0 && offset > 0 ) || ( delta < 0 && offset < rangeX - 1 ) ) {
                        if( Math.abs( delta ) > touchSlop ) {
                            this.scrollCancelled = true;
                            this.dragging = true;
                        }
                    } else {
                        this.downX = x;
                    }
                }
            }
        }

        // Once dragging, the parent is told not to intercept, so the WebView keeps the rest of the
        // gesture.
        if( dragging ) {
            ViewParent parent = getParent();
            if( parent != null )
                parent.requestDisallowInterceptTouchEvent( true );
        }
    }

    /**
     * When the tracked pointer lifts, tracking moves to pointer 1 if the lifted pointer was index
     * 0, and to pointer 0 otherwise. downX and downY are re-based on the new pointer.
     */
    public void handlePointerUp( MotionEvent event ) {
        // The index of the pointer going up is taken from the action bits.
        int pointerIndex = ( event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId( pointerIndex );
        if( pointerId == this.activePointerId ) {
            int n = - 1;
            if( pointerIndex == 0 ) {
                n = 1;
            } else {
                n = 0;
            }
            this.downX = event.getX( n );
            this.downY = event.getY( n );
            this.activePointerId = event.getPointerId( n );
        }
    }

    /**
     * Updates gesture state and forwards the event to native code in screen coordinates unless a
     * scroll has taken over. It then lets the WebView handle the event, as long as the view hasn't
     * moved on screen since the down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int action = event.getActionMasked();
        int activeIndex = event.getActionIndex();

        // The offset of this view's origin on screen, which turns local coordinates into screen
        // coordinates. For example, getRawX 300 with getX 100 gives 200.
        float borderLeft = event.getRawX() - event.getX();
        float borderTop = event.getRawY() - event.getY();
        // Tells dispatchTouchEvent that this event reached onTouchEvent.
        this.touchHandled = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX() ;
                downY = event.getY() ;
                activePointerId = event.getPointerId( 0 );
                long downTime = event.getEventTime();
                windowMoved = false;
                getLocationOnScreen(screenLocation);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.dragging) {
                    this.dragging = false;
                    this.activePointerId = -1;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                break;
        }

        // Native code gets touches while no drag is active or scrolling is off. When a drag
        // starts, it gets one more event, which carries the cancel.
        if (this.nativeView != 0 && (!dragging || !scrollEnabled || scrollCancelled)) {
            for (int index = 0; index < pointerCount; index++) {
                pointerIds[index] = event.getPointerId(index);
                pointerXs[index] = event.getX(index) + borderLeft;
                pointerYs[index] = event.getY(index) + borderTop;
            }
            // The first forward after a drag begins replaces the action with ACTION_CANCEL, so
            // native code ends its own gesture.
            if (scrollCancelled) {
                action = MotionEvent.ACTION_CANCEL;
                scrollCancelled = false;
            }
            // The active pointer id is looked up by the action index, so for pointer down or up it
            // names the pointer that changed.
            UIView.NativeOnTouchEvent(nativeView, action, event.getEventTime(), pointerIds[activeIndex], pointerCount, pointerIds, pointerXs, pointerYs, true);
        }


        // While the view stays where it was at the down, the WebView gets each event. After a
        // move, the WebView gets one synthetic cancel, and later events are dropped until the next
        // down resets windowMoved.
        if (!windowMoved) {
            int[] position = new int[2];
            getLocationOnScreen(position);
            try {
                if (screenLocation[0] == position[0] && screenLocation[1] == position[1])
                    return super.onTouchEvent(event);
                // The view moved on screen during the gesture: cancel the WebView's own handling
                dragging = false;
                activePointerId = -1;
                windowMoved = true;
                MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                super.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            } catch (Throwable ignored) {
            }
        }

        // Returns false whenever the WebView didn't handle the event, including after the
        // synthetic cancel.
        return false;
    }

    /**
     * Restores the animation saved by onDetachedFromWindow.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if( pendingAnimation != null )
            setAnimation( pendingAnimation );
    }

    /**
     * Saves any running animation and cancels it before detaching, so onAttachedToWindow can set
     * it again.
     */
    @Override
    public void onDetachedFromWindow() {
        Animation animation = getAnimation();
        pendingAnimation = animation;
        if( animation != null )
            animation.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Drops every touch while the view is natively disabled or not visible. For a move or up
     * during a drag that never reached onTouchEvent, it calls onTouchEvent itself so drag state
     * and native forwarding still update.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;

        if( ! nativeEnabled || this.getVisibility() != View.VISIBLE ) {
            return false;
        }

        // The copy is taken before dispatch, so the fallback call gets the event as it was
        // received.
        MotionEvent clone = MotionEvent.obtain( event );

        int action = event.getActionMasked();

        // Send to nested view
        touchHandled = false;
        result = super.dispatchTouchEvent( event );

        if( ! touchHandled && dragging && scrollEnabled && ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE ) ) {
            result = onTouchEvent( clone );
        }
        clone.recycle();

        return result;
    }

    /**
     * Clips to the view rectangle inset by half the border width and shifted by the scroll offset,
     * draws the page, then strokes the border on top. For example, borderWidth 4 with no scroll on
     * a 100 by 50 view clips from 2,2 to 98,48.
     */
    @Override
    public void draw(Canvas canvas) {
        int savedForNoRestore = 0;
        if( clipContent ) {
            int saveScrollX = getScrollX();
            int saveScrollY = getScrollY();
            float halfStroke = borderWidth / 2f;
            float top = halfStroke + saveScrollY;
            float left = halfStroke + saveScrollX;
            float bottom = saveScrollY + getHeight() - halfStroke;
            float right = saveScrollX + getWidth() - halfStroke;

            // The canvas state is saved only when a border will be drawn, so the clip can be
            // removed before stroking.
            if( borderWidth > 0 && Color.alpha( borderColor ) != 0 ) {
                savedForNoRestore = canvas.save();
            }

            if (this.cornerRadius > 0) {
                try {
                    Path path = Utils.roundRectPath( left, top, right, bottom, cornerRadius );
                    canvas.clipPath( path );
                } catch (UnsupportedOperationException ex) {
                    // On the first failure, rounded corners are dropped from the background too,
                    // and the static flag then keeps rounded clipping off for every instance.
                    if( clipPathSupported && cornerRadius != 0 ) {
                        cornerRadius = 0.0f;
                        GradientDrawable background = (GradientDrawable) getBackground();
                        background.setCornerRadius( 0.0f );
                    }
                    clipPathSupported = false;
                    // Fall back to a rectangular clip where clipPath is unsupported
                    canvas.clipRect( left, top, right, bottom );
                }
            } else {
                canvas.clipRect( left, top, right, bottom );
            }
        }
        super.draw(canvas);
        // A border is drawn only with a nonzero width and a color that isn't fully transparent.
        if( borderWidth > 0 && Color.alpha( borderColor ) != 0 ) {
            // Restoring removes the content clip, so the border stroke is not cut by it.
            if( clipContent ) {
                canvas.restoreToCount( savedForNoRestore );
            }
            borderPaint.setStrokeWidth( borderWidth );
            borderPaint.setColor( borderColor );

            int saveScrollX = getScrollX();
            int saveScrollY = getScrollY();
            float halfStroke = borderWidth / 2f;
            float top = halfStroke + saveScrollY;
            float left = halfStroke + saveScrollX;
            float bottom = saveScrollY + getHeight() - halfStroke;
            float right = saveScrollX + getWidth() - halfStroke;

            // The shared rect is reused, so no RectF is allocated per frame.
            RectF rect = borderRect;
            rect.set(left, top, right, bottom);

            if( cornerRadius > 0 ) {
                canvas.drawRoundRect( rect, cornerRadius, cornerRadius, borderPaint );
            } else {
                canvas.drawRect( rect, borderPaint );
            }
        }
    }

}
