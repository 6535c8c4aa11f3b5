// Stands in for the camera cloud service: the settings calls (help and Q&A, feedback, version notes, account protection and trusted devices).
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.Store.Account;

public final class SettingsRoutes {

	/** Help topics: id, title, then question and answer pairs. */
	static final String[][] topics = {
			{ "1", "账号与登录", "忘记密码怎么办？", "在登录页点击“忘记密码”，用注册手机号获取验证码后重新设置密码。",
					"如何开启手势密码？", "在“我的”-设置-手势密码中开启，绘制两次相同的图案即可。" },
			{ "2", "摄像机安装", "摄像机连不上Wi-Fi？", "请确认Wi-Fi为2.4G网络，密码正确，摄像机靠近路由器后重试。" },
			{ "3", "云存储", "录像保存多久？", "云存储套餐期内的录像按套餐天数循环保存。" } };
	static final String HOT_PHONE = "555-0100";
	static final String WECHAT_ACCOUNT = "supportwx";

	/** Feedback each account sent: {content, flag, tel, types, ctime, answer}. */
	public static final Map<String, List<JSONObject>> feedback = new HashMap<>();

	public static void register() {
		CloudStandIn.route("GET", "/v1/qa/category", SettingsRoutes::categories);
		CloudStandIn.route("GET", "/v1/qa/icon/*", ex -> MainRoutes.picture(ex, 96, 96, "Q" + ex.path.replaceAll(".*/|\\.png$", "")));
		CloudStandIn.route("GET", "/v1/qa/page", SettingsRoutes::qaPage);
		CloudStandIn.route("GET", "/v1/suggest/get_phone", ex -> Exchange.ok().put("data", new JSONObject().put("tel", HOT_PHONE).put("wx_no", WECHAT_ACCOUNT)));
		CloudStandIn.route("GET", "/v1/suggest/user_list", SettingsRoutes::feedbackList);
		CloudStandIn.route("POST", "/v1/suggest/submit", SettingsRoutes::submitFeedback);
		CloudStandIn.route("GET", "/v1/get/upgrade/info", ex -> ex.param("version", "").equals(MainRoutes.release.optString("versionName"))
				? Exchange.ok().put("data", new JSONObject().put("content", MainRoutes.release.optString("content"))) : Exchange.fail(4040));
		CloudStandIn.route("POST", "/v1/user/user_protection", SettingsRoutes::protection);
		CloudStandIn.route("GET", "/v1/user/pro_list", SettingsRoutes::devices);
		CloudStandIn.route("POST", "/v1/user/set_pro", SettingsRoutes::setDevice);
	}

	static Object categories(Exchange ex) throws Exception {
		JSONArray data = new JSONArray();
		for (String[] t : topics)
			data.put(new JSONObject().put("title", t[1]).put("ico", "https://help.example/v1/qa/icon/" + t[0] + ".png")
					.put("url", "https://help.example/v1/qa/page?id=" + t[0]));
		return Exchange.ok().put("data", data);
	}

	static Object qaPage(Exchange ex) {
		for (String[] t : topics)
			if (t[0].equals(ex.param("id", ""))) {
				StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + t[1] + "</title></head><body>");
				for (int i = 2; i + 1 < t.length; i += 2)
					html.append("<h4>").append(t[i]).append("</h4><p>").append(t[i + 1]).append("</p>");
				return html.append("</body></html>").toString();
			}
		return "<html><body>没有该问题</body></html>";
	}

	static Object feedbackList(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		return Exchange.ok().put("data", new JSONArray(feedback.getOrDefault(a.userId, new ArrayList<>())));
	}

	static Object submitFeedback(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		String content = ex.param("content", "").trim();
		if (content.isEmpty())
			return Exchange.fail(4000);
		feedback.computeIfAbsent(a.userId, k -> new ArrayList<>()).add(new JSONObject().put("content", content)
				.put("flag", ex.param("flag", "")).put("tel", ex.param("tel", "")).put("types", ex.param("types", ""))
				.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("answer", ""));
		return Exchange.ok();
	}

	/** switch "Y" turns protection on with the code texted to the account's own number; "N" turns it off. */
	static Object protection(Exchange ex) {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		if ("Y".equals(ex.param("switch"))) {
			if (!AccountRoutes.codeMatches(ex, "verify", a.code, a.mobile))
				return Exchange.fail(4014, "验证码错误，请重新输入");
			store().codes.remove("verify " + a.code + " " + a.mobile);
			a.flag = "1";
		} else {
			a.flag = "-1";
		}
		return Exchange.ok();
	}

	/** status 1: the devices allowed to sign in (this one marked "1"); status 3: those waiting to be allowed. */
	static Object devices(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		boolean pending = "3".equals(ex.param("status"));
		String self = AccountRoutes.sessionDevices.get(ex.token());
		JSONArray data = new JSONArray();
		for (JSONObject d : a.devices.values())
			if (d.optBoolean("pending") == pending)
				data.put(new JSONObject(d.toString()).put("status", d.optString("device_uuid").equals(self) ? "1" : pending ? "3" : "0"));
		return Exchange.ok().put("data", data);
	}

	/** status 1 allows a waiting device, 2 removes (or refuses) one; without status the device is renamed. */
	static Object setDevice(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		JSONObject d = a.devices.get(ex.param("device_uuid", ""));
		if (d == null)
			return Exchange.fail(4000, "该设备不存在");
		String status = ex.param("status", "");
		if (status.equals("2"))
			a.devices.remove(ex.param("device_uuid"));
		else if (status.equals("1"))
			d.remove("pending");
		else
			d.put("device_name", ex.param("device_name", ""));
		return Exchange.ok();
	}

	static Store store() {
		return CloudStandIn.store();
	}
}
