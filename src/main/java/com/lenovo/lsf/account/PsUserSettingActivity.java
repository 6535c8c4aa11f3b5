/*
 * Works out which account name to act on, then hands off to either the account-details screen or
 * the login screen and closes itself. The name comes from the "account" extra as a string, then as
 * an Account looked up in AccountStorage, then from the device's system or local account reader.
 * Caller details (app name, package, signature, source) are read from the intent too. When only
 * "source" is given, the package is cut out of it and the signature is computed from the installed
 * package. onCreate fills the fields that onResume then reads.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.data.AccountStorage;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.ApkAccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.userauth.LocalAccountReader;
import com.lenovo.lsf.lenovoid.userauth.SystemAccountReader;
import com.lenovo.lsf.lenovoid.utility.DeviceInfo;
import com.lenovo.lsf.lenovoid.utility.DeviceUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;

public class PsUserSettingActivity extends Activity {

    private String requestId = null;
    private String currentAccount = null;
    private Account account = null;
    private String callAppName = null;
    private String appPackageName;
    private String appSign;
    private String source = null;
    protected boolean isUserCenter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            // The "account" extra is tried first as a plain name string; the Account form below is
            // tried only when this yields null.
            currentAccount = intent.getStringExtra("account");
        } catch (Exception e) {
            Logger.debug("PsUserSettingActivity", e.toString());
        }

        if (currentAccount == null) {
            try {
                // Fallback: the extra holds an Account, whose user name is read from the
                // "LenovoUser" store under the "UserName" key.
                account = intent.getParcelableExtra("account");
                if (account != null) {
                    AccountStorage.init();
                    currentAccount = AccountStorage.getStringValue(
                            PsUserSettingActivity.this, "LenovoUser",
                            "UserName", account);
                }
            } catch (Exception e) {
                Logger.debug("PsUserSettingActivity", e.toString());
            }

            // Last fallback when neither extra gave a name: the device's signed-in account, read
            // through the system reader when DeviceUtil reports support, otherwise through
            // LocalAccountReader.
            if (currentAccount == null) {
                if (DeviceUtil.isSystemAccountSupported(this)) {
                    currentAccount = SystemAccountReader
                            .getAccountName(PsUserSettingActivity.this);
                } else {
                    currentAccount = LocalAccountReader
                            .getAccountName(PsUserSettingActivity.this);
                }
            }
        }

        callAppName = intent.getStringExtra("appName");
        appPackageName = intent.getStringExtra("appPackageName");
        appSign = intent.getStringExtra("appSign");
        source = intent.getStringExtra("source");
        if(!TextUtils.isEmpty(source)){
            DeviceInfo.setSource(source);
            // Package and signature are derived only when the caller sent neither of them; if
            // either one was sent, both are kept as given.
            if(appPackageName==null && appSign==null){
                String[] info = source.split("-");
                if(info!=null && info.length>=2){
                    // Drops the first eight characters of the first dash-separated part, e.g.
                    // "prefix12com.example-x" splits to "prefix12com.example" and yields
                    // "com.example".
                    appPackageName = info[0].substring(8);
                    // Must run after appPackageName is set, because getAppSignature looks up that
                    // package.
                    appSign=getAppSignature();
                }
            }
        }
        requestId = intent.getStringExtra("rid");
        Logger.debug("PsUserSettingActivity", "mCallAppname = " + callAppName);
        Logger.debug("PsUserSettingActivity", "mPackageName = " + appPackageName);
        Logger.debug("PsUserSettingActivity", "mAppSign = " + appSign);
        Logger.debug("PsUserSettingActivity", "source = " + source);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentAccount != null) {
            Intent keyIntent = null;
            // isUserCenter starts false in this class; it selects ApkAccountInfoActivity over
            // AccountInfoActivity and is also forwarded under the key "isuercenter".
            if (isUserCenter) {
                keyIntent = new Intent(PsUserSettingActivity.this,
                        ApkAccountInfoActivity.class);
            } else {
                keyIntent = new Intent(PsUserSettingActivity.this,
                        AccountInfoActivity.class);
            }
            keyIntent.putExtra("rid", requestId);
            keyIntent.putExtra("isuercenter", isUserCenter);
            keyIntent.putExtra("current_account", currentAccount);
            // REORDER_TO_FRONT brings an existing instance of the target to the front instead of
            // stacking a new one.
            keyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(keyIntent);
            // Finishing keeps this pass-through screen out of the back stack, so pressing back
            // does not land here again.
            finish();
        } else {
            // With no account found, the login screen gets the caller's package and signature, and
            // callAppName under "CallPackageName".
            Intent keyIntent = new Intent(PsUserSettingActivity.this,
                    PsLoginActivity.class);
            keyIntent.putExtra("rid", requestId);
            keyIntent.putExtra("isuercenter", isUserCenter);
            keyIntent.putExtra("appPackageName", appPackageName);
            keyIntent.putExtra("appSign", appSign);
            keyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            keyIntent.putExtra("CallPackageName", callAppName);
            startActivity(keyIntent);
            finish();
        }
    }

    /**
     * Hashes the first signing certificate of the installed appPackageName through DeviceUtil; any
     * exception, such as the package not being installed, leaves the result null.
     */
    private String getAppSignature() {
        String toSignatureHash = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_SIGNATURES);
            Signature signs[] = info.signatures;
            toSignatureHash = DeviceUtil.toSignatureHash(signs[0].toByteArray());
        } catch (Exception e) {
        }
        return toSignatureHash;
    }
}
