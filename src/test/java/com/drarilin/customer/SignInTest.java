package com.drarilin.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarilin.customer.fragment.MainFragment;
import com.drarilin.customer.fragment.OldLoginFragment;

import org.junit.Test;

import my.function_library.HelperClass.HelperManager;

public class SignInTest extends AppTestBase {
    @Test
    public void signsInAndKeepsTheSession() {
        login("admin", "123456");
        assertEquals("[\"管理\",\"专员\",\"仓库\"]", HelperManager.getAppConfigHelper().getDataString("tabs", ""));
        launch();
        assertTrue(top() instanceof MainFragment);
    }
}
