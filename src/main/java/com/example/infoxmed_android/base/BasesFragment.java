/*
 * Template for fragments: onCreateView inflates getLayout() without attaching it and passes the
 * view to initViews, then onViewCreated calls loadData, so data loading always follows view setup.
 * isLogin only forwards to SystemUtil.
 */
package com.example.infoxmed_android.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.infoxmed_android.util.SystemUtil;

/**
 * Base fragment: the view is inflated from getLayout() and handed to initViews(); loadData() runs
 * once the view has been created.
 */
public abstract class BasesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayout(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is recreated, for example on return from the back stack, so
        // loadData can run more than once per fragment instance.
        loadData();
    }

    public abstract int getLayout();

    public abstract void initViews(View view);

    public abstract void loadData();

    /**
     * 是否已登录（本地保存了 token）
     */
    public boolean isLogin() {
        return SystemUtil.isLogin();
    }
}
