/*
 * Callback base for presenter requests: subclasses implement before, sucess and error per request
 * key, and read getParms, which BasePresenter fills just before sucess and error.
 */
package com.drarilin.customer.presenter;

import java.util.Map;

public abstract class IBaseListener {
    private Map<String, String> mParms;

    public void setParms(Map<String, String> parms) {
        this.mParms = parms;
    }

    public Map<String, String> getParms() {
        return this.mParms;
    }

    public abstract void before(String key);

    public abstract void sucess(String key, String data);

    public abstract void error(String key, Exception e);
}
