// Stands in for the camera cloud service: the account calls (sign-in with trusted devices, sign-out, registration, password reset, captcha, countries, start-up config, terms).
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import standin.Store.Account;

public final class AccountRoutes {

	/** The text of the last captcha image drawn (what the user reads off the screen). */
	public static String lastCaptcha;

	/** Session token to the device_uuid of the phone that signed in with it. */
	static final Map<String, String> sessionDevices = new HashMap<>();

	/** Seconds between two codes sent to one number. */
	static final int RESEND_SECONDS = 60;

	public static void register() throws Exception {
		// The app tells the mainland by this name (its SMS help link shows only there).
		for (int i = 0; i < store().countries.length(); i++)
			if (store().countries.optJSONObject(i).optString("abbre").equals("CN"))
				store().countries.optJSONObject(i).put("name_cn", "中国大陆");
		CloudStandIn.route("GET", "/v1/token/syn", ex -> Exchange.ok()
				.put("result", new JSONObject().put("server_time", String.valueOf(System.currentTimeMillis() / 1000))));
		CloudStandIn.route("GET", "/v1/user/login/captcha", AccountRoutes::captchaImage);
		CloudStandIn.route("GET", "/v1/user/register/email/captcha", AccountRoutes::captchaImage);
		CloudStandIn.route("GET", "/v1/user/oversea/mobile/countrycode", ex -> Exchange.ok().put("country", store().countries));
		CloudStandIn.route("GET", "/v1/domain/config", ex -> Exchange.ok().put("result", store().domains));
		CloudStandIn.route("GET", "/v1/device/get/baseinfo", ex -> Exchange.ok().put("data", store().baseInfo));
		CloudStandIn.route("POST", "/v1/wxbuy/appleonline", ex -> Exchange.ok());

		CloudStandIn.route("POST", "/v1/user/login", ex -> login(ex, "86"));
		CloudStandIn.route("POST", "/v1/user/oversea/login", ex -> login(ex, ex.param("code", "")));
		CloudStandIn.route("POST", "/v1/user/logout", ex -> {
			store().sessions.remove(ex.token());
			return Exchange.ok();
		});
		CloudStandIn.route("POST", "/v1/user/password/modify", AccountRoutes::modifyPassword);

		// Signed in, the account's own number gets a code that confirms it is the owner (account protection).
		CloudStandIn.route("GET", "/v1/user/register/mobile/captcha", ex -> sendCode(ex,
				ex.account() != null && ex.account().mobile.equals(ex.param("mobile")) ? "verify" : "register", "86", ex.param("mobile", "")));
		CloudStandIn.route("GET", "/v1/user/register/oversea/mobile/captcha",
				ex -> sendCode(ex, "register", ex.param("code", ""), ex.param("mobile", "")));
		CloudStandIn.route("POST", "/v1/user/register/mobile/captcha/check", ex -> checkCode(ex, "register", "86", ex.param("mobile", "")));
		CloudStandIn.route("POST", "/v1/user/register/oversea/mobile/captcha/check",
				ex -> checkCode(ex, "register", ex.param("code", ""), ex.param("mobile", "")));
		CloudStandIn.route("POST", "/v1/user/register/mobile", ex -> registerMobile(ex, "86"));
		CloudStandIn.route("POST", "/v1/user/register/oversea/mobile", ex -> registerMobile(ex, ex.param("code", "")));
		CloudStandIn.route("POST", "/v1/user/register/email", AccountRoutes::registerEmail);

		CloudStandIn.route("GET", "/v1/user/password/reset/captcha", AccountRoutes::resetCaptcha);
		CloudStandIn.route("GET", "/v1/user/password/oversea/reset/captcha",
				ex -> sendCode(ex, "reset", ex.param("code", ""), ex.param("mobile", "")));
		CloudStandIn.route("POST", "/v1/user/password/reset/captcha/check", ex -> checkCode(ex, "reset", "86", ex.param("username", "")));
		CloudStandIn.route("POST", "/v1/user/password/oversea/reset/captcha/check",
				ex -> checkCode(ex, "reset", ex.param("code", ""), ex.param("mobile", "")));
		CloudStandIn.route("POST", "/v1/user/password/reset", ex -> resetPassword(ex, "86", ex.param("username", "")));
		CloudStandIn.route("POST", "/v1/user/password/oversea/reset",
				ex -> resetPassword(ex, ex.param("code", ""), ex.param("mobile", "")));
		// No Lenovo ID sign-in service is reachable here, so no service ticket (st) can be checked.
		CloudStandIn.route("POST", "/v1/lenovo/check", ex -> Exchange.fail(4000, "联想账号未登录"));
		CloudStandIn.route("POST", "/v1/lenovo/register/mobile", ex -> Exchange.fail(4000, "联想账号未登录"));
		CloudStandIn.route("GET", "/terms.html", ex -> "<html><head><meta charset=\"utf-8\"><title>用户服务协议</title></head><body><h3>用户服务协议</h3>"
				+ "<p>使用本应用的摄像机云服务，即表示您同意按本协议使用账号、摄像机与云存储服务。</p></body></html>");
		CloudStandIn.route("GET", "/v1/user/email/password", AccountRoutes::mailPage);
		CloudStandIn.route("POST", "/v1/user/email/password", AccountRoutes::mailPage);
	}

	static Store store() {
		return CloudStandIn.store();
	}

	/** A PNG of four digits, kept under the token the app put in the URL. */
	static Object captchaImage(Exchange ex) throws Exception {
		String text = store().digits(4);
		store().captchas.put(ex.param("token", ""), text);
		lastCaptcha = text;
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		g.drawString(text, 14, 31);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		ex.contentType = "image/png";
		return png.toByteArray();
	}

	/** The captcha typed for the token's image; each image is good for one try. */
	static boolean captchaMatches(Exchange ex) {
		String text = store().captchas.remove(ex.param("token", ""));
		return text != null && text.equalsIgnoreCase(ex.param("captcha", "").trim());
	}

	/**
	 * A wrong password is 4011 with the name's error_count; past 2 failures the app shows the
	 * captcha and the next try must carry it.
	 */
	static Object login(Exchange ex, String code) throws Exception {
		String name = ex.param("username", "").trim();
		String key = name.contains("@") ? name.toLowerCase() : code + " " + name;
		int errors = store().loginErrors.getOrDefault(key, 0);
		if (errors > 2 && !captchaMatches(ex))
			return Exchange.fail(4000, "验证码错误").put("error_count", errors);
		Account a = store().byName(code, name);
		if (a == null || a.password == null || !a.password.equals(ex.param("password"))) {
			store().loginErrors.put(key, errors + 1);
			return Exchange.fail(a != null && !a.activated ? 4030 : 4011).put("error_count", errors + 1);
		}
		store().loginErrors.remove(key);
		String uuid = ex.param("device_uuid", "");
		JSONObject device = a.devices.get(uuid);
		if (device == null) {
			device = new JSONObject();
			for (String field : new String[] { "device_uuid", "device_name", "device_type", "device_model", "device_version" })
				device.put(field, ex.param(field, ""));
			device.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			// With protection on, a phone not signed in before waits until a signed-in one allows it.
			if (a.flag.equals("1"))
				device.put("pending", true);
			a.devices.put(uuid, device);
		}
		if (device.optBoolean("pending")) {
			// The signed-in phones are asked to allow it.
			MessagesRoutes.push(a, new JSONObject().put("message_type", "event").put("message_trait", "authorize").put("device_uuid", uuid)
					.put("device_name", device.optString("device_name")).put("content", "您收到来自于设备" + device.optString("device_name") + "的登录授权申请")
					.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return Exchange.fail(4051, "您的账号已开启账号保护，请在已登录的设备上允许本机登录");
		}
		String token = store().startSession(a);
		sessionDevices.put(token, uuid);
		ex.replyHeaders.put("Set-Cookie", "token=" + token + "; Path=/");
		return Exchange.ok().put("token", token).put("user", a.toJson());
	}

	static Object modifyPassword(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		if (!a.password.equals(ex.param("c_password")))
			return Exchange.fail(4011);
		a.password = ex.param("password");
		return Exchange.ok();
	}

	/**
	 * Sends a 6-digit code by SMS: for "register" the number must be free (4012), for "reset"
	 * taken (4013); one code a minute per number (4015).
	 */
	static Object sendCode(Exchange ex, String purpose, String code, String mobile) {
		Account a = store().byMobile(code, mobile);
		if (purpose.equals("register") && a != null)
			return Exchange.fail(4012);
		if (purpose.equals("reset") && a == null)
			return Exchange.fail(4013);
		String key = purpose + " " + code + " " + mobile;
		Store.Code last = store().codes.get(key);
		if (last != null && System.currentTimeMillis() - last.sentAt < RESEND_SECONDS * 1000L)
			return Exchange.fail(4015);
		Store.Code sent = new Store.Code(store().digits(6));
		store().codes.put(key, sent);
		store().send("+" + code + " " + mobile, "【示例】您的" + (purpose.equals("register") ? "注册" : purpose.equals("reset") ? "找回密码" : "身份验证") + "验证码是"
				+ sent.value + "，请勿告诉他人。");
		return Exchange.ok();
	}

	static boolean codeMatches(Exchange ex, String purpose, String code, String mobile) {
		Store.Code sent = store().codes.get(purpose + " " + code + " " + mobile);
		return sent != null && sent.value.equals(ex.param("captcha", "").trim());
	}

	static Object checkCode(Exchange ex, String purpose, String code, String mobile) {
		return codeMatches(ex, purpose, code, mobile) ? Exchange.ok() : Exchange.fail(4014);
	}

	static Object registerMobile(Exchange ex, String code) throws Exception {
		String mobile = ex.param("mobile", "");
		if (store().byMobile(code, mobile) != null)
			return Exchange.fail(4012);
		if (!codeMatches(ex, "register", code, mobile))
			return Exchange.fail(4014);
		store().codes.remove("register " + code + " " + mobile);
		Account a = store().create();
		a.mobile = mobile;
		a.code = code;
		a.password = ex.param("password");
		return Exchange.ok().put("user", a.toJson());
	}

	/** Registers the address unactivated and mails a link that sets the password. */
	static Object registerEmail(Exchange ex) throws Exception {
		String email = ex.param("email", "").trim();
		if (!captchaMatches(ex))
			return Exchange.fail(4000, "验证码错误");
		if (store().byEmail(email) != null)
			return Exchange.fail(4017);
		Account a = store().create();
		a.email = email;
		a.activated = false;
		mailLink(a, "请打开链接设置密码，激活您的账号");
		return Exchange.ok();
	}

	/** username is a mobile (SMS code) or an e-mail address (mail with a link). */
	static Object resetCaptcha(Exchange ex) throws Exception {
		String name = ex.param("username", "").trim();
		if (!name.contains("@"))
			return sendCode(ex, "reset", "86", name);
		Account a = store().byEmail(name);
		if (a == null)
			return Exchange.fail(4016);
		mailLink(a, "请打开链接重新设置密码");
		return Exchange.ok();
	}

	static Object resetPassword(Exchange ex, String code, String mobile) {
		Account a = store().byMobile(code, mobile);
		if (a == null)
			return Exchange.fail(4013);
		if (!codeMatches(ex, "reset", code, mobile))
			return Exchange.fail(4014);
		store().codes.remove("reset " + code + " " + mobile);
		a.password = ex.param("password");
		store().loginErrors.remove(code + " " + mobile);
		return Exchange.ok();
	}

	static void mailLink(Account a, String what) {
		String token = store().digits(12);
		store().mailLinks.put(token, a.userId);
		store().send(a.email, "【示例】" + what + "：https://api.example/v1/user/email/password?token=" + token);
	}

	/** The page a mailed link opens: a password form, and its post sets the password and activates the account. */
	static Object mailPage(Exchange ex) {
		String token = ex.param("token", "");
		Account a = store().accounts.get(store().mailLinks.get(token));
		if (a == null)
			return "<html><body>链接已失效</body></html>";
		String password = ex.param("password", "");
		if (ex.method.equals("POST") && password.length() >= 6 && password.length() <= 16) {
			a.password = password;
			a.activated = true;
			store().mailLinks.remove(token);
			store().loginErrors.remove(a.email.toLowerCase());
			return "<html><body>密码已设置，请用 " + a.email + " 登录</body></html>";
		}
		return "<html><body><form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + token + "\">"
				+ a.email + " 新密码（6-16位）：<input type=\"password\" name=\"password\"><input type=\"submit\" value=\"确定\">"
				+ "</form></body></html>";
	}
}
