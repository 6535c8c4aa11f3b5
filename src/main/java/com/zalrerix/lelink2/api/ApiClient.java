/*
 * Sends HTTP requests on background threads and hands each outcome to a caller's Handler as a
 * Message. The Message carries the response object in obj, its status in what, the HTTP code in
 * arg1 and a parsed result code in arg2. The first getInstance call builds the singleton, which
 * installs a process-wide cookie manager, sets up a pooled Apache client and two Handlers, and
 * creates the contact-name cache. Static fields hold session values shared by every caller: the
 * token for the Authorization header and the last Set-Cookie value. Helpers also store serialized
 * objects in SharedPreferences, resolve phone numbers to contact names and clear cookies.
 */
package com.zalrerix.lelink2.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.zalrerix.lelink2.login.CountryInfo;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SettingsPrefs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApiClient {
	private static ApiClient instance = null;

	// for client http request
	private DefaultHttpClient httpClient = null;
	private ClientConnectionManager connectionManager = null;
	public CookieStore cookieStore = null;

	// for handle http request batch
	private static Handler queueHandler = null;
	/**
	 * FIFO of tasks drained by queueHandler, which always takes the head first.
	 */
	private static ArrayList<ApiAsyncTask> pendingTasks = null;

	/**
	 * Maps a phone number to the display name found for it. Only successful lookups are stored. It
	 * is created by getInstance, not by the constructor.
	 */
	private static HashMap<String, String> contactNameCache = null;
	private static String TAG = "LVAPI";

	/**
	 * Sent verbatim as the Authorization header by sendRequestWithAuth and sendRequestDelayed. It
	 * is volatile, so a value set on one thread is visible to the request threads.
	 */
	private static volatile String token = "";


	private Handler responseHandler = null;
	private Map<String, DefaultHttpClient> httpClients = null;
	private static Map<Handler, List<ApiAsyncTask>> handlerTasks = null;
	/**
	 * The constructor installs it as the default CookieHandler. From then on, HttpURLConnection
	 * requests in the process store and resend cookies through it.
	 */
	public static CookieManager cookieManager = null;
	/**
	 * Last value passed to saveCookie. When sendRequest supplies it, only the name=value part is
	 * kept.
	 */
	private static String cookie = null;

	private static String account = "";

	private static int state = 0;

	private static List<CountryInfo> deviceList =null;


	public static List<CountryInfo> getDeviceList() {
		return deviceList;
	}

	public static void setDeviceList(List<CountryInfo> deviceList) {
		ApiClient.deviceList = deviceList;
	}

	public static int getState() {
		return state;
	}

	public static void setState(int state) {
		ApiClient.state = state;
	}

	public static String getAccount() {
		return account;
	}

	public static void setAccount(String account) {
		ApiClient.account = account;
	}

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		ApiClient.token = token;
	}

	/**
	 * Returns the private "settings" preferences file, or null for a null context, so callers must
	 * check the result.
	 */
	public static SharedPreferences getSettings(Context context) {
		if (context != null) {

			return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		return null;
	}


    /**
     * Java-serializes the object, Base64-encodes it without line breaks and commits it
     * synchronously under key in the private "base64" preferences file. It returns false for a
     * null context or when writing fails, for example with the NotSerializableException (an
     * IOException) thrown for an object that is not Serializable.
     */
    public static boolean saveObject(Context context, String key, Object object) {

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                // Save Java object
                oos.writeObject(object);
                String base64 = new String(Base64.encode(baos.toByteArray(), Base64.NO_WRAP));
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(key, base64);
                editor.commit();
            } catch (IOException ex) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads an object stored by saveObject from sharedPreferences.
     *
     * @param context
     * @param key
     *            the key on sharedPreferences
     * @return object, or null if it can not be read.
     */
    public static Object loadObject(Context context, String key) {
        if (context != null) {
            Object obj = null;

            SharedPreferences sp = context.getSharedPreferences("base64", Context.MODE_PRIVATE);

            // A missing key or data that does not deserialize ends in one of the caught exceptions
            // below, so the caller just gets null.
            String base64 = sp.getString(key, "");
            // DEFAULT decoding also accepts the NO_WRAP output written by saveObject.
            byte[] buf = Base64.decode(base64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            } catch (StreamCorruptedException ex) {
            } catch (IOException ex) {
            } catch (ClassNotFoundException ex) {
            }
            return obj;
        } else {
            return null;
        }
    }
	/**
	 * Runs once, from getInstance. The Handlers are built without a Looper argument, so they bind
	 * to the calling thread's Looper, and construction fails on a thread that has none.
	 */
	private ApiClient() {

		// Common init
		cookieStore = new BasicCookieStore();
		// initHttpClient replaces the BasicCookieStore just assigned with the client's own store.
		initHttpClient();

		pendingTasks = new ArrayList<ApiAsyncTask>();

		// runs queued tasks one after another, 100 ms apart
		queueHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10005:
					if (pendingTasks.size() > 0) {
						ApiAsyncTask task = pendingTasks.remove(0);
						// An AsyncTask can execute only once, so a task that was already started
						// or finished is dropped without running.
						if (task.getStatus() == AsyncTask.Status.PENDING)
							task.execute(task.getRequest());

						// The handler reschedules itself only while work remains; once the list is
						// empty, a new 10005 message is needed to start draining again. Example:
						// three queued tasks and one message run at about 0, 100 and 200 ms.
						if (pendingTasks.size() > 0)
							queueHandler.sendEmptyMessageDelayed(10005, 100);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Runs the task carried in msg.obj on the Looper thread this handler is bound to.
				case 2002:
					ApiAsyncTask task = (ApiAsyncTask) msg.obj;
					task.execute(task.getRequest());
					break;
				}
			}
		};

		httpClients = new HashMap<String, DefaultHttpClient>();
		handlerTasks = new HashMap<Handler, List<ApiAsyncTask>>();

		cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		// HttpURLConnection consults the default CookieHandler, so after this line the send
		// methods keep session cookies between calls.
		CookieHandler.setDefault(cookieManager);
	}

	/**
	 * Builds the pooled Apache client with up to 100 connections in total, HTTP/1.1, plain http on
	 * port 80 and TLS on 443. It uses 40 s connect and 20 s read timeouts and sends all cookies in
	 * one header. The send methods below use HttpURLConnection with their own 60 s timeouts.
	 */
	private void initHttpClient() {
		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		HttpParams params = new BasicHttpParams();
		int maxTotalConn = 100;
		ConnManagerParams.setMaxTotalConnections(params, maxTotalConn);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		int connectTimeout = 40000;
		int socketTimeout = 20000;
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
		params.setParameter("http.protocol.single-cookie-header", true);

		connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

		httpClient = new DefaultHttpClient(connectionManager, params);
		cookieStore = httpClient.getCookieStore();

	}

	/**
	 * Lazily builds the singleton and the contact-name cache together. There is no locking, so the
	 * first call should come from one thread that has a Looper.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
			contactNameCache = new HashMap<String, String>();
		}
		return instance;
	}

	/**
	 * Runs one request on a new thread and posts the outcome to handler. arg1 is the HTTP status,
	 * 0 before a response and -10000 after any exception. arg2 starts at 2000 and becomes the
	 * parseResultCode value in mode 1, or -1 for an empty body or an exception. Example: a 200
	 * reply that parses to 0 arrives as arg1 200, arg2 0; if parseResultCode throws, arg2 stays
	 * 2000.
	 */
	public static void sendRequest(final Handler handler,final BaseRequest request, final HttpResponse2 response) {
		Runnable runnable = new Runnable() {
			public void run() {
				// a 404 response is not passed on to the handler
				boolean is404 = false;

				Message msg = new Message();
				msg.what = response.getStatus();
				msg.obj = response;
				msg.arg1 = 0;
				msg.arg2 = 2000;

				// isGet chooses which of the request's two Apache request objects supplies the URL
				// and the device-id header.
				boolean isGet = request.isGet();

				HttpURLConnection conn = null;
				InputStream instm = null;
				try {

					URL urlString;
					if (isGet)
						urlString = request.getRequest.getURI().toURL();
					else
						urlString = request.postRequest.getURI().toURL();

					LogUtil.debug(TAG, "http request with url " + urlString.toString());
					conn = (HttpURLConnection) urlString.openConnection();

					conn.setDefaultUseCaches(false);
					conn.setUseCaches(false);
					conn.setDoInput(true);
					// Redirects are not followed, so a 3xx reply is read as it is and its
					// Set-Cookie can still be captured.
					conn.setInstanceFollowRedirects(false);

					// Only the device-id header is copied from the Apache request; any other
					// header set on it is not sent.
					if (!isGet)
					{
						Header deviceId = request.postRequest.getFirstHeader("x-lenovows-device-id");
						if (deviceId != null)
							conn.addRequestProperty("x-lenovows-device-id", deviceId.getValue());
					}
					else
					{
						Header deviceId = request.getRequest.getFirstHeader("x-lenovows-device-id");
						if (deviceId != null)
							conn.addRequestProperty("x-lenovows-device-id", deviceId.getValue());
					}

					conn.setRequestMethod(isGet ? "GET" : "POST");

					conn.setReadTimeout(60000);
					conn.setConnectTimeout(60000);
					if (!isGet) {
						// The form entity is written as the POST body before the response is
						// requested.
						conn.setDoOutput(true);

						OutputStream outputs = new BufferedOutputStream(conn.getOutputStream());
						request.postRequest.getEntity().writeTo(outputs);
					}

					// 获取服务端响应数据
					instm = new BufferedInputStream(conn.getInputStream());

					msg.arg1 = conn.getResponseCode();
					is404 = (msg.arg1 == 404);

					String cookies = conn.getHeaderField("Set-Cookie");
					if (!TextUtils.isEmpty(cookies))
					{
						// Only the part before the first ';' is kept, which drops attributes:
						// "sid=abc; Path=/" becomes "sid=abc".
						int semi = cookies.indexOf(";");
						if (semi >= 0)
							cookies = cookies.substring(0, semi);
						saveCookie(cookies);
					}
					StringBuilder jsonSB = null;
					ByteArrayOutputStream baos = null;

					// 获取响应数据
					if (response.getMode() == 2) {
						baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = instm.read(buffer)) != -1) {
							baos.write(buffer, 0, len);
						}
					} else {
						jsonSB = new StringBuilder();
						ByteArrayOutputStream textBytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = instm.read(buffer)) != -1) {
							textBytes.write(buffer, 0, len);
						}
						jsonSB.append(new String(textBytes.toByteArray()));
					}

					conn.disconnect();

					// A mode other than 1, 2 or 3 reads the body but leaves both the response and
					// arg2 untouched.
					switch (response.getMode()) {
					case 1:

						String jsonStr = jsonSB.toString();

						// An empty body counts as failure (-1). A parse exception is only logged,
						// so arg2 keeps 2000.
						if (jsonStr.length() == 0) {
							msg.arg2 = -1;
						} else {
							try {
								msg.arg2 = response.parseResultCode(jsonStr);

							} catch (Exception e) {
								Log.e("----", "sdf");
								e.printStackTrace();
							}
						}

						LogUtil.debug(TAG, "http response with : " + jsonStr);
						break;

					case 2:
						response.setData(baos.toByteArray());
						break;

					case 3:
						String text = jsonSB.toString();
						response.setText(text);
						break;
					}

				} catch (Exception e) {
					// Any failure, such as a bad URL, I/O error or timeout, reports arg1 -10000
					// and arg2 -1, and the message is still sent.
					msg.arg2 = -1;
					msg.arg1 = -10000;
					LogUtil.warn(TAG, "API parse http response type: " + response.getStatus() + " with http result: "
                            + msg.arg1 + " encounter error: " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (instm != null) {
						try {
							instm.close();
						} catch (IOException e) {
						}
					}
					if (conn != null)
						conn.disconnect();
				}

				// handler may be null for calls that need no reply. sendMessage delivers on the
				// thread of the handler's Looper.
				if (handler != null && !is404)
					handler.sendMessage(msg);
			}
		};

		// Each call starts its own thread, so there is no cap on concurrent requests and no
		// ordering between their replies.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Uses the same flow and Message fields as sendRequest, with three differences. The stored
	 * token goes in the Authorization header, redirects are left at the connection default, and
	 * Set-Cookie is not passed to saveCookie, though the default CookieHandler still sees it.
	 */
	public static void sendRequestWithAuth(final Handler handler,final BaseRequest request, final HttpResponse2 response) {
		Runnable runnable = new Runnable() {
			public void run() {
				// a 404 response is not passed on to the handler
				boolean is404 = false;
				LogUtil.debug(TAG, "execute http request begin...");
				Message msg = new Message();
				msg.what = response.getStatus();
				msg.obj = response;
				msg.arg1 = 0;
				msg.arg2 = 2000;

				boolean isGet = request.isGet();

				HttpURLConnection conn = null;
				InputStream inStream = null;

				try {

					URL urlString;
					if (isGet)
						urlString = request.getRequest.getURI().toURL();
					else
						urlString = request.postRequest.getURI().toURL();

					LogUtil.debug(TAG,"http request with url:"+ urlString.toString());

					conn = (HttpURLConnection) urlString.openConnection();

					conn.setDefaultUseCaches(false);
					conn.setUseCaches(false);
					conn.setDoInput(true);
					// getToken is read when the thread runs, not when this method is called, so a
					// token set in between is the one sent.
					conn.addRequestProperty("Authorization", getToken());
					if (!isGet)
					{
						Header deviceId = request.postRequest.getFirstHeader("x-lenovows-device-id");
						if (deviceId != null)
							conn.addRequestProperty("x-lenovows-device-id", deviceId.getValue());
					}
					else
					{
						Header deviceId = request.getRequest.getFirstHeader("x-lenovows-device-id");
						if (deviceId != null)
							conn.addRequestProperty("x-lenovows-device-id", deviceId.getValue());
					}

					conn.setRequestMethod(isGet ? "GET" : "POST");

					conn.setReadTimeout(60000);
					conn.setConnectTimeout(60000);
					LogUtil.debug(TAG, "http request connect:");
					if (!isGet) {
						conn.setDoOutput(true);
						OutputStream outputs = new BufferedOutputStream(
								conn.getOutputStream());
						request.postRequest.getEntity().writeTo(outputs);
					}

					inStream = conn.getInputStream();
					InputStream instm2 = new BufferedInputStream(inStream);

					msg.arg1 = conn.getResponseCode();
					LogUtil.debug(TAG, "http request resultCode:" + msg.arg1);
					is404 = (msg.arg1 == 404);

					conn.getHeaderFields();

					StringBuilder jsonSB = null;
					ByteArrayOutputStream baos = null;
					// The body is read fully before the stream is closed and the connection
					// dropped, so the parsing below works from memory.
					switch (response.getMode()) {
					case 2:
						baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = instm2.read(buffer)) != -1) {
							baos.write(buffer, 0, len);
						}
						break;
					default:
						jsonSB = new StringBuilder();
						ByteArrayOutputStream textBytes = new ByteArrayOutputStream();
						byte[] buffer2 = new byte[1024];
						int len2 = 0;
						while ((len2 = instm2.read(buffer2)) != -1) {
							textBytes.write(buffer2, 0, len2);
						}
						jsonSB.append(new String(textBytes.toByteArray()));
						break;
					}
					if (inStream != null) {
						inStream.close();
					}
					conn.disconnect();

					switch (response.getMode()) {

					case 1:

						String jsonStr = jsonSB.toString();
						if (jsonStr.length() == 0) {
							msg.arg2 = -1;
						} else {

							try {
								msg.arg2 = response.parseResultCode(jsonStr);
							} catch (Exception e) {
								Log.e("----", "sdf");
								e.printStackTrace();
							}
						}

						LogUtil.debug(TAG, "http response with : " + jsonStr);

						break;

					case 2:
						response.setData(baos.toByteArray());

						break;

					case 3:
						String text = jsonSB.toString();
						response.setText(text);
						break;
					}

				} catch (Exception e) {
					msg.arg2 = -1;
					msg.arg1 = -10000;
					LogUtil.warn(TAG, "API parse http response type: " + response.getStatus() + " with http result: "
                            + msg.arg1 + " encounter error: " + e.getMessage());
					e.printStackTrace();
				}

				if (handler != null && !is404)
					handler.sendMessage(msg);
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Authenticated request whose result Message is posted delay milliseconds after the response
	 * has been handled. It differs from the other two methods in three ways: there is no 404
	 * filter, the device-id header is copied only for POST, and a parseResultCode exception
	 * reaches the outer catch. As a result, an unparsable body reports arg1 -10000 and arg2 -1
	 * instead of keeping 2000.
	 */
	public static void sendRequestDelayed(final Handler handler, final BaseRequest request, final HttpResponse2 response, final int delay) {
		Runnable runnable = new Runnable() {
			public void run() {
				LogUtil.debug(TAG, "execute http request begin...");

				Message msg = new Message();
				msg.what = response.getStatus();
				msg.obj = response;
				msg.arg1 = 0;
				msg.arg2 = 2000;

				boolean isGet = request.isGet();

				URL urlString = null;
				try {
					HttpURLConnection conn = null;
					if (isGet)
						urlString = request.getRequest.getURI().toURL();
					else
						urlString = request.postRequest.getURI().toURL();

					LogUtil.debug(TAG, "http request with url " + urlString.toString());

					conn = (HttpURLConnection) urlString.openConnection();
					conn.addRequestProperty("Authorization", getToken());

					if (!isGet) {
						Header deviceId = request.postRequest.getFirstHeader("x-lenovows-device-id");
						if (deviceId != null)
							conn.addRequestProperty("x-lenovows-device-id", deviceId.getValue());
					}

					conn.setRequestMethod(isGet ? "GET" : "POST");

					conn.setReadTimeout(60000);
					conn.setConnectTimeout(60000);

					conn.setDefaultUseCaches(false);
					conn.setUseCaches(false);
					conn.setDoInput(true);
					if (!isGet) {
						conn.setDoOutput(true);
						OutputStream outputs = conn.getOutputStream();
						request.postRequest.getEntity().writeTo(outputs);
						// Pushes the whole entity out before the response is requested.
						outputs.flush();
					}

					InputStream instm = new BufferedInputStream(conn.getInputStream());

					msg.arg1 = conn.getResponseCode();
					LogUtil.debug(TAG, "http response with code :" + msg.arg1);

					conn.getHeaderFields();


					StringBuilder jsonSB = null;
					ByteArrayOutputStream baos = null;

					// 获取响应数据
					if (response.getMode() == 2) {
						baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = instm.read(buffer)) != -1) {
							baos.write(buffer, 0, len);
						}
					} else {
						jsonSB = new StringBuilder();
						ByteArrayOutputStream textBytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = instm.read(buffer)) != -1) {
							textBytes.write(buffer, 0, len);
						}
						jsonSB.append(new String(textBytes.toByteArray()));
					}
					if (conn != null)
						conn.disconnect();

					switch (response.getMode()) {
					case 1:

						String jsonStr = jsonSB.toString();

						if (jsonStr.length() == 0) {
							msg.arg2 = -1;
						} else {
							msg.arg2 = response.parseResultCode(jsonStr);
						}

						LogUtil.debug(TAG, "http response with : " + jsonStr);

						break;

					case 2:
						response.setData(baos.toByteArray());

						break;

					case 3:
						String text = jsonSB.toString();
						response.setText(text);
						break;
					}

				} catch (Exception e) {
					msg.arg1 = -10000;
					msg.arg2 = -1;

					LogUtil.warn(TAG, "API parse http response type: " + response.getStatus() + " with http result: "
                            + msg.arg1 + " encounter error: " + e.getMessage());

					e.printStackTrace();
				}

				// The delay counts from this point on the handler's queue. Example: delay 3000
				// after a request taking 500 ms delivers about 3.5 s after the call.
				if (handler != null)
					handler.sendMessageDelayed(msg, delay);
			}

		};

		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Returns the contact display name for a phone number. The number itself comes back when it is
	 * null, shorter than 11 characters or not found, or when the query throws. contactNameCache is
	 * created by getInstance, which must have run before a number of 11 or more characters is
	 * passed.
	 */
	public static String getContactName(Context context, String contactNo) {
		String result = contactNo;

		if (contactNo != null && contactNo.length() >= 11) {
			// Only found names are cached, so a number with no match is queried again on every
			// call.
			if (contactNameCache.containsKey(contactNo))
				result = contactNameCache.get(contactNo);
			else {
				try {
					Uri uri = ContactsContract.Data.CONTENT_URI;
					String[] projection = {
                            "data1", "display_name"
                    };

					// Spaced form of the first 11 characters: "13812345678" becomes "138 1234
					// 5678".
					String temp = contactNo.substring(0, 3) + " " + contactNo.substring(3, 7) + " "
							+ contactNo.substring(7, 11);

					// Matches phone rows whose number equals the plain or the spaced form, each
					// with or without the +86 prefix. A number stored in any other layout is not
					// found.
					String where = "mimetype='vnd.android.cursor.item/phone_v2' "
							+ "and (data1= ? or data1= ? or data1= ? or data1= ?)";
					String[] whereArgs = {
							contactNo, "+86" + contactNo, temp, "+86" + temp
					};

					// Sorted by display name, so when several contacts match, the first in
					// localized order is used.
					Cursor cursor = context.getContentResolver().query(uri, projection, where, whereArgs,
                            ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							contactNameCache.put(contactNo, cursor.getString(1));
							result = cursor.getString(1);
						}

						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Empties the java.net cookie store used by the HttpURLConnection senders, then removes all
	 * WebView cookies. The removal is persisted with CookieSyncManager.sync below Lollipop and
	 * with flush from Lollipop on. The string kept by saveCookie and its preferences copy are not
	 * touched.
	 */
	public static void clearCookies(Context context) {

		// cookieManager is null until getInstance has run; in that case only the WebView cookies
		// are cleared.
		if(cookieManager != null)
			cookieManager.getCookieStore().removeAll();

		try
		{
			android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();


			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				// On releases before Lollipop, CookieSyncManager has to exist before the WebView
				// CookieManager is used and synced.
				CookieSyncManager.createInstance(context);
			}
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.getInstance().sync();
			} else {
				cookieManager.flush();
			}
		}
		catch (Exception e)
		{
			// The WebView CookieManager can throw when the WebView package is unavailable; that
			// case is logged with a fixed message.
			String error = e.getMessage();
			if (error.contains("NameNotFoundException")) {
                LogUtil.error("clearCookies", "PackageManager$NameNotFoundException: com.android.webview");
			} else {
                LogUtil.error("clearCookies", e.getMessage());
			}

		}


	}

	public static String getCookie() {
		// Never returns null; an empty string stands for no cookie.
		return cookie == null ? "" : cookie;
	}

	/**
	 * Replaces rather than adds: the stored preference set holds only this one value, so any
	 * earlier cookie is dropped from it.
	 */
	public static void saveCookie(String cookie) {
		ApiClient.cookie = cookie;
		HashSet<String> set = new HashSet<String>();
		set.add(ApiClient.cookie);
		SettingsPrefs.putStringSet("pref_cookies_set", set);
		LogUtil.debug(TAG, "http request save cookie");
	}
}
