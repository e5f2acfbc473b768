// Stand-in for the push service's manager behind BaseApplication.getPushManager() (a remote service that
// cannot be had here): binds this device to an alias so pushes for that user reach it.
package com.push;

import android.content.Context;
import android.text.TextUtils;

public class PushManager {
    private String mAlias;

    /**
     * Remembers the alias; true when one was given.
     */
    public boolean bindAlias(Context context, String alias) {
        mAlias = alias;
        return !TextUtils.isEmpty(alias);
    }

    public void unBindAlias() {
        mAlias = null;
    }
}
