/*
 * Turns touches on a TextView's text into clicks on clickable spans, and tints those spans with
 * colour spans. A down event over a span adds a temporary pressed-colour span, which is tracked in
 * pressedSpan. An up, a cancel or the next down event removes that span, and an up event also runs
 * the span's onClick. Events that hit no span go to the platform Touch handler for scrolling.
 */
package app.callbacks;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public final class HighlightLinkMovementMethod
        extends LinkMovementMethod {

    /**
     * This colour is laid over a span after it is clicked and stays there; 0 turns it off.
     */
    public final int clickedColor;

    /**
     * A value of 0 means no tint is added while a span is pressed.
     */
    public final int pressedColor;

    /**
     * At most one pressed span exists at a time, and it is cleared before every new down event.
     */
    private ForegroundColorSpan pressedSpan;

    private void clearPressed(Spannable spannable) {
        if (pressedSpan != null) {
            spannable.removeSpan(pressedSpan);
            pressedSpan = null;
        }
    }

    public HighlightLinkMovementMethod(int clickedColor,
                                            int pressedColor) {
        this.clickedColor = clickedColor;
        this.pressedColor = pressedColor;
    }

    public static ClickableSpan[] getClickableSpans(TextView view,
                                                     Spannable spannable,
                                                     MotionEvent event) {
        int line;
        int offset;
        // Touch coordinates become text-layout coordinates: padding is subtracted and scroll is
        // added, so a tap on scrolled text still maps to the right line and character offset.
        int eventX = (int) event.getX() - view.getTotalPaddingLeft() + view.getScrollX();
        int eventY = (int) event.getY() - view.getTotalPaddingTop() + view.getScrollY();
        Layout layout = view.getLayout();
        line = layout.getLineForVertical(eventY);
        offset = layout.getOffsetForHorizontal(line, eventX);
        // A zero-width range at the offset returns the spans that cover that character, or an
        // empty array if there are none.
        return spannable.getSpans(offset, offset, ClickableSpan.class);
    }

    @Override
    public final boolean onTouchEvent(TextView view,
                                      Spannable spannable,
                                      MotionEvent event) {
        int action;
        ClickableSpan[] clickableSpans;
        boolean res = false;
        action = event.getAction();
        // 判断是否点击span
        if (action != MotionEvent.ACTION_UP) {
            if (action != MotionEvent.ACTION_DOWN){
                if (action == MotionEvent.ACTION_CANCEL) {
                    clearPressed(spannable);
                }
                // Move and other events return Touch's result directly, so the selection-clearing
                // step below is skipped for them.
                return Touch.onTouchEvent(view, spannable, event);
            } else {
                clearPressed(spannable);
                clickableSpans =  getClickableSpans(view, spannable, event);
                if (clickableSpans.length != 0) {
                    if (pressedColor != 0) {
                        // The colour span is removed again when the press ends.
                        pressedSpan = new ForegroundColorSpan(pressedColor);
                        spannable.setSpan(pressedSpan, spannable.getSpanStart(clickableSpans[0]),
                                spannable.getSpanEnd(clickableSpans[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    res = true;
                }
            }
        } else {
            clearPressed(spannable);
            clickableSpans =  getClickableSpans(view, spannable, event);
            if (clickableSpans.length != 0) {
                // Only the first span found is clicked, even when several spans overlap the
                // offset.
                clickableSpans[0].onClick(view);
                if (clickedColor != 0) {
                    // No reference to this span is kept, so clearPressed never removes it and the
                    // clicked colour stays on the text.
                    spannable.setSpan(new ForegroundColorSpan(clickedColor), spannable.getSpanStart(clickableSpans[0]),
                            spannable.getSpanEnd(clickableSpans[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                res = true;
            }
        }

        // If no span was hit on down or up, the selection is removed, scrolling is handled, and
        // false is returned so the view can process the event itself.
        if (!res) {
            Selection.removeSelection(spannable);
            Touch.onTouchEvent(view, spannable, event);
        }

        return res;
    }

}
