/*
 * Shows a dialog with no title bar that explains why a permission is needed. The constructor
 * stores the title and description, and onCreate inflates the layout and fills both in. The
 * confirm button calls the optional listener and then dismisses the dialog. setListener can be
 * called any time before the tap, because the click reads the field only when it fires.
 */
package com.example.infoxmed_android.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.infoxmed_android.R;

/**
 * Describe:   权限用途说明
 * <p>
 * Tells why a permission is needed: a title, a description and a button that hands over to the
 * listener (e.g. to open the settings) and closes the dialog.
 */
public class PermissionsAimDescribeDialog extends Dialog {

    /**
     * Single callback run when the confirm button is tapped; the dialog is dismissed right after
     * it returns.
     */
    public interface onListener {
        void OnListener();
    }

    private final String title;
    private final String description;
    private onListener listener;

    public PermissionsAimDescribeDialog(@NonNull Context context, String title, String description) {
        super(context);
        this.title = title;
        this.description = description;
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_permissions_aim_describe);
        // The layout draws its own rounded card.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvTitle = findViewById(R.id.tv_permissions_title);
        TextView tvDescription = findViewById(R.id.tv_permissions_description);
        TextView tvSure = findViewById(R.id.tv_permissions_sure);
        tvTitle.setText(title);
        tvDescription.setText(description);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, the button only closes the dialog.
                if (listener != null) {
                    listener.OnListener();
                }
                dismiss();
            }
        });
    }
}
