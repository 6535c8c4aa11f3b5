// Stands in for the camera cloud service: the shop calls (plans and goods, orders, payment orders that stay unpaid, addresses, invoices, recharge codes, renewal pages, the cloud recording instructions, the app's update manifest).
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.Store.Account;

public final class MineRoutes {

	/** What the shop sells: plans (type 1, bought for a camera) and goods by category (type 2). */
	public static final JSONArray categories = new JSONArray();
	public static final JSONArray plans = new JSONArray();
	/** category id to its goods. */
	public static final Map<String, JSONArray> goods = new HashMap<>();
	/** user_id to order_no to order, as the order list answers it. */
	public static final Map<String, Map<String, JSONObject>> orders = new HashMap<>();
	/** user_id to its consignee addresses. */
	public static final Map<String, List<JSONObject>> addresses = new HashMap<>();
	/** Recharge codes issued and not yet used: code to {epack_name, times, days}. */
	public static final Map<String, JSONObject> cards = new HashMap<>();
	/** user_id to the codes it used, as the exchange list answers them. */
	public static final Map<String, JSONArray> exchanges = new HashMap<>();
	/** The newest app build the update check offers ({version:{versionCode,versionName,content}, md5}), null for none. */
	public static JSONObject release;
	public static byte[] releaseApk = new byte[0];

	/** An unpaid order is void after this long. */
	static final long ORDER_LIFETIME = 2 * 3600 * 1000L;

	public static void register() {
		try {
			categories.put(new JSONObject().put("id", "1").put("type", "1").put("name", "云存储服务").put("title", "云端录像，随时回看")
					.put("subtitle", "为摄像机购买云存储套餐").put("image_url", ""));
			categories.put(new JSONObject().put("id", "2").put("type", "2").put("name", "购买摄像机").put("title", "看家宝MINI摄像机")
					.put("subtitle", "高清夜视，双向语音").put("image_url", "").put("order_price", "199"));
			plans.put(plan("101", "7天循环录像 月卡", "30", "25", 30));
			plans.put(plan("102", "7天循环录像 年卡", "300", "240", 365));
			plans.put(plan("103", "30天循环录像 年卡", "600", "480", 365));
			goods.put("2", new JSONArray().put(new JSONObject().put("goods_id", "201").put("name", "看家宝MINI 白色")
					.put("order_price", "199").put("actual_price", "169").put("image_url", ""))
					.put(new JSONObject().put("goods_id", "202").put("name", "看家宝MINI 黑色").put("order_price", "199")
							.put("actual_price", "179").put("image_url", "")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		CloudStandIn.route("GET", "/v1/wxbuy/category", ex -> signedIn(ex, a -> Exchange.ok().put("data", categories)));
		CloudStandIn.route("GET", "/v1/wxbuy/new_select", ex -> signedIn(ex, a -> {
			JSONArray list = goods.get(ex.param("category_id", ""));
			return list == null ? Exchange.fail(4000) : Exchange.ok().put("products", list);
		}));
		CloudStandIn.route("GET", "/v1/wxpay/select", ex -> signedIn(ex, MineRoutes::planChoices));
		CloudStandIn.route("POST", "/v1/wxpay/createOrder", ex -> signedIn(ex, a -> createPlanOrder(ex, a)));
		CloudStandIn.route("POST", "/v1/wxbuy/createOrder", ex -> signedIn(ex, a -> createGoodsOrder(ex, a)));
		CloudStandIn.route("GET", "/v1/wxbuy/orderlist", ex -> signedIn(ex, MineRoutes::orderList));
		CloudStandIn.route("POST", "/v1/wxpay/deleteOrder", ex -> signedIn(ex, a -> deleteOrder(ex, a, "wxpay")));
		CloudStandIn.route("POST", "/v1/wxbuy/deleteOrder", ex -> signedIn(ex, a -> deleteOrder(ex, a, "wxbuy")));
		CloudStandIn.route("POST", "/v1/wxpay/createPay", ex -> signedIn(ex, a -> wechatPay(ex, a, "order_no")));
		CloudStandIn.route("POST", "/v1/wxbuy/createPay", ex -> signedIn(ex, a -> wechatPay(ex, a, "order_no")));
		CloudStandIn.route("POST", "/v1/alipay/submit", ex -> signedIn(ex, a -> alipay(ex, a)));
		CloudStandIn.route("POST", "/v1/wxpay/queryOrder", ex -> signedIn(ex, a -> queryOrder(ex, a)));
		CloudStandIn.route("POST", "/v1/wxbuy/bindAddress", ex -> signedIn(ex, a -> bindAddress(ex, a)));
		CloudStandIn.route("POST", "/v1/wxbuy/invoice", ex -> signedIn(ex, a -> invoice(ex, a)));
		CloudStandIn.route("GET", "/v1/wxbuy/getAddress", ex -> signedIn(ex, a -> {
			List<JSONObject> list = addresses(a);
			return list.isEmpty() ? Exchange.fail(2001) : Exchange.ok().put("data", new JSONArray(list));
		}));
		CloudStandIn.route("POST", "/v1/wxbuy/addAddress", ex -> signedIn(ex, a -> saveAddress(ex, a, null)));
		CloudStandIn.route("POST", "/v1/wxbuy/editAddress", ex -> signedIn(ex, a -> saveAddress(ex, a, ex.param("id", ""))));
		CloudStandIn.route("POST", "/v1/wxbuy/delAddress", ex -> signedIn(ex, a -> {
			List<String> ids = List.of(ex.param("ids", "").split(","));
			addresses(a).removeIf(addr -> ids.contains(addr.optString("id")));
			return Exchange.ok();
		}));
		CloudStandIn.route("GET", "/v1/app/card/list", ex -> signedIn(ex, a -> {
			JSONArray used = exchanges.get(a.userId);
			return used == null ? Exchange.fail(2001) : Exchange.ok().put("data", used);
		}));
		CloudStandIn.route("GET", "/v1/device/card/service", ex -> signedIn(ex, a -> useCard(ex, a)));
		CloudStandIn.route("GET", "/v1/mobile/android/manifest", ex -> release == null ? Exchange.fail(4040)
				: Exchange.ok().put("version", new JSONObject(release.toString()).put("url", "https://api.example/v1/mobile/android/kjbAndroid.apk")));
		CloudStandIn.route("GET", "/v1/mobile/android/kjbAndroid.apk", ex -> {
			ex.contentType = "application/vnd.android.package-archive";
			return releaseApk;
		});
		CloudStandIn.route("GET", "/CloudInstruction.html", ex -> "<html><head><meta charset=\"utf-8\"><title>云录像使用说明</title></head>"
				+ "<body><h3>云录像使用说明</h3><p>开通云存储后，摄像机的录像保存在云端，可在录像回看中按天查看、播放和下载。</p></body></html>");
		CloudStandIn.route("GET", "/v1/order/select", MineRoutes::renewalPage);
		CloudStandIn.route("GET", "/v1/service/detail", MineRoutes::renewalPage);
		CloudStandIn.route("GET", "/v1/order/renewrecord", MineRoutes::renewalRecordPage);
	}

	/** A newer build of the app is published: the update check offers it, its file named by its md5. */
	public static synchronized void publish(String versionName, String content) throws Exception {
		int code = release == null ? MainRoutes.release.getInt("versionCode") : release.getJSONObject("version").getInt("versionCode");
		releaseApk = ("build " + versionName).getBytes(StandardCharsets.UTF_8);
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(releaseApk)));
		release = new JSONObject().put("md5", md5).put("version",
				new JSONObject().put("versionCode", code + 1).put("versionName", versionName).put("content", content));
	}

	interface Signed {
		Object answer(Account a) throws Exception;
	}

	static Object signedIn(Exchange ex, Signed then) throws Exception {
		Account a = ex.account();
		return a == null ? Exchange.fail(4009) : then.answer(a);
	}

	static JSONObject plan(String id, String name, String orderPrice, String actualPrice, int days) throws JSONException {
		return new JSONObject().put("epack_id", id).put("epack_name", name).put("order_price", orderPrice)
				.put("actual_price", actualPrice).put("days", days);
	}

	static JSONObject find(JSONArray list, String key, String value) {
		for (int i = 0; i < list.length(); i++)
			if (list.optJSONObject(i).optString(key).equals(value))
				return list.optJSONObject(i);
		return null;
	}

	static Map<String, JSONObject> orders(Account a) {
		return orders.computeIfAbsent(a.userId, k -> new LinkedHashMap<>());
	}

	static List<JSONObject> addresses(Account a) {
		return addresses.computeIfAbsent(a.userId, k -> new ArrayList<>());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Days of cloud storage a camera has left, kept on the camera as the camera list gives it. */
	static int leftDays(JSONObject camera) {
		JSONObject left = camera.optJSONObject("left_time");
		return left == null ? 0 : left.optInt("left_day");
	}

	/** Adds days of cloud storage to a camera (what a paid plan or a used code does). */
	public static void addDays(JSONObject camera, int days) throws JSONException {
		camera.put("left_time", new JSONObject().put("left_day", String.valueOf(leftDays(camera) + days)));
	}

	static Object planChoices(Account a) throws JSONException {
		JSONArray cameras = new JSONArray();
		for (JSONObject c : CloudStandIn.store().cameras(a).values())
			cameras.put(new JSONObject().put("camera_id", c.optString("camera_id")).put("camera_name", c.optString("camera_name"))
					.put("left_day", String.valueOf(leftDays(c))));
		if (cameras.length() == 0)
			return Exchange.fail(4061);
		return Exchange.ok().put("cameras", cameras).put("serviceProducts", plans);
	}

	static String price(String each, int num) {
		return String.valueOf(Math.round(Float.parseFloat(each) * num * 100) / 100f);
	}

	static JSONObject newOrder(Account a, String type, String payType) throws JSONException {
		String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + CloudStandIn.store().digits(6);
		JSONObject order = new JSONObject().put("order_no", no).put("order_type", type).put("ctime", now())
				.put("created", System.currentTimeMillis()).put("status", 1).put("pay_type", payType).put("invoice_type", "0")
				.put("address_id", "");
		orders(a).put(no, order);
		return order;
	}

	static Object createPlanOrder(Exchange ex, Account a) throws JSONException {
		JSONObject camera = CloudStandIn.store().cameras(a).get(ex.param("camera_id", ""));
		JSONObject plan = find(plans, "epack_id", ex.param("epack_id", ""));
		int num = Integer.parseInt(ex.param("epack_num", "0").matches("\\d{1,3}") ? ex.param("epack_num") : "0");
		if (camera == null || plan == null || num < 1)
			return Exchange.fail(4000);
		JSONObject order = newOrder(a, "wxpay", ex.param("pay_type", "1")).put("epack_no", plan.optString("epack_id"))
				.put("epack_name", plan.optString("epack_name")).put("order_num", String.valueOf(num))
				.put("price", plan.optString("actual_price")).put("total_price", price(plan.optString("actual_price"), num))
				.put("camera_id", camera.optString("camera_id")).put("camera_name", camera.optString("camera_name"))
				.put("days", plan.optInt("days") * num);
		return Exchange.ok().put("data", order);
	}

	static Object createGoodsOrder(Exchange ex, Account a) throws JSONException {
		JSONObject item = null;
		for (JSONArray list : goods.values())
			if (item == null)
				item = find(list, "goods_id", ex.param("goods_id", ""));
		int num = Integer.parseInt(ex.param("goods_num", "0").matches("\\d{1,3}") ? ex.param("goods_num") : "0");
		if (item == null || num < 1)
			return Exchange.fail(4000);
		JSONObject order = newOrder(a, "wxbuy", ex.param("pay_type", "1")).put("goods_id", item.optString("goods_id"))
				.put("goods_name", item.optString("name")).put("goods_num", String.valueOf(num))
				.put("image_url", item.optString("image_url")).put("price", item.optString("actual_price"))
				.put("total_price", price(item.optString("actual_price"), num)).put("owner", a.userId).put("post_status", 1);
		return Exchange.ok().put("data", order);
	}

	/** An unpaid order past its lifetime is void (-1). */
	static JSONObject current(JSONObject order) throws JSONException {
		if (order != null && order.optInt("status") == 1 && System.currentTimeMillis() - order.optLong("created") > ORDER_LIFETIME)
			order.put("status", -1);
		return order;
	}

	static Object orderList(Account a) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject order : orders(a).values())
			list.put(current(order));
		return list.length() == 0 ? Exchange.fail(2001) : Exchange.ok().put("data", list);
	}

	/** Paid orders stay. */
	static Object deleteOrder(Exchange ex, Account a, String type) throws JSONException {
		JSONObject order = current(orders(a).get(ex.param("order_no", "")));
		if (order == null || !order.optString("order_type").equals(type) || order.optInt("status") == 2)
			return Exchange.fail(4000);
		orders(a).remove(order.optString("order_no"));
		return Exchange.ok();
	}

	static JSONObject unpaid(Exchange ex, Account a, String key) throws JSONException {
		JSONObject order = current(orders(a).get(ex.param(key, "")));
		return order == null || order.optInt("status") != 1 ? null : order;
	}

	/** Keeps the invoice fields sent with a payment or an invoice on the order. */
	static void keepInvoice(Exchange ex, JSONObject order) throws JSONException {
		for (String k : new String[] { "invoice_type", "invoice_title", "invoice_corpaddress", "invoice_tel", "invoice_no",
				"invoice_bank", "invoice_bankaccount" })
			if (ex.param(k) != null)
				order.put(k, ex.param(k));
	}

	static boolean keepAddress(Account a, JSONObject order, String id) throws JSONException {
		if (id == null || id.isEmpty())
			return true;
		for (JSONObject addr : addresses(a))
			if (addr.optString("id").equals(id)) {
				order.put("address_id", id).put("address_name", addr.optString("name")).put("address_tell", addr.optString("tell"))
						.put("address_area", addr.optString("area")).put("address", addr.optString("address"));
				return true;
			}
		return false;
	}

	/** A WeChat prepay order for the app to hand to WeChat; the order stays unpaid until WeChat reports a payment. */
	static Object wechatPay(Exchange ex, Account a, String key) throws JSONException {
		JSONObject order = unpaid(ex, a, key);
		if (order == null || !keepAddress(a, order, ex.param("address_id")))
			return Exchange.fail(4000);
		keepInvoice(ex, order);
		order.put("pay_type", "1");
		String nonce = CloudStandIn.store().digits(16);
		// The paysign here is the hex of a Java String hash of order number and nonce, and appid
		// is random digits, whereas WeChat Pay expects a signature computed from the prepay fields
		// with the merchant key, so this answer cannot open a real WeChat payment.
		return Exchange.ok().put("data", new JSONObject().put("appid", "wx" + CloudStandIn.store().digits(16))
				.put("partnerid", "1900000109").put("prepayid", "wx" + order.optString("order_no")).put("package", "Sign=WXPay")
				.put("noncestr", nonce).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
				.put("paysign", Integer.toHexString((order.optString("order_no") + nonce).hashCode())));
	}

	/** The order string the Alipay SDK takes, in "msg"; the order stays unpaid until Alipay reports a payment. */
	static Object alipay(Exchange ex, Account a) throws JSONException {
		JSONObject order = unpaid(ex, a, "trade_no");
		if (order == null || !keepAddress(a, order, ex.param("address_id")))
			return Exchange.fail(4000);
		keepInvoice(ex, order);
		order.put("pay_type", "2");
		String subject = order.optString("order_type").equals("wxpay") ? order.optString("epack_name") : order.optString("goods_name");
		// This order string has no sign or sign_type field, which Alipay's securitypay order
		// strings carry, so the Alipay SDK cannot settle a real payment from it.
		return Exchange.ok().put("msg", "partner=\"2088000000000000\"&out_trade_no=\"" + order.optString("order_no") + "\"&subject=\""
				+ subject + "\"&total_fee=\"" + order.optString("total_price") + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"");
	}

	/** 2002 paid, 2003 void, 4001 unknown; an unpaid order answers 2001. */
	static Object queryOrder(Exchange ex, Account a) throws JSONException {
		JSONObject order = current(orders(a).get(ex.param("order_no", "")));
		if (order == null)
			return Exchange.fail(4001);
		int status = order.optInt("status");
		return Exchange.fail(status == 2 ? 2002 : status == -1 ? 2003 : 2001);
	}

	static Object bindAddress(Exchange ex, Account a) throws JSONException {
		JSONObject order = orders(a).get(ex.param("order_no", ""));
		if (order == null || !keepAddress(a, order, ex.param("address_id", "")))
			return Exchange.fail(4000);
		return Exchange.ok();
	}

	static Object invoice(Exchange ex, Account a) throws JSONException {
		JSONObject order = orders(a).get(ex.param("order_no", ""));
		String type = ex.param("invoice_type", "");
		if (order == null || !type.matches("[0-3]"))
			return Exchange.fail(4000);
		for (String k : new String[] { "invoice_title", "invoice_corpaddress", "invoice_tel", "invoice_no", "invoice_bank",
				"invoice_bankaccount" })
			order.remove(k);
		keepInvoice(ex, order);
		return Exchange.ok();
	}

	/** Adds (id null) or edits an address; one marked default takes the mark from the others. */
	static Object saveAddress(Exchange ex, Account a, String id) throws JSONException {
		List<JSONObject> list = addresses(a);
		JSONObject addr = null;
		for (JSONObject o : list)
			if (o.optString("id").equals(id))
				addr = o;
		if (id != null && addr == null)
			return Exchange.fail(4000);
		for (String k : new String[] { "name", "tell", "area", "address", "postcode" })
			if (ex.param(k, "").trim().isEmpty())
				return Exchange.fail(4000);
		if (addr == null) {
			addr = new JSONObject().put("id", CloudStandIn.store().digits(8));
			list.add(addr);
		}
		for (String k : new String[] { "name", "tell", "area", "address", "postcode" })
			addr.put(k, ex.param(k));
		addr.put("is_default", "1".equals(ex.param("is_default")) ? "1" : "0");
		if (addr.optString("is_default").equals("1"))
			for (JSONObject o : list)
				if (o != addr)
					o.put("is_default", "0");
		return Exchange.ok().put("data", addr);
	}

	/** Uses an issued recharge code for one of the account's cameras. */
	static Object useCard(Exchange ex, Account a) throws JSONException {
		JSONObject camera = CloudStandIn.store().cameras(a).get(ex.param("camera_id", ""));
		if (camera == null)
			return Exchange.fail(4021);
		JSONObject card = cards.remove(ex.param("code_num", "").trim());
		if (card == null)
			return Exchange.fail(4000, "兑换码无效或已使用");
		addDays(camera, card.optInt("days"));
		exchanges.computeIfAbsent(a.userId, k -> new JSONArray()).put(new JSONObject().put("ctime", now())
				.put("epack_name", card.optString("epack_name")).put("times", card.optString("times"))
				.put("code_num", ex.param("code_num").trim()).put("camera_id", camera.optString("camera_id")));
		return Exchange.ok();
	}

	/** The pages the renewal screens show; a page without a session sends the app kjb:refresh_token. */
	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "<p><a href=\"kjb:close\">关闭</a></p></body></html>";
	}

	static Object renewalPage(Exchange ex) {
		Account a = ex.account();
		if (a == null)
			return page("登录已过期", "<p><a href=\"kjb:refresh_token\">重新登录</a></p>");
		StringBuilder b = new StringBuilder("<table>");
		String only = ex.param("camera_id");
		for (JSONObject c : CloudStandIn.store().cameras(a).values())
			if (only == null || only.equals(c.optString("camera_id")))
				b.append("<tr><td>").append(c.optString("camera_name")).append("</td><td>云存储剩余").append(leftDays(c)).append("天</td></tr>");
		b.append("</table><h4>套餐</h4><ul>");
		for (int i = 0; i < plans.length(); i++)
			b.append("<li>").append(plans.optJSONObject(i).optString("epack_name")).append(" ¥")
					.append(plans.optJSONObject(i).optString("actual_price")).append("</li>");
		return page("云存储服务", b.append("</ul>").toString());
	}

	static Object renewalRecordPage(Exchange ex) {
		Account a = ex.account();
		if (a == null)
			return page("登录已过期", "<p><a href=\"kjb:refresh_token\">重新登录</a></p>");
		StringBuilder b = new StringBuilder("<ul>");
		for (JSONObject o : orders(a).values())
			if (o.optString("order_type").equals("wxpay") && o.optInt("status") == 2)
				b.append("<li>").append(o.optString("ctime")).append(' ').append(o.optString("camera_name")).append(' ')
						.append(o.optString("epack_name")).append(" x").append(o.optString("order_num")).append("</li>");
		return page("续费记录", b.append("</ul>").toString());
	}
}
