/*
 * Configures a text view at construction for endless single-line scrolling; both constructors end
 * in the same setup, so views built in code and views inflated from layout XML behave alike.
 */
package com.example.infoxmed_android.weight.marquee;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls (marquee) without needing focus.
 */
public class MarqueeView extends AppCompatTextView {

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        // Selection alone is enough to start the marquee, with no touch or focus needed.
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        // Marquee runs only in a focused or selected view; report focus so it always runs.
        return true;
    }
}
