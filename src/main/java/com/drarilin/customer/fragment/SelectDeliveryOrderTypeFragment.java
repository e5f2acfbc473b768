/*
 * Lets the user pick one of two delivery order types. Each choice opens SelectMaterielFragment,
 * passing a different type key through setData. The back button pops this fragment.
 */
package com.drarilin.customer.fragment;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarilin.customer.R;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class SelectDeliveryOrderTypeFragment extends BaseFragment{
    QMUITopBar topbar;
    TextView tv_zc;
    TextView tv_zx;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_selectdeliveryordertype, null);
        topbar = view.findViewById(R.id.topbar);
        tv_zc = view.findViewById(R.id.tv_zc);
        tv_zx = view.findViewById(R.id.tv_zx);

        tv_zc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SelectMaterielFragment selectMaterielFragment=new SelectMaterielFragment();
                // The key string is the only thing that differs between the two choices. It must
                // be set before startFragment shows the next screen.
                selectMaterielFragment.setData("materiel_type_zc");
                startFragment(selectMaterielFragment);
            }
        });

        tv_zx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SelectMaterielFragment selectMaterielFragment=new SelectMaterielFragment();
                // Same flow as the other choice, with the "materiel_type_zx" key.
                selectMaterielFragment.setData("materiel_type_zx");
                startFragment(selectMaterielFragment);
            }
        });
        init();
        return view;
    }

    public void init() {
        initTopBar();
    }

    public void initTopBar(){
        topbar.setTitle("选择交货单类型").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }
}
