/*
 * Launcher activity that sends the user to the login screen or the main screen, based on a stored
 * token and a stored tab list read from app config.
 */
package com.drarilin.customer.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.fragment.MainFragment;
import com.drarilin.customer.fragment.OldLoginFragment;
import com.drarilin.publiclib.utils.BaseActivity;

import java.util.LinkedList;

import my.function_library.HelperClass.HelperManager;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both reads default to an empty string, so on a fresh install with nothing saved the
        // login branch is taken.
        String token = HelperManager.getAppConfigHelper().getDataString("token", "");
        LinkedList<String> tabsList = HelperManager.getEntityHelper().toListEntity(HelperManager.getAppConfigHelper().getDataString("tabs", ""), new TypeReference<LinkedList<String>>() {
        });


        // Login is chosen if any one of three holds: no token, the tabs text did not parse to a
        // list, or the list is empty. For example, token "abc" with tabs "[]" still goes to login.
        if (TextUtils.isEmpty(token) || tabsList == null || tabsList.size() == 0) {
            OldLoginFragment loginFragment = new OldLoginFragment();
            startFragment(loginFragment);
        } else {
            MainFragment mainFragment = new MainFragment();
            startFragment(mainFragment);
        }
    }

    @Override
    protected int getContextViewId() {
        return R.id.container;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
