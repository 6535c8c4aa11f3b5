/*
 * Final step of a password reset: the user types a new password twice, and it is checked for
 * length and match. A reset request is then sent, domestic when the "code" extra is 86 and
 * overseas otherwise, with the mobile number and captcha from the launching Intent. On a
 * successful reset, a dialog is shown with this activity as its Listener. onChanged2 logs in with
 * the new password, and saveResetResult stores the login reply in ApiClient settings and finishes
 * with RESULT_OK. Going back finishes with RESULT_CANCELED.
 */
package com.zalrerix.lelink2.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LoginRequest;
import com.zalrerix.lelink2.api.OverseaLoginRequest;
import com.zalrerix.lelink2.api.OverseaPasswordResetRequest;
import com.zalrerix.lelink2.api.PasswordResetRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.DesCipher;
import com.zalrerix.lelink2.util.Listener;
import com.zalrerix.lelink2.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class LVReSetPasswordActivity extends LVBaseActivity implements Listener{

    private TextView titleText = null;
    private TextView hintText = null;
    private Button finishButton = null;
    private EditText passwordInput = null;
    private EditText confirmPasswordInput = null;
    private String captcha = null; // 短信验证码
    private String mobile = null;
    private RelativeLayout returnLayout = null;
    private ImageView returnButton = null;
    /**
     * Read from settings in onCreate, empty when nothing is stored, and sent with the login
     * request.
     */
    private String uuid = "";
    /**
     * Overwritten in onCreate by the "code" extra, so this default is not a fallback for a missing
     * extra.
     */
    private String countryCode = "86"; // 国际码
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password);
        mContext = this;
        captcha = this.getIntent().getStringExtra("captcha");
        mobile = this.getIntent().getStringExtra("mobile");
        countryCode = this.getIntent().getStringExtra("code");
		uuid = ApiClient.getSettings(this).getString("uuid", "");
        // Order matters: setUIHandler needs the layout set above, and applyCurrentTheme styles
        // finishButton, which setUIHandler looks up.
        setApiHandler();
        setUIHandler();
        applyCurrentTheme();

        
    }

    @Override
    protected void setApiHandler() {
        apiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1003 : // 登录结果
						saveResetResult(msg);
						break;
                    case 1036 : // 重置密码结果
						showResetResult(msg);
						break;
                    default:
                        break;
				}
				super.handleMessage(msg);
            }
        };
    }

    private void showResetResult(Message msg){
        // Success requires arg1 of 200 and arg2 of 2000. Any other pair is turned into text by
        // ApiConfig.getErrorMessage and shown as a toast.
        if(msg.arg1 == 200 && msg.arg2 == 2000){
        	CommonUtils.showDialogWithCallback(this, getResources().getString(R.string.reset_moible_password_success), this);
        }else{
        	ToastUtil.show(this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
    }
    
    @Override
    protected void setUIHandler() {
    	
    	titleText = (TextView)findViewById(R.id.page_title);
        titleText.setText(getResources().getString(R.string.get_password_reset_password));
        
        hintText = (TextView)findViewById(R.id.hint);
        hintText.setText(getResources().getString(R.string.get_password_reset_password_hint));
        
        finishButton = (Button)findViewById(R.id.set_password_finish_button);
        passwordInput = (EditText)findViewById(R.id.password);
        confirmPasswordInput = (EditText)findViewById(R.id.confirm_password);
        // 完成
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String errorMsg = null;
                // 密码强度验证
                final Pattern pattern = Pattern.compile("^.{6,16}$");
                Matcher passwordMatcher = pattern.matcher(passwordInput.getText().toString());
                Matcher confirmPasswordMatcher = pattern.matcher(confirmPasswordInput.getText().toString());
                // Length is checked for both fields first, so the mismatch message only appears
                // when both lengths are valid.
                if(!passwordMatcher.find() || !confirmPasswordMatcher.find()){
                    errorMsg = "密码长度应在6到16位之间";
                }else{
                    if(passwordInput.getText().toString().compareTo(confirmPasswordInput.getText().toString()) != 0){
                        errorMsg = "两次输入密码不相同";
                    }
                }

                if(errorMsg != null){
                    ToastUtil.show(LVReSetPasswordActivity.this, errorMsg);
                }else{
                	// Picks between the domestic and overseas request classes. Both are sent with
                	// auth and tagged 1036, so the reply reaches showResetResult.
                	if(countryCode.equalsIgnoreCase("86")){// 中国
                		PasswordResetRequest r;
                		r = new PasswordResetRequest(mobile, passwordInput.getText().toString(), captcha);
                		HttpResponse2 response = new HttpResponse2(1036);
                		ApiClient.sendRequestWithAuth(apiHandler, r, response);
                	}else{
                		OverseaPasswordResetRequest mr = new OverseaPasswordResetRequest(
                				mobile, countryCode, passwordInput.getText().toString(), captcha);
                		HttpResponse2 response = new HttpResponse2(1036);
                		ApiClient.sendRequestWithAuth(apiHandler, mr, response);
                	}

                }
            }
        });

		returnButton = (ImageView) findViewById(R.id.return_button);
		returnLayout = (RelativeLayout) findViewById(R.id.return_layout);

		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReturnKeyDown();
			}
		});

		returnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps on the surrounding layout are forwarded to the button, so both end in
				// onReturnKeyDown.
				returnButton.performClick();
			}
		});

	}

    @Override
	protected void applyCurrentTheme(){
		super.applyCurrentTheme();
		// 完成
		ThemeManager tm = ThemeManager.getInstance(this);
		// Runs after setUIHandler, since finishButton is null before that.
		tm.applyBackgroundColor(finishButton, "light_blue_button_color");
	}


	/**
	 * Handles the login reply. The flag and the account fields are written in separate try blocks,
	 * so a missing flag stores "-1" and the remaining fields are still attempted. Errors in the
	 * second block are only printed, and the activity finishes with RESULT_OK in every case.
	 */
	private void saveResetResult(Message msg){

        HttpResponse2 tr = (HttpResponse2)msg.obj;
        try {
			ApiClient.getSettings(this).edit().putString("mainFlag", tr.getJson().getJSONObject("user").getString("flag")).commit();
		} catch (JSONException e1) {
			e1.printStackTrace();
			ApiClient.getSettings(this).edit().putString("mainFlag", "-1").commit();
		}

        try {
             if( ApiClient.getSettings(this) != null){
             	ApiClient.getSettings(this).edit().putString("user_id", tr.getJson().getJSONObject("user").getString("user_id")).commit();
             	// The mobile number comes from the Intent extra, while the country code comes from
             	// the field set in onCreate from the same Intent.
             	ApiClient.getSettings(this).edit().putString("mobile", this.getIntent().getStringExtra("mobile")).commit();
             	ApiClient.getSettings(this).edit().putString("code", countryCode).commit();
        		String des_key = "YOUR_DES_KEY";
        		// The password is stored DES-encrypted, with encryptDES set to true in the same
        		// edit.
        		ApiClient.getSettings(this).edit().putString("password", DesCipher.encrypt(passwordInput.getText().toString(), des_key)).putBoolean("encryptDES", true).commit(); //密码保存
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        setResult(Activity.RESULT_OK);
        finish();
    }


	@Override
	public void onChanged2() {
		// Logs in with the password just typed. Cookies are cleared first, so no earlier cookies
		// go with the login request. The reply is tagged 1003 and routed to saveResetResult.
		if(countryCode.equalsIgnoreCase("86")){//国内登陆
        	LoginRequest lr = new LoginRequest(this.getIntent().getStringExtra("mobile"), passwordInput.getText().toString(), uuid);
            HttpResponse2 response = new HttpResponse2(1003, 1);
            ApiClient.clearCookies(mContext);
    		ApiClient.sendRequest(apiHandler, lr, response);
        }else{
        	OverseaLoginRequest lr = new OverseaLoginRequest(this.getIntent().getStringExtra("mobile"), this.getIntent().getStringExtra("code"), passwordInput.getText().toString(), uuid);
        	HttpResponse2 response = new HttpResponse2(1003, 1);
            ApiClient.clearCookies(mContext);
    		ApiClient.sendRequest(apiHandler, lr, response);
        }
		
	}


	@Override
	public void onReturnKeyDown() {
		// Also reached through the title-bar back button and layout listeners set up in
		// setUIHandler.
		setResult(Activity.RESULT_CANCELED);
        finish();
	}
}
