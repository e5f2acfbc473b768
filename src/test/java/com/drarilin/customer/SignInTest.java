/*
 * Tests signing in and out through the login screen. A full sign-in stores the role tabs, a
 * rebuilt MainActivity opens the main screen again, and remembered credentials are filled in on
 * the next launch. Empty fields and wrong passwords are refused, and an altered saved token is
 * rejected when the main screen loads. clickText is a static helper that clicks the first shown
 * match and reports whether it found one.
 */
package com.drarilin.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarilin.customer.activity.MainActivity;
import com.drarilin.customer.fragment.MainContainerFragment;
import com.drarilin.customer.fragment.MainFragment;
import com.drarilin.customer.fragment.ManagerFragment;
import com.drarilin.customer.fragment.OldLoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import my.function_library.HelperClass.HelperManager;

public class SignInTest extends AppTestBase {
    @Test
    public void signsInAndKeepsTheSession() {
        login("admin", "123456");
        // admin holds all three roles, stored as a JSON array in this order.
        assertEquals("[\"管理\",\"专员\",\"仓库\"]", HelperManager.getAppConfigHelper().getDataString("tabs", ""));
        // The screen is built anew, as when the device turns: the restored pages load again.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.recreate();
        activity = screen.get();
        // The 500 ms idle lets the restored pages' delayed first loads run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(top() instanceof MainFragment);
    }

    @Test
    public void signsOutToLoginAndRemembersThePassword() {
        launch();
        type(R.id.et_zh, "manager");
        type(R.id.et_pwd, "123456");
        // Ticking the box makes the next launch prefill both fields.
        view(R.id.cb_jzmm).performClick(); // 记住密码
        click(R.id.b_ok);
        waitTop(MainFragment.class);
        // One stored role: its page alone, without the role strip.
        View strip = waitChild(MainContainerFragment.class).getView().findViewById(R.id.tabs);
        // With a single stored role the strip is GONE, and ManagerFragment is still added.
        assertEquals(View.GONE, strip.getVisibility());
        waitChild(ManagerFragment.class);

        assertTrue(clickText(top().getView(), "我的"));
        click(R.id.tv_exit);
        waitTop(OldLoginFragment.class);
        // The relaunch after signing out lands on login, with the account, the password and the
        // box restored.
        launch();
        assertTrue(top() instanceof OldLoginFragment);
        assertEquals("manager", text(R.id.et_zh));
        assertEquals("123456", text(R.id.et_pwd));
        assertTrue(((CheckBox) view(R.id.cb_jzmm)).isChecked());
    }

    @Test
    public void asksForAccountAndPassword() {
        launch();
        click(R.id.b_ok);
        // The account is checked first; once it is filled in, the missing password gives the
        // second message.
        assertEquals("请输入账号\n确定\n", dialogText());
        type(R.id.et_zh, "manager");
        click(R.id.b_ok);
        assertEquals("请输入密码\n确定\n", dialogText());
        assertTrue(top() instanceof OldLoginFragment);
    }

    @Test
    public void refusesAWrongPasswordAndABadToken() {
        launch();
        type(R.id.et_zh, "manager");
        type(R.id.et_pwd, "654321");
        click(R.id.b_ok);
        waitUntil("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top() instanceof OldLoginFragment);
        // A refused sign-in stores no token.
        assertEquals("", HelperManager.getAppConfigHelper().getDataString("token", ""));

        // A saved token the server does not know: the restarted main screen's request is refused.
        login("manager", "123456");
        String token = HelperManager.getAppConfigHelper().getDataString("token", "");
        // One extra character makes the saved token unknown to the server.
        HelperManager.getAppConfigHelper().putData("token", token + "x");
        launch();
        ManagerFragment page = waitChild(ManagerFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the page's delayed first load
        waitUntil("refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refused load writes nothing, so the count view stays empty.
        assertEquals("", ((TextView) page.getView().findViewById(R.id.tv_waitDistributionCar)).getText().toString());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks the first shown text view under root whose text is text. */
    static boolean clickText(View root, String text) {
        // The text must match exactly and the view must be shown, so hidden views with the same
        // label are skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            assertTrue(root.performClick());
            // Idling the main looper runs the work the click posted before the caller continues.
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        // Searches children depth-first and stops at the first subtree that performed a click.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
