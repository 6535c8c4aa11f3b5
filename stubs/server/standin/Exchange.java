// Stands in for the camera cloud service: one call as read from the wire (query, form, JSON) and the answer written back.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Exchange {

	public String method;
	public String path;
	public String host;
	public boolean secure;
	/** Lower-case names. */
	public final Map<String, String> headers = new LinkedHashMap<>();
	/** Query and form fields together, the form last. */
	public final Map<String, String> params = new LinkedHashMap<>();
	/** The body when it is a JSON object, else null. */
	public JSONObject json;
	public byte[] body = new byte[0];

	public int status = 200;
	public String contentType = "application/octet-stream";
	public final Map<String, String> replyHeaders = new LinkedHashMap<>();
	/** Bytes a second at which the answer is sent; 0 for as fast as the line goes. */
	public int rate;

	public String header(String name) {
		return headers.get(name.toLowerCase());
	}

	/** A query/form field, else a field of the JSON body, else null. */
	public String param(String name) {
		if (params.containsKey(name))
			return params.get(name);
		return json != null && json.has(name) ? json.opt(name).toString() : null;
	}

	public String param(String name, String otherwise) {
		String v = param(name);
		return v == null ? otherwise : v;
	}

	/** The session token the app sends: the Authorization header, else x-lenovows-token, else the token cookie. */
	public String token() {
		String t = header("authorization");
		if (t == null || t.isEmpty())
			t = header("x-lenovows-token");
		String cookie = header("cookie");
		if ((t == null || t.isEmpty()) && cookie != null)
			for (String c : cookie.split(";\\s*"))
				if (c.startsWith("token="))
					t = c.substring(6);
		return t;
	}

	/** The signed-in account, or null. */
	public Store.Account account() {
		return CloudStandIn.store().session(token());
	}

	// Answers in the app's shape: result_code 2000 is success; any other code is the errno that
	// ApiConfig.getErrorMessage turns into text, and "msg", when present, is shown instead.

	public static JSONObject ok() {
		return fail(2000);
	}

	public static JSONObject fail(int code) {
		try {
			return new JSONObject().put("result_code", code);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject fail(int code, String msg) {
		try {
			return fail(code).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static Exchange read(InputStream in, boolean secure) throws IOException {
		String line = line(in);
		if (line == null || line.isEmpty())
			return null;
		Exchange ex = new Exchange();
		ex.secure = secure;
		String[] parts = line.split(" ");
		ex.method = parts[0];
		String target = parts.length > 1 ? parts[1] : "/";
		for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
			int colon = h.indexOf(':');
			if (colon > 0)
				ex.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
		}
		ex.host = ex.header("host") == null ? "" : ex.header("host");
		int q = target.indexOf('?');
		ex.path = q < 0 ? target : target.substring(0, q);
		if (q >= 0)
			parseForm(target.substring(q + 1), ex.params);
		ex.body = body(in, ex);
		String type = ex.header("content-type") == null ? "" : ex.header("content-type");
		String text = new String(ex.body, StandardCharsets.UTF_8).trim();
		if (type.contains("x-www-form-urlencoded"))
			parseForm(text, ex.params);
		else if (text.startsWith("{"))
			try {
				ex.json = new JSONObject(text);
			} catch (JSONException e) {
				ex.json = null;
			}
		return ex;
	}

	static void parseForm(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static byte[] body(InputStream in, Exchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(ex.header("transfer-encoding"))) {
			for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in))
				out.write(in.readNBytes(n));
			for (String t; (t = line(in)) != null && !t.isEmpty(); )
				;
		} else if (ex.header("content-length") != null) {
			out.write(in.readNBytes(Integer.parseInt(ex.header("content-length"))));
		}
		return out.toByteArray();
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0)
				return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
			if (c != '\r')
				b.write(c);
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	void write(OutputStream out, Object answer) throws IOException {
		byte[] data;
		if (answer instanceof JSONObject || answer instanceof JSONArray) {
			data = answer.toString().getBytes(StandardCharsets.UTF_8);
			contentType = "application/json;charset=utf-8";
		} else if (answer instanceof String) {
			data = ((String) answer).getBytes(StandardCharsets.UTF_8);
			contentType = "text/html;charset=utf-8";
		} else if (answer instanceof byte[]) {
			data = (byte[]) answer;
		} else {
			data = new byte[0];
		}
		StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Status") + "\r\n");
		head.append("Content-Type: ").append(contentType).append("\r\n");
		head.append("Content-Length: ").append(data.length).append("\r\n");
		head.append("Connection: close\r\n");
		for (Map.Entry<String, String> h : replyHeaders.entrySet())
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
		int step = rate > 0 ? Math.max(rate / 10, 1) : Math.max(data.length, 1);
		for (int at = 0; at < data.length && !"HEAD".equals(method); at += step) {
			out.write(data, at, Math.min(step, data.length - at));
			if (rate > 0) {
				out.flush();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new java.io.InterruptedIOException();
				}
			}
		}
		out.flush();
	}
}
