// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;

public final class LenovoIDApi {

    public interface OnInitFinishListener {
        void onInitFinish();
    }

    private LenovoIDApi() {
    }

    public static void init(Context context, String realm, OnInitFinishListener listener) {
        if (listener != null) {
            listener.onInitFinish();
        }
    }

    /**
     * Opens the sign-in page and reports the sign-in as failed, the way the SDK reports it.
     */
    public static void showAccountPage(Context context, String realm) {
        Intent page = new Intent(context, PsLoginActivity.class);
        if (!(context instanceof Activity)) {
            page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(page);
        context.sendBroadcast(new Intent("com.lenovo.lsf.id.action.LOGIN_FAILED"));
    }

    /**
     * Service ticket of the signed-in account: null, as no one is signed in.
     */
    public static String getStData(Context context, String realm) {
        return null;
    }

    /**
     * Account behind a service ticket: one without a user id, as no ticket is valid here.
     */
    public static AccountInfo getUserId(Context context, String st, String realm) {
        return new AccountInfo(null);
    }

    public static void setLogout(Context context) {
    }
}
