// A small stand-in for the com.hjq.shape library, not the library itself: written from the app's
// calls, with only the members the app uses.
package com.hjq.shape.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A plain RelativeLayout; its background comes from the layout's android:background.
 */
public class ShapeRelativeLayout extends RelativeLayout {

    public ShapeRelativeLayout(Context context, AttributeSet attrs) {
        // Any shape attributes in attrs are ignored here, unlike the library, which builds the
        // background from them.
        super(context, attrs);
    }
}
