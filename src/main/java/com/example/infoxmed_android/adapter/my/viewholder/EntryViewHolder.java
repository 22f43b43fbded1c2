package com.example.infoxmed_android.adapter.my.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;

/**
 * Entries row of the My page (item_my_entry): registration, certification, messages with their
 * count badge, and help. Filled by ViewHolderBinder.bindType5Data.
 */
public class EntryViewHolder extends RecyclerView.ViewHolder {
    public View mRegistration;
    public View mCertification;
    public TextView tv_number;
    public View mUsingHelp;

    public EntryViewHolder(@NonNull View itemView) {
        super(itemView);
        mRegistration = itemView.findViewById(R.id.rl_my_registration);
        mCertification = itemView.findViewById(R.id.rl_my_certification);
        tv_number = itemView.findViewById(R.id.tv_my_number);
        mUsingHelp = itemView.findViewById(R.id.rl_my_using_help);
    }
}
