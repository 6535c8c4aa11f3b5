/*
 * Hosts the main tabbed screen that the app shows after login, and routes every API reply it asks
 * for through one Handler keyed by response code. onCreate sets up the Handler, sends the manifest
 * and domain-config requests, subscribes to the app bus and builds the tabs; onStart, onResume and
 * onNewIntent send more requests and react to notification intents. Device-login authorization
 * prompts come from two sources, the device list fetched in onResume and "authorize" messages from
 * a broadcast receiver, and both end in SetProRequest calls. The same file also handles update
 * checks and APK install, logout, and the press-back-twice exit.
 */
package com.zalrerix.lelink2.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.DomainConfigRequest;
import com.zalrerix.lelink2.api.EventsRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LogoutRequest;
import com.zalrerix.lelink2.api.ManifestRequest;
import com.zalrerix.lelink2.api.ProListRequest;
import com.zalrerix.lelink2.api.SetProRequest;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.FBaseActivity;
import com.zalrerix.lelink2.base.InjectableActivity;
import com.zalrerix.lelink2.entity.ResultData;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.more.ApkUpdateThread;
import com.zalrerix.lelink2.mqtt.LVMessageService;
import com.zalrerix.lelink2.setting.SettingEntry;
import com.zalrerix.lelink2.ui.TabSelectListener;
import com.zalrerix.lelink2.ui.adapter.MainPagerAdapter;
import com.zalrerix.lelink2.ui.fragment.LVMessagesFragment;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class LVMainActivity extends InjectableActivity implements ViewPager.OnPageChangeListener {
    /**
     * Typed as Object but holds a String, so the bus subscriber's equals check matches any posted
     * string equal to "logout_app".
     */
    public static final Object logoutAction = "logout_app";
    /**
     * Static, so the double-back state is shared by every instance; a TimerTask sets it back to
     * false 2000 ms after the first press.
     */
    private static Boolean isExiting = false;
    /**
     * Folder in external storage where the update APK is downloaded and looked for as
     * kjbAndroid.apk.
     */
    public static final String kanjiaboDir = Environment.getExternalStorageDirectory() + "/kanjiabo";
    @BindView(R.id.tablayout)
    TabLayout tabLayout;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    private LVApplication application = null;

    private MessageDialog dialog = null;
    private Toast exitToast;
    private Timer exitTimer;
    /**
     * Set in handleVersionResponse before any update dialog is shown, and read later by
     * downloadAndInstallUpdate when the user confirms.
     */
    private String downloadUrl = null;

    private MessageDialog dialogBackup = null;
    private BroadcastReceiver messageReceiver = null;

    /**
     * Queue of pending device-authorization entries; it is rebuilt on each device-list reply and
     * drained from index 0 by showNextAuthorizeRequest.
     */
    private List<SettingEntry> deviceList =  null;
    /**
     * These four hold the last authorization request shown; dialog buttons copy them into final
     * locals, so a later overwrite does not change what an open dialog sends back.
     */
    private String pendingContent;
    private String userId;
    private String deviceName;
    private String deviceUuid;

    /**
     * Index of the selected tab; setupTabs starts there and onPageSelected updates it.
     */
    private int currentTab = 0;
    MainPagerAdapter pagerAdapter;
    /**
     * Target for every ApiClient.sendRequestWithAuth call here; setApiHandler must run before the
     * first request, which is why onCreate calls it first.
     */
    private Handler apiHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.error("cycle:", "LVMainActivity onCreate:0");
        super.onCreate(savedInstanceState);
        application = (LVApplication) getApplicationContext();
        // A non-null bundle means the system recreated the activity; instead of restoring, it sets
        // result 1 and finishes, so none of the setup below runs.
        if (savedInstanceState != null) {
            LogUtil.info("LVMainActivity","mainActivity recreated by system");
            setResult(1);
            finish();
        } else {

            clearNoticeCount();


                /*
                    * 点击通知跳转到登录界面
                     */


            if (getIntent() != null && getIntent().getStringExtra("fromSource") != null && getIntent().getStringExtra("fromSource").equals("Notice")) {

                // Opened from a notification: a launcher-style intent to the login activity is
                // built, carrying fromSource "Notice", type "1" and a boolean hint, and this
                // activity finishes.
                Intent intentMain = new Intent();

                intentMain.putExtra("fromSource", "Notice");


                intentMain.putExtra("type", "1");


                // The string extra "1" becomes hint true; null, empty or any other value becomes
                // false.
                String boo = getIntent().getStringExtra("hint");
                LogUtil.error("message:", "boo:" + boo);
                if (!TextUtils.isEmpty(boo) && "1".equals(boo)) {

                    intentMain.putExtra("hint", true);

                } else {
                    intentMain.putExtra("hint", false);
                }
                intentMain.setAction(Intent.ACTION_MAIN);
                intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
                intentMain.setComponent(new ComponentName(getApplicationContext(), LVLoginActivity.class));



                startActivity(intentMain);
                finish();

            }

            Intent intent = getIntent();
            if (intent != null) {
                String type = intent.getStringExtra("type");
            }

            // The Handler is created before the two requests below so their replies have somewhere
            // to go.
            setApiHandler();
            requestUserInfo();
            // The domain-config reply (code 1050) overwrites the static hosts in ApiConfig.
            DomainConfigRequest domainRequest = new DomainConfigRequest();
            HttpResponse2 domainResponse = new HttpResponse2(1050);
            ApiClient.sendRequestWithAuth(apiHandler, domainRequest, domainResponse);

            // Bus and tabs are set up only on a fresh create, never after a system recreation.
            subscribeBus();

            setupTabs();

            LogUtil.error("cycle:", "LVMainActivity onCreate:1");
        }
    }

    @Override
    public void finish() {
        LogUtil.error("cycle:", "LVMainActivity finish:0");
        super.finish();
        LogUtil.error("cycle:", "LVMainActivity finish:1");
        // Runs after super.finish() so this screen exits with the fade animation pair.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void subscribeBus() {
        FApplication.getBus()
            .observe()
            .compose(bindToLifecycle())
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // Any other bus event is ignored here.
                    if (o.equals(logoutAction)) {
                        logout();
                    }
                }
            }, new Action1() {
                // Raw Action1 for errors; the value is cast to Throwable and only its message, or
                // "null", is logged.
                @Override
                public void call(Object o) {
                    printBusError((Throwable) o);
                }

                public void printBusError(Throwable error) {
                    LogUtil.info("bus", error == null ? "null" : error.getLocalizedMessage());
                }
            });
    }

    private void setupTabs() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // With a limit of 3, the pages beside the current one stay alive instead of being
        // destroyed while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Zero height hides the stock indicator; selection is drawn by the custom tab views
        // instead.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setOnTabSelectedListener(new TabSelectListener(viewPager));

        // Custom views are attached after setupWithViewPager, because that call rebuilds the tabs
        // from the adapter and would drop views set earlier.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(i, i == currentTab));

        }
        viewPager.setCurrentItem(currentTab, false);
    }

    private View createTabView(int tab, boolean selected) {
        // Reuses the tab's existing custom view when it has one, so repeated rebuilds from
        // onPageSelected do not inflate a new layout each time.
        View tabView = tabLayout.getTabAt(tab).getCustomView();
        if (tabView == null) {
            tabView = View.inflate(LVMainActivity.this, R.layout.tab_item_view, null);
        }
        // Both blue overlays start hidden so that a view reused after a swipe loses any overlay
        // onPageScrolled made visible.
        tabView.findViewById(R.id.imageviewblue).setVisibility(View.GONE);
        tabView.findViewById(R.id.textview_blue).setVisibility(View.GONE);

        ImageView iv = (ImageView) tabView.findViewById(R.id.imageview);
        iv.setImageResource(pagerAdapter.getIconRes(tab, selected));
        TextView tv = ((TextView) tabView.findViewById(R.id.textview));
        tv.setText(pagerAdapter.getPageTitle(tab));
        // Only the selected tab gets the blue title overlay; its icon comes from getIconRes(tab,
        // true) on the base image view.
        if (selected) {
            tabView.findViewById(R.id.textview_blue).setVisibility(View.VISIBLE);
            ((TextView) tabView.findViewById(R.id.textview_blue)).setTextColor(getResources().getColor(R.color.tab_item_text_selected_color));
            ((TextView) tabView.findViewById(R.id.textview_blue)).setText(pagerAdapter.getPageTitle(tab));
        }
        return tabView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.content_frame;
    }

    private void requestDeviceList() {
        // The reply comes back as code 1120 and feeds the authorization queue.
        ProListRequest request = new ProListRequest("3");
        HttpResponse2 response = new HttpResponse2(1120, 1);
        ApiClient.sendRequestWithAuth(apiHandler, request, response);
    }

    private void requestUserInfo() {
        // A local that shadows the userId field; it falls back to "" when no user is stored.
        String userId = ApiClient.getSettings(this)
            .getString("user_id", "");

        ManifestRequest request = new ManifestRequest(userId);
        // Code 1039 routes this manifest reply to handleVersionResponse, the update check.
        HttpResponse2 response = new HttpResponse2(1039);

        ApiClient.sendRequestWithAuth(apiHandler, request, response);
    }

    private void requestEvents() {
        // The reply (code 1014) is used only to advance the stored last_event_create_time.
        EventsRequest request =
            new EventsRequest(ApiClient.getSettings(getApplicationContext()).getString("user_id", ""), null, null, null, 1, 0);

        HttpResponse2 response = new HttpResponse2(1014);

        ApiClient.sendRequestWithAuth(apiHandler, request, response);
    }

    @Override
    public void setApiHandler() {
        // Switches on msg.what, which equals the code given to each HttpResponse2; unknown codes
        // fall through to the default and are ignored.
        apiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1014:
                        handleEventsResponse(msg);
                        break;
                    case 1039:
                        handleVersionResponse(msg);
                        break;
                    case 1023:
                        handleLogoutResponse(msg);
                        break;
                    case 1120:
                        handleDeviceListResponse(msg);
                        break;
                    case 1121:
                        handleAccountProtectResponse(msg);
                        break;
                    case 1050:
                        handleDomainConfigResponse(msg);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void handleEventsResponse(Message msg) {

        if (!validAPIResponseMessage(msg)) {
            return;
        }

        try {
            HttpResponse2 response2 = (HttpResponse2) msg.obj;
            JSONArray eventsListJSON = response2.getJson().getJSONArray("events");
            if (eventsListJSON.length() == 0) {
                return;
            }
            // Only the first element's create_time is read; an empty array has already returned
            // above.
            String later = eventsListJSON.getJSONObject(0).getString("create_time");

            String current = ApiClient.getSettings(getApplicationContext()).getString("last_event_create_time", "1970-01-01 00:00:00");
            // Plain string comparison, which orders correctly only for zero-padded timestamps in
            // the same "yyyy-MM-dd HH:mm:ss" shape as the default value; the stored time is only
            // ever moved forward.
            if (later.compareTo(current) > 0) {
                if (ApiClient.getSettings(this) != null) {
                    ApiClient.getSettings(getApplicationContext()).edit().putString("last_event_create_time", later).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void handleDeviceListResponse(Message msg) {
        // A fresh list on every reply, so entries from an earlier reply never carry over.
        deviceList = new ArrayList<>();
        HttpResponse2 response = (HttpResponse2) msg.obj;
        JSONObject json = response.getJson();
        // A reply with no "data" leaves the list empty, which makes showNextAuthorizeRequest
        // register the broadcast receiver.
        if (json != null && json.has("data")) {

            JSONArray deviceArray = null;
            try {
                deviceArray = json.getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            for (int i = 0; i < deviceArray.length(); i++) {
                JSONObject deviceObject = null;
                try {
                    deviceObject = deviceArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                SettingEntry device = new SettingEntry();

                // An entry missing any of the five keys is skipped whole instead of being added
                // half filled.
                try {
                    device.setFirst(deviceObject.getString("ctime"));
                    device.setSecond(deviceObject.getString("device_model"));
                    device.setThird(deviceObject.getString("device_name"));
                    device.setFourth(deviceObject.getString("device_uuid"));
                    device.setFifth(deviceObject.getString("status"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                deviceList.add(device);
            }
        }
        // Starts the dialog chain; each button press shows the next entry until the list is empty.
        showNextAuthorizeRequest();

    }

    private void handleAccountProtectResponse(Message msg) {
        if (msg.arg1 == 200 && msg.arg2 == 2000) {

        }
    }


    private void handleDomainConfigResponse(Message msg) {
        // The pair arg1 200 and arg2 2000 is the success test used by the handlers here; on any
        // parse failure the hosts already assigned stay set and the error is only logged.
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            HttpResponse2 response = (HttpResponse2) msg.obj;
            try {
                JSONObject json = response.getJson().getJSONObject("result");

                ApiConfig.shadowHost = json.getString("shadow_domain");
                ApiConfig.localAddress = CommonUtils.optStringSafe(json, "shadow_domain_ssl");
                ApiConfig.twinkleHost = json.getString("twinkle_domain");
                ApiConfig.messageHost = json.getString("message_domain");
                // The sirius domain gets ":443/v1" appended, so a value "host" becomes
                // "host:443/v1".
                ApiConfig.serverHost = json.getString("sirius_domain") + ":443/v1";

                // Only the message host is persisted, under "messageServer"; the other hosts live
                // in static fields for this process only.
                ApiClient.getSettings(getApplicationContext()).edit().putString("messageServer", ApiConfig.messageHost).commit();

            } catch (Exception e) {
                LogUtil.info("LVMainActivity", "get domain config response failed " + e.toString());
            }
        }
    }

    private void handleVersionResponse(Message msg) {
        if (msg.arg1 == 200 && (msg.arg2 == 2000 || msg.arg2 == 4040) &&
            msg.arg2 != 4040) {

            HttpResponse2 response = (HttpResponse2) msg.obj;
            try {
                if (response.getJson() == null) {
                    return;
                }
                JSONObject versionJSON = response.getJson().getJSONObject("version");
                // The installed package's versionCode and versionName are the baseline for the
                // comparison below.
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                LogUtil.info("MoreListFragment", versionJSON.toString());
                // The code sits one level deeper under version.version; for example, a server code
                // of 12 against an installed 11 builds the update text, while 11 or lower shows
                // nothing.
                if (versionJSON.getJSONObject("version").getInt("versionCode") > info.versionCode) {
                    // A random "?r=" query is appended to the URL, so each download asks for a
                    // distinct address.
                    downloadUrl = versionJSON.getString("url") + "?r=" + Math.random();
                    String updateContent = "当前版本: " + info.versionName + "\r\n" + "最新版本: "
                        + versionJSON.getJSONObject("version").getString("versionName")
                        + "\r\n\r\n" + "更新内容: \r\n" + versionJSON.getJSONObject("version")
                        .getString("content") + "\r\n\r\n点击确定下载最新版本！";

                    // Only the exact string "true" makes the update mandatory; a missing key gives
                    // "" and the optional dialog.
                    if (versionJSON.optString("mandatory").equals("true")) {
                        showMandatoryUpdateDialog(updateContent, versionJSON.optString("md5"));
                    } else {
                        showUpdateDialog(updateContent, versionJSON.optString("md5"));
                    }
                }
            } catch (Exception e) {
                LogUtil.debug("MoreListFragment", e.toString());
            }
        }
    }

    private void showUpdateDialog(String content, final String md5) {
        dialog = new MessageDialog(this);
        dialog.setTwoButtons(getResources().getString(R.string.local_image_delete_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, getResources().getString(R.string.local_image_delete_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                downloadAndInstallUpdate(md5);
            }
        });
        dialog.setTitle("检测到新版本是否升级？");
        dialog.setMessage(content);
        dialog.show();
    }


    private void showMandatoryUpdateDialog(String content, final String md5) {
        dialog = new MessageDialog(this);
        dialog.setLeftButton(getResources().getString(R.string.local_image_delete_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                downloadAndInstallUpdate(md5);
            }
        });
        dialog.setTitle("检测到新版本升级");
        dialog.setMessage(content);
        // With no cancel button and both cancel paths off, the dialog can only be closed by
        // starting the download.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void downloadAndInstallUpdate(String md5) {
        // Fixed target path; ApkUpdateThread is given the same folder and file name.
        String apkPath = kanjiaboDir + "/kjbAndroid.apk";
        String local_m = ApiClient.getSettings(LVApplication.getAppContext()).getString("key_md5", "");
        // Downloads again unless the server md5 and the stored "key_md5" are both non-empty and
        // equal; for example, a server md5 that differs from the stored one, or an empty stored
        // value, always triggers a download.
        if ((CommonUtils.isNullOrEmptyText(md5) || CommonUtils.isNullOrEmptyText(local_m) || !md5.equals(local_m))) {
            new ApkUpdateThread(downloadUrl, kanjiaboDir, "kjbAndroid.apk", this, md5).start();

        } else {
            File apkFile = new File(apkPath);
            // Even with matching md5s, a missing file falls back to a fresh download.
            if (apkFile.exists() && apkFile.isFile()) {
                installApk(apkFile);
            } else {
                new ApkUpdateThread(downloadUrl, kanjiaboDir, "kjbAndroid.apk", this, md5).start();

            }
        }
    }

    public static void installApk(File apkFile) {
        Uri uri = Uri.fromFile(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the install screen is started from the application context,
        // not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        LVApplication.getAppContext().startActivity(intent);
        // The process is killed right after the installer is launched.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void handleLogoutResponse(Message msg) {
        // Success runs the local logout; any other result only shows the server's message as a
        // toast.
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            logout();
        } else {
            ToastUtil.show(mContext, ApiConfig.getResultMessage(msg));
        }
    }

    public void logout() {

        //退出成功通知mqtt服务终止推送
        Intent intent = new Intent(getApplicationContext(), LVMessageService.class);
        // The "unsubscribe" action tells LVMessageService to stop push delivery for this account.
        intent.setAction("unsubscribe");
        startService(intent);

        if (ApiClient.getSettings(this) != null) {
            // Clears the stored password and both login flags, each with its own synchronous
            // commit.
            ApiClient.getSettings(this).edit().putString("password", "").commit();
            ApiClient.getSettings(this).edit().putBoolean("isLogin", false).commit();
            ApiClient.getSettings(this).edit().putBoolean("lastLenovoLogin", false).commit();
        }
        // Every activity is finished before the login screen is started, so Back from login cannot
        // return to a logged-in screen.
        FBaseActivity.finishAll();
        setResult(1);

        Intent intentMain = new Intent();

        intentMain.setAction(Intent.ACTION_MAIN);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
        intentMain.setComponent(new ComponentName(getApplicationContext(), LVLoginActivity.class));

        this.startActivity(intentMain);

        // Also signs the user out of the external account SDK.
        LenovoIDApi.setLogout(this);
    }
    private void registerAuthorizeReceiver() {
        // Guards against registering twice, because onResume can trigger this path again before
        // onPause has cleared the field.
        if (messageReceiver != null) {
            return;
        }
        messageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent i) {
                try {
                    // A missing or malformed "message" extra throws JSONException, which is
                    // swallowed, so the broadcast is ignored.
                    JSONObject message = new JSONObject(i.getStringExtra("message"));
                    if (message.optString("message_trait").equals("authorize")) {
                        showAuthorizeDialog(message);
                    }
                } catch (JSONException e) {
                }
            }
        };

        // Listens for the "lelink2.mqtt_msg" action; the registration is undone in onPause and
        // onDestroy.
        registerReceiver(messageReceiver, new IntentFilter("lelink2.mqtt_msg"));
    }

    private void showNextAuthorizeRequest() {
        // Live authorization broadcasts are accepted only once the fetched queue is empty.
        if (deviceList.isEmpty()) {
            registerAuthorizeReceiver();
        } else {
            SettingEntry deviceEntry = deviceList.get(0);
            userId = ApiClient.getSettings(this).getString("user_id", "");
            deviceName = deviceEntry.getThird();
            deviceUuid = deviceEntry.getFourth();
            // The displayed text is built here from the device name, whereas the broadcast path
            // uses the server's "content" field as it is.
            pendingContent = "您收到来自于设备" + deviceName + "的登录授权申请";
            // Final copies let the click handlers report this device even after the fields are
            // overwritten for the next entry.
            final String checkName = deviceName;
            final String checkUUID = deviceUuid;
            final String checkUserID = userId;

            final MessageDialog checkDialog = new MessageDialog(this);
            // The field points to the newest dialog, but the buttons dismiss checkDialog so each
            // closes its own instance.
            dialog = checkDialog;
            dialog.setTwoButtons("拒绝", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    feedbackAccountProtect("2", checkName, checkUUID, checkUserID);
                    checkDialog.dismiss();
                    // Chains to the next queued entry; for example, with two entries A and B,
                    // answering A shows B, and answering B registers the receiver.
                    showNextAuthorizeRequest();

                }
            }, "同意", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    feedbackAccountProtect("1", checkName, checkUUID, checkUserID);
                    checkDialog.dismiss();
                    showNextAuthorizeRequest();

                }
            });
            dialog.setTitle("验证副终端");
            dialog.setMessage(pendingContent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Removed only after the dialog is shown, so the next call reads what was index 1 as
            // index 0.
            deviceList.remove(0);
        }
    }


    /**
     * Handles one pushed request; unlike the queue path, answering it does not open another
     * dialog.
     */
    private void showAuthorizeDialog(JSONObject json) {
        try {
            pendingContent = json.getString("content");
            deviceName = json.getString("device_name");
            deviceUuid = json.getString("device_uuid");
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        // The user id is read from settings at show time, not taken from the message.
        userId = ApiClient.getSettings(this).getString("user_id", "");
        final String checkName = deviceName;
        final String checkUUID = deviceUuid;
        final String checkUserID = userId;
        final MessageDialog checkDialog = new MessageDialog(this);
        dialog = checkDialog;
        dialog.setTwoButtons("拒绝", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                feedbackAccountProtect("2", checkName, checkUUID, checkUserID);
                checkDialog.dismiss();
            }
        }, "同意", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                feedbackAccountProtect("1", checkName, checkUUID, checkUserID);
                checkDialog.dismiss();
            }
        });
        dialog.setTitle("验证副终端");
        dialog.setMessage(pendingContent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
    protected void feedbackAccountProtect(String feedback, String deviceName, String deviceUuid, String userId) {
        // Feedback "1" is sent by the agree button and "2" by the reject button; the reply returns
        // as code 1121.
        SetProRequest request = new SetProRequest(feedback, deviceName, deviceUuid, userId);
        HttpResponse2 response = new HttpResponse2(1121, 1);
        ApiClient.sendRequestWithAuth(apiHandler, request, response);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press shows the toast and arms the reset; a second press within 2000 ms exits.
            if (!isExiting) {
                isExiting = true;
                // Cancels any earlier timer so only one reset task is pending.
                if (this.exitTimer != null) {
                    this.exitTimer.cancel();
                    this.exitTimer = null;
                }
                this.exitTimer = new Timer();
                TimerTask resetTask = new TimerTask() {
                    @Override
                    public void run() {
                        isExiting = false;
                    }
                };
                exitToast = Toast.makeText(this, "再按一次退出看家宝", Toast.LENGTH_SHORT);
                exitToast.show();
                this.exitTimer.schedule(resetTask, 2000);
            } else {
                // Second press finishes every activity instead of only this one.
                setResult(RESULT_OK);
                FBaseActivity.finishAll();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Back presses are always consumed here; only other keys reach the default handling.
        return true;
    }

    @Override
    protected void onDestroy() {
        LogUtil.error("cycle:", "LVMainActivity onDestroy:0");
        // Cancels a still-visible exit toast and drops any receiver that onPause did not already
        // remove.
        if (exitToast != null) {
            exitToast.cancel();
            exitToast = null;
        }
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        super.onDestroy();
        LogUtil.error("cycle:", "LVMainActivity onDestroy:1");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.info("LVMainActivity", "on save instance state invoke");
    }

    @Override
    protected void onRestart() {
        LogUtil.error("cycle:", "LVMainActivity onRestart:0");
        super.onRestart();
        LogUtil.error("cycle:", "LVMainActivity onRestart:1");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.error("LVMainActivity", "LVMainActivity  onNewIntent invoke");
        setIntent(intent);



        /*
        * 通知栏消息点击
         */


        clearNoticeCount();


        if (getIntent() != null && getIntent().getStringExtra("fromSource") != null && getIntent().getStringExtra("fromSource").equals("Notice")) {
            selectTab(2, false);


            /*
            * 跳转到聊天子项
             */

            String boo = getIntent().getStringExtra("hint");
            LogUtil.error("message:", "boo:" + boo);
            if (!TextUtils.isEmpty(boo) && "1".equals(boo)) {

                ((LVMessagesFragment) pagerAdapter.getItem(2)).selectPage(1);

            } else {

                ((LVMessagesFragment) pagerAdapter.getItem(2)).selectPage(0);

            }


        }


        LogUtil.error("LVMainActivity", "LVMainActivity  onNewIntent invoke1");
    }


    private void clearNoticeCount() {
         /*
        * 清除消息数
         */

        if (getIntent() != null && getIntent().getStringExtra("fromSource") != null && getIntent().getStringExtra("fromSource").equals("Notice")) {


            Intent in = new Intent();
            in.setAction("customActionNoticeCount");
            in.putExtra("messageCount", 0);

            sendBroadcast(in);


            LogUtil.error("LVMainActivity", "LVLoginActivity  getIntent().getStringExtra(\"fromSource\"):" + getIntent().getStringExtra("fromSource"));
        }
    }

    @Override
    protected void onResume() {
        LogUtil.error("cycle:", "LVMainActivity onResume:0");
        super.onResume();

        if (ApiClient.getSettings(this)
            .getString("mainFlag", "-1")
            .equalsIgnoreCase("1")) {
            requestDeviceList();
        }

        requestEvents();

        LogUtil.error("cycle:", "LVMainActivity onResume:1");
    }

    @Override
    protected void onStart() {
        LogUtil.error("cycle:", "LVMainActivity onStart:0");
        super.onStart();
        // The flag is false while this activity is started and is set back to true in onStop.
        ApiConfig.enabled = false;
        // A logout queued elsewhere through "doLogout" is sent here, and the flag is cleared at
        // once so it fires only one time.
        if (ApiClient.getSettings(this).getBoolean("doLogout", false)) {
            LogoutRequest request = new LogoutRequest();
            HttpResponse2 response = new HttpResponse2(1023);

            ApiClient.sendRequestWithAuth(apiHandler, request, response);

            // Cleared right after sending, without waiting for the reply.
            ApiClient.getSettings(this).edit().putBoolean("doLogout", false).commit();
        }


        LogUtil.error("cycle:", "LVMainActivity onStart:1");

    }

    @Override
    protected void onStop() {
        LogUtil.error("cycle:", "LVMainActivity:onStop:0");
        super.onStop();
        ApiConfig.enabled = true;
        LogUtil.error("cycle:", "LVMainActivity:onStop:1");
    }

    @Override
    protected void onPause() {
        LogUtil.error("cycle:", "LVMainActivityonPause:0");

        // Unregisters the receiver while paused; only the "Receiver not registered" case of
        // IllegalArgumentException is ignored, and any other is rethrown.
        try {
            if (messageReceiver != null) {
                unregisterReceiver(messageReceiver);
                messageReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            if (!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
        super.onPause();
        LogUtil.error("cycle:", "LVMainActivityonPause:1");

    }

    public void selectTab(int tab, boolean smoothAnim) {
        // The smoothAnim argument is not read; the page always changes without animation.
        viewPager.setCurrentItem(tab, false);
        // Called by hand because setCurrentItem does not fire onPageSelected when the page is
        // already current, and the tab views still need rebuilding.
        this.onPageSelected(tab);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // At offset 0 no two pages are between positions, so nothing is blended; onPageSelected
        // restores the final look.
        if (positionOffset > 0.0f) {
            ((ImageView) tabLayout.getTabAt(position).getCustomView().findViewById(R.id.imageview))
                .setImageResource(pagerAdapter.getIconRes(position, false));
            ((ImageView) tabLayout.getTabAt(position + 1).getCustomView().findViewById(R.id.imageview))
                .setImageResource(pagerAdapter.getIconRes(position + 1, false));

            TextView firstVisibleText = (TextView) tabLayout.getTabAt(position).getCustomView().findViewById(R.id.textview_blue);
            TextView secondVisibleText = (TextView) tabLayout.getTabAt(position + 1).getCustomView().findViewById(R.id.textview_blue);

            ImageView firstVisibleIconText = ((ImageView) tabLayout.getTabAt(position).getCustomView().findViewById(R.id.imageviewblue));
            ImageView secondVisibleIconText = ((ImageView) tabLayout.getTabAt(position + 1).getCustomView().findViewById(R.id.imageviewblue));

            firstVisibleIconText.setVisibility(View.VISIBLE);
            secondVisibleIconText.setVisibility(View.VISIBLE);
            firstVisibleText.setVisibility(View.VISIBLE);
            secondVisibleText.setVisibility(View.VISIBLE);

            firstVisibleIconText.setImageResource(pagerAdapter.getIconRes(position, true));
            secondVisibleIconText.setImageResource(pagerAdapter.getIconRes(position + 1, true));

            // Cross-fade of the two blue overlays; for example, offset 0.25 gives the left tab
            // alpha 0.75 and the right tab 0.25.
            firstVisibleIconText.setAlpha(1.0f - positionOffset);
            secondVisibleIconText.setAlpha(positionOffset);
            firstVisibleText.setTextColor(getResources().getColor(R.color.tab_item_text_selected_color));
            secondVisibleText.setTextColor(getResources().getColor(R.color.tab_item_text_selected_color));
            firstVisibleText.setText(pagerAdapter.getPageTitle(position));
            secondVisibleText.setText(pagerAdapter.getPageTitle(position + 1));
            firstVisibleText.setAlpha(1.0f - positionOffset);
            secondVisibleText.setAlpha(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Every tab view is rebuilt so that only the new position keeps the selected icon and
            // blue title.
            tabLayout.getTabAt(i).setCustomView(createTabView(i, i == position));
        }
        currentTab = position;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are re-posted on the app bus as ResultData so that bus subscribers, such as
        // fragments, can pick them up.
        FApplication.getBus().post(new ResultData(requestCode, resultCode, data));
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.error("cycle:", "LVMainActivity onWindowFocusChanged:");
        // The focus state goes only to the first page's fragment, and only when it implements
        // CategoryCallback.
        if (pagerAdapter.getCount() > 0) {
            Fragment fragment =  pagerAdapter.getItem(0);
            if (fragment instanceof CategoryCallback) {
                ((CategoryCallback) fragment).setLoading(hasFocus);
            }
        }
    }

}
