/*
 * Drives the home screen's role pages for the manager, commissioner and store accounts under
 * Robolectric. It checks the counts each page fills in after its delayed first load, that its
 * tiles open the expected screens, and that a pull to refresh either shows new counts or keeps the
 * old ones. Each test signs in through AppTestBase, waits for its role page with loaded, and reads
 * the counts as one space-joined string from counts. The pull test changes server data through
 * call and post, then refreshes with a synthetic drag and reads the private mInitState field of
 * BaseFragment.
 */
package com.drarilin.customer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarilin.customer.fragment.CommissionerFragment;
import com.drarilin.customer.fragment.DeliveryOrderFragment;
import com.drarilin.customer.fragment.MainFragment;
import com.drarilin.customer.fragment.ManagerFragment;
import com.drarilin.customer.fragment.SelectDeliveryOrderFragment;
import com.drarilin.customer.fragment.SelectDeliveryOrderTypeFragment;
import com.drarilin.customer.fragment.StoreFragment;
import com.drarilin.customer.fragment.WayBillFragment;
import com.drarilin.publiclib.utils.BaseApplication;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import my.function_library.HelperClass.HelperManager;

/** The three role pages on 首页: counts from the replacement's seed, tiles, pull to refresh, a failed load. */
public class DashboardTest extends AppTestBase {
    /**
     * The store page's four count views, in the order its expected count strings list them.
     */
    private static final int[] STORE = {R.id.tv_waitDelivered, R.id.tv_delivered, R.id.tv_waitSigned, R.id.tv_signed};

    @Test
    public void managerShowsItsCountsAndAStatusTileOpensThatStatus() {
        login("manager", "123456");
        ManagerFragment page = loaded(ManagerFragment.class, R.id.tv_waitDistributionCar);
        // Each number is one view's text, in the order the ids are passed; the last two views show
        // two decimals.
        assertEquals("26 2 2 1 2 2 185850.00 23400.00", counts(page, R.id.tv_waitDistributionCar, R.id.tv_waitReceiptOrder,
                R.id.tv_waitLoad, R.id.tv_loading, R.id.tv_inTransportation, R.id.tv_toBeSigned,
                R.id.tv_notConfirmedCarriage, R.id.tv_confirmedTotalCarriage));
        click(R.id.ll_djd);
        waitTop(WayBillFragment.class);
        later(); // the list selects the tile's status 500 ms after it opens
        assertEquals(1, ((QMUITabSegment) view(R.id.tabs)).getSelectedIndex()); // 待接单
    }

    @Test
    public void commissionerShowsItsCountsAndOpensTheCreateScreens() {
        login("commissioner", "123456");
        // The page is ready once its first count view has text, and the two commissioner counts
        // are then read together.
        assertEquals("18 23", counts(loaded(CommissionerFragment.class, R.id.tv_processing), R.id.tv_processing, R.id.tv_all));
        click(R.id.qmll_cjjhd);
        waitTop(SelectDeliveryOrderTypeFragment.class);
        // Going back to the main screen first means the second tile is tapped there and not on the
        // type picker.
        activity.onBackPressed();
        waitTop(MainFragment.class);
        click(R.id.qmll_cjyd);
        waitTop(SelectDeliveryOrderFragment.class);
    }

    @Test
    public void storeShowsItsCountsAndOpensSigning() {
        login("store", "123456");
        assertEquals("8 16 4 9", counts(loaded(StoreFragment.class, STORE[0]), STORE));
        click(R.id.qmll_qs);
        waitTop(DeliveryOrderFragment.class);
    }

    @Test
    public void aPullShowsNewCountsAndAFailedLoadMarksThePageFailed() throws Exception {
        login("store", "123456");
        StoreFragment page = loaded(StoreFragment.class, STORE[0]);
        // The replacement's data changes: one order to deliver is handed over.
        call("/warehouse/feedback", "{\"deliveryOrderId\":\"JH00001\",\"pictures\":[\"car.jpg\"]}");
        pull(page);
        // Handing over JH00001 moves one order from the first count to the second, so 8 16 4 9
        // becomes 7 17 4 9 while the last two counts stay the same.
        waitUntil("new counts", () -> "7 17 4 9".equals(counts(page, STORE)));
        // After a successful load the page's init state reads 1.
        assertEquals(1, initState(page));

        HelperManager.getAppConfigHelper().putData("requestCode", "gone"); // the server refuses the next load
        pull(page);
        waitUntil("refusal", () -> "请求校验码无效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A refused load sets the init state to -1, and the next assertion checks that the counts
        // from the earlier load stay on screen.
        assertEquals(-1, initState(page));
        assertEquals("7 17 4 9", counts(page, STORE));
    }

    /** The role page once its first load (500 ms after the main screen opens) has filled the count view. */
    private <T extends BaseFragment> T loaded(Class<T> type, int countId) {
        // waitChild finds the page nested in the main screen, and the idle then fires the delayed
        // first load before the count view is polled.
        T page = waitChild(type);
        later();
        waitUntil("counts", () -> ((TextView) page.getView().findViewById(countId)).length() > 0);
        return page;
    }

    private void later() {
        // Advances the paused main looper's clock by 500 ms so that work posted for that window
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String counts(BaseFragment page, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // A space is added only once the builder holds text, so one id gives its text alone
            // and n ids give n-1 spaces.
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) page.getView().findViewById(id)).getText());
        }
        return sb.toString();
    }

    /** A finger pulling the page down from its top. */
    private void pull(BaseFragment page) {
        View layout = page.getView().findViewById(R.id.srl_layout);
        // All three events share one timestamp; only y changes, from 10 to 400 pixels, at the
        // horizontal centre of the refresh layout.
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] m : moves) {
            MotionEvent e = MotionEvent.obtain(t, t, m[0], layout.getWidth() / 2f, m[1], 0);
            layout.dispatchTouchEvent(e);
            // The event came from obtain's pool and is handed back once it has been dispatched.
            e.recycle();
        }
        // Lets the work posted by the release run, so the refresh starts before the caller begins
        // waiting.
        idle();
    }

    private static int initState(BaseFragment page) throws Exception {
        // mInitState is private to BaseFragment, so it is looked up on that class and not on the
        // page's subclass.
        Field f = BaseFragment.class.getDeclaredField("mInitState");
        f.setAccessible(true);
        return f.getInt(page);
    }

    /** Calls the replacement's business API as the signed-in user. */
    private static void call(String path, String body) throws Exception {
        String code = HelperManager.getAppConfigHelper().getDataString("requestCode", "");
        // A fresh random value is fetched for the stored requestCode; the value is the reply's
        // "data" field.
        String random = JSON.parseObject(post("http://tms.logistics.example:8080/factory-token-center/token/random?requestCode=" + code, null, "")).getString("data");
        // The header joins token, requestCode and the random value with dots, in that order.
        String jxtoken = HelperManager.getAppConfigHelper().getDataString("token", "") + "." + code + "." + random;
        // Any reply whose code field is not 200 fails the test here.
        assertEquals(200, JSON.parseObject(post(BaseApplication.getAppUrl("20") + path, jxtoken, body)).getIntValue("code"));
    }

    private static String post(String url, String jxtoken, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send a POST; the token-center request passes a
        // null header and an empty body.
        c.setDoOutput(true);
        if (jxtoken != null) {
            c.setRequestProperty("jxtoken", jxtoken);
        }
        // The body is written before the reply is read; getInputStream throws for an error status,
        // which fails the test.
        c.getOutputStream().write(body.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }
}
