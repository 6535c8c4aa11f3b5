/*
 * Receives WeChat SDK callbacks for login and message sharing. For a login, the returned code is
 * exchanged for an access token, and the token and openid are then used to fetch the user's
 * profile. Both HTTP replies come back to apiHandler as messages 1105 and 1106. Selected profile
 * fields are stored in static ApiConfig fields before the screen finishes. Share results only set
 * ApiConfig.isLoggedIn. Every failure shows a dialog that cannot be cancelled and whose button
 * closes the screen.
 */
package com.zalrerix.lelink2.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zalrerix.lelink2.api.AccessTokenUrl;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.WxAccessTokenRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ShareHelper;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class WXEntryActivity extends LVBaseActivity implements IWXAPIEventHandler {
	private IWXAPI wxApi;
	private ShareHelper apiHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The handler has to exist before handleIntent delivers a response, because onResp may
		// start a request that replies through apiHandler.
		setApiHandler();
		apiHelper = new ShareHelper(this);
		wxApi = apiHelper.getWxApi();
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void setApiHandler() {
		// Created on the main thread, so replies are handled there. The what codes match the first
		// argument given to each HttpResponse2.
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1105:	//require access_token
					handleAccessTokenResult(msg);
					break;
				case 1106: //get wechat info
					handleUserInfoResult(msg);
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void setUIHandler() {
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		//handle wechat login operations
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) 
		{
			SendAuth.Resp authResp = (SendAuth.Resp)resp;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				String state = authResp.state;
				// Proceeds only when state is non-empty and equals "WXLogin"; a null state or a
				// state such as "other" goes to the error dialog.
				if (!(TextUtils.isEmpty(state) || !TextUtils.equals(state, "WXLogin"))) 
				{ 
					String authCode = authResp.code; 
					requestAccessToken(authCode); 
				} 
				else
				{ 
					showErrorDialog("传入的state错误！");
				}
				
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				showErrorDialog("用户取消，无法完成下面操作！");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				showErrorDialog("用户拒绝授权，无法完成下面操作！");
				break;
			default:
				showErrorDialog("用户授权失败，无法完成下面操作！");
				break;
			}
			
		}
		//handle wechat send message results
		else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) 
		{
			// Only ERR_OK sets isLoggedIn to true; every other code clears it. The screen then
			// finishes at once, unlike the login branch, which finishes through the request chain
			// or the dialog button.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				ApiConfig.isLoggedIn = true;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ApiConfig.isLoggedIn = false;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				ApiConfig.isLoggedIn = false;
				break;
			default:
				ApiConfig.isLoggedIn = false;
				break;
			}
			finish();
		}
	} 
	
	@Override 
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent); 
		// setIntent makes getIntent return the latest WeChat result when this activity is reused.
		setIntent(intent); 
		wxApi.handleIntent(intent, this);
	}
	
	
	private void requestAccessToken(String code)
	{
		// Trades the one-time authorization code for a token using the authorization_code grant;
		// the reply arrives as message 1105.
		WxAccessTokenRequest tokenRequest = new WxAccessTokenRequest("https://api.weixin.qq.com/sns/oauth2/access_token", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code, "authorization_code");	
		HttpResponse2 response = new HttpResponse2(1105, 1);
		ApiClient.sendRequestWithAuth(apiHandler, tokenRequest, response);
	}

	private void showErrorDialog(String errorMsg) {
		MessageDialog errorDialog = new MessageDialog(this);
		// Because the dialog cannot be cancelled, its button is the only way out, and the button
		// finishes the screen.
		errorDialog.setCancelable(false);
		errorDialog.setMessage((CharSequence) errorMsg);
		errorDialog.setSingleButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXEntryActivity.this.finish();
			}
		});
		errorDialog.show();
	}
	
	// get token result message
	private void handleAccessTokenResult(Message msg) {
		// arg1 carries the HTTP status. A 200 reply can still report an error in its JSON body, so
		// errcode is checked next.
		if (msg.arg1 == HttpURLConnection.HTTP_OK) 
		{
			JSONObject jsonObj = ((HttpResponse2)msg.obj).getJson();
			if (jsonObj.has("errcode")) 
			{
				showErrorDialog("获取access_token失败！错误信息：" + jsonObj.optString("errmsg"));
			}
			else 
			{
				String accessToken = jsonObj.optString("access_token"); 
				String expiresIn = jsonObj.optString("expires_in");
				String refresh_token = jsonObj.optString("refresh_token"); 
				String openId = jsonObj.optString("openid"); 
				String scope = jsonObj.optString("scope");
				
				// The token and openid from this reply authorize the profile request, whose reply
				// arrives as message 1106.
				AccessTokenUrl userInfo = new AccessTokenUrl("https://api.weixin.qq.com/sns/userinfo", accessToken, openId);
		        HttpResponse2 response = new HttpResponse2(1106, 1);
		        ApiClient.sendRequestWithAuth(apiHandler, userInfo, response);
			}
		}
		else
		{
			showErrorDialog("获取Access_token失败，无法完成下面操作！");
		}
	}
	
	// get user info result message
	private void handleUserInfoResult(Message msg) {
		if (msg.arg1 == HttpURLConnection.HTTP_OK) 
		{
			JSONObject jsonObj = ((HttpResponse2)msg.obj).getJson();
			if (jsonObj.has("errcode")) 
			{
				showErrorDialog("获取微信用户信息失败！错误信息：" + jsonObj.optString("errmsg"));
			}
			else 
			{
				String openId = jsonObj.optString("openid"); 
				String nickName = jsonObj.optString("nickname");
				String sex = jsonObj.optString("sex");
				String province = jsonObj.optString("province");
				String city = jsonObj.optString("city");
				String country = jsonObj.optString("country");
				String headImgUrl = jsonObj.optString("headimgurl");
				String privilege = jsonObj.optString("privilege"); 
				String unionid = jsonObj.optString("unionid"); 
				
				// Static ApiConfig fields are shared with the rest of the app: openid is stored in
				// accessToken, nickname in cookie and the avatar URL in deviceId.
				ApiConfig.accessToken = openId;
				ApiConfig.cookie = nickName;
				ApiConfig.deviceId = headImgUrl;
				
				finish();
			}
		}
		else
		{
			showErrorDialog("获取微信用户信息失败，无法完成下面操作！");
		}
	}
}
