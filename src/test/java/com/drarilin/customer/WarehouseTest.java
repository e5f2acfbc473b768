/*
 * Drives the warehouse delivery-order screens end to end, logged in as admin, and checks both what
 * the screens show and the order as the back-end replacement then holds it. Navigation runs
 * openQueue → openTile → openRow, then openPhotos or openDamageFeedback. The device's camera and
 * gallery are played by takePhoto and pickFromAlbum, which answer the app's for-result intents
 * with generated images. detail and fetch call PublicPresenter directly and block until its
 * listener answers. Rows are always reached through row(), which scrolls and idles first, because
 * a RecyclerView only has holders for positions it has laid out.
 */
package com.drarilin.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarilin.customer.fragment.AddDamageFeedbackFragment;
import com.drarilin.customer.fragment.CargoDamageFragment;
import com.drarilin.customer.fragment.DamageFeedbackFragment;
import com.drarilin.customer.fragment.DeliveryOrderDetailsFragment;
import com.drarilin.customer.fragment.DeliveryOrderFragment;
import com.drarilin.customer.fragment.DeliveryOrderTakePictureFragment;
import com.drarilin.customer.fragment.MainFragment;
import com.drarilin.customer.fragment.ManagerFragment;
import com.drarilin.customer.fragment.PicturePreviewFragment;
import com.drarilin.customer.fragment.SignFragment;
import com.drarilin.customer.fragment.StoreFragment;
import com.drarilin.customer.model.DeliveryOrderModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import my.function_library.Controls.EntityRecyclerAdapter;

/** Warehouse delivery orders, as the admin (all three roles) through the 仓库 tab. */
public class WarehouseTest extends AppTestBase {
    @Test
    public void queuesShowTheirOrdersAndLoadMore() throws Exception {
        // Adds 22 copies so the queue holds more than the 20 rows of the first load, leaving a
        // second page for the pull-up to fetch.
        addOrdersToDeliver(22);
        RecyclerView rv = openQueue(R.id.qmll_sczczp);
        assertTrue(texts(top().getView()).startsWith("待交货"));
        assertEquals(20, rv.getAdapter().getItemCount());
        // Scrolling to the last loaded row means the content cannot scroll further down, so the
        // drag below goes to the refresh layout as a load-more rather than to the list.
        rv.scrollToPosition(19);
        idle();
        pullUp(view(R.id.srl_layout));
        waitUntil("page 2", () -> rv.getAdapter().getItemCount() == 30);
        back(MainFragment.class);

        // The same login carries on: after back() the home page is on top, so openTile can click
        // another tile in StoreFragment.
        List<String> toSign = kids(openTile(R.id.qmll_qs));
        assertTrue(texts(top().getView()).startsWith("待签收"));
        assertEquals("[JH00039, JH00037, JH00036, JH00035]", toSign.toString());
        back(MainFragment.class);
        assertEquals(9, kids(openTile(R.id.qmll_wqryfjhd)).size());
        assertTrue(texts(top().getView()).startsWith("已签收"));
    }

    @Test
    public void uploadsVehiclePhotoWithEvaluation() throws Exception {
        RecyclerView rv = openQueue(R.id.qmll_sczczp);
        assertTrue(kids(rv).contains("JH00031"));
        openPhotos("JH00031");
        ViewGroup tags = view(R.id.qmfl_warehouseFeedbackList);
        // The chosen tag is stored as warehouse feedback; the detail() check below expects it as
        // the first warehouseFeedbackList entry.
        clickText(tags, "装载规范");
        takePhoto();
        ViewGroup photos = view(R.id.qmfl_carPhoto);
        // The strip keeps one child ahead of its thumbnails, so a count of 2 means the single
        // photo taken is in.
        waitUntil("photo shown", () -> photos.getChildCount() == 2);
        click(R.id.tv_submit);
        waitDialog("上传成功!");
        ok();
        // Advances the main looper 600 ms so tasks delayed after the dialog run before the queue
        // page is expected back on top.
        pass(600);
        waitTop(DeliveryOrderFragment.class);
        // The upload takes JH00031 out of this queue, leaving 7 rows once it reloads.
        waitUntil("queue refreshed", () -> !kids(rv).contains("JH00031"));
        assertEquals(7, kids(rv).size());

        // Reads the order back from the replacement rather than the screen, to check what the
        // upload actually stored.
        JSONObject order = detail("JH00031");
        assertEquals("装载规范", order.getJSONArray("warehouseFeedbackList").getJSONObject(0).getString("content"));
        JSONArray pictures = order.getJSONArray("carPhotoList");
        assertEquals(1, pictures.size());
        // The stored picture is fetched from the URL the replacement gives; bytes are masked with
        // 0xff because Java bytes are signed, and FF D8 is the JPEG start-of-image marker.
        byte[] served = new URL(pictures.getJSONObject(0).getString("url")).openStream().readAllBytes();
        assertTrue((served[0] & 0xff) == 0xff && (served[1] & 0xff) == 0xd8); // the compressed JPEG
    }

    @Test
    public void removesAnUploadedPhotoInThePreview() throws Exception {
        openQueue(R.id.qmll_sczczp);
        openPhotos("JH00031");
        takePhoto();
        ViewGroup photos = view(R.id.qmfl_carPhoto);
        waitUntil("photo shown", () -> photos.getChildCount() == 2);
        // The add button opens the picture sheet again; this time the album supplies a second
        // photo, a 40x30 PNG.
        click(R.id.iv_addImage);
        pickFromAlbum();
        waitUntil("photos shown", () -> photos.getChildCount() == 3);
        assertTrue(photos.getChildAt(2).performClick()); // the album's picture
        waitTop(PicturePreviewFragment.class);
        ViewPager pager = view(R.id.content_vp);
        // The preview opens on the tapped picture, index 1 of the two photos.
        assertEquals(1, pager.getCurrentItem());
        click(1); // the top bar's icon_remove2
        // Removing leaves one page in the pager.
        assertEquals(1, pager.getAdapter().getCount());
        // Going back redraws the strip from the changed list: the leading child plus one
        // thumbnail.
        back(DeliveryOrderTakePictureFragment.class);
        waitUntil("strip redrawn", () -> photos.getChildCount() == 2);
        click(R.id.tv_submit);
        waitDialog("上传成功!");
        // Only the remaining photo is uploaded; width 64 matches the 64x48 JPEG that takePhoto
        // writes, not the 40x30 album PNG, so the camera's photo survived.
        JSONArray pictures = detail("JH00031").getJSONArray("carPhotoList");
        assertEquals(1, pictures.size());
        assertEquals(64, ImageIO.read(new URL(pictures.getJSONObject(0).getString("url"))).getWidth()); // the camera's
    }

    @Test
    public void vehiclePhotoIsRequired() {
        openQueue(R.id.qmll_sczczp);
        openPhotos("JH00031");
        click(R.id.tv_submit);
        waitDialog("请上传整车照片");
        assertTrue(top() instanceof DeliveryOrderTakePictureFragment);
    }

    @Test
    public void signsWithOneMaterialShortThenOffersDamageFeedback() {
        RecyclerView list = openQueue(R.id.qmll_qs);
        openRow(list, "JH00037");
        waitTop(SignFragment.class);
        waitUntil("materials", () -> view(R.id.nsv_root).getVisibility() == View.VISIBLE);
        assertEquals("8000000037", ((TextView) view(R.id.tv_id)).getText().toString());
        // Row 1 is M1002; tv_sub lowers its signed quantity from 10 to 9, leaving it 1 short,
        // which is the quantity the damage page proposes afterwards.
        View m1002 = row(view(R.id.rv_content), 1);
        assertTrue(texts(m1002).contains("M1002"));
        assertTrue(m1002.findViewById(R.id.tv_sub).performClick());
        assertEquals("9", ((TextView) m1002.findViewById(R.id.et_number)).getText().toString());
        click(R.id.tv_submit);
        waitDialog("签收成功");
        ok();

        // Because one material was signed short, the damage page follows, listing only the short
        // material and offering 跳过.
        waitTop(DamageFeedbackFragment.class);
        waitUntil("short material", () -> view(R.id.nsv_root).getVisibility() == View.VISIBLE);
        String shown = texts(top().getView());
        assertTrue(shown, shown.contains("跳过") && shown.contains("M1002") && !shown.contains("M1001"));
        assertEquals("1", ((TextView) row(view(R.id.rv_content), 0).findViewById(R.id.et_wlnumber)).getText().toString());
        // Status 40 and receiveNumber 9 on the second line show the replacement stored the signing
        // before any damage report.
        JSONObject order = detail("JH00037");
        assertEquals("40", order.getString("status"));
        assertEquals(9, order.getJSONArray("deliveryOrderLists").getJSONObject(1).getIntValue("receiveNumber"));

        // Skipping returns to the 待签收 queue, which reloads without JH00037.
        clickText(top().getView(), "跳过");
        waitTop(DeliveryOrderFragment.class);
        waitUntil("queue refreshed", () -> kids(list).equals(java.util.Arrays.asList("JH00039", "JH00036", "JH00035")));
    }

    @Test
    public void signedQuantityCannotBeNegative() {
        openRow(openQueue(R.id.qmll_qs), "JH00035");
        waitTop(SignFragment.class);
        waitUntil("materials", () -> view(R.id.nsv_root).getVisibility() == View.VISIBLE);
        // A lone "." is read as 0, so tv_add turns it into 1; a typed -1 is then only caught on
        // submit, and the page stays on top.
        View first = row(view(R.id.rv_content), 0);
        ((TextView) first.findViewById(R.id.et_number)).setText(".");
        assertTrue(first.findViewById(R.id.tv_add).performClick()); // a lone point counts as 0
        assertEquals("1", ((TextView) first.findViewById(R.id.et_number)).getText().toString());
        ((TextView) first.findViewById(R.id.et_number)).setText("-1");
        click(R.id.tv_submit);
        waitDialog("签收数量不能小于0");
        assertTrue(top() instanceof SignFragment);
    }

    @Test
    public void reportsDamageWithPhotoAndFindsTheDamageOrder() throws Exception {
        openDamageFeedback("JH00040");
        View m1003 = row(view(R.id.rv_content), 0);
        // For JH00040 the damage page proposes 3 as M1003's damaged quantity.
        assertEquals("3", ((TextView) m1003.findViewById(R.id.et_wlnumber)).getText().toString());
        ((TextView) m1003.findViewById(R.id.et_bznumber)).setText(".");   // a lone point counts as 0
        // With et_bznumber holding ".", read as 0, tv_bzadd raises it to 1 box, the boxNumber
        // checked below.
        assertTrue(m1003.findViewById(R.id.tv_bzadd).performClick());
        ((TextView) m1003.findViewById(R.id.et_reason)).setText("外箱压坏");
        assertTrue(m1003.findViewById(R.id.iv_addImage).performClick());
        pickFromAlbum();
        // The row is fetched again on every poll so the check reads whichever holder is bound now;
        // 2 children are the leading child and the album photo.
        waitUntil("photo shown", () -> ((ViewGroup) row(view(R.id.rv_content), 0).findViewById(R.id.qmfl_pictures)).getChildCount() == 2);
        click(R.id.tv_submit);
        waitDialog("提交成功");
        ok();
        pass(600);
        waitTop(DeliveryOrderFragment.class);

        // The test takes the last damage line as the one just reported.
        JSONArray lines = detail("JH00040").getJSONArray("damageFeedbackOrderLists");
        JSONObject line = lines.getJSONObject(lines.size() - 1);
        assertEquals("外箱压坏", line.getString("reason"));
        assertEquals(1, line.getIntValue("boxNumber"));
        assertEquals(1, line.getJSONArray("pictures").size());

        // From home: the 管理 tab, the qmll_ztychhs tile, then the 货损单 tab, where the newest damage
        // order is expected in row 0.
        back(MainFragment.class);
        clickText(top().getView(), "管理");
        assertTrue(waitChild(ManagerFragment.class).getView().findViewById(R.id.qmll_ztychhs).performClick());
        idle();
        clickText(top().getView(), "货损单");
        RecyclerView claims = waitChild(CargoDamageFragment.class).getView().findViewById(R.id.rv_content);
        waitUntil("damage orders", () -> claims.getAdapter() != null && claims.getAdapter().getItemCount() > 0);
        String newest = texts(row(claims, 0));
        assertTrue(newest, newest.startsWith("HS9") && newest.contains("YD00038"));
    }

    @Test
    public void damageFeedbackNeedsReasonAndChosenMaterial() throws Exception {
        openDamageFeedback("JH00040");
        // Submitting at once is refused because the proposed row has no reason yet.
        click(R.id.tv_submit);
        waitDialog("请为物料输入货损原因");
        ok();
        // iv_add opens the list of further materials; submitting with none chosen is refused, and
        // choosing row 0 then adds a second row to the damage list.
        click(R.id.iv_add);
        waitTop(AddDamageFeedbackFragment.class);
        RecyclerView materials = view(R.id.rv_content);
        waitUntil("materials", () -> view(R.id.ll_root).getVisibility() == View.VISIBLE);
        click(R.id.tv_submit);
        waitDialog("请选择货损物料");
        ok();
        assertTrue(row(materials, 0).performClick());
        idle();
        click(R.id.tv_submit);
        waitTop(DamageFeedbackFragment.class);
        waitUntil("material added", () -> ((RecyclerView) view(R.id.rv_content)).getAdapter().getItemCount() == 2);
        // A thumbnail's preview removes from its own row, not from the row photographed last.
        for (int i = 0; i < 2; i++) {
            // A final copy of i, so the waitUntil lambda can capture it.
            final int r = i;
            assertTrue(row(view(R.id.rv_content), r).findViewById(R.id.iv_addImage).performClick());
            pickFromAlbum();
            // Each row's strip then holds its leading child plus the album photo: 2 in all.
            waitUntil("photo shown", () -> pictures(r).getChildCount() == 2);
        }
        // Opens the preview from row 0's only photo, at index 1 after the leading child.
        assertTrue(pictures(0).getChildAt(1).performClick());
        waitTop(PicturePreviewFragment.class);
        click(1); // the top bar's icon_remove2: the last picture, so the preview closes
        waitTop(DamageFeedbackFragment.class);
        waitUntil("first row's thumbnail gone", () -> pictures(0).getChildCount() == 1);
        assertEquals(2, pictures(1).getChildCount());
    }

    /**
     * Re-reads the row's picture strip through row(), so position is scrolled into view and bound
     * first.
     */
    private ViewGroup pictures(int position) {
        return row(view(R.id.rv_content), position).findViewById(R.id.qmfl_pictures);
    }

    // ------------------------------------------------------------------ screens

    private RecyclerView openQueue(int tile) {
        // Logs in as admin on every call, so it only starts a test's navigation, never a return to
        // home.
        login("admin", "123456");
        clickText(top().getView(), "仓库");
        return openTile(tile);
    }

    private RecyclerView openTile(int tile) {
        // The tiles live in StoreFragment, a child fragment of the home page; waitChild gives it
        // before the click.
        assertTrue(waitChild(StoreFragment.class).getView().findViewById(tile).performClick());
        waitTop(DeliveryOrderFragment.class);
        RecyclerView rv = view(R.id.rv_content);
        // Waits for the adapter's data rather than its count, so an empty queue still counts as
        // loaded.
        waitUntil("queue", () -> ((EntityRecyclerAdapter<?, ?>) rv.getAdapter()).getData() != null);
        return rv;
    }

    private void openPhotos(String kid) {
        openRow(view(R.id.rv_content), kid);
        waitTop(DeliveryOrderDetailsFragment.class);
        waitUntil("details", () -> view(R.id.tv_takePicture).isShown());
        click(R.id.tv_takePicture);
        waitTop(DeliveryOrderTakePictureFragment.class);
        // Waits for all 5 evaluation tags, so clickText can find whichever one a test picks.
        waitUntil("evaluation tags", () -> ((ViewGroup) view(R.id.qmfl_warehouseFeedbackList)).getChildCount() == 5);
    }

    private void openDamageFeedback(String kid) {
        // Damage feedback is reached from an order in the qmll_wqryfjhd queue, through the details
        // page's tv_submitDamageFeedback.
        openRow(openQueue(R.id.qmll_wqryfjhd), kid);
        waitTop(DeliveryOrderDetailsFragment.class);
        waitUntil("details", () -> view(R.id.tv_submitDamageFeedback).isShown());
        click(R.id.tv_submitDamageFeedback);
        waitTop(DamageFeedbackFragment.class);
        waitUntil("materials", () -> view(R.id.nsv_root).getVisibility() == View.VISIBLE);
        // Opened this way, the damage page has no 跳过, unlike the one shown after a short signing.
        assertFalse(texts(top().getView()).contains("跳过"));
    }

    private static List<String> kids(RecyclerView rv) {
        List<String> kids = new ArrayList<>();
        // Reads kid from each DeliveryOrderModel in the adapter's data, in list order, so rows not
        // laid out on screen are included too.
        for (Object o : ((EntityRecyclerAdapter<?, ?>) rv.getAdapter()).getData()) kids.add(((DeliveryOrderModel) o).kid);
        return kids;
    }

    private void openRow(RecyclerView rv, String kid) {
        // The position comes from the data, and row() scrolls there so the click lands on a bound
        // view.
        int position = kids(rv).indexOf(kid);
        assertTrue(kid + " listed", position >= 0);
        assertTrue(row(rv, position).performClick());
        idle();
    }

    private View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition is null for positions not laid out, so the list scrolls
        // and the looper idles before the lookup.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void back(Class<? extends android.support.v4.app.Fragment> to) {
        // Pops the top page, then waitTop confirms which page came back.
        activity.onBackPressed();
        waitTop(to);
    }

    /** Pulls the content up by most of its height (SmartRefreshLayout's load more). */
    private void pullUp(View layout) {
        // One gesture, 50 ms per step: DOWN at 90% of the height, a 40 px MOVE to start the drag,
        // a MOVE to 10%, and UP there; for a 1000 px layout that is y 900, 860, 100, 100.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, from = layout.getHeight() * 0.9f, to = layout.getHeight() * 0.1f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {from, from - 40, to, to};
        for (int i = 0; i < actions.length; i++) {
            // Every event shares downTime t; each is recycled back to the pool once dispatched.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    private void ok() {
        // Clicks 确定 in the newest dialog, then idles so its handler runs.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        idle();
    }

    private void pass(long ms) {
        // Moves the main looper's paused clock forward by ms, running tasks delayed that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        // Fails, naming the text, when no view matches or the match has no click listener, since
        // performClick then returns false.
        assertTrue("no " + text, v != null && v.performClick());
    }

    private static View find(View v, String text) {
        // Depth first in child order; the whole text must match, and the first match wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    // ------------------------------------------------------------------ the device's part

    /** 拍照 in the picture sheet; the camera writes a JPEG where the intent says and reports success. */
    private void takePhoto() throws Exception {
        // Each test gets new app folders, but FileProvider keeps the first one's roots for the whole run.
        ((java.util.Map<?, ?>) field(android.support.v4.content.FileProvider.class, null, "sCache")).clear();
        click(R.id.iv_addImage);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        // Robolectric records the camera request rather than starting it, so the test plays the
        // camera by writing to the EXTRA_OUTPUT uri and answering RESULT_OK.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            // A black 64x48 JPEG; its width is what later tells the camera's photo apart in the
            // replacement.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The result carries no data: the picture exists only in the file behind EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** 从相册选择照片 in the open picture sheet; the gallery hands back a PNG's uri. */
    private void pickFromAlbum() throws Exception {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择照片");
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // Writes a 40x30 PNG into the app's cache and answers ACTION_PICK with its file uri as the
        // result data.
        File png = new File(activity.getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    // ------------------------------------------------------------------ the replacement's state

    /** The delivery order as the replacement now holds it, read through the app's presenter. */
    private JSONObject detail(String kid) {
        // The reply is raw JSON whose data object holds the order; after an error fetch yields {},
        // so this returns null.
        return JSON.parseObject(fetch(p -> p.deliveryOrder_detail(kid))).getJSONObject("data");
    }

    private String fetch(Consumer<PublicPresenter> call) {
        // A one-element array lets the anonymous listener hand back the reply, and waitUntil polls
        // until sucess or error has set it.
        final String[] reply = new String[1];
        call.accept(new PublicPresenter(top(), activity, new IBaseListener() {
            public void before(String method) {
            }

            public void sucess(String method, String data) {
                reply[0] = data;
            }

            public void error(String method, Exception error) {
                // An error still sets a reply, so the wait ends and the caller finds no data
                // instead of waiting on.
                reply[0] = "{}";
            }
        }));
        waitUntil("reply", () -> reply[0] != null);
        return reply[0];
    }

    /** Adds copies of the seeded 待交货 order JH00001 to the replacement, so that its queue spans two pages. */
    private static void addOrdersToDeliver(int count) throws Exception {
        // The first seeded deliveryOrders entry is the template for every copy.
        addCopies(table("deliveryOrders").getJSONObject(0), count, "89");
    }
}
