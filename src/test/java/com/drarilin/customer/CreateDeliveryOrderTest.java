/*
 * Drives the 创建交货单 flow end to end as the commissioner. openForm signs in, picks the transfer
 * (tv_zc) or direct-sale (tv_zx) type, and fills in route, today's date and factory through list
 * and date dialogs. planTwoDaysAndSubmit picks a material, puts quantities on the first two of its
 * seven plan days, checks the cart and submits it. queryFromSap goes back to the main screen and
 * lists delivery orders through 创建运单 for the same route and factory. The remaining methods walk
 * the view tree to find and tap rows by their visible text.
 */
package com.drarilin.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilin.customer.fragment.CommissionerFragment;
import com.drarilin.customer.fragment.CreateMaterielFragment;
import com.drarilin.customer.fragment.CreateWayBillFragment;
import com.drarilin.customer.fragment.MainFragment;
import com.drarilin.customer.fragment.MaterielDetailsFragment;
import com.drarilin.customer.fragment.MaterielFragment;
import com.drarilin.customer.fragment.SelectDeliveryOrderFragment;
import com.drarilin.customer.fragment.SelectDeliveryOrderTypeFragment;
import com.drarilin.customer.fragment.SelectMaterielFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Predicate;

/** 专员 → 创建交货单: transfer and direct-sale delivery orders from a material's 7-day plan. */
public class CreateDeliveryOrderTest extends AppTestBase {

    @Test
    public void transferOrdersForTwoDaysComeBackInCreateWaybillQuery() {
        openForm(R.id.tv_zc, "R001", "1000");
        pickInDialog(R.id.rl_mrp, "MRP01");
        pickInDialog(R.id.rl_kcdd, "W1001");
        planTwoDaysAndSubmit("M1001");
        String rows = queryFromSap("R001", "1000");
        assertTrue(rows, rows.contains("转储交货单") && rows.contains("W1001-") && rows.contains("W2001-"));
        // One back press returns from the list to its query screen; route and factory are left as
        // chosen, so only the date is changed.
        activity.onBackPressed();
        waitTop(SelectDeliveryOrderFragment.class);
        pickDay(R.id.rl_fhsj, 1);
        click(R.id.tv_sel);
        RecyclerView list = waitTop(CreateWayBillFragment.class).getView().findViewById(R.id.rv_content);
        // The seed's three free orders for R001 and 1000 tomorrow, plus the one made for the
        // second plan day, make 4.
        assertEquals(4, list.getAdapter().getItemCount());
        // The new row comes last, and only bound rows carry text, so the list is scrolled to index
        // 3 to bind it.
        list.scrollToPosition(3);
        waitUntil("tomorrow's order listed after the seeded ones", () -> texts(list).contains("转储交货单"));
    }

    @Test
    public void directSaleOrdersForTwoDaysComeBackInCreateWaybillQuery() {
        // This type picks a customer (ll_khxx) instead of an MRP region, and its rows are
        // recognised by the CU02- code.
        openForm(R.id.tv_zx, "R002", "1000");
        pickInDialog(R.id.rl_kcdd, "W1002");
        pickInDialog(R.id.ll_khxx, "广州汽车贸易有限公司");
        planTwoDaysAndSubmit("M1003");
        String rows = queryFromSap("R002", "1000");
        assertTrue(rows, rows.contains("直销交货单") && rows.contains("W1002-") && rows.contains("CU02-"));
    }

    @Test
    public void refusesMissingMrpZeroQuantityAndEmptyCart() {
        openForm(R.id.tv_zc, "R001", "1000");
        pickInDialog(R.id.rl_kcdd, "W1001");
        // Moving on to the materials without an MRP region is refused with a dialog.
        click(R.id.tv_sel);
        waitDialog("请先选择MRP区域");
        pickInDialog(R.id.rl_mrp, "MRP01");
        click(R.id.tv_sel);
        waitTop(MaterielFragment.class);
        // An empty cart cannot be opened.
        click(R.id.iv_shoppingCart);
        waitDialog("请先添加交货计划");
        type(R.id.et_search, "后视镜");
        // Waiting for M1001 to drop out makes sure the filtered rows are bound before one is
        // picked.
        waitUntil("the search's rows", () -> !texts(view(R.id.rv_content)).contains("M1001"));
        pickRow(view(R.id.rv_content), "M1002");
        waitUntil("M1002's plan", () -> "10".equals(((TextView) view(R.id.tv_packingNumber)).getText().toString()));
        type(R.id.et_search, "");
        waitUntil("all rows", () -> texts(view(R.id.rv_content)).contains("M1001"));
        pickRow(view(R.id.rv_content), "M1001"); // at the position M1002 had in the search
        // 4 rather than M1002's 10 shows that the details follow the material tapped, not the list
        // position.
        waitUntil("M1001's own plan", () -> "4".equals(((TextView) view(R.id.tv_packingNumber)).getText().toString()));
        // A quantity of 0 is rejected with a toast and the dialog stays open. Nothing has been
        // added, so the cart check below refuses again.
        addQuantity(waitChild(MaterielDetailsFragment.class), 0, "0");
        assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.iv_shoppingCart);
        waitDialog("请先添加交货计划");
    }

    /** Signs in as 专员, opens 创建交货单 with the given type and picks route, today and factory. */
    private void openForm(int type, String route, String factory) {
        login("commissioner", "123456");
        waitChild(CommissionerFragment.class).getView().findViewById(R.id.qmll_cjjhd).performClick();
        waitTop(SelectDeliveryOrderTypeFragment.class);
        click(type);
        waitTop(SelectMaterielFragment.class);
        pickInDialog(R.id.ll_route, route);
        // Today (0 days ahead); planTwoDaysAndSubmit relies on this when it expects today's MM-dd
        // on the first plan day.
        pickDay(R.id.ll_fhsj, 0);
        pickInDialog(R.id.rl_gc, factory);
    }

    /** Picks the material, enters quantities for its first two days, checks the cart and submits it. */
    private void planTwoDaysAndSubmit(String material) {
        click(R.id.tv_sel);
        waitTop(MaterielFragment.class);
        pickRow(view(R.id.rv_content), material);
        MaterielDetailsFragment details = waitChild(MaterielDetailsFragment.class);
        ViewGroup days = details.getView().findViewById(R.id.ll_root);
        assertEquals(7, days.getChildCount());
        assertTrue(texts(days.getChildAt(0)).contains(new SimpleDateFormat("MM-dd").format(new Date())));
        addQuantity(details, 0, "5");
        // Built through the dialog's buttons from "." as 0 → 1 → 2 → 3 → 2, the value the cart
        // check expects as "\n2\n".
        addQuantity(details, 1, null);
        assertTrue(texts(view(R.id.tv_jhjh)).contains("已添加2天的交货计划"));
        click(R.id.iv_shoppingCart);
        waitTop(CreateMaterielFragment.class);
        String cart = texts(top().getView());
        // Matching "\n5\n" and "\n2\n" relies on texts() ending every text with a line break, so 5
        // and 2 must each fill a whole field rather than be part of a longer number.
        assertTrue(cart, cart.contains(material) && cart.contains("\n5\n") && cart.contains("\n2\n"));
        click(R.id.tv_submit);
        waitDialog("创建成功");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor moves the paused looper's clock 600 ms ahead so that tasks posted with a delay
        // run; idle() alone would leave them waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitTop(SelectMaterielFragment.class);
    }

    /** Opens the quantity dialog of a plan day and types the amount, or with none types "." and uses + + + - (giving 2). */
    private void addQuantity(MaterielDetailsFragment details, int day, String amount) {
        ((ViewGroup) details.getView().findViewById(R.id.ll_root)).getChildAt(day).findViewById(R.id.tv_add).performClick();
        // Runs what the click posted, so that the latest dialog is the quantity dialog when it is
        // looked up.
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (amount != null) {
            ((EditText) dialog.findViewById(R.id.et_number)).setText(amount);
        } else {
            ((EditText) dialog.findViewById(R.id.et_number)).setText(".");   // a lone point counts as 0
            // The + and - buttons of the dialog do the stepping, not the text field.
            dialog.findViewById(R.id.tv_add).performClick();
            dialog.findViewById(R.id.tv_add).performClick();
            dialog.findViewById(R.id.tv_add).performClick();
            dialog.findViewById(R.id.tv_sub).performClick();
        }
        // tv_ok confirms the amount; a rejected amount leaves the dialog showing, as the third
        // test checks.
        dialog.findViewById(R.id.tv_ok).performClick();
        idle();
    }

    /** Back to the main screen, then 创建运单 for route, factory and today; the rows it lists. */
    private String queryFromSap(String route, String factory) {
        // Leaves the material selection screen and then the type screen, which brings back
        // MainFragment.
        activity.onBackPressed();
        activity.onBackPressed();
        waitTop(MainFragment.class);
        waitChild(CommissionerFragment.class).getView().findViewById(R.id.qmll_cjyd).performClick();
        waitTop(SelectDeliveryOrderFragment.class);
        pickInDialog(R.id.ll_route, route);
        pickInDialog(R.id.rl_gc, factory);
        // Today, the same date openForm picked, so the orders just created are included.
        pickDay(R.id.rl_fhsj, 0);
        click(R.id.tv_sel);
        // Only rows bound on screen are in the text, which is why the first test scrolls before it
        // looks for later rows.
        return texts(waitTop(CreateWayBillFragment.class).getView().findViewById(R.id.rv_content));
    }

    /** Picks today plus the given days on the date dialog that the field opens. */
    private void pickDay(int field, int plusDays) {
        click(field);
        // The 确定 text shows that the date dialog is up.
        waitUntil("date dialog", () -> dialogText().contains("确定"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Calendar day = Calendar.getInstance();
        // Calendar.add carries into month and year, and MONTH is 0-based just as
        // DatePicker.updateDate expects, so the fields pass straight through.
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        ((DatePicker) find(dialog, v -> v instanceof DatePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // pickRow takes 确定 as a clickable leaf, the dialog's button.
        pickRow(dialog, "确定");
    }

    /** Taps the field, waits for its list dialog from the replacement and taps the row showing text. */
    private void pickInDialog(int field, String text) {
        click(field);
        // Waiting for the text covers the server round trip that fills the list; the assert below
        // checks that the tap closed the dialog, meaning the choice was taken.
        waitUntil("list with " + text, () -> dialogText().contains(text));
        pickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** Clicks the first list row (or button) under root whose texts contain text. */
    private void pickRow(View root, String text) {
        // A view qualifies if it is a direct child of a RecyclerView (a list row) or a clickable
        // view that is not a group. find tests a parent before its children, so the first match in
        // layout order wins: "M100" would hit whichever of M1001 and M1002 comes first.
        View row = find(root, v -> (v.getParent() instanceof RecyclerView || v.hasOnClickListeners() && !(v instanceof ViewGroup))
                && texts(v).contains(text));
        // performClick is also false for a row without a listener, so a row that ignores taps
        // fails here.
        assertTrue("no row " + text, row != null && row.performClick());
        idle();
    }

    /**
     * Depth-first, testing each view before its children; returns the first view the predicate
     * accepts, or null.
     */
    private static View find(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
