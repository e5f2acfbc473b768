/*
 * Checks which screen MainActivity opens from stored settings: a token with no stored tabs opens
 * the login page, and a token together with a tabs list opens the main screen.
 */
package com.drarilin.customer;

import static org.junit.Assert.assertTrue;

import com.drarilin.customer.fragment.MainFragment;
import com.drarilin.customer.fragment.OldLoginFragment;

import org.junit.Test;

import my.function_library.HelperClass.HelperManager;

public class MainActivityTest extends AppTestBase {
    @Test
    public void opensLoginWithoutTokenOrTabs() {
        HelperManager.getAppConfigHelper().putData("token", "abc");
        launch();
        assertTrue(top() instanceof OldLoginFragment);
    }

    @Test
    public void opensMainWithTokenAndTabs() {
        HelperManager.getAppConfigHelper().putData("token", "abc");
        HelperManager.getAppConfigHelper().putData("tabs", "[\"管理\"]");
        launch();
        assertTrue(top() instanceof MainFragment);
    }
}
