/*
 * getItemOffsets reserves size px after each item, and onDraw fills that gap with the paint
 * colour. Both ask hasDivider, so they agree on which items get a divider. Any orientation value
 * other than LinearLayoutManager.VERTICAL is treated as horizontal.
 */
package com.example.infoxmed_android.weight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Solid divider of {@code size} px after each item: below it in a vertical list, to its right in a
 * horizontal one. With {@code noLastDivider} the last item gets none.
 */
public class ItemDecorationPowerful extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final int mSize;
    private final boolean mNoLastDivider;
    /**
     * Anti-aliased solid fill; its colour is set once, in the constructor.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ItemDecorationPowerful(int orientation, int color, int size) {
        this(orientation, color, size, false);
    }

    public ItemDecorationPowerful(int orientation, int color, int size, boolean noLastDivider) {
        mOrientation = orientation;
        mSize = size;
        mNoLastDivider = noLastDivider;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * With noLastDivider, compares the child's adapter position with the last index. For example,
     * with 5 items only position 4 gets no divider.
     */
    private boolean hasDivider(View child, RecyclerView parent) {
        if (!mNoLastDivider) {
            return true;
        }
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With no adapter attached, every child keeps its divider.
        return adapter == null || position != adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Vertical: the gap lies only below the item.
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Starts just past the child's bottom margin, where the space reserved by
                // getItemOffsets begins. For example, bottom 200, margin 0 and size 2 fill rows
                // 200 to 202, across the parent's width inside its padding.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
            } else {
                // Horizontal: the same idea turned sideways. The strip begins past the right
                // margin and spans the parent's height inside its padding.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
