/*
 * Runs MainActivity under Robolectric against a BackendServer on port 8080 and gives the UI tests
 * helpers that act the way a user would. The server sits in a static field: it is created on the
 * first test and reset before each later one. The main looper is paused, so every action is
 * followed by idle(), and waitUntil keeps draining the looper while it polls, so that answers
 * arriving from the server get delivered. top() and find locate the visible fragment and its
 * nested children, view, type and click act inside top(), and texts turns visible text into one
 * string for assertions. table and field reach into the server's private store by reflection, so a
 * test can change seed data before the app reads it.
 */
package com.drarilin.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarilin.customer.activity.MainActivity;
import com.drarilin.publiclib.utils.BaseFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Runs the app under Robolectric against the back-end replacement, reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves later tests too; reset() gives each test fresh data without a
     * restart.
     */
    private static BackendServer server;
    protected MainActivity activity;

    /**
     * Runs before the test's own steps, so edits a test makes through table() come after the reset
     * and are still there when the app reads them.
     */
    @Before
    public void startServer() {
        if (server == null) {
            server = BackendServer.start(8080);
        }
        server.reset();
    }

    protected MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // whatever that posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the app and signs in through the login screen. */
    protected MainActivity login(String account, String password) {
        launch();
        type(R.id.et_zh, account);
        type(R.id.et_pwd, password);
        click(R.id.b_ok);
        // MainFragment on top is the sign that the server accepted the credentials; a refusal ends
        // in a timed-out assertion.
        waitTop(com.drarilin.customer.fragment.MainFragment.class);
        return activity;
    }

    protected void idle() {
        // The paused looper runs posted tasks only when asked; idle() runs those due now without
        // moving the clock ahead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitUntil(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 15 s of wall-clock time and drains the looper before each
        // check. The final assert checks once more, so a condition met on the last pass still
        // passes.
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that callers need no throws clause.
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The fragment on top of the activity's stack. */
    protected BaseFragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Scans from the end of the list, so the last added BaseFragment that is attached and not
        // hidden counts as the current screen; returns null when none qualifies.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof BaseFragment && f.isAdded() && !f.isHidden()) {
                return (BaseFragment) f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitTop(final Class<T> type) {
        // isInstance(null) is false, so a missing top fragment just keeps the wait going; the view
        // check makes sure its views exist before callers look them up.
        waitUntil(type.getSimpleName() + " on top", () -> type.isInstance(top()) && top().getView() != null);
        return (T) top();
    }

    /** A child fragment of the given type anywhere under the top fragment, once it has a view. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitChild(final Class<T> type) {
        // The one-element array lets the lambda keep the match, so the tree is not searched again
        // after the wait.
        final Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName() + " shown", () -> (found[0] = find(top(), type)) != null && found[0].getView() != null);
        return (T) found[0];
    }

    /**
     * Depth-first through child fragment managers; each child is tested before its own children,
     * and fragments that are not added are skipped along with their subtrees.
     */
    private static Fragment find(Fragment parent, Class<?> type) {
        if (parent == null || !parent.isAdded()) {
            return null;
        }
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child) && child.isAdded()) {
                return child;
            }
            Fragment f = find(child, type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    protected <V extends View> V view(int id) {
        // Searches only the top fragment's view, so the same id on a screen lower in the stack is
        // never hit.
        return top().getView().findViewById(id);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void click(int id) {
        // performClick returns false when no click listener ran, so a tap on a dead view fails
        // here.
        assertTrue(view(id).performClick());
        idle();
    }

    /** Every text shown under a view, joined with new lines. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is invisible or gone leaves out its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field gives its hint instead, so placeholders can be asserted. Each text is
            // followed by '\n', which lets callers match a whole value between two line breaks.
            if (text.length() == 0 && ((TextView) view).getHint() != null) {
                text = ((TextView) view).getHint();
            }
            if (text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so the text follows the layout depth-first.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** The texts of the latest dialog that is showing, or "" when none is. */
    protected String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The decor view holds both the dialog's title and its content; a latest dialog that is no
        // longer showing gives "" rather than old text.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    protected void waitDialog(final String text) {
        waitUntil("dialog " + text, () -> dialogText().contains(text));
    }

    /**
     * Drags the list's refresh layout up (-1) or down (1) past its trigger after scrolling the list to
     * that end, and releases it; returns whether the list followed the finger.
     */
    protected boolean pull(int direction) {
        RecyclerView list = view(R.id.rv_content);
        // Scrolls to the end the drag starts from, so the list cannot scroll any further that way
        // and the gesture is left to the refresh layout.
        list.scrollToPosition(direction < 0 ? list.getAdapter().getItemCount() - 1 : 0);
        idle();
        View layout = view(R.id.srl_layout);
        // Starts 10 px inside the edge and travels half the height. For a 1000 px layout pulled
        // down (1) the drag goes from 10 to 510; pulled up (-1) it goes from 990 to 490.
        int x = layout.getWidth() / 2, from = direction < 0 ? layout.getHeight() - 10 : 10;
        int to = from + direction * layout.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // A short 40 px move first, so the layout sees a drag begin before the long move.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, from + direction * 40, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, to, 0));
        // Read while the finger is still down: a non-zero translationY means the list moved with
        // the drag.
        boolean followed = list.getTranslationY() != 0;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, to, 0));
        idle();
        return followed;
    }

    /** A table of the replacement's data, to change before the app reads it. */
    protected static JSONArray table(String name) throws Exception {
        // Reads BackendServer.store and then its db object by reflection; the array returned for
        // the table is the one the server keeps, so edits to it reach later answers.
        Object store = field(BackendServer.class, server, "store");
        return ((JSONObject) field(store.getClass(), store, "db")).getJSONArray(name);
    }

    /** Adds count copies of the order to the replacement's delivery orders, as JH9i with the id idPrefix + i. */
    protected static void addCopies(JSONObject order, int count, String idPrefix) throws Exception {
        JSONArray orders = table("deliveryOrders");
        for (int i = 0; i < count; i++) {
            // The clone gives each copy its own top-level map, so the kid and id put into it leave
            // the original alone. For example, idPrefix "800000910" with count 17 gives ids
            // 8000009100 through 80000091016 and kids JH90 through JH916.
            JSONObject copy = (JSONObject) order.clone();
            copy.put("kid", "JH9" + i);
            copy.put("id", idPrefix + i);
            orders.add(copy);
        }
    }

    protected static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField looks only at the given class, so type must be the class that declares
        // the field.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
