/*
 * Lets the user request a password reset by email and returns the address to the caller. Tapping
 * next validates the trimmed address, then sends an authenticated EmailPasswordRequest whose
 * response reaches apiHandler under code 1037. On success a dialog is shown with this activity as
 * its Listener, and onChanged2 returns the email with RESULT_OK. Either back control cancels. The
 * mobile-reset layout is reused, with its title, hint and edit hint set to the email texts.
 */
package com.zalrerix.lelink2.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.EmailPasswordRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.Listener;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.Validators;

import java.net.HttpURLConnection;

public class LVGetPasswordBackViaEmailActivity extends LVBaseActivity implements Listener {

	private TextView pageTitle = null;
	private TextView hintText = null;
	private EditText emailEdit = null;
	private TextView nextStep = null;
	private ImageView returnButton = null;
	private RelativeLayout returnLayout = null;
	
	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Matches the code given to HttpResponse2 in the next-step click handler.
				case 1037:
					onEmailResult(msg);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	private void onEmailResult(Message msg) {
		// Success needs both HTTP 200 in arg1 and 2000 in arg2. Any other pair shows a message
		// from ApiConfig.getResultMessage and keeps the screen open.
		if (msg.arg1 == HttpURLConnection.HTTP_OK
				&& msg.arg2 == 2000) {
			CommonUtils.showDialogWithCallback(this, getResources().getString(R.string.get_password_with_email_success), this);
		} else {
			ToastUtil.show(this, ApiConfig.getResultMessage(msg));
		}
	}

	@Override
	protected void setUIHandler() {
		returnLayout = (RelativeLayout) findViewById(R.id.return_layout);
		returnButton = (ImageView) findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReturnKeyDown();
			}
		});
		returnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReturnKeyDown();
			}
		});
		pageTitle = (TextView) findViewById(R.id.page_title);
		pageTitle.setText(R.string.get_password_with_email_title);
		
		hintText = (TextView) findViewById(R.id.get_password_text_hint);
		hintText.setText(R.string.get_password_with_email_hint);
		
		emailEdit = (EditText) findViewById(R.id.get_password_edit);
		emailEdit.setHint(R.string.get_password_with_email_edit_hint);
		
		nextStep = (TextView) findViewById(R.id.next_step);
		nextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation, the request and the returned email extra all use the trimmed text.
				if (!Validators.isValidEmail(emailEdit.getText().toString().trim())) {
					ToastUtil.show(LVGetPasswordBackViaEmailActivity.this, getResources().getString(R.string.get_password_with_email_invalid_email));
					// An invalid address stops here, before any request is sent.
					return;
				}
				
				EmailPasswordRequest emailPasswordRequest = new EmailPasswordRequest(emailEdit.getText().toString().trim());
				HttpResponse2 emailPasswordResponse = new HttpResponse2(1037);
				ApiClient.sendRequestWithAuth(apiHandler, emailPasswordRequest, emailPasswordResponse);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_password_back_via_mobile);
		setApiHandler();
		setUIHandler();
	}

	@Override
	public void onChanged2() {
		Intent intent = new Intent();
		// The field is read again at callback time, so the returned address is whatever it holds
		// then.
		intent.putExtra("email", emailEdit.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onReturnKeyDown() {
		// Both back controls end here, reporting RESULT_CANCELED with no email extra.
		setResult(RESULT_CANCELED);
		finish();
	}
}
