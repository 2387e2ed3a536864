/*
 * Base for fragments. onCreate takes the session and registers with EventBus when the class
 * declares @Subscribe methods. onCreateView inflates the subclass's layout. onViewCreated calls
 * onLazyLoad each time a view is made. onDestroy unregisters.
 */
package com.sk.weichat.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

/**
 * Inflates getLayoutId() and hands the first and later loads to onLazyLoad.
 */
public abstract class BaseFragment extends Fragment {
    protected CoreManager appSession;
    protected View rootView;
    /**
     * Lives as long as the fragment instance, not its view. A view recreated for the same
     * instance, for example after the back stack, therefore gets isFirstLoad false.
     */
    private boolean loaded;
    private boolean subscriber;

    protected abstract int getLayoutId();

    protected abstract void onLazyLoad(Bundle savedInstanceState, boolean isFirstLoad);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is used here because the fragment is attached by onCreate.
        appSession = CoreManager.getInstance(getActivity());
        subscriber = BaseActivity.hasSubscriber(getClass());
        if (subscriber) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loaded is read before it is set, so only the first view of this instance passes true.
        onLazyLoad(savedInstanceState, !loaded);
        loaded = true;
    }

    @Override
    public void onDestroy() {
        if (subscriber) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public <T extends View> T findViewById(int id) {
        // Returns null until onCreateView has inflated rootView.
        return rootView == null ? null : rootView.findViewById(id);
    }
}
