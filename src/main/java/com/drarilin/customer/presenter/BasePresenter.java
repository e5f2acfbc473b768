/*
 * Relays request callbacks from a presenter to its IBaseListener, but only while the screen is
 * alive. With a fragment, the check is the fragment's isDestroy(); without one, it is
 * HelperManager's isDestroyed on the context. A subclass gets its fragment, context and listener
 * at construction, may store request parameters with setParms, then calls before, sucess or error.
 * The last two copy the stored parameters onto the listener just before invoking it, so the
 * listener can read them through getParms inside its callback.
 */
package com.drarilin.customer.presenter;

import android.content.Context;

import com.drarilin.publiclib.utils.BaseFragment;

import java.util.Map;

import my.function_library.HelperClass.HelperManager;

public abstract class BasePresenter {

    /**
     * The fragment has no setter, so passing null here makes every later liveness check use the
     * context instead, for the presenter's whole life.
     */
    public BasePresenter(BaseFragment baseFragment, Context context, IBaseListener iBaseListener) {
        this.mBaseFragment = baseFragment;
        this.mContext = context;
        this.mIBaseListener = iBaseListener;
    }

    private Context mContext;
    private IBaseListener mIBaseListener;
    private BaseFragment mBaseFragment;
    private Map<String, String> mParms;

    public Context getContext() {
        return this.mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setParms(Map<String, String> parms) {
        this.mParms = parms;
    }

    public IBaseListener getIBaseListener() {
        return mIBaseListener;
    }

    public void setIBaseListener(IBaseListener iBaseListener) {
        this.mIBaseListener = iBaseListener;
    }

    public void before(String key) {
        if (this.mIBaseListener != null
                && ((this.mBaseFragment != null && !this.mBaseFragment.isDestroy()) || (this.mBaseFragment == null && !HelperManager.getContextHelper().isDestroyed(this.mContext)))) {
            this.mIBaseListener.before(key);
        }
    }

    public void sucess(String key, String data) {
        if (this.mIBaseListener != null
                && ((this.mBaseFragment != null && !this.mBaseFragment.isDestroy()) || (this.mBaseFragment == null && !HelperManager.getContextHelper().isDestroyed(this.mContext)))) {
            this.mIBaseListener.setParms(this.mParms);
            this.mIBaseListener.sucess(key, data);
        }
    }

    public void error(String key, Exception e) {
        if (this.mIBaseListener != null
                && ((this.mBaseFragment != null && !this.mBaseFragment.isDestroy()) || (this.mBaseFragment == null && !HelperManager.getContextHelper().isDestroyed(this.mContext)))) {
            this.mIBaseListener.setParms(this.mParms);
            this.mIBaseListener.error(key, e);
        }
    }
}
