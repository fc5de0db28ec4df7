package com.calvedor.sender.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of every fragment. initFragmentDatas runs once in onCreate, before the first onCreateView.
 * The view set with setView is kept across detach and attach, so getView returns it even while
 * onCreateView runs.
 */
public abstract class BaseFragment extends Fragment {

    protected View view;

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment left its activity are dropped: a category
            // list replaced while its reply is on the way would otherwise crash on getActivity().
            if (getActivity() != null) {
                handlerMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragmentDatas();
    }

    protected abstract void handlerMessage(Message msg);

    protected abstract void initFragmentDatas();

    public Handler getHandler() {
        return handler;
    }

    public void setView(View v) {
        this.view = v;
    }

    @Override
    public View getView() {
        return view;
    }
}
