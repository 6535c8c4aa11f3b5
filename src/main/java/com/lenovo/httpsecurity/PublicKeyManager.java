/*
 * Fetches an RSA public key string from the server address in the static URL field and caches it
 * for later callers. getInstance requires URL to be set first. getPublicKey fetches only while the
 * cached key is empty, and returns DEFAULT_VALUE when the fetch still leaves it empty. The request
 * goes through SecurityCommunication.get with this object passed as the connector, whose
 * fixConnection sets the Content-Security header to 0.
 */
package com.lenovo.httpsecurity;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公有秘钥管理类</br>
 * !!!!!!</br>
 * 重要!!!!!</br>
 * 在使用RSA加密时，必须根据当前的服务器提前修改该类所有常量，否则无法启用</br>
 * 
 * 该类主要用于向服务器获取RSA加密时的公有秘钥，因此，提供请求参数的 URL 和 解析公有秘钥时返回的json数据是否正确，</br>
 * 的默认值</br>
 * 
 * 还有一个默认提供的公有秘钥，该秘钥用于在网络不好，无法初次通信得公有秘钥时，使用该秘钥进行登入加密</br>
 * 
 * */
public class PublicKeyManager implements FixConnector {

	private static PublicKeyManager sKeyMsgInstance;
	private PublicKeyManager() {}
	
	
	/**
	 * 用于向服务器获取公用秘钥的服务器地址
	 * <br>
	 * 必须使用,
	 * <br>
	 * getInstance 必须该值不为""的时候使用
	 * 确保该地址的访问是安全的
	 * */
	public static String URL = "";
	/**
	 * 默认的公有秘钥，
	 * <br>
	 * 在网络不好的时候，登入数据还有机会得到加密
	 * 确保该秘钥是你所应用服务器对应的秘钥
	 * */
	public static String DEFAULT_VALUE = "";
	
	public static PublicKeyManager getInstance(){
		// Checked on every call, so clearing URL later makes getInstance throw even after an
		// instance exists.
		if(TextUtils.isEmpty(URL))
			throw new NullPointerException("Must set PublicKeyManager.URL before gen instance");
		if(sKeyMsgInstance == null)
			sKeyMsgInstance = new PublicKeyManager();
		return sKeyMsgInstance;
	}
	
	private static String sPublicKey = "";


	/**
	 * 用于向服务器请求 RSA 加密的公钥
	 * */
	public void requestPublicKey(){
		String urlStr = URL;
		String buff = "";
		try {
			// On an exception buff stays empty, so the parse below throws JSONException and
			// sPublicKey keeps its previous value.
			buff = SecurityCommunication.get(urlStr,new HashMap<String, String>(),this,null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		JSONObject json = null;
		try {
			json = new JSONObject(buff);
			// Expects a response shaped like {"leass": {"key_str": "..."}}; any other shape
			// throws, is only printed, and leaves the cached key unchanged.
			json = json.getJSONObject("leass");
			sPublicKey = json.getString("key_str");
			Debug.outPut(sPublicKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取用于加密的公钥，内部封装了 requestPublicKey 的调用</br>
	 * */
	public String getPublicKey(){
		synchronized(sPublicKey){
			// requestPublicKey runs only while the cached key is empty; once a key is stored,
			// later calls return it without a network request.
			if(TextUtils.isEmpty(sPublicKey)){
				requestPublicKey();
				if(TextUtils.isEmpty(sPublicKey)){
					return DEFAULT_VALUE;
				}
			}
			return sPublicKey;
		}
	}

	@Override
	public void fixConnection(HttpURLConnection conn) {
		conn.setRequestProperty("Content-Security", "0");
	}

}
