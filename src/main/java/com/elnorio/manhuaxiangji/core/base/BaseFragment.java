/*
 * Base for the app's fragments, mirroring BaseActivity: it inflates bindLayoutId, runs initView,
 * initToolbar and initData once the view exists, and calls finishModule after onDestroy. Its
 * helpers reuse BaseActivity's status-bar padding and network check and read the same preferences
 * for login and VIP state.
 */
package com.elnorio.manhuaxiangji.core.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnorio.manhuaxiangji.utils.SPUtil;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(bindLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view already exists here, so lookups in initView succeed; this sequence runs again
        // each time the view is recreated.
        initView();
        initToolbar();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finishModule();
    }

    protected abstract int bindLayoutId();

    protected abstract void initView();

    protected abstract void initToolbar();

    protected abstract void initData();

    protected abstract void finishModule();

    public void statusBar(boolean dark) {
        ImmersionBar.with(requireActivity()).transparentStatusBar().statusBarDarkFont(dark).init();
    }

    public void paddingTop(Fragment fragment, View view) {
        BaseActivity.padByStatusBar(view, ImmersionBar.getStatusBarHeight(fragment));
    }

    public void showToast(String msg) {
        // requireContext throws when the fragment is not attached, so these helpers may only be
        // called while it is.
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public boolean isNetWork() {
        return BaseActivity.netWork(requireContext());
    }

    public void launch(Class<?> cls) {
        startActivity(new Intent(requireContext(), cls));
    }

    public boolean isLogin() {
        return !"token_null".equals(SPUtil.getToken(requireContext()));
    }

    public boolean isVip() {
        return "VIP".equals(SPUtil.getString(requireContext(), "vip_type", ""));
    }
}
