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
import com.google.zxing.DecodeHintType;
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
        // The phone's user has let the app keep its files on the phone's storage.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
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

    /** Runs the main looper (its clock with it, so delayed posts run) and background work for about ms milliseconds, following what the app starts. */
    public AppHost settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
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
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Service running = null;
                for (Service s : services) if (s.getClass() == cls) running = s;
                if (running == null) {
                    running = Robolectric.buildService(cls, service).create().get();
                    services.add(running);
                    // Later bindService calls for this service get the running one's binder.
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), service.getComponent(), running.onBind(service));
                }
                running.onStartCommand(service, 0, 1);
                continue;
            }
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
            if (!stack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    Activity parent = top();
                    shadowOf(parent).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    if (!parent.isFinishing()) stack.get(stack.size() - 1).restart().start().resume();
                }
                continue;
            }
            if (!stack.isEmpty() && turn(stack.get(stack.size() - 1))) continue;
            return;
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The last shown dialog still showing (a later one may have been made and not shown, or closed). */
    private static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return ShadowDialog.getLatestDialog();
    }

    private View root() {
        if (popup() != null) return popup();
        Dialog dialog = shownDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        View popup = popup();
        return popup != null ? popup : top().getWindow().getDecorView();
    }

    /** Finds a shown view by its id name ("name#2": the third shown one with that id) or by the text it shows. */
    public View find(String idOrText) {
        View root = root();
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(\\w+)#(\\d+)").matcher(idOrText);
        if (nth.matches()) { // "name#2": the third shown view with this id (list and grid items share ids)
            List<View> all = new ArrayList<>();
            collectId(root, top().getResources().getIdentifier(nth.group(1), "id", top().getPackageName()), all);
            all.removeIf(v -> !v.isShown());
            if (all.size() > Integer.parseInt(nth.group(2))) return all.get(Integer.parseInt(nth.group(2)));
        }
        int id = top().getResources().getIdentifier(idOrText, "id", top().getPackageName());
        View byId = id == 0 ? null : root.findViewById(id);
        if (byId != null) return byId;
        View byText = findText(root, idOrText);
        if (byText == null) throw new AssertionError("no view '" + idOrText + "' on " + describe());
        return byText;
    }

    /** The view showing this text, preferring one inside the visible part of the screen (pager pages beside the shown one are not). */
    private static View findText(View view, String text) {
        List<View> found = new ArrayList<>();
        collectText(view, text, found);
        for (View v : found) if (v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collectText(View view, String text, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), text, into);
        }
    }

    public AppHost tap(String idOrText) throws Exception {
        View view = find(idOrText);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return settle(300);
            }
            view = (View) view.getParent();
        }
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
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
        until(() -> CloudStandIn.store().lastSent(to) != null);
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("\\d{4,6}").matcher(String.valueOf(CloudStandIn.store().lastSent(to)));
        if (!code.find()) throw new AssertionError("no code sent to " + to);
        return type(field, code.group());
    }

    /** Another phone signs in to the account through the cloud stand-in's sign-in route; its answer. */
    public org.json.JSONObject otherPhone(String mobile, String password) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.example:443/v1/user/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("username=" + mobile + "&password=" + java.net.URLEncoder.encode(password, "UTF-8") + "&device_uuid=other-"
                + mobile + "&device_name=OtherPhone&device_type=2&device_model=Phone&device_version=14").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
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
        return until(() -> !top().getClass().getSimpleName().equals("LVLoginActivity")).settle(500);
    }

    /** Lets the app run until the condition holds (replies from the stand-ins may take a while), at most 30 s. */
    public AppHost until(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) settle(200);
        return this;
    }

    public AppHost back() throws Exception {
        Dialog dialog = shownDialog();
        if (settings != null) {
            settings = null;
            stack.get(stack.size() - 1).restart().start().resume();
        } else if (popup() != null) {
            View popup = popup();
            // A shown popup window takes the back key and closes.
            popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else { // the back key, down then up, as Android sends it to the screen
            top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        }
        return settle(300);
    }

    /** What the screen shows: the activity, then each shown text, hint and named view. */
    public String describe() {
        if (stack.isEmpty()) return "screen: none, the app has closed\n";
        StringBuilder out = new StringBuilder("screen: " + top().getClass().getName() + "\n");
        if (settings != null) out.append("over it, the system screen: ").append(settings).append('\n');
        if (joined != null) out.append("phone Wi-Fi: ").append(joined).append("; camera: ").append(CameraStandIn.accessPoint() == null
                ? "on " + CameraStandIn.network() : "access point " + CameraStandIn.accessPoint()).append('\n');
        collect(top().getWindow().getDecorView(), out);
        Dialog dialog = shownDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            collect(dialog.getWindow().getDecorView(), out);
        }
        if (popup() != null) {
            out.append("popup:\n");
            collect(popup(), out);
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
        if (stack.isEmpty()) return;
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        if (popup() != null) popup().draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The on-screen view with this id (pages beside the shown one in a pager hold views of the same id). */
    public View onScreen(String id) {
        List<View> found = new ArrayList<>();
        int want = top().getResources().getIdentifier(id, "id", top().getPackageName());
        collectId(root(), want, found);
        for (View v : found) if (v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        if (found.isEmpty()) throw new AssertionError("no view '" + id + "' on " + describe());
        return found.get(0);
    }

    private static void collectId(View view, int id, List<View> into) {
        if (view.getId() == id) into.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectId(((ViewGroup) view).getChildAt(i), id, into);
    }

    /** Scrolls the on-screen list with this id to its last row. */
    public AppHost scroll(String id) throws Exception {
        View list = onScreen(id);
        if (list instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView r = (android.support.v7.widget.RecyclerView) list;
            r.scrollToPosition(r.getAdapter().getItemCount() - 1);
        } else if (list instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) list).setSelection(((android.widget.AbsListView) list).getCount() - 1);
        }
        return settle(300);
    }

    /** Touches a view where it shows (finger down and up at its middle), for views that act on touch rather than click. */
    public AppHost press(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        return settle(300);
    }

    /** The content of a shown popup window, or null. */
    private View popup() {
        List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(top().getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--)
            if (views.get(i).getClass().getName().contains("PopupDecorView") && views.get(i).isShown() && of(views.get(i).getContext()) == top()) return views.get(i);
        return null;
    }

    private static android.content.Context of(android.content.Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c;
    }

    /** A service the app started and the host runs, or null. */
    public Service service(Class<? extends Service> cls) {
        for (Service s : services) if (s.getClass() == cls) return s;
        return null;
    }

    /** Drags a SeekBar to this progress: touch, move, let go. */
    public AppHost seek(String id, int progress) throws Exception {
        android.widget.SeekBar bar = (android.widget.SeekBar) find(id);
        android.widget.SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        if (l != null) l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        if (l != null) l.onStopTrackingTouch(bar);
        return settle(100);
    }

    private Contacts contacts;

    /** Adds a phone number to the phone's contacts, which the app may read. */
    public AppHost contact(String number, String name) {
        if (contacts == null) contacts = Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        contacts.rows.add(new String[] {number, name, name, name});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        return this;
    }

    /** The phone's contacts: the phone rows of ContactsContract.Data (data1, display_name, sort_key, sort_key_alt). */
    public static class Contacts extends android.content.ContentProvider {
        private static final List<String> COLUMNS = java.util.Arrays.asList("data1", "display_name", "sort_key", "sort_key_alt");
        final List<String[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /** Selection arguments, when given, are the numbers asked for; the first word of the order names the column to sort by. */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String[]> found = new ArrayList<>();
            for (String[] row : rows) if (args == null || java.util.Arrays.asList(args).contains(row[0])) found.add(row);
            int by = order == null ? -1 : COLUMNS.indexOf(order.split(" ")[0]);
            if (by >= 0) found.sort((a, b) -> a[by].compareTo(b[by]));
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (String[] row : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row[COLUMNS.indexOf(projection[i])];
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    /** Types the text of the last captcha image that the cloud stand-in drew into a field. */
    public AppHost captcha(String field) throws Exception {
        return type(field, standin.AccountRoutes.lastCaptcha);
    }

    /** Opens the last link mailed to this address, as its reader would in a browser, and sets the password its form asks for. */
    public AppHost mailLink(String to, String password) throws Exception {
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("https://\\S+").matcher(String.valueOf(CloudStandIn.store().lastSent(to)));
        if (!link.find()) throw new AssertionError("no link mailed to " + to);
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(link.group()).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("password=" + java.net.URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        post.getInputStream().close();
        return this;
    }

    /** Starts an activity by its class name over the current screen (for screens that nothing in the app starts). */
    public AppHost startActivity(String className) throws Exception {
        top().startActivity(new Intent(top(), Class.forName(className)));
        return settle(300);
    }

    /** Turns the device as the top screen asks (setRequestedOrientation). */
    private boolean turn(ActivityController<? extends Activity> controller) {
        int want = controller.get().getRequestedOrientation();
        boolean land = controller.get().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        boolean wantLand = want == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        boolean wantPort = want == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (!(wantLand && !land) && !(wantPort && land)) return false;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        controller.configurationChange();
        return true;
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Holds a finger on a view for ms milliseconds, then lifts it (hold to talk). */
    public AppHost hold(String idOrText, long ms) throws Exception {
        View view = find(idOrText);
        touch(view, android.view.MotionEvent.ACTION_DOWN, 1, 1);
        settle(ms);
        touch(view, android.view.MotionEvent.ACTION_UP, 1, 1);
        return settle(300);
    }

    /** Puts a finger on the middle of a view, drags it by dx, dy pixels, holds it a moment and lifts it. */
    public AppHost swipe(String idOrText, int dx, int dy) throws Exception {
        View view = find(idOrText);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        touch(view, android.view.MotionEvent.ACTION_DOWN, x, y);
        // A finger's moves come some milliseconds apart; the app may time between them.
        for (int i = 1; i <= 4; i++) {
            touch(view, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 4f, y + dy * i / 4f);
            settle(50);
        }
        touch(view, android.view.MotionEvent.ACTION_UP, x + dx, y + dy);
        return settle(300);
    }

    /** Draws a pattern on the 3x3 gesture grid in the view with this id (its innermost first child): "1235" names the points row by row. */
    public AppHost gesture(String id, String code) throws Exception {
        View grid = find(id);
        while (grid instanceof ViewGroup && ((ViewGroup) grid).getChildCount() > 0) grid = ((ViewGroup) grid).getChildAt(0);
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= code.length(); i++) {
            int p = code.charAt(Math.min(i, code.length() - 1)) - '1';
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == code.length() ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 50, action, cell * (p % 3 + 0.5f), cell * (p / 3 + 0.5f), 0));
        }
        return settle(300);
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
        // Frames come as the clock moves (settle moves it): the setup screens animate without end, which would hold up the looper.
        ShadowChoreographer.setPaused(true);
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
        System.setProperty("camera.ap.address", CameraStandIn.address());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> CameraStandIn.hear(data, format.getSampleRate()));
    }

    /** The text of the QR code shown in iv_qrcode. */
    public String qrCode() throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) find("iv_qrcode")).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource image = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The view holds the code exactly as drawn, so it is read as a pure barcode: about 1 in 100
        // payloads defeats the finder-pattern search with the code's one-module margin.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(image)),
                java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Holds the QR code on screen before the camera's lens. */
    public AppHost showQrCode() throws Exception {
        CameraStandIn.see(qrCode());
        return settle(300);
    }

    /** Taps item index of the list or grid with this id (or holding this text), as a finger on that row would. */
    public AppHost tapItem(String idOrText, int index) throws Exception {
        View view = top().getResources().getIdentifier(idOrText, "id", top().getPackageName()) != 0 ? onScreen(idOrText) : find(idOrText);
        while (!(view instanceof android.widget.AdapterView) && view.getParent() instanceof View) view = (View) view.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
        View item = list.getChildAt(index - list.getFirstVisiblePosition());
        if (item.hasOnClickListeners()) item.performClick();
        else list.performItemClick(item, index, list.getItemIdAtPosition(index));
        return settle(300);
    }

    /** Taps the list row (of an AdapterView) that holds this view or text, as a finger on the row would; hold=true presses it long. */
    public AppHost tapItem(String idOrText, boolean hold) throws Exception {
        View row = find(idOrText);
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        if (hold) list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        else list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return settle(300);
    }

    /** Follows the link with this text on the page that the shown WebView loaded (fetched as the WebView would, with its cookies). */
    public AppHost link(String text) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) findType(top().getWindow().getDecorView(), android.webkit.WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
        if (cookie != null) conn.setRequestProperty("Cookie", cookie);
        String page = new String(conn.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        java.util.regex.Matcher a = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">" + java.util.regex.Pattern.quote(text) + "</a>").matcher(page);
        if (!a.find()) throw new AssertionError("no link '" + text + "' on " + url + ": " + page);
        java.lang.reflect.Field store = org.robolectric.shadows.ShadowCookieManager.class.getDeclaredField("cookieManager");
        store.setAccessible(true);
        if (!(store.get(null) instanceof LinkCookies)) {
            store.set(null, new LinkCookies());
            if (cookie != null) android.webkit.CookieManager.getInstance().setCookie(url, cookie);
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, a.group(1));
        return settle(300);
    }

    /** Turns a wheel or pager (a view with setCurrentItem(int)) to the item with the given index. */
    public AppHost turn(String id, int index) throws Exception {
        View view = find(id);
        view.getClass().getMethod("setCurrentItem", int.class).invoke(view, index);
        return settle(200);
    }

    /** A device's cookie store answers null for a link that isn't http(s), where Robolectric's throws. */
    static class LinkCookies extends android.webkit.RoboCookieManager {
        @Override
        public String getCookie(String url) {
            return url.matches("https?://.*") ? super.getCookie(url) : null;
        }
    }

    private static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
