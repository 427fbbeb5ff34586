/*
 * Base fragment that, on creation, sets the window to pan for the soft keyboard, takes the
 * application and its DAO session, and prepares a loading dialog. It forwards its start, pause,
 * resume, stop and destroy callbacks to a ComponentManager. register adds components to that
 * manager, so registered components follow this fragment's lifecycle.
 */
package com.jalnevel.sale.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.jalnevel.sale.app.lifecycle.Component;
import com.jalnevel.sale.app.lifecycle.ComponentManager;
import com.jalnevel.sale.app.lifecycle.LifecycleOwner;
import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.widget.LoadingDialog;
import com.jalnevel.tianmei.R;

public class ObmBaseFragment extends Fragment implements LifecycleOwner {

    protected DaoSession daoSession;
    protected BaseApplication app;
    protected LoadingDialog loadingDialog;
    /**
     * Created with the fragment itself, so components can register before onCreate runs.
     */
    private ComponentManager lifecycle = new ComponentManager();
    protected String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity, which onCreate has.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        app = BaseApplication.getInstance();
        daoSession = app.getDaoSession();

        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog).setMessage("加载中...");
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.startAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycle.pauseAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycle.resumeAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.stopAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Components exit only after the fragment's own destroy work is done.
        lifecycle.exitAll();
    }

    @Override
    public void register(Component listener) {
        lifecycle.register(listener);
    }

}
