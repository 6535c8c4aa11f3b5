/*
 * Final step of mobile sign-up: the user picks a password twice and validatePasswords checks it.
 * When the launching Intent asked for mobile registration, a domestic or overseas register request
 * is sent, chosen by the "code" extra. A successful register reply triggers a login with the same
 * password. A successful login stores the user id, mobile number, code and encrypted password in
 * ApiClient settings, then finishes with RESULT_OK. Failed API replies and local validation errors
 * both appear in a ConfirmDialog whose text this activity fills in from onShow.
 */
package com.zalrerix.lelink2.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LoginRequest;
import com.zalrerix.lelink2.api.MobileRegisterRequest;
import com.zalrerix.lelink2.api.OverseaLoginRequest;
import com.zalrerix.lelink2.api.OverseaMobileRegisterRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.util.ConfirmDialog;
import com.zalrerix.lelink2.util.DesCipher;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class LVSetPasswordActivity extends LVBaseActivity implements DialogInterface.OnShowListener{

    private ImageView returnButton = null;
    private Button finishButton = null;
    private EditText passwordInput = null;
    private EditText confirmPasswordInput = null;
    /**
     * Comes from the "register_with_mobile" extra. When it is false, the finish button still
     * validates the passwords but sends nothing.
     */
    private boolean registerWithMobile = false;
    private String uuid = "";

    @Override
    protected void setApiHandler() {
        apiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The check runs before the switch, so a failed reply never reaches the login or
                // save steps. The error codes travel to onShow as dialog extras because onShow
                // builds the text from them.
                if(!validAPIResponseMessage(msg)){
                	ConfirmDialog dialog = new ConfirmDialog(LVSetPasswordActivity.this, R.style.confirm_dialog, R.layout.confirm_dialog);
                	// The register flag tells onShow to build its text from the stored arg1 and
                	// arg2 rather than from a content string.
                	dialog.setBooleanExtra("register", true);
                    dialog.setIntExtra("msg.arg1", msg.arg1);
                    dialog.setIntExtra("msg.arg2", msg.arg2);
                    dialog.setOnShowListener(LVSetPasswordActivity.this);
                	dialog.show();
                    return;
                }

                switch(msg.what) {
                    case 1003 : // 登录结果
                    	saveLoginResult(msg);
                        break;
                    
                    case 1002 : // 手机注册结果
                        requestSetPassword(msg);
                        break;
                        
					case 1027 : // 邮箱注册结果
						showRegEmailSuccess(msg);
						break;

					default:
						break;
				}
            }
        };
    }

    /**
     * Shows a fixed dialog whose confirm button only dismisses it; the message itself is not read.
     */
    private void showRegEmailSuccess(Message msg){
    	ConfirmDialog dialog = new ConfirmDialog(LVSetPasswordActivity.this, R.style.confirm_dialog, R.layout.reg_email_success);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            
            @Override
            public void onShow(final DialogInterface dialog2) {
            	ConfirmDialog d = (ConfirmDialog)dialog2;
                Button buttonConfirm = (Button)d.findViewById(R.id.confirm_button);
				buttonConfirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog2.dismiss();
					}
				});
            }
        });
        dialog.show();

    }
    
	/**
	 * Runs after a successful register reply and logs in with the password just typed, so the new
	 * account signs in straight away. Cookies are cleared before each login.
	 */
	private void requestSetPassword(Message msg) {
		if (this.getIntent().getStringExtra("code").equalsIgnoreCase("86")) {
			LoginRequest lr = new LoginRequest(this.getIntent().getStringExtra("mobile"),
					passwordInput.getText().toString(), uuid);
			HttpResponse2 response = new HttpResponse2(1003, 1);
			ApiClient.clearCookies(mContext);
			ApiClient.sendRequest(apiHandler, lr, response);
		} else {
			OverseaLoginRequest lr = new OverseaLoginRequest(this.getIntent().getStringExtra("mobile"),
					this.getIntent().getStringExtra("code"), passwordInput.getText().toString(), uuid);
			HttpResponse2 response = new HttpResponse2(1003, 1);
			ApiClient.clearCookies(mContext);
			ApiClient.sendRequest(apiHandler, lr, response);
		}
	}
	
    /**
     * The flag and the account fields are written in separate try blocks, so a missing flag stores
     * "-1" and the rest still runs. Errors in the second block are only printed, and RESULT_OK is
     * returned in every case.
     */
    private void saveLoginResult(Message msg){

        HttpResponse2 tr = (HttpResponse2)msg.obj;
        try {
			ApiClient.getSettings(this).edit().putString("mainFlag", tr.getJson().getJSONObject("user").getString("flag")).commit();
		} catch (JSONException e2) {
			e2.printStackTrace();
			ApiClient.getSettings(this).edit().putString("mainFlag", "-1").commit();
		}
        try {

            if( ApiClient.getSettings(this) != null){
            	ApiClient.getSettings(this).edit().putString("user_id", tr.getJson().getJSONObject("user").getString("user_id")).commit();
            	ApiClient.getSettings(this).edit().putString("mobile", this.getIntent().getStringExtra("mobile")).commit();
            	// The code comes from the same Intent extra that chose the login request type in
            	// requestSetPassword.
            	ApiClient.getSettings(this).edit().putString("code", this.getIntent().getStringExtra("code")).commit();
        		String des_key = "YOUR_DES_KEY";
        		// The password is stored DES-encrypted, with encryptDES set to true in the same
        		// edit.
        		ApiClient.getSettings(this).edit().putString("password", DesCipher.encrypt(passwordInput.getText().toString(), des_key)).putBoolean("encryptDES", true).commit(); //密码保存
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }




        setResult(Activity.RESULT_OK);
        finish();
    
	}


    @Override
    protected void setUIHandler() {
        passwordInput = (EditText)findViewById(R.id.password);
        confirmPasswordInput = (EditText)findViewById(R.id.confirm_password);
        // 返回按钮
        returnButton = (ImageView)findViewById(R.id.return_button);

        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back returns RESULT_CANCELED without sending any request.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // 完成
        finishButton = (Button)findViewById(R.id.set_password_finish_button);
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validatePasswords shows its own dialog on failure, so nothing more is done here
                // in that case.
                if(validatePasswords()){
                    String mobile = getIntent().getStringExtra("mobile");
                    String captcha = getIntent().getStringExtra("captcha");
                    // Both branches tag the reply 1002, so the handler moves on to
                    // requestSetPassword.
                    if(registerWithMobile){
                    	if(getIntent().getStringExtra("code").equalsIgnoreCase("86")){// 中国
                    		MobileRegisterRequest r = new MobileRegisterRequest(mobile, passwordInput.getText().toString(), captcha);
                            HttpResponse2 response = new HttpResponse2(1002, 1);
                            ApiClient.sendRequestWithAuth(apiHandler, r, response);
                    	}else{
                    		OverseaMobileRegisterRequest mr = new OverseaMobileRegisterRequest(mobile, getIntent().getStringExtra("code"), passwordInput.getText().toString(), captcha);
                    		URI requestUri = mr.uri;
                    		HttpResponse2 response = new HttpResponse2(1002, 1);
                            ApiClient.sendRequestWithAuth(apiHandler, mr, response);
                    	}
                    }

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Read before setUIHandler so the finish listener sees it. The uuid read next is kept for
        // the later login.
        registerWithMobile = this.getIntent().getBooleanExtra("register_with_mobile", false);
        uuid = ApiClient.getSettings(this).getString("uuid", "");
        // setContentView must come before setUIHandler, whose findViewById calls need the layout.
        // setUIHandler in turn must come before applyCurrentTheme, which styles finishButton.
        setContentView(R.layout.set_password);
        setApiHandler();
        setUIHandler();
        applyCurrentTheme();
    }
    

	@Override
	protected void applyCurrentTheme(){
		super.applyCurrentTheme();
		// 完成
		ThemeManager tm = ThemeManager.getInstance(this);
		tm.applyBackgroundColor(finishButton, "light_blue_button_color");
	}

    private boolean validatePasswords(){
        String errorMsg = "";
        boolean valid = true;
        // 密码强度验证
        final Pattern pattern = Pattern.compile("^.{6,16}$");
        Matcher passwordMatcher = pattern.matcher(passwordInput.getText().toString());
        Matcher confirmPasswordMatcher = pattern.matcher(confirmPasswordInput.getText().toString());
        if(!passwordMatcher.find() || !confirmPasswordMatcher.find()){
            errorMsg = "密码长度应在6到16位之间";
            valid = false;
        }else{
            if(passwordInput.getText().toString().compareTo(confirmPasswordInput.getText().toString()) != 0){
                valid = false;
                errorMsg = "两次输入密码不相同";
            }
        }

        // Only the content extra is set here, unlike the API error path, which also sets register
        // and the two codes.
        if(valid == false){
        	ConfirmDialog dialog = new ConfirmDialog(this, R.style.confirm_dialog, R.layout.confirm_dialog);
        	dialog.setStringExtra("content", errorMsg);
            dialog.setOnShowListener(this);
        	dialog.show();
        }
        
        return valid;
    }

	/**
	 * Serves both dialog paths. The register extra decides whether the text comes from
	 * ApiConfig.getErrorMessage with the stored codes (defaulting to 0 when absent) or from the
	 * content string.
	 */
	@Override
	public void onShow(DialogInterface dialog1) {
		ConfirmDialog dialog = (ConfirmDialog) dialog1;
		dialog.setSingleButtonMode(true);
		if(dialog.getBooleanExtra("register")){
			dialog.setActionText(ApiConfig.getErrorMessage(dialog.getIntExtra("msg.arg1", 0), dialog.getIntExtra("msg.arg2", 0)));
		}else
			dialog.setActionText(dialog.getStringExtra("content"));
	}
}
