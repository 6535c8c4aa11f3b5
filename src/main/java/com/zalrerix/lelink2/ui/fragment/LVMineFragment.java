/*
 * Shows the account tab: the stored mobile number, shortcut rows that open other activities, a
 * menu list, and an app-update check. A Handler created in onStart handles two kinds of messages.
 * Those with what 1 carry a list index in arg1, which handleMenuItem maps to an action. Those with
 * what 1039 carry the result of checkVersion's request and go to handleVersionResult. When the
 * server reports a higher versionCode, a dialog offers the update. Confirming it runs
 * installOrDownload, which installs a cached APK only when its MD5 matches the server's hash, and
 * otherwise starts ApkUpdateThread. onDestroyView clears the Handler.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.ManifestRequest;
import com.zalrerix.lelink2.base.DefaultBaseView;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.more.LVMyOrderAndRechargeCodeActivity;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.more.RenewalFeesParticularsActivity;
import com.zalrerix.lelink2.more.MoreListAdapter;
import com.zalrerix.lelink2.more.ApkUpdateThread;
import com.zalrerix.lelink2.setting.LCAboutActivity;
import com.zalrerix.lelink2.setting.LCHelpAndFeedbackActivity;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.setting.LVModifyPasswordActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.DensityUtil;
import com.zalrerix.lelink2.util.DeviceUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.Listener;
import com.zalrerix.lelink2.view.LVRelativeLayout;
import com.zalrerix.lelink2.view.scroll.ListScrollHelper;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.json.JSONObject;

public class LVMineFragment extends DefaultBaseView implements Listener {
    @BindView(R.id.top_iv)
    ImageView topIv;
    @BindView(R.id.draggable_layout)
    LVRelativeLayout draggleLayout;

    @BindView(R.id.tv_cell_phone)
    TextView cellPhone;
    /**
     * Looked up in the activity's views in initList, not in this fragment's own view.
     */
    private ListView listView = null;

    private MoreListAdapter adapter = null;

    private MessageDialog dialog = null;

    /**
     * Download URL set by handleVersionResult when a newer version is found; installOrDownload and
     * onChanged2 read it.
     */
    private String apkUrl = null;

    /**
     * A new instance is made on every onStart and handed to a new MoreListAdapter.
     */
    private Handler handler;
    @Override
    public int getLayoutId() {
        return R.layout.more;
    }

    @Override
    protected void initView(Bundle savedInstanceState){
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The handler is created before initList because the adapter takes it as a constructor
        // argument.
        initHandler();
        initList();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The top image is stretched to the screen width, with wrapped height capped at five times
        // that width.
        int width = DensityUtil.getScreenWidth();
        ViewGroup.LayoutParams lp = topIv.getLayoutParams();
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        topIv.setLayoutParams(lp);
        topIv.setMaxWidth(width);
        topIv.setMaxHeight(width*5);
        // Shows the stored "mobile" setting, or an empty string when none is saved.
        cellPhone.setText(ApiClient.getSettings(getContext()).getString("mobile",""));
        return view;
    }

    public void initHandler() {
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        // When this stored flag is true, the index is shifted by one, so arg1 0
                        // maps to type 1 (update check) instead of type 0 (change password).
                        if (ApiClient.getSettings(getActivity()).getBoolean("lastLenovoLogin", false)) {
                            handleMenuItem(msg.arg1 + 1);
                        } else {
                            handleMenuItem(msg.arg1);
                        }
                        break;
                    case 1039:
                        handleVersionResult(msg);
                        break;
                    default:
                        break;
                }
                // The message is passed on to the base Handler after it has been dispatched here.
                super.handleMessage(msg);
            }
        };
    }
    public void initList() {
        listView = (ListView) getActivity().findViewById(R.id.more_list);
        // ListScrollHelper is set up only when DeviceUtil reports the device as supported.
        if (DeviceUtil.isSupported()) {
            ListScrollHelper.setUp(listView);
        }
        adapter = new MoreListAdapter(getActivity(), handler);
        listView.setAdapter(adapter);
    }
    @OnClick(R.id.rl_mall)
    public void onClickMall(View view) {
        Intent intent = new Intent(getActivity(), LVShoppingMallActivity.class);
        // The mall activity is opened with an empty "id" extra.
        intent.putExtra("id", "");
        getActivity().startActivity(intent);
    }
    @OnClick(R.id.rl_order)
    public void onClickOrder(View view) {
        Intent intent = new Intent(getActivity(), LVMyOrderAndRechargeCodeActivity.class);
        getActivity().startActivity(intent);
    }
    @OnClick(R.id.rl_service)
    public void onClickService(View view) {
        Intent intent = new Intent(getActivity(), RenewalFeesParticularsActivity.class);
        getActivity().startActivity(intent);
    }
    @OnClick(R.id.mine_iv)
    public void onClickAccount(View view) {
        Intent intent = new Intent(getActivity(), LCNetPreferenceActivity.class);
        getActivity().startActivity(intent);
    }
    private void handleMenuItem(int type) {
        // Types 0 to 4 each run one action; any other value does nothing.
        switch (type) {
            case 0:
                /*弹出修改密码*/
                Intent intent = new Intent(getActivity(), LVModifyPasswordActivity.class);
                getActivity().startActivity(intent);
                break;
            case 1:
                /*弹出检测更新*/
                checkVersion();
                break;
            case 2:
                /*帮助与反馈*/
                intent = new Intent(getActivity(), LCHelpAndFeedbackActivity.class);
                getActivity().startActivity(intent);
                break;
            case 3:
                /*摄像机网络设置*/
                intent = new Intent(getActivity(), LCNetPreferenceActivity.class);
                getActivity().startActivity(intent);
                break;
            case 4:
                /*关于*/
                intent = new Intent(getActivity(), LCAboutActivity.class);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }
    private void checkVersion() {
        // An empty user_id is sent when none is stored.
        String uid = ApiClient.getSettings(getActivity()).getString("user_id", "");
        ManifestRequest request = new ManifestRequest(uid);
        // Code 1039 routes the response back to the handler's case for handleVersionResult.
        HttpResponse2 response = new HttpResponse2(1039);
        ApiClient.sendRequest(handler, request, response);
    }
    private void handleVersionResult(Message msg) {
        // Only HTTP 200 with result 2000 or 4040 is treated as a reply. 4040 shows the same
        // up-to-date toast as a version that is not newer, and every other pair shows ApiConfig's
        // error message.
        if (msg.arg1 == 200 && (msg.arg2 == 2000 || msg.arg2 == 4040)) {
            if (msg.arg2 == 4040) {
                ToastUtil.show(getActivity(), "当前已是最新版本");
                return;
            }
            HttpResponse2 response = (HttpResponse2) msg.obj;
            try {
                // The outer "version" object holds url and md5, while versionCode, versionName and
                // content come from a nested "version" inside it. For example, a nested
                // versionCode of 12 against an installed 11 shows the dialog; 11 or lower shows
                // the up-to-date toast.
                JSONObject json = response.getJson().getJSONObject("version");
                PackageManager manager = getActivity().getPackageManager();
                PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                Log.i("ABC", "info.versionCode" + info.versionCode + "info.versionName" + info.versionName);
                LogUtil.debug("MoreListFragment", json.toString());
                if (json.getJSONObject("version").getInt("versionCode") > info.versionCode) {

                    // A random r query value is appended, so each check produces a distinct URL.
                    apkUrl = json.getString("url") + "?r=" + Math.random();
                    // optString gives "" when md5 is missing, and an empty hash makes
                    // installOrDownload download.
                    showUpdateDialog("当前版本: " + info.versionName + "\r\n" + "最新版本: " + json.getJSONObject("version").getString("versionName") + "\r\n\r\n更新内容: " + "\r\n" + json.getJSONObject("version").getString("content") + "\r\n\r\n点击确定下载最新版本！", json.optString("md5"));
                } else {
                    ToastUtil.show(getActivity(), "当前已是最新版本");
                }
            } catch (Exception e) {
                LogUtil.debug("MoreListFragment", e.toString());
                ToastUtil.show(getActivity(), "检查更新失败");
            }

        } else {
            ToastUtil.show(getActivity(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
    }
    private void showUpdateDialog(String message, final String md5) {
        // Each call replaces the dialog field; both buttons dismiss whichever dialog is current.
        dialog = new MessageDialog(getActivity());
        dialog.setTwoButtons(getResources().getString(R.string.local_image_delete_cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                },
                getResources().getString(R.string.local_image_delete_ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        installOrDownload(md5);
                    }
                });

        dialog.setTitle("新版本检测");

        dialog.setMessage((CharSequence) message);
        dialog.show();

    }

    private void installOrDownload(String nmd5) {
        // Hash kept in the app's settings under key_md5, read through the application context.
        String md5 = ApiClient.getSettings(LVApplication.getAppContext()).getString("key_md5", "");

     /*下载APK包*/
        if (CommonUtils.isNullOrEmptyText((CharSequence) nmd5)
                || CommonUtils.isNullOrEmptyText((CharSequence) md5)
                || !nmd5.equals(md5)) {
            ApkUpdateThread thread = new ApkUpdateThread(apkUrl, LVMainActivity.kanjiaboDir, "kjbAndroid.apk", getActivity(), nmd5);
            thread.start();
        } else {
            File file = new File(LVMainActivity.kanjiaboDir + "/kjbAndroid.apk");
            // The cached APK is installed only if it exists as a file and its computed MD5 equals
            // the server hash, ignoring case. A null fileMd5 result fails the check and leads to a
            // new download.
            if (file.exists() && file.isFile() && nmd5.equalsIgnoreCase(fileMd5(file))) {
                LVMainActivity.installApk(file);
            } else {
                ApkUpdateThread thread = new ApkUpdateThread(apkUrl, LVMainActivity.kanjiaboDir, "kjbAndroid.apk", getActivity(), nmd5);
                thread.start();
            }
        }

    }


    /**
     * Hashes the file in 8192-byte chunks and returns 32 lowercase hex characters, or null on any
     * error.
     */
    private static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff keeps negative bytes as two hex digits; for example, byte -1
                // becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            // The stream is closed in every case, and an error while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Deprecated
    @Override
    public void onChanged2() {
        // Downloads apkUrl into a "kanjiabo" folder on external storage with an empty hash, so no
        // MD5 comparison is passed to the thread.
        String fileDir = Environment.getExternalStorageDirectory() + "/kanjiabo";
        ApkUpdateThread thread = new ApkUpdateThread(apkUrl, fileDir, "kjbAndroid.apk", getActivity(), "");
        thread.start();
    }


    public static LVMineFragment newInstance() {
        LVMineFragment testFragmentA = new LVMineFragment();
        Bundle bundle = new Bundle();
        testFragmentA.setArguments(bundle);
        return testFragmentA;
    }
    @Override
    public void onStart2() {

    }

    @Override
    public void onStop2() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Pending list-click and version messages are dropped with the handler before the view is
        // destroyed; onStart creates a new one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }

}
