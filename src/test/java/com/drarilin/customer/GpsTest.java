/*
 * Tests the store page's GPS borrow and return tiles end to end. Each tap starts
 * NewCaptureActivity for a result; the test builds that scanner from the started intent, feeds it
 * a decoded code and passes its result back to the main activity. scan chains these steps, and the
 * tests then check which screen the scanned device opens (bind, return, free or device details)
 * and the dialogs those screens show. The last two tests stay inside the scanner to check how it
 * treats a code that is not a device code, and a start without its entrance extra.
 */
package com.drarilin.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarilin.customer.activity.NewCaptureActivity;
import com.drarilin.customer.fragment.GpsBindFragment;
import com.drarilin.customer.fragment.GpsDeviceDetailsFragment;
import com.drarilin.customer.fragment.GpsReturnFragment;
import com.drarilin.customer.fragment.GpsReturnFreeFragment;
import com.drarilin.customer.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** 仓库 → GPS领用 / GPS归还: StoreFragment's tile, the scanner, and the screen the result opens. */
public class GpsTest extends AppTestBase {

    private static String code(String device) {
        // Wraps the device number in the JSON shape that tiles' scans use, e.g. GPS0001 gives
        // {"type":"gps_device","data":"GPS0001"}.
        return "{\"type\":\"gps_device\",\"data\":\"" + device + "\"}";
    }

    /** Taps the tile and returns the scanner it starts, with the intent it was started by. */
    private NewCaptureActivity openScanner(int tile, ShadowActivity.IntentForResult[] started) {
        click(tile);
        // The one-element array carries the started intent back to the caller, which needs it to
        // return the scanner's result.
        started[0] = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NewCaptureActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // setup takes the scanner through create, start and resume with the tile's own intent, so
        // it sees the extras the tile put there.
        return Robolectric.buildActivity(NewCaptureActivity.class, started[0].intent).setup().get();
    }

    /** Scans the device from the tile and hands the scanner's result back to the main screen. */
    private void scan(int tile, String device) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        NewCaptureActivity scanner = openScanner(tile, started);
        scanner.handleDecode(code(device));
        // The scanner finishes itself after a valid code, and only then are its result code and
        // intent read.
        waitUntil("scanner closed", scanner::isFinishing);
        // The result is delivered against the intent the tile started, so the main activity can
        // match it to its request.
        shadowOf(activity).receiveResult(started[0].intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    /**
     * The parameter accepts only MainFragment, so every caller returns to the main screen.
     */
    private void closeDialogTo(Class<MainFragment> screen) {
        ShadowDialog.getLatestDialog().dismiss();
        waitTop(screen);
    }

    @Test
    public void borrowBindThenReturnThenFree() {
        login("store", "123456");
        scan(R.id.qmll_gpsly, "GPS0001");
        waitTop(GpsBindFragment.class);
        click(R.id.tv_bind);
        waitDialog("请先选择车辆");
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView cars = view(R.id.rv_content);
        // The list is read only once the adapter holds six cars and at least one row has been laid
        // out.
        waitUntil("cars", () -> cars.getAdapter().getItemCount() == 6 && cars.getChildCount() > 0);
        // 沪A12345 already carries GPS0002: it cannot be picked
        assertEquals(0.5f, cars.getChildAt(0).findViewById(R.id.iv_carlogo).getAlpha(), 0f);
        // Tapping the dimmed car selects nothing, so binding asks for a car again.
        cars.getChildAt(0).performClick();
        click(R.id.tv_bind);
        waitDialog("请先选择车辆");
        ShadowDialog.getLatestDialog().dismiss();

        type(R.id.et_search, "沪B");
        // The search narrows the list to the single plate beginning 沪B, and its row must be laid
        // out before it is tapped.
        waitUntil("filtered", () -> cars.getAdapter().getItemCount() == 1 && cars.getChildCount() == 1);
        assertTrue(texts(cars.getChildAt(0)).contains("沪B23456"));
        cars.getChildAt(0).performClick();
        // Lets the selection settle before bind is tapped.
        idle();
        click(R.id.tv_bind);
        waitDialog("操作成功");
        closeDialogTo(MainFragment.class);

        scan(R.id.qmll_gpsgh, "GPS0001");
        waitTop(GpsReturnFragment.class);
        // The return screen shows the car the device was just bound to.
        assertTrue(texts(top().getView()).contains("沪B23456"));
        click(R.id.tv_gh);
        waitDialog("归还成功");
        closeDialogTo(MainFragment.class);

        // Scanning the same device again after its return opens the free screen.
        scan(R.id.qmll_gpsgh, "GPS0001");
        waitTop(GpsReturnFreeFragment.class);
        assertTrue(texts(top().getView()).contains("当前设备空闲，不需要归还"));
    }

    @Test
    public void aDeviceInUseShowsItsHolder() {
        login("store", "123456");
        // GPS0002 is on 沪A12345, so even the borrow tile opens its details instead of binding.
        scan(R.id.qmll_gpsly, "GPS0002");
        waitTop(GpsDeviceDetailsFragment.class);
        String shown = texts(top().getView());
        assertTrue(shown, shown.contains("当前设备未归还") && shown.contains("沪A12345"));
        // From the details screen, the return button leads to the return screen.
        click(R.id.tv_qgh);
        waitTop(GpsReturnFragment.class);
    }

    @Test
    public void returningABoughtOutDeviceIsNotNeeded() {
        login("store", "123456");
        scan(R.id.qmll_gpsgh, "GPS0003"); // in use on 京C34567, bought out
        waitTop(GpsDeviceDetailsFragment.class);
        String shown = texts(top().getView());
        assertTrue(shown, shown.contains("当前设备使用中，且已买断，不需要归还") && shown.contains("京C34567"));
        // A bought-out device in use offers no return button.
        assertFalse(view(R.id.tv_qgh).isShown());
        activity.onBackPressed();
        waitTop(MainFragment.class);

        scan(R.id.qmll_gpsgh, "GPS0004"); // free, bought out by 顺丰速运
        waitTop(GpsReturnFreeFragment.class);
        assertTrue(texts(top().getView()).contains("当前设备已被买断，不需要归还\n买断方：顺丰速运"));
        // The free screen's bind button opens binding, whose list then holds three cars.
        click(R.id.tv_gobind);
        waitTop(GpsBindFragment.class);
        RecyclerView cars = view(R.id.rv_content);
        waitUntil("the buyer's cars", () -> cars.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aWrongCodeIsRefusedAndScanningGoesOn() {
        login("store", "123456");
        // The started intent is not needed here, so a throwaway array is passed.
        NewCaptureActivity scanner = openScanner(R.id.qmll_gpsly, new ShadowActivity.IntentForResult[1]);
        // An address in place of the device JSON is refused with a dialog, and the scanner keeps
        // running.
        scanner.handleDecode("http://example.com/GPS0001");
        waitDialog("请扫描GPS硬件设备上的二维码");
        assertFalse(scanner.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the preview restarts
        // After the preview restarts, a valid code is accepted and the scanner finishes with
        // RESULT_OK.
        scanner.handleDecode(code("GPS0001"));
        waitUntil("scanner closed", scanner::isFinishing);
        assertEquals(NewCaptureActivity.RESULT_OK, shadowOf(scanner).getResultCode());
    }

    @Test
    public void aScannerWithoutEntranceSaysSo() {
        login("store", "123456");
        NewCaptureActivity scanner = Robolectric.buildActivity(NewCaptureActivity.class,
                new Intent(activity, NewCaptureActivity.class)).setup().get();
        waitDialog("请传入entrance参数!");
        // A valid code is then ignored: the scanner does not finish and sets no result intent.
        scanner.handleDecode(code("GPS0001"));
        idle();
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getResultIntent());
    }
}
