/*
 * Shows a static start page layout and turns off drag-back, so the user cannot swipe away from
 * this screen.
 */
package com.drarilin.customer.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.drarilin.customer.R;
import com.drarilin.publiclib.utils.BaseFragment;

public class StartPageFragment extends BaseFragment {

    @Override
    protected boolean canDragBack() {
        return false;
    }

    protected View onCreateView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_startpage, null);
    }
}
