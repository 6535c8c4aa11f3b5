/*
 * Asks the user for the password of one Wi-Fi network and hands it back to the caller as an
 * activity result. The network name arrives as the "wifi_name" extra and must be read before
 * setUIHandler runs, because that method builds the prompt from it. A non-empty entry returns
 * RESULT_OK with "wifi_name" and "password", and every return control sets RESULT_CANCELED before
 * closing. setUIHandler also wires a show/hide toggle for the password text and forces the soft
 * keyboard open.
 */
package com.zalrerix.lelink2.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.util.ConfirmDialog;

public class LVCameraWifiPasswordActivity extends LVBaseActivity {
	private RelativeLayout returnLayout = null;
	private ImageView returnButton = null;
	private EditText passwordEdit = null;
	private TextView nextStep = null;
	private TextView wifiNameText = null;
	private String wifiName = null;
	/**
	 * Tracks whether passwordEdit currently shows plain text; showIcon is visible exactly when
	 * this is true.
	 */
	private boolean passwordVisible;
	private ImageView showIcon;
	
	@Override
	protected void setApiHandler() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_wifi_password);
		
		Intent fromIntent = getIntent();
		// If the extra is missing, the prompt built in setUIHandler shows the text "null" in place
		// of a name.
		wifiName = fromIntent.getStringExtra("wifi_name");
		
		setUIHandler();
		
		TextView apLabel = (TextView)findViewById(R.id.wifi_name);
		ThemeManager themeManager = ThemeManager.getInstance(this);
		// Recolors the same wifi_name view whose text setUIHandler has already filled in.
		themeManager.applyTextColor(apLabel, getString(R.string.theme_blue_button_color));
		
		applyCurrentTheme();
	}

	@Override
	protected void setUIHandler() {
		returnButton = (ImageView)findViewById(R.id.return_button);
		returnLayout = (RelativeLayout)findViewById(R.id.return_layout);
		passwordEdit = (EditText)findViewById(R.id.wifi_password_edit);
		wifiNameText = (TextView)findViewById(R.id.wifi_name);
		wifiNameText.setText("请输入\"" + wifiName + "\"的密码");
		nextStep = (TextView)findViewById(R.id.next_step);
		
		// Both return views go through onReturnKeyDown, so RESULT_CANCELED is set before the
		// screen closes.
		returnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReturnKeyDown();
			}
		});
		
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReturnKeyDown();
			}
			
		});
		
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only blank input is rejected: "   " trims to length 0 and shows the dialog,
				// while " abc " passes and is returned as typed, spaces included.
				String currentPassword = passwordEdit.getText().toString().trim();
				if (currentPassword.length() == 0) {
					ConfirmDialog dlg = new ConfirmDialog(LVCameraWifiPasswordActivity.this, R.style.confirm_dialog, R.layout.confirm_dialog);
					dlg.setStringExtra("content", "密码不能为空");
					// The message is stored on the dialog as an extra and applied in onShow,
					// together with single-button mode.
					dlg.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface arg0) {
							ConfirmDialog currentDialog = (ConfirmDialog)arg0;
							currentDialog.setSingleButtonMode(true);
							currentDialog.setActionText(currentDialog.getStringExtra("content"));
						}
						
					});
					dlg.show();
				}
				else {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("wifi_name", wifiName);
					returnIntent.putExtra("password", passwordEdit.getText().toString());
					setResult(RESULT_OK, returnIntent);
					LVCameraWifiPasswordActivity.this.finish();
				}
			}
			
		});
		
		RelativeLayout showWifiPwd = (RelativeLayout) findViewById(R.id.show_wifi_pwd);
        showIcon = (ImageView) findViewById(R.id.show);
		showIcon.setVisibility(View.GONE);
		// The toggle starts from the masked state, so the first tap switches to visible text and
		// shows the icon.
		passwordVisible = false;
		showWifiPwd.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) {
				if(passwordVisible)
				{
					// Each tap flips the flag, the input type and the icon together, which keeps
					// the three in step.
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordVisible = false;
					showIcon.setVisibility(View.GONE);
				}
				else
				{
					// Like the masked branch this pairs TYPE_CLASS_TEXT with the password
					// variation, here the visible-password one.
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordVisible = true;
					showIcon.setVisibility(View.VISIBLE);
				}
			}
		});

		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks for the keyboard as soon as the views are wired, so typing can start without
		// tapping the field.
		inputMethodManager.showSoftInput(passwordEdit, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void onReturnKeyDown() {
		// Set before delegating, so the caller sees a cancel whichever control triggered the
		// return.
		setResult(RESULT_CANCELED);
		super.onReturnKeyDown();
	}

}
