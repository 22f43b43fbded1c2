/*
 * Displays a fixed bubble layout attached next to an anchor view; it keeps no state and sets no
 * listeners, so all of its text and look come from the layout.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.content.Context;

import androidx.annotation.NonNull;

import com.example.infoxmed_android.R;
import com.lxj.xpopup.core.AttachPopupView;

/**
 * Describe:   手动选择文献提示
 * <p>
 * A bubble shown below the warning icon of the review-writing parameters, explaining manual
 * literature selection.
 */
public class SelectingLiteratureWarningsPopupWindow extends AttachPopupView {

    public SelectingLiteratureWarningsPopupWindow(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_selecting_literature_warnings;
    }
}
