/*
 * Drives the waybill list and its details, as manager and as commissioner. openList logs in,
 * clicks a status tile and waits for rows; open clicks a row into WayBillDetailsFragment, and
 * openDeliveryOrder goes one level further. rows() binds a fresh holder for every adapter
 * position, so the checks see all rows, not just those laid out. Map checks read markers and lines
 * through overlays(). Paging, search and tab switches rely on later() to move the main looper past
 * the app's delays.
 */
package com.drarilin.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.interfaces.IGlOverlayLayer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.bm.library.PhotoView;
import com.drarilin.customer.fragment.CommissionerFragment;
import com.drarilin.customer.fragment.DeliveryOrderDetailsFragment;
import com.drarilin.customer.fragment.ManagerFragment;
import com.drarilin.customer.fragment.PicturePreviewFragment;
import com.drarilin.customer.fragment.WayBillDetailsFragment;
import com.drarilin.customer.fragment.WayBillFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class WayBillTest extends AppTestBase {
    @Test
    public void statusTileListsItsOrdersPageByPageUntilAShortPage() {
        // The 待派车 tile: its first page holds 20 rows, led by YD00017.
        RecyclerView list = openList(R.id.ll_dpc);
        List<String> rows = rows(list);
        assertEquals(20, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("上海 - 北京\n待派车\n运单号\nYD00017\n"));
        for (String row : rows) {
            assertTrue(row, row.contains("待派车") && row.contains("暂未派车"));
        }
        // The list follows this pull up (true) and loads page 2: 20 + 6 = 26 rows.
        assertTrue(pull(-1));
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 26);
        HashSet<String> kids = new HashSet<>();
        // The kid is the fourth line of a row's text (route, status, 运单号, kid), as the first row's
        // prefix shows; the set proves all 26 differ.
        for (String row : rows(list)) {
            kids.add(row.split("\n")[3]);
        }
        assertEquals(26, kids.size());
        assertTrue(kids.contains("YD00001") && kids.contains("YD00026"));
        // the 6 rows of page 2 ended the paging: the list no longer follows a pull up
        assertFalse(pull(-1));
        assertEquals(26, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersWithinTheSelectedStatus() {
        RecyclerView list = openList(R.id.ll_dpc);
        // later(500) lets the app's delayed work run before rows are counted; the search keeps to
        // the 待派车 tab and leaves 5 rows naming 加急.
        type(R.id.et_search, "加急");
        later(500);
        waitUntil("urgent orders only", () -> rows(list).size() == 5);
        for (String row : rows(list)) {
            assertTrue(row, row.contains("待派车") && row.contains("加急"));
        }
        // The search text stays when switching to tab 1, where only YD00028 matches.
        tab(1);
        waitUntil("urgent orders awaiting acceptance", () -> rows(list).size() == 1 && rows(list).get(0).contains("YD00028"));
        // A plate with no order in this tab empties the adapter and shows tv_zwsj; tab 4 holds
        // that car's order YD00034 and hides it again.
        type(R.id.et_search, "沪E56789");
        later(500);
        waitUntil("the empty view", () -> view(R.id.tv_zwsj).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        tab(4);
        waitUntil("that car's order under way", () -> rows(list).size() == 1 && rows(list).get(0).contains("YD00034"));
        assertEquals(View.GONE, view(R.id.tv_zwsj).getVisibility());
    }

    @Test
    public void commissionersOrdersInProgressAreHisOwnWithoutTheSignedTab() {
        RecyclerView list = openList("commissioner", CommissionerFragment.class, R.id.ll_jxzdyd);
        waitUntil("his orders awaiting a car", () -> rows(list).size() == 13);
        assertFalse(rows(list).toString().contains("YD00026"));
        // Each line of texts() ends in a newline, so endsWith checks that the last tab is 待签收.
        String tabs = texts(view(R.id.tabs));
        assertTrue(tabs, tabs.endsWith("待签收\n"));
    }

    @Test
    public void rowShowsItsDetailsAndItsPositionsOnTheMap() {
        open(openList(R.id.ll_ysz), "YD00034");
        String shown = texts(top().getView());
        for (String s : new String[]{"上海 - 北京", "YD00034", "韵达快运", "沪E56789 | 9.6米厢式货车", "杨立新", "已发车", "JH00034", "CU01-北京汽车销售有限公司"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        AMap map = ((MapView) view(R.id.map)).getMap();
        // the trace service is out of reach: the code's fallback draws the raw positions as a line
        waitUntil("the line of positions", () -> lines(map).size() == 1);
        assertEquals(View.VISIBLE, view(R.id.map).getVisibility());
        // The fallback line holds all 5 raw positions; its last point is where the car marker
        // stands.
        assertEquals(5, lines(map).get(0).size());
        assertEquals(new LatLng(34.205768, 117.284124), lines(map).get(0).get(4));
        Map<String, LatLng> markers = new HashMap<>();
        // Markers are keyed by title, and there must be exactly three: 起点, 汽车 and 终点.
        for (Object o : overlays(map)) {
            if (o instanceof Marker) {
                markers.put(((Marker) o).getTitle(), ((Marker) o).getPosition());
            }
        }
        assertEquals(new LatLng(31.230416, 121.473701), markers.get("起点"));
        assertEquals(new LatLng(34.205768, 117.284124), markers.get("汽车"));
        assertEquals(new LatLng(39.9042, 116.407396), markers.get("终点"));
        assertEquals(3, markers.size());
        // the route service is out of reach too
        waitUntil("the distances given up", () -> texts(view(R.id.ll_lc)).contains("网络不够稳…"));
    }

    @Test
    public void aLocatedWaybillWithoutPositionsSaysTheDriverHasNotSetOff() throws InterruptedException {
        RecyclerView list = openList(R.id.ll_dzz);
        // A located car with no positions keeps the map visible and warns with 司机还未发车.
        open(list, "YD00030"); // its car carries GPS0002
        waitDialog("司机还未发车");
        assertEquals(View.VISIBLE, view(R.id.map).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        activity.onBackPressed();
        waitTop(WayBillFragment.class);
        open(list, "YD00031"); // its car has no device: the plain page
        // Ten 100 ms sleeps with idle() give any reply about a second to raise a dialog, so
        // finding none afterwards means something.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("", dialogText());
        assertEquals(View.GONE, view(R.id.map).getVisibility());
    }

    @Test
    public void deliveryOrderShowsItsMaterialsAndPictures() {
        openDeliveryOrder();
        String shown = texts(top().getView());
        for (String s : new String[]{"JH00032", "W1001-上海一号成品库", "CU01-北京汽车销售有限公司", "M1001", "前保险杠总成", "44", "车辆整洁", "装载规范"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        assertEquals(2, ((ViewGroup) view(R.id.qmfl_carPhoto)).getChildCount());
    }

    @Test
    public void pictureOpensFullScreen() {
        openDeliveryOrder();
        assertTrue(((ViewGroup) view(R.id.qmfl_carPhoto)).getChildAt(1).performClick());
        waitTop(PicturePreviewFragment.class);
        // The pager opens on the clicked picture, index 1 of the two.
        ViewPager pager = view(R.id.content_vp);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // each page's PhotoView shows its picture (320x240) loaded from the replacement
        waitUntil("the pictures", () -> {
            // Both pages must be present and every drawable 320x240; &= keeps the result false
            // once any page falls short.
            boolean shown = pager.getChildCount() == 2;
            for (int i = 0; i < pager.getChildCount(); i++) {
                Drawable d = ((PhotoView) pager.getChildAt(i)).getDrawable();
                shown &= d != null && d.getIntrinsicWidth() == 320 && d.getIntrinsicHeight() == 240;
            }
            return shown;
        });
    }

    @Test
    public void phoneButtonDialsTheDriver() {
        RecyclerView list = openList(R.id.ll_zzz);
        open(list, "YD00032");
        assertTrue(tapPhone().contains("是否要拨打号码?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Robolectric records the started activity, so the dial intent can be read without a
        // dialer.
        idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000004", dial.getDataString());
        // an order not yet given a car has no driver to call
        activity.onBackPressed();
        waitTop(WayBillFragment.class);
        // Tab 0 is 待派车; YD00017 there has no car, so the phone button finds no number and starts
        // nothing.
        tab(0);
        waitUntil("orders awaiting a car", () -> rows(list).size() == 20);
        open(list, "YD00017");
        assertTrue(tapPhone().contains("未找到司机手机号码"));
        idle();
        // Null means nothing was started since the dial intent was taken.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Taps the phone button and reads the dialog at once: the positions answer, which may still be on
     * its way, closes every dialog of the page when it arrives.
     */
    private String tapPhone() {
        assertTrue(view(R.id.iv_phone).performClick());
        return dialogText();
    }

    private RecyclerView openList(int tile) {
        // The manager's home page holds these status tiles.
        return openList("manager", ManagerFragment.class, tile);
    }

    /** A home page's tile opens the list on its status tab (selected after 500 ms); waits for its rows. */
    private RecyclerView openList(String account, Class<? extends Fragment> page, int tile) {
        login(account, "123456");
        assertTrue(waitChild(page).getView().findViewById(tile).performClick());
        waitTop(WayBillFragment.class);
        later(500);
        RecyclerView list = view(R.id.rv_content);
        // Waits for at least one row, so it only suits tiles whose list has rows.
        waitUntil("rows", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens the row showing kid and waits for its details. */
    private void open(RecyclerView list, String kid) {
        // Only children laid out now are searched, and every match is clicked; a kid off screen is
        // never clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(kid)) {
                assertTrue(list.getChildAt(i).performClick());
            }
        }
        waitTop(WayBillDetailsFragment.class);
        waitUntil("details", () -> view(R.id.nsv_root).getVisibility() == View.VISIBLE);
    }

    /** 装载中 → YD00032 → its delivery order JH00032. */
    private void openDeliveryOrder() {
        open(openList(R.id.ll_zzz), "YD00032");
        RecyclerView orders = view(R.id.rv_deliveryOrder);
        assertTrue(orders.getChildAt(0).performClick());
        waitTop(DeliveryOrderDetailsFragment.class);
        waitUntil("order details", () -> view(R.id.nsv_root).getVisibility() == View.VISIBLE);
    }

    private void later(long ms) {
        // Moves the paused main looper's clock by ms so tasks delayed that long run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tab(int index) {
        // The tabs view's first child holds one child per tab, picked by index.
        ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.tabs)).getChildAt(0);
        assertTrue(strip.getChildAt(index).performClick());
        idle();
    }

    /** The texts of every row of the list, each bound as it is shown. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        // The raw cast lets createViewHolder and bindViewHolder take the adapter's own holder
        // type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder per position, independent of scrolling; the list's attached views are
            // left alone, though the adapter's bind code runs again.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    private static List<List<LatLng>> lines(AMap map) {
        // Each Polyline becomes its list of points; markers are skipped.
        List<List<LatLng>> lines = new ArrayList<>();
        for (Object o : overlays(map)) {
            if (o instanceof Polyline) {
                lines.add(((Polyline) o).getPoints());
            }
        }
        return lines;
    }

    /**
     * The markers and lines the map holds. The map draws nothing on the JVM, and AMap has no public
     * getter for them: they are read from its overlay layer (the map delegate's IGlOverlayLayer field,
     * and that layer's Map field).
     */
    private static List<Object> overlays(AMap map) {
        try {
            Field f = AMap.class.getDeclaredField("mapDelegate");
            f.setAccessible(true);
            Object o = f.get(map);
            // Two hops: from the delegate to its first IGlOverlayLayer field, then from that layer
            // to its first Map field, searching each class before its superclasses.
            for (Class<?> type : new Class<?>[]{IGlOverlayLayer.class, Map.class}) {
                Object next = null;
                for (Class<?> c = o.getClass(); next == null && c != null; c = c.getSuperclass()) {
                    for (Field g : c.getDeclaredFields()) {
                        // Testing next == null keeps the first matching field; later matches are
                        // ignored.
                        if (next == null && type.isAssignableFrom(g.getType())) {
                            g.setAccessible(true);
                            next = g.get(o);
                        }
                    }
                }
                // If a hop finds no field, o becomes null and the synchronized below throws
                // NullPointerException.
                o = next;
            }
            // Copies the values while holding the map's own lock, so the snapshot cannot race code
            // that locks the same map.
            synchronized (o) {
                return new ArrayList<Object>(((Map<?, ?>) o).values());
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so callers need not handle a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
