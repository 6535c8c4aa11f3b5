package com.zalrerix.lelink2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.zalrerix.lelink2.api.ApiClient;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import standin.CameraStandIn;
import standin.CloudStandIn;
import standin.Store;

/**
 * The app's host here: starts the stand-ins, launches the manifest's launcher activity as Android
 * would, follows the activities and services the app starts, and acts as a user (tap, type, back).
 */
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private String lastToast;
    /** The system screen the app opened over itself (e.g. Wi-Fi settings), until back. */
    private String settings;

    public AppHost start() throws Exception {
        CloudStandIn.start();
        listenWithCamera();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        ComponentName launcher = new ComponentName(app.getPackageName(), found.get(0).activityInfo.name);
        launch(main.setComponent(launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle(300);
        return this;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        controller.setup();
    }

    /** Runs the main looper and background work for about ms milliseconds, following what the app starts. */
    public AppHost settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            followWifi();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return this;
    }

    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int guard = 0; guard < 20; guard++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() == null) next.setComponent(next.resolveActivity(app.getPackageManager()));
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) launch(next);
                else if (String.valueOf(next.getAction()).startsWith("android.settings.") && settings == null) {
                    settings = next.getAction();
                    stack.get(stack.size() - 1).pause().stop();
                }
                continue;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Service running = null;
                for (Service s : services) if (s.getClass() == cls) running = s;
                if (running == null) {
                    running = Robolectric.buildService(cls, service).create().get();
                    services.add(running);
                }
                running.onStartCommand(service, 0, 1);
                continue;
            }
            if (!stack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    Activity parent = top();
                    shadowOf(parent).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    stack.get(stack.size() - 1).restart().start().resume();
                }
                continue;
            }
            return;
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    /** Finds a shown view by its id name or by the text it shows. */
    public View find(String idOrText) {
        View root = root();
        int id = top().getResources().getIdentifier(idOrText, "id", top().getPackageName());
        View byId = id == 0 ? null : root.findViewById(id);
        if (byId != null) return byId;
        View byText = findText(root, idOrText);
        if (byText == null) throw new AssertionError("no view '" + idOrText + "' on " + describe());
        return byText;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public AppHost tap(String idOrText) throws Exception {
        View view = find(idOrText);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return settle(300);
    }

    public AppHost type(String idOrText, String text) throws Exception {
        ((EditText) find(idOrText)).setText(text);
        return settle(100);
    }

    /** Swipes a pager to the page with the given index. */
    public AppHost page(String pager, int index) throws Exception {
        ((android.support.v4.view.ViewPager) find(pager)).setCurrentItem(index, false);
        return settle(200);
    }

    /** Closes every screen and starts the app again from its launcher, keeping what it stored. */
    public AppHost restart() throws Exception {
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return start();
    }

    /** Types the code of the last text message that the cloud stand-in sent to this number ("+86 138...") into a field. */
    public AppHost sms(String field, String to) throws Exception {
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("\\d{4,6}").matcher(String.valueOf(CloudStandIn.store().lastSent(to)));
        if (!code.find()) throw new AssertionError("no code sent to " + to);
        return type(field, code.group());
    }

    /** Starts the app past its intro and logs in on the login screen as a mobile user that the cloud stand-in knows. */
    public AppHost signIn(String mobile, String password) throws Exception {
        Store.Account account = CloudStandIn.store().byMobile("86", mobile);
        if (account == null) {
            account = CloudStandIn.store().create();
            account.mobile = mobile;
            account.password = password;
        }
        ApiClient.getSettings(RuntimeEnvironment.getApplication()).edit().putInt("count", 1).commit();
        start();
        type("login_username_red", mobile).type("login_password_red", password).tap("login_login_btn_red");
        for (int i = 0; i < 100 && top().getClass().getSimpleName().equals("LVLoginActivity"); i++) settle(200);
        return settle(500);
    }

    public AppHost back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (settings != null) {
            settings = null;
            stack.get(stack.size() - 1).restart().start().resume();
        } else if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else top().onBackPressed();
        return settle(300);
    }

    /** What the screen shows: the activity, then each shown text, hint and named view. */
    public String describe() {
        StringBuilder out = new StringBuilder("screen: " + top().getClass().getName() + "\n");
        if (settings != null) out.append("over it, the system screen: ").append(settings).append('\n');
        if (joined != null) out.append("phone Wi-Fi: ").append(joined).append("; camera: ").append(CameraStandIn.accessPoint() == null
                ? "on " + CameraStandIn.network() : "access point " + CameraStandIn.accessPoint()).append('\n');
        collect(top().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            collect(dialog.getWindow().getDecorView(), out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) out.append("toast: ").append(toast).append('\n');
        lastToast = toast;
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getId() > 0 ? nameOf(view) : null;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.append("  ").append(name == null ? "" : "[" + name + "] ").append(shown.toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static String nameOf(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Draws the screen (and a shown dialog over it) into a PNG file. */
    public void screenshot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // The phone's Wi-Fi and the camera beside it (camera setup).
    private String joined;
    /** The network the phone was on before; it goes back to it when the joined one vanishes (a camera's access point). */
    private String previous;
    private Pair<Integer, Boolean> lastEnabled;
    private boolean cameraListens;

    /** Puts a Wi-Fi network in the air (password "" for an open one) and joins the phone to it. */
    public AppHost wifi(String ssid, String password) throws Exception {
        CameraStandIn.networks.put(ssid, password);
        return joinWifi(ssid);
    }

    /** Joins the phone to a network in the air or to the camera's access point, as Wi-Fi settings would. */
    public AppHost joinWifi(String ssid) throws Exception {
        join(ssid);
        return settle(300);
    }

    /** The camera's access point is made from the stand-in address; the phone gets the same address, on a network of one. */
    private void join(String ssid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        int id = -1;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) if (c.SSID.replace("\"", "").equals(ssid)) id = c.networkId;
        if (id < 0) {
            WifiConfiguration c = new WifiConfiguration();
            c.SSID = "\"" + ssid + "\"";
            id = wifi.addNetwork(c);
        }
        InetAddress phone = InetAddress.getByName("api-server.example");
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(id);
        shadowOf(info).setInetAddress(phone);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        byte[] b = phone.getAddress();
        dhcp.ipAddress = (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
        dhcp.netmask = -1;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        if (joined != null && !joined.equals(ssid)) previous = joined;
        joined = ssid;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Scan results show the networks in the air and the camera's access point; a network the app enables is joined. */
    private void followWifi() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager shadow = shadowOf(wifi);
        List<ScanResult> results = new ArrayList<>();
        List<String> names = new ArrayList<>(CameraStandIn.networks.keySet());
        String camera = CameraStandIn.accessPoint();
        if (camera != null) names.add(camera);
        for (String name : names) {
            ScanResult r = new ScanResult();
            r.SSID = name;
            r.BSSID = CameraStandIn.mac();
            r.frequency = 2437;
            r.capabilities = "".equals(CameraStandIn.networks.get(name)) || name.equals(camera) ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
            results.add(r);
        }
        shadow.setScanResults(results);
        if (joined != null && !names.contains(joined) && names.contains(previous)) join(previous);
        Pair<Integer, Boolean> enabled = shadow.getLastEnabledNetwork();
        if (enabled != null && !enabled.equals(lastEnabled)) {
            lastEnabled = enabled;
            WifiConfiguration c = shadow.getWifiConfiguration(enabled.first);
            String ssid = c == null ? "" : c.SSID.replace("\"", "");
            if (enabled.second && names.contains(ssid) && !ssid.equals(joined)) join(ssid);
        }
    }

    /** Opens an app screen with the intent its caller builds, over the current one. */
    public AppHost open(Intent intent) throws Exception {
        launch(intent);
        return settle(300);
    }

    /** The camera hears what the phone plays (the setup sound). */
    private void listenWithCamera() {
        if (cameraListens) return;
        cameraListens = true;
        // Frames come as the clock moves (settle moves it), so a view animating without end does not hold up the looper.
        ShadowChoreographer.setPaused(true);
        System.setProperty("camera.ap.address", CameraStandIn.address());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> CameraStandIn.hear(data, format.getSampleRate()));
    }

    /** The text of the QR code shown in iv_qrcode. */
    public String qrCode() throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) find("iv_qrcode")).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource image = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(image))).getText();
    }

    /** Holds the QR code on screen before the camera's lens. */
    public AppHost showQrCode() throws Exception {
        CameraStandIn.see(qrCode());
        return settle(300);
    }
}
