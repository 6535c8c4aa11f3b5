// Stand-in for the QQ SDK's Tencent (not served): with no QQ app to hand the share to, it reports an error to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportNoQQ(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNoQQ(listener);
    }

    private void reportNoQQ(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ", null));
        }
    }
}
