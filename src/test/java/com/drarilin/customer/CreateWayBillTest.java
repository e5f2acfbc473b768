/*
 * Drives the 创建运单 flow. query() picks route R001 by searching routes by place, then factory 1000
 * and tomorrow; on the list screen, delivery orders are added to a cart. Submitting the cart opens
 * the confirm screen, where confirm() sets tag, carrier and transport mode through wheel dialogs
 * and the carrier search. The first test follows one waybill made from two orders through to the
 * manager's 待派车 count and the waybill details; the others check refusals, per-row times with the
 * highlighted count, refreshing after a rejected request code, and what sea freight stores. The
 * helpers at the end work on top() and the latest dialog: they find views by exact text or by
 * class, tap the nearest clickable ancestor and set dates.
 */
package com.drarilin.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarilin.customer.control.WheelView;
import com.drarilin.customer.fragment.CommissionerFragment;
import com.drarilin.customer.fragment.ConfirmCreateWayBillFragment;
import com.drarilin.customer.fragment.CreateSelectWayBillFragment;
import com.drarilin.customer.fragment.CreateWayBillFragment;
import com.drarilin.customer.fragment.MainFragment;
import com.drarilin.customer.fragment.ManagerFragment;
import com.drarilin.customer.fragment.SelectCarrierFragment;
import com.drarilin.customer.fragment.SelectDeliveryOrderFragment;
import com.drarilin.customer.fragment.WayBillDetailsFragment;
import com.drarilin.customer.fragment.WayBillFragment;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import my.function_library.HelperClass.HelperManager;

@Config(qualifiers = "w360dp-h1400dp") // tall enough to show three delivery orders (each row is ~280dp)
public class CreateWayBillTest extends AppTestBase {
    /** The seed holds three free delivery orders of factory 1000 on route R001 for tomorrow: 8000000101..103. */
    @Test
    public void createsWaybillFromTwoDeliveryOrders() {
        login("admin", "123456");
        ManagerFragment manager = waitChild(ManagerFragment.class);
        TextView waiting = manager.getView().findViewById(R.id.tv_waitDistributionCar);
        // The home page loads its counts only once 500 ms of looper time have passed, so the clock
        // is moved on before the count is read.
        later();
        waitUntil("待派车 count", () -> waiting.getText().length() > 0);
        // Taken before this test's waybill exists, so the later check can expect exactly one more,
        // whatever the seed holds.
        int before = Integer.parseInt(waiting.getText().toString());

        query();
        CreateWayBillFragment create = waitTop(CreateWayBillFragment.class);
        // Waiting for the last of the three orders makes sure the whole page is bound before rows
        // are tapped.
        waitRow("8000000103");
        tapRowText("8000000101", "添加");
        tapRowText("8000000102", "添加");
        assertTrue(texts(create.getView()).contains("已添加2张交货单"));
        // An added order leaves the list, and the count line now reads two.
        assertFalse(texts(create.getView()).contains("8000000101"));
        click(R.id.iv_shoppingCart);
        waitTop(CreateSelectWayBillFragment.class);
        waitRow("8000000102");
        click(R.id.tv_submit);

        confirm("汽运");
        // Index 1 of the vehicle wheel, which must be 6.8米厢式货车.
        wheel(R.id.ll_cllx, 1);
        assertEquals("6.8米厢式货车", ((TextView) view(R.id.tv_cllx)).getText().toString());
        rowTime(R.id.rv_thxx, 1, 9, 30);   // the one pickup row (both orders leave W1001)
        rowTime(R.id.rv_sdxx, 3, 16, 45);  // the first receiver's delivery time
        type(R.id.et_remark, "两单合并");
        click(R.id.tv_create);
        waitDialog("创建成功");
        // Only dismissing the success dialog is enough for the app to return to the query screen,
        // as the wait below expects.
        ShadowDialog.getLatestDialog().dismiss();
        waitTop(SelectDeliveryOrderFragment.class);

        click(R.id.tv_sel);   // the same query again: only the third order is left
        waitTop(CreateWayBillFragment.class);
        waitRow("8000000103");
        String left = texts(top().getView());
        assertFalse(left.contains("8000000101"));
        assertFalse(left.contains("8000000102"));

        // Back from the list to the query screen, then to home.
        activity.onBackPressed();
        activity.onBackPressed();
        waitTop(MainFragment.class);
        ManagerFragment home = waitChild(ManagerFragment.class);
        TextView count = home.getView().findViewById(R.id.tv_waitDistributionCar);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) home.getView().findViewById(R.id.srl_layout)).autoRefresh();
        // autoRefresh() starts the refresh layout's reload, which must bring the count up by
        // exactly one.
        waitUntil("待派车 count up by one", () -> String.valueOf(before + 1).equals(count.getText().toString()));

        // ll_dpc opens the 待派车 waybill list, whose load runs only after later().
        assertTrue(home.getView().findViewById(R.id.ll_dpc).performClick());
        waitTop(WayBillFragment.class);
        later();
        // The waybill is found by the remark typed earlier.
        waitRow("两单合并");
        tapRowText("两单合并", "两单合并");
        WayBillDetailsFragment details = waitTop(WayBillDetailsFragment.class);
        waitUntil("the two orders in the details", () -> texts(details.getView()).contains("JH00102"));
        String shown = texts(details.getView());
        // The details must list JH00101, JH00102 and the chosen carrier, and must not list
        // JH00103.
        assertTrue(shown, shown.contains("JH00101") && shown.contains("德邦物流") && !shown.contains("JH00103"));
        // The pickup time set for tomorrow at 09:30 and the delivery time three days ahead at
        // 16:45 must come back as 预计 MM-dd HH:mm.
        assertTrue(shown, shown.contains("预计 " + day(1, "MM-dd") + " 09:30") && shown.contains("预计 " + day(3, "MM-dd") + " 16:45"));
    }

    @Test
    public void queryNeedsRouteAndPastDatesAreRefused() {
        login("commissioner", "123456");
        waitChild(CommissionerFragment.class).getView().findViewById(R.id.qmll_cjyd).performClick();
        waitTop(SelectDeliveryOrderFragment.class);
        // Querying without a route is refused.
        click(R.id.tv_sel);
        waitDialog("请先选择路线");

        click(R.id.rl_fhsj);
        // Yesterday is refused: afterwards the field still shows today's date.
        pickDate(-1, 0, 0);
        assertEquals(day(0, "yyyy-MM-dd"), ((TextView) view(R.id.tv_fhsj)).getText().toString());
    }

    @Test
    public void cartAndCarrierAreChecked() {
        login("commissioner", "123456");
        query();
        waitTop(CreateWayBillFragment.class);
        waitRow("8000000101");
        // Opening the cart with nothing added is refused.
        click(R.id.iv_shoppingCart);
        waitDialog("请先添加交货单");
        ShadowDialog.getLatestDialog().dismiss();

        // tv_submit on the list screen puts the listed orders into the cart in one step; in the
        // count test this takes the count to 20.
        click(R.id.tv_submit);
        click(R.id.iv_shoppingCart);
        waitTop(CreateSelectWayBillFragment.class);
        click(R.id.tv_submit);
        confirmScreen();
        // Only the tag is set and no carrier is picked, so creation is refused.
        wheel(R.id.ll_orderFlag, 1);
        click(R.id.tv_create);
        waitDialog("请选择承运商");

        // A failed page load ends the refresh, so the next pull loads again.
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.ll_carrier);
        waitTop(SelectCarrierFragment.class);
        waitRow("顺丰速运");
        // The saved request code is swapped for an invalid one, so the next page load is refused.
        // It is put back afterwards, so the second pull gets a valid answer.
        String requestCode = HelperManager.getAppConfigHelper().getDataString("requestCode", "");
        HelperManager.getAppConfigHelper().putData("requestCode", "gone");
        // A downward drag to refresh; true means the list moved with the drag.
        assertTrue(pull(1));
        waitUntil("refusal", () -> "请求校验码无效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        HelperManager.getAppConfigHelper().putData("requestCode", requestCode);
        assertTrue(pull(1));
    }

    /** Each row shows only its own times, and a count of twenty is highlighted on both its digits. */
    @Test
    public void rowsShowTheirOwnTimesAndTwentyOrdersAreCounted() throws Exception {
        JSONArray orders = table("deliveryOrders");
        JSONObject third = null;
        for (int i = 0; i < orders.size(); i++) {
            JSONObject order = orders.getJSONObject(i);
            // Removing arriveTime from 8000000102 before login means the app reads that order
            // without a time, and its row must show an empty time rather than another row's.
            if ("8000000102".equals(order.getString("id"))) order.remove("arriveTime");
            if ("8000000103".equals(order.getString("id"))) third = order;
        }
        addCopies(third, 17, "800000910");   // 17 more free orders after 8000000103
        login("commissioner", "123456");
        query();
        waitTop(CreateWayBillFragment.class);
        waitRow("8000000102");
        tapRowText("8000000101", "添加");
        // Checked after 8000000101 is added and the list is bound again.
        assertEquals("", arriveTime("8000000102"));
        click(R.id.tv_submit);
        // In 已添加20张交货单, 已添加 takes indexes 0 to 2 and 20 takes 3 and 4, so a span covering both
        // digits ends at 5.
        assertEquals(5, highlightEnd());   // 已添加20张交货单
        click(R.id.iv_shoppingCart);
        waitTop(CreateSelectWayBillFragment.class);
        waitRow("8000000101");
        assertEquals(5, highlightEnd());
        // Removing 8000000101 from the cart rebinds the rows, and 8000000102 must still show no
        // time.
        tap(row("8000000101").findViewById(R.id.iv_close));
        assertEquals("", arriveTime("8000000102"));
    }

    @Test
    public void seaFreightSavesForwarderAsExportCost() {
        login("commissioner", "123456");
        query();
        waitTop(CreateWayBillFragment.class);
        waitRow("8000000101");
        click(R.id.tv_submit);
        click(R.id.iv_shoppingCart);
        waitTop(CreateSelectWayBillFragment.class);
        click(R.id.tv_submit);
        confirm("海运");
        // Choosing 海运 turns the forwarder field's hint into 请输入远洋货代.
        assertEquals("请输入远洋货代", ((EditText) view(R.id.et_yshd)).getHint().toString());
        type(R.id.et_yshd, "中远海运货代");
        click(R.id.tv_create);
        waitDialog("创建成功");

        // The app's own PublicPresenter reads the stored waybills outside any screen. reply[0]
        // stays null until a callback runs, and an error sets "" so that the wait ends instead of
        // timing out.
        final String[] reply = new String[1];
        new PublicPresenter(top(), activity, new IBaseListener() {
            public void before(String method) {
            }

            public void sucess(String method, String data) {
                reply[0] = data;
            }

            public void error(String method, Exception error) {
                reply[0] = "";
            }
        }).transportOrder_page("1", "20", "10", "20", "");
        waitUntil("the stored waybill", () -> reply[0] != null);
        // The first entry of data is expected to be the waybill just created.
        JSONObject stored = JSON.parseObject(reply[0]).getJSONArray("data").getJSONObject(0);
        // 20 is the type code stored for 海运; the forwarder text goes into exportCost and
        // airliftCost stays empty.
        assertEquals("20", stored.getString("transportType"));
        assertEquals("中远海运货代", stored.getString("exportCost"));
        assertEquals("", stored.getString("airliftCost"));
    }

    // ------------------------------------------------------------------ the steps a person takes

    /** From 专员 → 创建运单: route R001, factory 1000, tomorrow, 查询. */
    private void query() {
        waitChild(CommissionerFragment.class).getView().findViewById(R.id.qmll_cjyd).performClick();
        waitTop(SelectDeliveryOrderFragment.class);
        click(R.id.ll_route);
        // Waiting for 上海 - 北京 covers the loading of the route list.
        waitUntil("route dialog", () -> find(dialog(), "上海 - 北京") != null);
        ((EditText) dialog().findViewById(R.id.et_search)).setText("北京");   // searched by place: R001 and R003
        // The search has run once 上海 - 广州 drops out while 北京 - 上海 stays, meaning 北京 is matched at
        // either end of a route.
        waitUntil("routes to or from 北京", () -> find(dialog(), "上海 - 广州") == null && find(dialog(), "北京 - 上海") != null);
        tap(find(dialog(), "上海 - 北京"));
        assertEquals("R001", ((TextView) view(R.id.tv_routeCode)).getText().toString());
        click(R.id.rl_gc);
        waitUntil("factory dialog", () -> find(dialog(), "1000-上海汽车零部件工厂") != null);
        tap(find(dialog(), "1000-上海汽车零部件工厂"));
        click(R.id.rl_fhsj);
        // Tomorrow, the day of the seeded free orders.
        pickDate(1, 0, 0);
        click(R.id.tv_sel);
    }

    /** On the confirm screen: tag 发货 (code 10), carrier 德邦物流 found by search, the transport mode. */
    private void confirm(String mode) {
        confirmScreen();
        wheel(R.id.ll_orderFlag, 0);
        assertEquals("发货", ((TextView) view(R.id.tv_orderFlag)).getText().toString());
        click(R.id.ll_carrier);
        waitTop(SelectCarrierFragment.class);
        waitRow("顺丰速运");
        EditText search = view(R.id.et_search);
        search.setText("德邦");
        // The search is started by Enter, dispatched as a key-down event after the text is set.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Done once 顺丰速运, listed before the search, is gone and 德邦物流 shows.
        waitUntil("search result", () -> !texts(top().getView()).contains("顺丰速运") && texts(top().getView()).contains("德邦物流"));
        tapRowText("德邦物流", "德邦物流");
        waitTop(ConfirmCreateWayBillFragment.class);
        assertEquals("德邦物流", ((TextView) view(R.id.tv_carrierName)).getText().toString());
        // Any mode other than 汽运 picks index 1, and the next assertion accepts that only for 海运.
        wheel(R.id.ll_ysfs, "汽运".equals(mode) ? 0 : 1);
        assertEquals(mode, ((TextView) view(R.id.tv_ysfs)).getText().toString());
    }

    /** The confirm screen once its vehicle types are in (their answer closes every dialog of the screen). */
    private void confirmScreen() {
        waitTop(ConfirmCreateWayBillFragment.class);
        waitUntil("vehicle types loaded", () -> !dialog().isShowing());
    }

    /** Opens the wheel dialog behind the view, turns the wheel to the index and confirms. */
    private void wheel(int id, int index) {
        click(id);
        Dialog d = dialog();
        ((WheelView) d.findViewById(R.id.wv_content)).setSeletion(index);
        // The result is asserted, so an ok button without a listener fails.
        assertTrue(d.findViewById(R.id.ok).performClick());
        idle();
    }

    /** Opens the date dialog of the list's first row, picks the day and time and checks that the row shows it. */
    private void rowTime(int list, int days, int hour, int minute) {
        // Only the list's first row is used; tap climbs to a clickable ancestor when the row view
        // is not clickable itself.
        View row = ((ViewGroup) view(list)).getChildAt(0);
        tap(row);
        pickDate(days, hour, minute);
        // For example, days 1 at 9:30 expects tomorrow's yyyy-MM-dd followed by " 09:30", since
        // %02d pads single digits.
        String shown = day(days, "yyyy-MM-dd") + String.format(" %02d:%02d", hour, minute);
        waitUntil(shown, () -> texts(((ViewGroup) view(list)).getChildAt(0)).contains(shown));
    }

    /** Sets the open date dialog to today plus the days, at the time where it asks for one, and presses 确定. */
    private void pickDate(int days, int hour, int minute) {
        Dialog d = dialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH is 0-based, as updateDate expects, so it is passed as it is.
        find(d.getWindow().getDecorView(), DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(d.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        tap(find(d, "确定"));
    }

    private static String day(int days, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Uses the default locale, so day(0, "yyyy-MM-dd") matches today's date as the date field
        // shows it.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    /** Lets the half second pass after which the home pages and the waybill list load. */
    private void later() {
        // Moves the looper clock 500 ms ahead so that tasks posted with that delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Dialog dialog() {
        // With no dialog ever shown the test fails here instead of getting null; a latest dialog
        // that was dismissed is still returned.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        return d;
    }

    private void waitRow(String text) {
        // An exact whole-text match against any TextView under the top fragment's view.
        waitUntil(text + " shown", () -> find(top().getView(), text) != null);
    }

    /** Taps the text in the list row that shows rowText. */
    private void tapRowText(String rowText, String text) {
        tap(find(row(rowText), text));
    }

    /** The list row that shows rowText. */
    private View row(String rowText) {
        // Climbs from the matching TextView until the parent is a RecyclerView, which gives the
        // root view of the row.
        View row = find(top().getView(), rowText);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }

    private String arriveTime(String rowText) {
        return ((TextView) row(rowText).findViewById(R.id.tv_arriveTime)).getText().toString();
    }

    /** Where the coloured part of the count line ends. */
    private int highlightEnd() {
        // The text of cb_all is read as a Spanned; the end of its first ForegroundColorSpan is the
        // index just after the coloured part.
        Spanned count = (Spanned) ((TextView) view(R.id.cb_all)).getText();
        return count.getSpanEnd(count.getSpans(0, count.length(), ForegroundColorSpan.class)[0]);
    }

    /** A tap: the nearest clickable view around v. */
    private void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        // The click goes to the first clickable ancestor, so a TextView inside a row reaches the
        // row's own handler.
        assertTrue(v.performClick());
        idle();
    }

    private static View find(Dialog d, String text) {
        return find(d.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // Needs the whole text of one TextView to be equal, unlike texts().contains, which matches
        // part of the joined text of many views.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, testing each view before its children; returns the first instance of the
        // type, or null.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
