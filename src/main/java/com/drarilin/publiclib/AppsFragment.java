/*
 * Shows a page with a back button listing the names of the apps passed to setData, and on a tap
 * launches that app's package or shows an error dialog. The names list is built from mApps when
 * the view is created, so setData has to run before that for the rows and mApps to line up.
 */
package com.drarilin.publiclib;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarilin.customer.R;
import com.drarilin.publiclib.utils.AppModel;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换应用：列出设置文件中的应用，点击打开已安装的应用
 */
public class AppsFragment extends BaseFragment {
    /**
     * Never null: setData replaces null with an empty list.
     */
    private List<AppModel> mApps = new ArrayList<>();

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.public_apps, null);
        QMUITopBar topbar = view.findViewById(R.id.topbar);
        topbar.setTitle("切换应用").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        // Row i shows mApps.get(i).name, so the click handler finds the app by position.
        List<String> names = new ArrayList<>();
        for (AppModel app : mApps) {
            names.add(app.name);
        }
        ListView lv_apps = view.findViewById(R.id.lv_apps);
        lv_apps.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        lv_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // getLaunchIntentForPackage gives null when the package is not installed or has no
                // launcher activity.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(mApps.get(position).packageName);
                if (intent == null) {
                    showErrorDialog("未安装该应用");
                } else {
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    public void setData(List<AppModel> apps) {
        // Keeps the caller's list itself, not a copy.
        mApps = apps == null ? new ArrayList<AppModel>() : apps;
    }
}
