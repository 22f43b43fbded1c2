/*
 * Builds one tappable row per department name when the popup is created, and turns a tap into a
 * stored and reported id. The order of DEPARTMENT_NAMES fixes the ids, so reordering or inserting
 * names changes what earlier stored ids mean. A listener set with setListener before the tap
 * receives the id; without one, the id is still stored.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.example.infoxmed_android.R;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * Describe:   选择科室
 * <p>
 * Lists the departments. Choosing one stores its id under "choosing_department_type" (0 means none
 * chosen yet), tells the listener, and closes the popup.
 */
public class ChoosingDepartmentPopupWindow extends BottomPopupView {

    public interface onListener {
        void OnListener(int id);
    }

    /** Department names in list order; a department's id is its position + 1. */
    private static final String[] DEPARTMENT_NAMES = {"内科", "外科", "妇产科", "儿科", "肿瘤科", "神经科", "心血管科", "其他科室"};

    private onListener listener;

    public ChoosingDepartmentPopupWindow(@NonNull Context context) {
        super(context);
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_choosing_department;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        LinearLayout linDepartments = findViewById(R.id.lin_departments);
        for (int i = 0; i < DEPARTMENT_NAMES.length; i++) {
            // Captured per row, so each listener keeps its own id: "儿科" at index 3 gives 4, and
            // "其他科室", the last name, gives 8.
            final int id = i + 1;
            // Inflating against the container without attaching gives the row that container's
            // layout params; addView attaches it below.
            TextView item = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_popup_department, linDepartments, false);
            item.setText(DEPARTMENT_NAMES[i]);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the listener runs, so a listener that reads this key already
                    // sees the new id.
                    SPUtils.getInstance().put("choosing_department_type", id);
                    if (listener != null) {
                        listener.OnListener(id);
                    }
                    dismiss();
                }
            });
            linDepartments.addView(item);
        }
    }
}
