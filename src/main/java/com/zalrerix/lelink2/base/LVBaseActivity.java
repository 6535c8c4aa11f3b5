/*
 * Common base for app activities. On creation it installs a crash handler, picks a theme depending
 * on whether this is the login screen, and keeps a ThemeManager. While resumed it listens for
 * "lelink2.mqtt_msg" broadcasts. A message whose message_trait is "authorize" opens a dialog
 * asking the user to approve or reject a secondary terminal, and the answer goes through ApiClient
 * with apiHandler. It also manages a lazily built loading dialog, an in-layout progress overlay, a
 * single-button quit dialog and back-key routing through onReturnKeyDown. onDestroy dismisses the
 * dialogs, unregisters the theme receiver and clears pending handler messages.
 */
package com.zalrerix.lelink2.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.SetProRequest;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.util.Listener;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.VLCCrashHandler;

public abstract class LVBaseActivity extends RxAppCompatActivity {

    /**
     * Receives ApiClient replies, including the secondary-terminal feedback. It stays null unless
     * a subclass assigns it, and onDestroy clears its queue and sets it to null.
     */
    protected Handler apiHandler = null;

    protected ThemeManager resourceManager = null;

    protected boolean waitProgressShowing = false;

    protected RelativeLayout waitProgressLayout = null;

    protected ProgressDialog waitProgressDialog = null;

    protected Dialog loadingDialog = null;

    /**
     * Read once when the loading dialog is built, and overwritten by each show call that passes a
     * hint.
     */
    protected String loadingDialogHint = "";

    /**
     * Window gravity and y offset captured when the loading dialog is first built, so
     * restoreLoadingDialogPosition can undo a view-anchored placement.
     */
    private int loadingDialogGravity;

    private int loadingDialogY;

    /**
     * Unregistered and cleared in onDestroy only if a subclass has set it.
     */
    protected BroadcastReceiver themeChangeReceiver = null;

    protected RelativeLayout title_bar = null;

    private LinearLayout dialogView_layout = null;

    /**
     * Recreated and registered on every onResume and unregistered on onPause, so authorize
     * messages arrive only while the activity is in the foreground.
     */
    private BroadcastReceiver mqttReceiver = null;

    public Context mContext = null;

    protected boolean exited = false;

    // 验证副终端对话框
    protected MessageDialog dialog = null;
    // 退出提示对话框
    private MessageDialog quitDialog;
    // 副终端验证消息参数
    private String user_id;
    /**
     * Filled from the latest authorize message. The click handlers capture final copies, so a
     * later message that overwrites these fields does not change the answer sent for an open
     * dialog.
     */
    private String device_uuid;
    private String device_name;
    private String content;

    /**
     * Empty hooks for subclasses; nothing in this class calls them.
     */
    protected void setUIHandler() {
    }

    protected void setApiHandler() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler for uncaught exceptions on every creation of
        // any subclass.
        Thread.setDefaultUncaughtExceptionHandler(new VLCCrashHandler());

        resourceManager = ThemeManager.getInstance(this);

        this.mContext = this;

        // The theme is set here, before any subclass inflates its content view, so the views
        // inflated afterwards use it.
        if (this instanceof LVLoginActivity) {
            // 登录界面使用透明状态栏主题
            this.setTheme(R.style.Theme_Transparent_Status_Bar);
        } else {
            this.setTheme(R.style.TranslucentTheme);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh receiver is registered on each resume; onPause unregisters it, which keeps
        // registrations paired.
        initReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pending toasts are cancelled once the activity is no longer visible.
        ToastUtil.cancel();
    }

    private void initReceiver() {
        mqttReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                JSONObject upDataMsg = null;
                String message = intent.getStringExtra("message");
                try {
                    // Payloads that are not valid JSON are ignored silently, and so is any
                    // message_trait other than "authorize".
                    upDataMsg = new JSONObject(message);
                    if (upDataMsg.optString("message_trait").equals("authorize")) {
                        showCheckDialog(upDataMsg);
                    }
                } catch (JSONException e) {
                }
            }
        };
        registerReceiver(mqttReceiver, new IntentFilter("lelink2.mqtt_msg"));

    }

    /**
     * 显示验证副终端的对话框
     */
    private void showCheckDialog(JSONObject jsonObject) {
        try {
            // If any of the three keys is missing, the method returns without showing a dialog.
            content = jsonObject.getString("content");
            device_name = jsonObject.getString("device_name");
            device_uuid = jsonObject.getString("device_uuid");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        SharedPreferences sharedPreferences = ApiClient.getSettings(this);
        // The user id comes from the stored settings and is empty if it was never saved.
        user_id = sharedPreferences.getString("user_id", "");
        final String checkName = device_name;
        final String checkUUID = device_uuid;
        final String checkUserID = user_id;

        final MessageDialog checkDialog = new MessageDialog(LVBaseActivity.this);
        // dialog is exposed to subclasses and always points at the most recent check dialog.
        dialog = checkDialog;
        dialog.setTwoButtons("拒绝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2, 拒绝
                feedbackAccountProtect("2", checkName, checkUUID, checkUserID);
                checkDialog.dismiss();
            }
        },
                "同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1, 同意
                        feedbackAccountProtect("1", checkName, checkUUID, checkUserID);
                        checkDialog.dismiss();
                    }
                });
        dialog.setTitle("验证副终端");
        dialog.setMessage(content);
        // Outside taps do not close the dialog; the two buttons send the answer and then dismiss
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 反馈副终端验证结果
     */
    protected void feedbackAccountProtect(String authorized, String destDevName, String destDevUUID,
                                          String userID) {
        // Both answers ("1" or "2") go through this one request.
        SetProRequest setProRequest = new SetProRequest(authorized, destDevName, destDevUUID, userID);

        HttpResponse2 httpResponse2 = new HttpResponse2(1121, 1);
        // Sent with authentication; the reply is delivered to apiHandler, tagged with the
        // HttpResponse2 values built here.
        ApiClient.sendRequestWithAuth(apiHandler, setProRequest, httpResponse2);
    }

    protected void setCurrentThemeStyle(String themeStyle) {
    }


    /**
     * 收到接口消息后，验证消息正确性的方法
     * 如果是正确的，返回true
     */
    public static boolean validAPIResponseMessage(Message msg) {

        // A what value outside 1001..1201 always passes. Inside that range, both arg1 == 200 and
        // arg2 == 2000 are required. For example, what=1100, arg1=200, arg2=2000 gives true, while
        // what=1100, arg1=200, arg2=4001 gives false.
        if (msg.what > 1201 || msg.what < 1001) {
            return true;
        } else {
            if (msg.arg1 == 200 && msg.arg2 == 2000) {
                return true;
            } else {
                return false;
            }
        }
    }

    protected void applyCurrentTheme() {
    }

    protected void shortAlert(int stringID) {
        Toast.makeText(this, stringID, Toast.LENGTH_SHORT).show();
    }


    /**
     * Default back behaviour; subclasses override this to intercept the back key without touching
     * onKeyDown.
     */
    public void onReturnKeyDown() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Every back key event, repeats included, goes to onReturnKeyDown and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onReturnKeyDown();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {

        // Dialogs are dismissed before the activity goes away so their windows are not left
        // attached to a destroyed activity.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        loadingDialog = null;

        if (this.quitDialog != null) {
            this.quitDialog.dismiss();
        }
        quitDialog = null;

        if (this.themeChangeReceiver != null) {
            this.unregisterReceiver(this.themeChangeReceiver);
            themeChangeReceiver = null;
        }

        if (this.apiHandler != null) {
            // removeCallbacksAndMessages(null) drops every pending callback and message, so no
            // queued API result reaches a destroyed activity.
            this.apiHandler.removeCallbacksAndMessages(null);
            this.apiHandler = null;
        }

        ToastUtil.cancel();

        // super.onDestroy runs last, after this class has released its own resources.
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The platform throws IllegalArgumentException when the receiver is not registered.
            // Only that case is swallowed; any other message is rethrown.
            unregisterReceiver(mqttReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }



    protected void showWaitProgress(boolean show) {
        // The overlay is looked up once and cached. In layouts without waitProgressLayout this
        // method does nothing.
        if (waitProgressLayout == null) {
            waitProgressLayout = (RelativeLayout) findViewById(R.id.waitProgressLayout);
        }

        if (waitProgressLayout != null) {

            if (show) {
                waitProgressLayout.setVisibility(View.VISIBLE);

            } else {
                waitProgressLayout.setVisibility(View.GONE);
            }
        }
    }




    /**
     * 创建加载Dialog
     */
    private void createLoadingDialog() {

        // The dialog is built only once; later show calls reuse it and change only its text,
        // cancelability and position.
        if (loadingDialog == null) {

            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
            dialogView_layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
            TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
            ImageView dialog_image = (ImageView) v.findViewById(R.id.dialog_image);
            Drawable drawable = dialog_image.getBackground();

            ((AnimationDrawable) drawable).start();

            tipTextView.setText(loadingDialogHint);

            loadingDialog = new Dialog(LVBaseActivity.this, R.style.loading_dialog);// 创建自定义样式dialog
            loadingDialog.setCancelable(true);// 是否可以按“返回键”消失
            loadingDialog.setContentView(dialogView_layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
            // These defaults are what restoreLoadingDialogPosition writes back before each normal
            // show.
            WindowManager.LayoutParams defaultParams = loadingDialog.getWindow().getAttributes();
            loadingDialogGravity = defaultParams.gravity;
            loadingDialogY = defaultParams.y;
        }
    }

    /**
     * 显示加载Dialog
     * @param show           显示或取消显示加载Dialog
     * @param hint           提示内容
     * @param cancelOutside  是否可以取消
     */
    protected void showWaitProgress(boolean show, String hint, boolean cancelOutside) {

        if (loadingDialog == null) {

            // cancelOutside is passed to setCancelable, which controls cancelling with the back
            // key.
            createLoadingDialog();
        }

        if (show == false) {

            loadingDialog.dismiss();
        } else {

            loadingDialogHint = hint;

            TextView tipTextView = (TextView) loadingDialog
                    .findViewById(R.id.tipTextView);// 提示文字
            tipTextView.setText(hint);
            // Undoes any offset left by an earlier view-anchored call.
            restoreLoadingDialogPosition();

            loadingDialog.setCancelable(cancelOutside);// 是否可以按“返回键”消失

            loadingDialog.show();
        }
    }

    private void restoreLoadingDialogPosition() {
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = loadingDialogGravity;
        wl.y = loadingDialogY;
        window.setAttributes(wl);
    }

    protected void setWaitProgressCanceledListener(DialogInterface.OnCancelListener listener) {
        // Takes effect only once a show call has built the dialog; before that the listener is
        // dropped.
        if (loadingDialog != null) {
            loadingDialog.setOnCancelListener(listener);
        }
    }

    /**
     * 显示加载Dialog
     * @param show        显示或取消显示加载Dialog
     * @param loadingHint    提示内容
     */
    protected void showWaitProgress(boolean show, String loadingHint) {

        // Any exception while building or showing the dialog is swallowed, and the call ends
        // without effect.
        try {
            if (loadingDialog == null) {

                createLoadingDialog();
            }

            if (loadingDialog == null) {
                return;
            }

            if (show == false) {

                loadingDialog.dismiss();
            } else {

                loadingDialogHint = loadingHint;

                TextView tipTextView = (TextView) loadingDialog
                        .findViewById(R.id.tipTextView);// 提示文字
                // This variant forces the hint text to white, unlike the three-argument variant
                // with a boolean.
                tipTextView.setTextColor(Color.WHITE);
                tipTextView.setText(loadingHint);
                restoreLoadingDialogPosition();

                loadingDialog.show();
            }
        } catch (Exception e) {
        }
    }

    protected void showWaitProgress(boolean show, String loadingHint, View view) {

        try {
            if (loadingDialog == null) {

                createLoadingDialog();
            }

            if (loadingDialog == null) {
                return;
            }

            if (show == false) {

                loadingDialog.dismiss();
            } else {

                loadingDialogHint = loadingHint;

                TextView tipTextView = (TextView) loadingDialog
                        .findViewById(R.id.tipTextView);// 提示文字
                tipTextView.setTextColor(Color.WHITE);
                tipTextView.setText(loadingHint);

                // view左上角在手机里的真实坐标
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int s_x = location[0];  // x
                int s_y = location[1];  // y

                int view_width = view.getWidth();
                int view_height = view.getHeight();

                android.view.Window window = loadingDialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                // Anchors the dialog from the top of the screen at the view's vertical middle. A
                // view at screen y=300 with height 100 gives wl.y = 350. The offset remains until
                // a later call restores the default position.
                wl.gravity = Gravity.TOP;
                wl.y = s_y + view_height / 2;

                //设置窗口的坐标等信息
                window.setAttributes(wl);

                loadingDialog.show();
            }
        } catch (Exception e) {
        }
    }

    protected void showQuitDialog(String msg, Listener l) {
        // The quit dialog is built on the first call only; later calls reuse it with its first
        // message and listener and ignore the new msg and l.
        if (quitDialog == null) {
            quitDialog = createQuitDialog(this, msg, l);
        }
        // Not shown while the activity is finishing.
        if (quitDialog != null && !isFinishing()) {
            quitDialog.show();
        }
    }

    private MessageDialog createQuitDialog(Context context, String msg, final Listener listener) {
        // Assigns the field as well as returning it, so showQuitDialog's null check sees it.
        quitDialog = new MessageDialog(context);
        quitDialog.setMessageLeftAligned(msg);
        quitDialog.setSingleButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The button does not dismiss the dialog; closing it is left to the listener or to
                // onDestroy.
                listener.onChanged2();
            }
        });

        return quitDialog;
    }

}
