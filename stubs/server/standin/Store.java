// Stands in for the camera cloud service: what it holds in memory (accounts, sessions, cameras by account, codes sent).
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.i18n.phonenumbers.PhoneNumberUtil;
import com.android.i18n.phonenumbers.Phonenumber;

public final class Store {

	public static final class Account {
		public final String userId;
		/** National number, with its country calling code. */
		public String mobile = "";
		public String code = "86";
		public String email = "";
		public String password;
		/** Account protection: "1" on, "-1" off. */
		public String flag = "-1";
		/** An e-mail account is active once a password was set from its mail. */
		public boolean activated = true;
		/** What each phone sent when it signed in, by device_uuid. */
		public final Map<String, JSONObject> devices = new LinkedHashMap<>();

		Account(String userId) {
			this.userId = userId;
		}

		/** The "user" object of a sign-in answer; mobile holds the name the account signs in with. */
		public JSONObject toJson() throws JSONException {
			return new JSONObject().put("user_id", userId).put("mobile", mobile.isEmpty() ? email : mobile)
					.put("email", email).put("code", code).put("flag", flag);
		}
	}

	/** A code sent by SMS, with when it was sent. */
	public static final class Code {
		public final String value;
		public final long sentAt = System.currentTimeMillis();

		Code(String value) {
			this.value = value;
		}
	}

	public final Map<String, Account> accounts = new LinkedHashMap<>();
	/** Session token to user_id. */
	public final Map<String, String> sessions = new HashMap<>();
	/** user_id to camera_id to camera, as the camera calls answer it. */
	public final Map<String, Map<String, JSONObject>> cameras = new HashMap<>();
	/** Image captcha token to its text. */
	public final Map<String, String> captchas = new HashMap<>();
	/** SMS codes by purpose, country code and mobile, e.g. "register 86 13800000000". */
	public final Map<String, Code> codes = new HashMap<>();
	/** Failed sign-ins by name, e.g. "86 13800000000" or an e-mail address. */
	public final Map<String, Integer> loginErrors = new HashMap<>();
	/** Token of a link sent by mail to the user_id whose password it sets. */
	public final Map<String, String> mailLinks = new HashMap<>();
	/** Every SMS and mail "sent": {to, text}. */
	public final List<String[]> outbox = new ArrayList<>();

	/** The hosts the app is told to use, all served here. */
	public final JSONObject domains = new JSONObject();
	/** Settings the app fetches after signing in (device/get/baseinfo "data"). */
	public final JSONObject baseInfo = new JSONObject();
	public final JSONArray countries = new JSONArray();

	private final SecureRandom random = new SecureRandom();

	Store() {
		try {
			domains.put("shadow_domain", "stream.service.example").put("shadow_domain_ssl", "stream.service.example")
					.put("twinkle_domain", "relay.service.example").put("message_domain", "message.service.example:443")
					.put("sirius_domain", "api.service.example");
			PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
			for (String region : new TreeSet<>(phones.getSupportedRegions())) {
				Locale where = new Locale("", region);
				Phonenumber.PhoneNumber example = phones.getExampleNumberForType(region, PhoneNumberUtil.PhoneNumberType.MOBILE);
				int length = example == null ? 0 : phones.getNationalSignificantNumber(example).length();
				countries.put(new JSONObject().put("abbre", region).put("country_id", region)
						.put("country_code", String.valueOf(phones.getCountryCodeForRegion(region)))
						.put("name_cn", where.getDisplayCountry(Locale.SIMPLIFIED_CHINESE))
						.put("name_en", where.getDisplayCountry(Locale.ENGLISH))
						.put("phone_length", String.valueOf(length))
						.put("phone_rule", length == 0 ? "\\d+" : "\\d{" + length + "}"));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public Account create() {
		Account a = new Account(String.valueOf(100001 + accounts.size()));
		accounts.put(a.userId, a);
		return a;
	}

	public Account byMobile(String code, String mobile) {
		for (Account a : accounts.values())
			if (a.mobile.equals(mobile) && a.code.equals(code))
				return a;
		return null;
	}

	public Account byEmail(String email) {
		for (Account a : accounts.values())
			if (a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	/** A name with "@" is an e-mail address, else a mobile number under the country code. */
	public Account byName(String code, String name) {
		return name.contains("@") ? byEmail(name) : byMobile(code, name);
	}

	public String startSession(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, a.userId);
		return token;
	}

	public Account session(String token) {
		String id = token == null ? null : sessions.get(token);
		return id == null ? null : accounts.get(id);
	}

	public Map<String, JSONObject> cameras(Account a) {
		return cameras.computeIfAbsent(a.userId, k -> new LinkedHashMap<>());
	}

	public String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(random.nextInt(10));
		return b.toString();
	}

	/** "Sends" an SMS or mail: kept in the outbox and printed. */
	public void send(String to, String text) {
		outbox.add(new String[] { to, text });
		System.out.println("camera cloud stand-in sends to " + to + ": " + text);
	}

	/** The last text sent to this number or address, or null. */
	public String lastSent(String to) {
		synchronized (CloudStandIn.class) {
			for (int i = outbox.size() - 1; i >= 0; i--)
				if (outbox.get(i)[0].equals(to))
					return outbox.get(i)[1];
			return null;
		}
	}

	/** user_id to the messages the account's message list shows (alarms, share invitations and answers), oldest first. */
	public final Map<String, List<JSONObject>> messages = new HashMap<>();

	public List<JSONObject> messages(Account a) {
		return messages.computeIfAbsent(a.userId, k -> new ArrayList<>());
	}
}
