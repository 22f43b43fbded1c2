/*
 * Looks up the title text and the left icon once from the activity's inflated layout. Callers then
 * chain setters that change the text, the image and its visibility, and the click handling.
 */
package com.example.infoxmed_android.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.infoxmed_android.R;

/**
 * Fills the title bar of a screen (R.id.title_text, R.id.title_leftIco).
 */
public class TitleBuilder {

    private final TextView mTitleText;
    private final ImageView mLeftIco;

    /**
     * Must run after setContentView. If the layout lacks either id, that field is null and the
     * matching setter throws.
     */
    public TitleBuilder(Activity activity) {
        mTitleText = activity.findViewById(R.id.title_text);
        mLeftIco = activity.findViewById(R.id.title_leftIco);
    }

    public TitleBuilder setTitleText(String text) {
        mTitleText.setText(text);
        return this;
    }

    public TitleBuilder setLeftIco(int drawableRes) {
        mLeftIco.setImageResource(drawableRes);
        // The icon is made visible only here; setting a listener alone does not show it.
        mLeftIco.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBuilder setLeftIcoListening(View.OnClickListener listener) {
        mLeftIco.setOnClickListener(listener);
        return this;
    }
}
