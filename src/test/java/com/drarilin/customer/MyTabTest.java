/*
 * Tests the 我的 tab after signing in as manager: messages, the login QR code, changing the
 * password, checking for updates, switching apps, the download code, the privacy page and scanning
 * an address. openMy signs in and taps the tab by its text, and back uses the top bar's back
 * button. QR images are checked by decoding the ImageView's bitmap with ZXing in qr, so the tests
 * compare encoded text and not pixels. scan builds the scanner from the intent the tab started,
 * has it decode text, and hands its result back to the main activity.
 */
package com.drarilin.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilin.customer.fragment.H5Fragment;
import com.drarilin.customer.fragment.MainFragment;
import com.drarilin.customer.fragment.MessageFragment;
import com.drarilin.customer.fragment.MyFragment;
import com.drarilin.customer.fragment.OldLoginFragment;
import com.drarilin.customer.fragment.QrCodeFragment;
import com.drarilin.customer.fragment.UpdatePwdFragment;
import com.drarilin.customer.model.MessageModel;
import com.drarilin.publiclib.AppsFragment;
import com.drarilin.publiclib.DownloadAppFragment;
import com.drarilin.publiclib.PrivacyFragment;
import com.drarilin.publiclib.utils.BaseApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class MyTabTest extends AppTestBase {

    @Test
    public void readsAnUnreadMessageAndItStaysRead() {
        MyFragment my = openMy("manager");
        // Opens the message list.
        my.getView().findViewById(R.id.iv_content).performClick();
        TextView title = messageTitle("在途异常提醒");
        // An unread message's title is bold.
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        // The title's grandparent is taken as the row that receives the tap and holds the hidden
        // content.
        View row = (View) title.getParent().getParent();
        View content = row.findViewById(R.id.tv_content);
        assertEquals(View.GONE, content.getVisibility());
        // Tapping expands the content and un-bolds the title at once, before any server reply.
        row.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(Typeface.NORMAL, title.getTypeface().getStyle());
        // The second unread message is tapped before the first read reply arrives.
        View second = (View) messageTitle("运单状态变更").getParent().getParent();
        second.performClick();
        RecyclerView rv = top().getView().findViewById(R.id.rv_content);
        EntityRecyclerAdapter<?, ?> adapter = (EntityRecyclerAdapter<?, ?>) rv.getAdapter();
        // Items are looked up through the rows' adapter positions so each model's readFlag can be
        // watched; "20" is the value the test waits for.
        MessageModel message = (MessageModel) adapter.getItem(rv.getChildAdapterPosition(row));
        MessageModel other = (MessageModel) adapter.getItem(rv.getChildAdapterPosition(second));
        // Both replies must arrive, even though the second tap came before the first reply.
        waitUntil("both read replies", () -> "20".equals(message.readFlag) && "20".equals(other.readFlag));
        // Back and open again: the server now holds the messages as read.
        back(MainFragment.class);
        my.getView().findViewById(R.id.iv_content).performClick();
        assertEquals(Typeface.NORMAL, messageTitle("在途异常提醒").getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, messageTitle("运单状态变更").getTypeface().getStyle());
    }

    @Test
    public void showsTheLoginQrCodeAndClearsItWhenTheRequestFails() {
        openMy("manager");
        click(R.id.ll_qrCode);
        waitTop(QrCodeFragment.class);
        // qr returns null until a decodable code is shown, so this waits for the code request to
        // answer.
        waitUntil("QR image", () -> qr(R.id.iv_qrCode) != null);
        String first = qr(R.id.iv_qrCode);
        // The decoded text must begin with the fixed prefix and the user number the test expects.
        assertTrue(first, first.startsWith("tms-login:U001:"));
        click(R.id.tv_refresh);
        // A refresh must produce a different code and not just redraw the same one.
        waitUntil("a new code", () -> qr(R.id.iv_qrCode) != null && !first.equals(qr(R.id.iv_qrCode)));
        // An unknown token makes the next refresh's request fail, and the image is then cleared to
        // no bitmap.
        HelperManager.getAppConfigHelper().putData("token", "expired");
        click(R.id.tv_refresh);
        waitUntil("QR cleared", () -> bitmap(R.id.iv_qrCode) == null);
    }

    @Test
    public void changesThePasswordThenSignsInWithTheNewOne() {
        openMy("manager");
        click(R.id.ll_updatePwd);
        waitTop(UpdatePwdFragment.class);
        type(R.id.et_old, "123456");
        type(R.id.et_new, "654321");
        type(R.id.et_confirm, "654322");
        click(R.id.tv_submit);
        // The mismatch is caught before any request, so the dialog is checked right after the tap
        // without waiting.
        assertTrue(dialogText().contains("确认密码和新密码不一致,请重新输入"));
        type(R.id.et_confirm, "654321");
        click(R.id.tv_submit);
        waitDialog("密码修改成功");
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // After the dialog closes, the 500 ms idle lets the delayed move to the login screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitTop(OldLoginFragment.class);
        type(R.id.et_zh, "manager");
        type(R.id.et_pwd, "123456");
        click(R.id.b_ok);
        // The old password is now refused.
        waitUntil("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.et_pwd, "654321");
        click(R.id.b_ok);
        waitTop(MainFragment.class);
    }

    @Test
    public void checkForUpdateSaysTheAppIsCurrent() {
        openMy("manager");
        click(R.id.ll_checkUpdate);
        assertTrue(dialogText().contains("当前已是最新版本"));
    }

    @Test
    public void switchesToAnotherInstalledApp() {
        // The second entry of the shared app list is made launchable by registering a launcher
        // activity for its package with the shadow package manager.
        String pkg = BaseApplication.getApps().get(1).packageName;
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
        openMy("manager");
        // With the second app present, the switch entry is visible.
        assertEquals(View.VISIBLE, view(R.id.ll_switch).getVisibility());
        click(R.id.ll_switch);
        AppsFragment apps = waitTop(AppsFragment.class);
        ListView list = apps.getView().findViewById(R.id.lv_apps);
        // Position 1 in the app list is tapped, and the next started intent must target the
        // registered package.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(pkg, started.getComponent().getPackageName());
    }

    @Test
    public void switchEntryIsHiddenWithOneApp() {
        // With the entry at index 1 removed from the shared app list, the switch entry is hidden.
        BaseApplication.getApps().remove(1);
        openMy("manager");
        assertEquals(View.GONE, view(R.id.ll_switch).getVisibility());
    }

    @Test
    public void showsTheDownloadCodeAndThePrivacyPolicy() {
        openMy("manager");
        click(R.id.ll_download);
        waitTop(DownloadAppFragment.class);
        // The download screen's QR code encodes the download URL of app "20".
        assertEquals(BaseApplication.getApp("20").downloadUrl, qr(R.id.iv_qrCode));
        back(MainFragment.class);
        click(R.id.ll_yszc);
        PrivacyFragment privacy = waitTop(PrivacyFragment.class);
        WebView web = privacy.getView().findViewById(R.id.wv_privacy);
        // The privacy screen's WebView loads the URL from BaseApplication.getPrivacyUrl.
        assertEquals(BaseApplication.getPrivacyUrl(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void opensAScannedWebAddressAndRefusesPlainText() {
        MyFragment my = openMy("manager");
        String page = "http://tms.logistics.example:8080/screen.html";
        scan(my, page);
        // A scanned http address opens the H5 screen, which shows 大屏互动 and loads exactly the
        // scanned address.
        H5Fragment h5 = waitTop(H5Fragment.class);
        assertTrue(texts(h5.getView()).contains("大屏互动"));
        assertEquals(page, shadowOf((WebView) h5.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        back(MainFragment.class);
        // Scanned text that is not an address is refused with a dialog.
        scan(my, "YD00033");
        assertTrue(dialogText().contains("不是有效的url地址"));
    }

    /** Taps the back button in the top bar of the screen on top. */
    private void back(Class<? extends android.support.v4.app.Fragment> under) {
        // The top bar's first child is a group whose first child is taken as the back button;
        // performClick returns true only when a click listener ran.
        ViewGroup left = (ViewGroup) ((ViewGroup) view(R.id.topbar)).getChildAt(0);
        assertTrue(left.getChildAt(0).performClick());
        waitTop(under);
    }

    private MyFragment openMy(String account) {
        login(account, "123456");
        clickText(top().getView(), "我的");
        // The tab's page is nested inside MainFragment, hence waitChild.
        return waitChild(MyFragment.class);
    }

    /** Taps the scan icon, lets the scanner stand-in decode text and hands its result back. */
    private void scan(MyFragment my, String text) {
        // The view with id 2 in the tab starts the scanner for a result.
        my.getView().findViewById(2).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        capture.handleDecode(text);
        // The result is returned against the original request intent, so the tab receives it as
        // its own scan.
        shadowOf(activity).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
    }

    private TextView messageTitle(String title) {
        MessageFragment messages = waitTop(MessageFragment.class);
        RecyclerView rv = messages.getView().findViewById(R.id.rv_content);
        // The one-element array lets the polling lambda hand out the match; each pass checks only
        // laid-out rows, and a later matching row replaces an earlier one.
        final TextView[] found = new TextView[1];
        waitUntil("message " + title, () -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView t = rv.getChildAt(i).findViewById(R.id.tv_title);
                if (title.contentEquals(t.getText())) {
                    found[0] = t;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of the QR code the ImageView shows, or null when it shows none. */
    private String qr(int id) {
        Bitmap bitmap = bitmap(id);
        // No bitmap means no code.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the pixels row by row, with a stride of w, into the ARGB array that ZXing's
        // luminance source reads.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap bitmap(int id) {
        Drawable d = ((ImageView) view(id)).getDrawable();
        // A null drawable fails the instanceof check too and gives null.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private void clickText(View root, String text) {
        // Unlike SignInTest's helper, this one does not stop at the first match or check
        // visibility: every TextView in the tree with matching text is clicked.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            assertTrue(root.performClick());
            idle();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
