/*
 * Horizontal strip that draws a row of text suggestions and reports the one the user taps.
 * setSuggestions copies the list and calls onDraw with a null canvas, which only lays out each
 * item's start x, its width and the total content width. A real draw repeats that layout while
 * painting the highlight, the text and the separators. onTouchEvent first passes events to a
 * GestureDetector whose scroll callback moves the strip and sets isScrolling, which blocks
 * picking; otherwise the touched index goes to the SoftKeyboard given to setService. Drawing and
 * touch handling share touchX, highlightIndex, isScrolling and the offset arrays.
 */
package com.mileria.emojikeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mileria.emojikeyboard.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class CandidateView extends View {

    private int normalColor, recommendedColor,  otherColor, verticalPadding;
    private Paint paint;
    private Drawable highlightDrawable;
    private Rect padding;
    private GestureDetector gestureDetector;
    private SoftKeyboard keyboard;
    /**
     * The touch x in pixels; -1 means no touch.
     */
    private int touchX = -1;
    /**
     * Index of the suggestion under the finger, set during onDraw or on ACTION_UP; -1 means none.
     */
    private int highlightIndex = -1;
    private List<String> suggestions = EMPTY_LIST;
    private int contentWidth;
    private boolean isScrolling;
    /**
     * When true the first suggestion gets the recommended color, otherwise the second one does.
     */
    private boolean recommendedFirst;
    /**
     * Scroll x the strip moves toward; onDraw keeps calling animateScroll until getScrollX reaches
     * it.
     */
    private int scrollTarget;
    /**
     * Per-suggestion width and start x, filled by onDraw in suggestion order and read on
     * ACTION_UP; both hold 32 entries, so layout expects at most 32 suggestions.
     */
    private int[] itemWidths = new int[32];
    private int[] itemOffsets = new int[32];
    private Context context;
    private SharedPreferences prefs;
    private ActionKeyboard currentKeyboard;

    public CandidateView(Context context) {
        super(context);
        highlightDrawable = context.getResources().getDrawable(
                android.R.drawable.list_selector_background);
        highlightDrawable.setState(new int[] { android.R.attr.state_enabled,
                android.R.attr.state_focused,
                android.R.attr.state_window_focused,
                android.R.attr.state_pressed });
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadColorsAndPaint(context);
        gestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        // Marks the gesture as a scroll, so onDraw draws no highlight and
                        // ACTION_UP picks nothing.
                        isScrolling = true;
                        int sX = (int) (getScrollX() + distanceX);
                        if (sX < 0) {
                            sX = 0;
                        }
                        // A step that would show past the end of the content keeps the current
                        // scroll instead of clamping to the end. With width 300, content 500,
                        // scroll 180 and distance 40 the new value is 220; 300 + 220 exceeds 500,
                        // so the scroll stays at 180.
                        if (getWidth() + sX > contentWidth)
                            sX = getScrollX();
                        scrollTarget = sX;
                        scrollTo(sX, getScrollY());
                        invalidate();
                        return true;
                    }
                });
        setHorizontalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Reads the theme colors and padding from resources, sets the background, and builds a new
     * Paint whose text size is the key height dimension.
     */
    private void loadColorsAndPaint(Context context) {
        Resources r = context.getResources();
        setBackgroundColor(r.getColor(R.color.candidate_background));
        recommendedColor = r.getColor(R.color.candidate_recommended);
        otherColor = r.getColor(R.color.candidate_other);
        normalColor = r.getColor(R.color.candidate_normal);

        verticalPadding = r
                .getDimensionPixelSize(R.dimen.candidate_vertical_padding);
        paint = new Paint();
        paint.setColor(normalColor);
        paint.setAntiAlias(true);
        paint.setTextSize(r.getDimensionPixelSize(R.dimen.key_height));
        paint.setStrokeWidth(0);
    }

    private void resetSelection() {
        touchX = -1;
        invalidate();
    }

    /**
     * Moves 20 pixels per call toward scrollTarget and stops exactly on it. The invalidate causes
     * another onDraw, which calls this again while the target is not reached; from 0 toward 50 the
     * steps are 20, 40, then 50.
     */
    private void animateScroll() {
        int sX = getScrollX();
        if (scrollTarget > sX) {
            sX += 20;
            if (sX >= scrollTarget) {
                sX = scrollTarget;
                requestLayout();
            }
        } else {
            sX -= 20;
            if (sX <= scrollTarget) {
                sX = scrollTarget;
                requestLayout();
            }
        }
        scrollTo(sX, getScrollY());
        invalidate();
    }

    private static final List<String> EMPTY_LIST = new ArrayList<String>();

    /**
     * A connection back to the service to communicate with the text field.
     */
    public void setService(SoftKeyboard listener) {
        keyboard = listener;
    }

    public int computeHorizontalScrollRange() {
        return contentWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        DebugLog.logVerbose("CandidateView onDraw");
        if (canvas != null) {
            super.onDraw(canvas);
        } else {
            DebugLog.logVerbose("CandidateView onDraw canvase is null");
        }
        contentWidth = 0;

        // The background padding is read once and cached; only its top is used, as the top edge of
        // highlights and separators.
        if (padding == null) {
            padding = new Rect(0, 0, 0, 0);
            if (getBackground() != null) {
                getBackground().getPadding(padding);
            }
        }
        int x = 0;
        int count = suggestions.size();
        int height = getHeight();
        Rect bounds = padding;
        final Paint paint = this.paint;
        final int touchX = this.touchX;
        final int scrollX = getScrollX();
        final boolean scrolled = isScrolling;
        final boolean typedWordValid = recommendedFirst;

        // Baseline that centers one line of text vertically: ascent is negative, so subtracting it
        // moves down from the top of the centered text box. With height 100, text size 40 and
        // ascent -37 this gives 30 + 37 = 67.
        int y = (int) (((height - this.paint.getTextSize()) / 2) - this.paint
                .ascent());
        for (int i = 0; i < count; i++) {
            String suggestion = suggestions.get(i);
            // Each item is its text width plus 80 pixels, and drawText below places half of that
            // margin before the text.
            int margin = 80;
            int textWidth = (int) paint.measureText(suggestion) + margin;
            itemOffsets[i] = x;
            itemWidths[i] = textWidth;
            paint.setColor(normalColor);
            // The touched item is the one whose span holds the touch in content coordinates (touch
            // x plus scroll x).
            if (touchX + scrollX >= x && touchX + scrollX < x + textWidth
                    && !scrolled) {// highlight the touched suggestion
                if (canvas != null) {
                    Drawable highlightDrawable = this.highlightDrawable;
                    canvas.translate(x, 0);
                    highlightDrawable.setBounds(0, bounds.top, textWidth,
                            height);
                    highlightDrawable.draw(canvas);
                    canvas.translate(-x, 0);
                }
                // Set even with a null canvas, so the layout pass in setSuggestions can also
                // record it.
                highlightIndex = i;
            }
            if (canvas != null) {
                // Rereads the color fields before this item's color is chosen.
                loadColorsAndPaint(context);
                // The recommended item is index 0 when recommendedFirst is set and index 1
                // otherwise; other nonzero indices use otherColor and index 0 keeps normalColor.
                if ((i == 1 && !typedWordValid)
                        || (i == 0 && typedWordValid)) {
                    paint.setFakeBoldText(true);
                    paint.setColor(recommendedColor);// suggestion yazi rengi.
                } else if (i != 0) {
                    paint.setColor(otherColor);
                }

                canvas.drawText(suggestion, x + (margin / 2), y + 5, paint);
                // separator line after each suggestion
                paint.setColor(otherColor);
                canvas.drawLine(x + textWidth + 0.5f, bounds.top, x + textWidth
                        + 0.5f, height + 1, paint);
                paint.setFakeBoldText(false);
            }


            x += textWidth;

        }
        contentWidth = x;
        if (scrollTarget != getScrollX()) {
            animateScroll();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes what the parent allows, with 50 as the wanted size; height is one text line
        // plus vertical padding and the highlight drawable's top and bottom padding.
        int measuredWidth = resolveSize(50, widthMeasureSpec);
        Rect padding = new Rect();
        highlightDrawable.getPadding(padding);
        final int desiredHeight = (int) paint.getTextSize() + verticalPadding
                + padding.top;
        int measuredHeight = desiredHeight + padding.bottom;
        setMeasuredDimension(measuredWidth,
                resolveSize(measuredHeight, heightMeasureSpec));
    }

    /**
     * Clear all suggestions
     */
    public void clearSuggestions() {
        suggestions = EMPTY_LIST;
        touchX = -1;
        highlightIndex = -1;
        invalidate();
    }

    /**
     * Replaces the shown suggestions and scrolls back to the start.
     */
    @SuppressLint("WrongCall")
    public void setSuggestions(List<String> suggestions, boolean completions,
                               boolean typedWordValid) {
        clearSuggestions();
        if (suggestions != null)
            this.suggestions = new ArrayList<String>(suggestions);
        recommendedFirst = typedWordValid;
        scrollTo(0, 0);
        scrollTarget = 0;
        // Runs the layout part of onDraw at once to fill itemOffsets, itemWidths and contentWidth,
        // so taps and scroll limits work before the first real draw.
        onDraw(null);
        invalidate();
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // A gesture the detector consumes, such as a scroll, ends handling here and never reaches
        // the switch below.
        if (gestureDetector.onTouchEvent(me)) {
            return true;
        }

        int action = me.getAction();
        int x = (int) me.getX();
        int y = (int) me.getY();
        touchX = x;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new press starts as a tap; the redraw lets onDraw find and highlight the item
                // under the finger.
                isScrolling = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding up past the top edge picks the highlighted item and clears the
                // highlight, so one highlight yields one pick.
                if (y <= 0 && highlightIndex >= 0) {
                    keyboard.pickSuggestion(highlightIndex, suggestions); // action move
                    highlightIndex = -1;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!isScrolling) {
                    // Finds the item whose span (offsets[i-1], offsets[i]] holds the touch in
                    // content coordinates. With offsets 0, 120, 260 and a touch at 150 with no
                    // scroll, i = 2 matches and index 1 is picked. The last item is never matched
                    // here; its index can only come from the highlight set in onDraw.
                    for (int i = 1; i < suggestions.size(); i++) {
                        if (touchX + getScrollX() <= itemOffsets[i]
                                && touchX + getScrollX() > itemOffsets[i - 1]) {
                            highlightIndex = i - 1;// tiklanin oldugu index i getir.
                            break;
                        }
                    }
                    if (highlightIndex >= 0) {

                        keyboard.pickSuggestion(highlightIndex, suggestions); // actionup tiklama yapildiginda
                    }
                }
                // Cleared after every release, whether tapped or scrolled, along with the touch
                // position.
                highlightIndex = -1;
                resetSelection();
                requestLayout();
                break;
        }

        return true;
    }

    public void setCurrentKeyboard(ActionKeyboard keyboard) {
        this.currentKeyboard = keyboard;
    }
}
