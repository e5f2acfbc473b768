/*
 * Robolectric tests that log in as a given account, open the in-transit reports and damage orders
 * page, and check list rows, details, the dial prompt, picture preview and paging against expected
 * data. row forces a layout pass so a scrolled-to row has a view holder. withText finds a view by
 * its label, and pullUp feeds a synthetic upward drag to load more. login, click, waitTop,
 * waitChild, waitUntil, texts and idle are inherited from AppTestBase.
 */
package com.drarilin.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarilin.customer.fragment.CargoDamageDetailsFragment;
import com.drarilin.customer.fragment.CargoDamageFragment;
import com.drarilin.customer.fragment.PicturePreviewFragment;
import com.drarilin.customer.fragment.TrafficAbnormalAndCargoDamageFragment;
import com.drarilin.customer.fragment.TrafficAbnormalDetailsFragment;
import com.drarilin.customer.fragment.TrafficAbnormalFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 管理 → 在途异常和货损: the in-transit reports and the damage orders, their details, the paging end. */
public class AbnormalTest extends AppTestBase {

    private void openReports(String account) {
        // Every account signs in with the same password; the page is ready once the combined
        // reports page is on top.
        login(account, "123456");
        click(R.id.qmll_ztychhs);
        waitTop(TrafficAbnormalAndCargoDamageFragment.class);
    }

    /** The list's rows once it holds n of them. */
    private RecyclerView list(Class<? extends android.support.v4.app.Fragment> page, int n) {
        RecyclerView rv = waitChild(page).getView().findViewById(R.id.rv_content);
        // Needs exactly n items and at least one row view, so later row lookups have something
        // laid out.
        waitUntil(n + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() > 0);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // scrollToPosition only requests a scroll. The explicit measure and layout at the current
        // size apply it at once, so the holder exists without waiting for a frame.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View withText(View root, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the string,
        // or null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger pulling up across the view, from its lower part to its upper part. */
    private void pullUp(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, from = v.getHeight() * 0.8f, to = v.getHeight() * 0.1f;
        // All events share one down time and move up by 70 percent of the height, e.g. from 800 to
        // 100 px on a 1000 px view, before the finger lifts.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
        idle();
    }

    @Test
    public void inTransitReportsListDialAndShowDetails() {
        openReports("manager");
        RecyclerView rv = list(TrafficAbnormalFragment.class, 4);
        // newest first: YC001 (today), YC002, YC003, YC004 (voided waybill without a car)
        String first = texts(row(rv, 0));
        assertTrue(first, first.contains("中通快运") && first.contains("待处理") && first.contains("沪A12345 | 6.8米厢式货车")
                && first.contains("张建国"));
        // Row 2 is YC003, which has already been handled.
        assertTrue(texts(row(rv, 2)).contains("已处理"));

        // Row 3 is the voided waybill without a car, so there is no driver number and an error
        // appears instead of the dial prompt.
        row(rv, 3).findViewById(R.id.iv_phone).performClick();
        waitDialog("未找到司机手机号码");
        ShadowDialog.getLatestDialog().dismiss();
        // Row 1 has a number; confirming should open the dialer with it, not place the call.
        row(rv, 1).findViewById(R.id.iv_phone).performClick();
        waitDialog("是否要拨打号码?");
        confirmDialog();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());

        row(rv, 1).performClick();
        waitTop(TrafficAbnormalDetailsFragment.class);
        waitUntil("details shown", () -> view(R.id.nsv_root).getVisibility() == View.VISIBLE);
        String shown = texts(top().getView());
        assertTrue(shown, shown.contains("车辆轮胎故障，正在更换") && shown.contains("顺丰速运") && shown.contains("刘志强")
                && shown.contains("W2001") && shown.contains("8000000035") && !shown.contains("8000000036"));
        click(R.id.iv_up); // the receiving warehouse's orders, folded to one, unfold
        assertTrue(texts(top().getView()).contains("8000000036"));
        ViewGroup pictures = view(R.id.qmfl_pictures);
        assertEquals(2, pictures.getChildCount());
        // Tapping the second picture opens the preview page.
        pictures.getChildAt(1).performClick();
        idle();
        waitTop(PicturePreviewFragment.class);
    }

    @Test
    public void aCommissionerSeesTheReportsOfHisOwnWaybills() {
        openReports("commissioner");
        RecyclerView rv = list(TrafficAbnormalFragment.class, 2);
        // The commissioner sees only the two reports on his own waybills, in this order.
        assertTrue(texts(row(rv, 0)).contains("沪A12345") && texts(row(rv, 1)).contains("京C34567"));
    }

    @Test
    public void damageOrdersListAndDetails() {
        openReports("manager");
        // Switches to the damage orders tab by finding the view labelled with R.string.hsd.
        withText(top().getView(), getString(R.string.hsd)).performClick();
        RecyclerView rv = list(CargoDamageFragment.class, 20);
        String first = texts(row(rv, 0));
        assertTrue(first, first.contains("HS001") && first.contains("前置流程中") && first.contains("YD00038")
                && first.contains("中通快运") && first.contains("2850.00") && first.contains("60.00"));

        row(rv, 0).performClick();
        waitTop(CargoDamageDetailsFragment.class);
        waitUntil("details shown", () -> view(R.id.nsv_root).getVisibility() == View.VISIBLE);
        String shown = texts(top().getView());
        assertTrue(shown, shown.contains("HS001") && shown.contains("M1003") && shown.contains("座椅总成")
                && shown.contains("前置流程中") && shown.contains("2910.00"));
    }

    @Test
    public void damageOrdersPageUntilTheEnd() {
        openReports("manager");
        withText(top().getView(), getString(R.string.hsd)).performClick();
        RecyclerView rv = list(CargoDamageFragment.class, 20);
        View refresh = waitChild(CargoDamageFragment.class).getView().findViewById(R.id.srl_layout);
        // Brings the last loaded row into view first, so the pull starts at the end of the list.
        row(rv, 19);
        pullUp(refresh);
        // The second page adds 4 orders for 24 in all, with HS008 at position 20.
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 24);
        assertTrue(texts(row(rv, 20)).contains("HS008"));
        pullUp(refresh);
        // Another pull finds nothing more; after repeated idle rounds the count must still be 24.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertEquals(24, rv.getAdapter().getItemCount());
    }

    @Test
    public void damageDetailsWithoutIdAsksForIt() {
        openReports("manager");
        // Opens the details page without an id, bypassing the list.
        activity.startFragment(new CargoDamageDetailsFragment());
        waitDialog("请传入货损单ID");
        // The details stay hidden when no id is given.
        assertEquals(View.GONE, view(R.id.nsv_root).getVisibility());
    }

    private String getString(int id) {
        // Resolves string resources through the activity under test.
        return activity.getString(id);
    }
}
