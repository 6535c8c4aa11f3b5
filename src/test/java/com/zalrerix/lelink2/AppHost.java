package com.zalrerix.lelink2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.zalrerix.lelink2.api.ApiClient;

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

    public AppHost start() throws Exception {
        CloudStandIn.start();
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
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // the app's clock moves with the wait
            follow();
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
        return settle(2000);
    }

    public AppHost back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else top().onBackPressed();
        return settle(300);
    }

    /** What the screen shows: the activity, then each shown text, hint and named view. */
    public String describe() {
        StringBuilder out = new StringBuilder("screen: " + top().getClass().getName() + "\n");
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
