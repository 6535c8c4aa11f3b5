/*
 * Lets the user choose how an order is invoiced, fill in the invoice fields and a delivery
 * address, and submit them, then hands the result back to the caller through setResult. The
 * choices are the cancel choice, a personal or company invoice on the normal panel, or the
 * increment panel. onCreate builds apiHandler first and then wires the views, which reads the
 * start intent, fills the forms from intent extras or from values saved in SharedPreferences, and
 * may fetch the address list. Submitting validates the visible form, asks for confirmation through
 * showConfirmDialog, and sends an InvoiceRequest plus a BindAddress request; each reply arrives on
 * apiHandler, whose message code picks the handler that saves the fields, builds the result intent
 * and finishes. The invoiceType string and the address fields are shared state written by the
 * click listeners, the address results and the server replies.
 */
package com.zalrerix.lelink2.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.BindAddress;
import com.zalrerix.lelink2.api.GetAddress;
import com.zalrerix.lelink2.api.HttpResponse;
import com.zalrerix.lelink2.api.InvoiceRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.more.LVMoreAddOrCompileAddrActivity;
import com.zalrerix.lelink2.more.LVMoreConsigneeAddrAdminActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.SharedPrefsUtils;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.Validators;
import com.zalrerix.lelink2.widget.MessageDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditInvoiceActivity extends LVBaseActivity implements OnClickListener {

	/**
	 * Called by showConfirmDialog only when the user presses the confirm button;
	 * OnInvoiceConfirmListener is the implementation that sends the request.
	 */
	public interface InvoiceConfirmCallback {
		void onConfirmed();
	}

	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;
	private TextView normalInvoiceText;	
	private TextView incrementInvoiceText;
	private LinearLayout invoiceTitle0Layout;	
	private LinearLayout invoiceTypeLayout;
	private TextView personalCheckText;
	private TextView companyCheckText;
	private EditText invoiceTitle0Edit;
	private EditText invoiceNo0Edit;	
	
	private LinearLayout incrementLayout;
	private LinearLayout invoiceTitle1Layout;
	private EditText invoiceTitle1Edit;
	private LinearLayout corpAddressLayout;
	private EditText corpAddressEdit;
	private LinearLayout telLayout;
	private EditText telEdit;
	private LinearLayout invoiceNoLayout;
	private EditText invoiceNoEdit;
	private LinearLayout bankLayout;
	private EditText bankEdit;
	private LinearLayout bankAccountLayout;
	private EditText bankAccountEdit;
	
	private LinearLayout consigneesAddrLayout;
	private LinearLayout curConsigneesAddrLayout;
	private LinearLayout addConsigneesAddrLayout;
	private TextView consigneesText;
	private TextView phoneText;
	private TextView addrText;
	private TextView addrIncompleteText; 
	
	private TextView cancelInvoiceText;
	private Button submitButton;
	private TextView titleNameText;
	
	/**
	 * Invoice choice as a string code: "0" for the cancel choice, "1" personal and "3" company on
	 * the normal panel, "2" the increment panel. The top buttons and updateInvoiceTypeView write
	 * it, and onClick branches on it to pick which checks and which request run.
	 */
	private String invoiceType;
	private String orderNo;
	/**
	 * Server id of the chosen delivery address; null, empty, "null" and "0" all count as no
	 * address selected, both at startup and on submit.
	 */
	private String addressId;
	
	/**
	 * Read from the "type" extra, default 1. Value 2 hides the address section and sends "wxbuy"
	 * as the order kind; value 1 requires an address on submit and sends "wxpay", and values other
	 * than 1 or 2 also send "wxpay".
	 */
	private int sourceType = 1;
	
	/**
	 * Consignee details of the current address, kept so they can be put back into the result
	 * intent when the page closes with sourceType 1.
	 */
	private String consigneeName;
	private String consigneeTel;
	private String consigneeArea;
	private String consigneeAddress;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.edit_invoice);
		// apiHandler must exist before setUIHandler runs, because setUIHandler can call
		// loadConsigneeAddrs, which hands apiHandler to ApiClient as the reply target.
		setApiHandler();
		setUIHandler();	
	}
    
    @Override
    protected void setApiHandler() {
        // Created without a Looper, so replies are handled on the thread that runs onCreate.
        // msg.what is the code given to each HttpResponse: 1086 comes from loadConsigneeAddrs,
        // 10831 from the cancel-choice submit, and 10832, 10833 and 10834 from
        // OnInvoiceConfirmListener for types "3", "2" and "1".
        apiHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                case 1086:
                {
                	handleAddrListResult(msg);
                }
                    break;
                    
                case 10831:
                {
                	handleNormalInvoiceResult(msg);
                }
                    break;
                    
                case 10832:
                {
                	// 10832 is sent for type "3"; this handler stores the normal-panel fields
                	// under invoice_title_0 and invoice_no_0.
                	handleIncrementInvoiceResult(msg);
                }
                	break;
                	
                case 10833:
                {
                	// 10833 is sent for type "2"; this handler stores the six increment-panel
                	// fields.
                	handleCompanyInvoiceResult(msg);
                }
                	break;
                    
                case 10834:
                {
                	handlePersonalInvoiceResult(msg);
                }
                    break;
                }
            }
        };
    }
    
    @Override
	protected void setUIHandler() {
		// Finds and wires the views. The type-button listeners use layouts that are looked up
		// further down; that works because clicks only arrive after this method has returned.
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		titleNameText = (TextView)findViewById(R.id.titlename);
		backLayout = (RelativeLayout)findViewById(R.id.back);
		
		normalInvoiceText = (TextView)findViewById(R.id.normal_invoice_tv);
		normalInvoiceText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keeps the personal or company choice already shown. A visible company layout
				// means company was chosen, so false keeps type "3"; a hidden one passes true and
				// sets "1". This call is also the only place this button sets invoiceType.
				updateInvoiceTypeView(invoiceTypeLayout.getVisibility() != View.VISIBLE);

				// Only sourceType 1 reshows the address section that the cancel choice hid.
				if(sourceType == 1) {
					consigneesAddrLayout.setVisibility(View.VISIBLE);
				}
				
				invoiceTitle0Layout.setVisibility(View.VISIBLE);
				incrementLayout.setVisibility(View.GONE);
				
				// The red clicked background and its text color mark the selected button; the
				// other two get the plain style.
				normalInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage_clicked_red);
				normalInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color4));
				
				incrementInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
				incrementInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));
				
				cancelInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
				cancelInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));
			}
		});	
		
		incrementInvoiceText = (TextView)findViewById(R.id.increment_invoice_tv);
		incrementInvoiceText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This panel has no personal/company toggle, so the code is set directly.
				invoiceType = "2";
				
				if(sourceType == 1) {
					consigneesAddrLayout.setVisibility(View.VISIBLE);
				}
				
				invoiceTitle0Layout.setVisibility(View.GONE);
				incrementLayout.setVisibility(View.VISIBLE);
				
				normalInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
				normalInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));
				
				incrementInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage_clicked_red);
				incrementInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color4));
				
				cancelInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
				cancelInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));
			}
		});	
		
		cancelInvoiceText = (TextView)findViewById(R.id.cancel_invoice_tv);
		cancelInvoiceText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the address section for every sourceType; the "0" submit path checks no
				// address.
				invoiceType = "0";
				consigneesAddrLayout.setVisibility(View.GONE);
				invoiceTitle0Layout.setVisibility(View.GONE);
				incrementLayout.setVisibility(View.GONE);
				
				normalInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
				normalInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));
				
				incrementInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
				incrementInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));
				
				cancelInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage_clicked_red);
				cancelInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color4));
			}
		});		
		
		invoiceTitle0Layout = (LinearLayout)findViewById(R.id.invoice_title_0_lly);
			
		invoiceTypeLayout = (LinearLayout)findViewById(R.id.invoice_personal_company_lly);
		personalCheckText = (TextView)findViewById(R.id.check_invoice_personal);
		companyCheckText = (TextView)findViewById(R.id.check_invoice_company);
		
		personalCheckText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateInvoiceTypeView(true);
			}
		});
		
		companyCheckText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateInvoiceTypeView(false);
			}
		});
		
		invoiceTitle0Edit = (EditText)findViewById(R.id.invoice_title_0_et);		
		invoiceNo0Edit = (EditText)findViewById(R.id.invoice_no_0_et);		

		incrementLayout = (LinearLayout)findViewById(R.id.invoice_increments_all_lly);
		invoiceTitle1Layout = (LinearLayout)findViewById(R.id.invoice_title_1_lly);
		invoiceTitle1Edit = (EditText)findViewById(R.id.invoice_title_1_et);
		corpAddressLayout = (LinearLayout)findViewById(R.id.invoice_corpaddress_lly);
		corpAddressEdit = (EditText)findViewById(R.id.invoice_corpaddress_et);
		telLayout = (LinearLayout)findViewById(R.id.invoice_tel_lly);
		telEdit = (EditText)findViewById(R.id.invoice_tel_et);
		invoiceNoLayout = (LinearLayout)findViewById(R.id.invoice_no_lly);
		invoiceNoEdit = (EditText)findViewById(R.id.invoice_no_et);
		bankLayout = (LinearLayout)findViewById(R.id.invoice_bank_lly);
		bankEdit = (EditText)findViewById(R.id.invoice_bank_et);
		bankAccountLayout = (LinearLayout)findViewById(R.id.invoice_bankaccount_lly);
		bankAccountEdit = (EditText)findViewById(R.id.invoice_bankaccount_et);
	    
		addrIncompleteText = (TextView)findViewById(R.id.consignees_addr_incomplete);
		consigneesAddrLayout = (LinearLayout)findViewById(R.id.consignees_addr_layout);
		addConsigneesAddrLayout = (LinearLayout)findViewById(R.id.add_consignees_addr);
		// Opens the address editor with extra type 1; its result comes back in onActivityResult
		// under requestAddAddr.
		addConsigneesAddrLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditInvoiceActivity.this, LVMoreAddOrCompileAddrActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, requestAddAddr);
			}
		});
		
		curConsigneesAddrLayout = (LinearLayout)findViewById(R.id.cur_consignees_addr);
		// Opens the address list; the chosen entry comes back under requestSelectAddr.
		curConsigneesAddrLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditInvoiceActivity.this, LVMoreConsigneeAddrAdminActivity.class);
				startActivityForResult(intent, requestSelectAddr);
			}
		});
		consigneesText = (TextView)findViewById(R.id.consignees);
		phoneText = (TextView)findViewById(R.id.iv_phone);
		addrText = (TextView)findViewById(R.id.addr);
		
		submitButton = (Button)findViewById(R.id.summit);
		submitButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		orderNo = intent.getStringExtra("order_no");
		sourceType = intent.getIntExtra("type", 1);
		// An invoice_type extra that CommonUtils.isNullOrEmptyText rejects falls back to "0".
		invoiceType = intent.getStringExtra("invoice_type");
		if(CommonUtils.isNullOrEmptyText(invoiceType)) {
			invoiceType = "0";
		}

		addressId = intent.getStringExtra("address_id");
		
		// sourceType 2 never shows the address section. Otherwise a missing address id shows the
		// section and fetches the saved address list, whose reply picks one. With an id and
		// sourceType 1, the address comes straight from the intent extras.
		if(sourceType == 2) {
			consigneesAddrLayout.setVisibility(View.GONE);
		}
		else {	
			
			if(addressId==null || addressId.equals("") || addressId.equals("null") || addressId.equals("0")) {
				consigneesAddrLayout.setVisibility(View.VISIBLE);
				loadConsigneeAddrs();
			}
			else if(sourceType == 1) {
				
				consigneesAddrLayout.setVisibility(View.VISIBLE);
				addConsigneesAddrLayout.setVisibility(View.GONE);
				curConsigneesAddrLayout.setVisibility(View.VISIBLE);
				
				consigneeName = getIntent().getStringExtra("address_name");
				consigneeTel = getIntent().getStringExtra("address_tell");
				consigneeArea = getIntent().getStringExtra("address_area");
				consigneeAddress = getIntent().getStringExtra("address");
				
				consigneesText.setText(consigneeName);
				phoneText.setText(consigneeTel);
				addrText.setText(consigneeArea + consigneeAddress);
				
				// The area counts as complete when its trimmed text splits on single spaces into
				// more than three parts. "A B C D" gives 4 and hides the warning; "A B C" gives 3
				// and shows it. For sourceType 1, submit refuses types 1, 2 and 3 while the
				// warning is visible.
				boolean addressParsed = !TextUtils.isEmpty(consigneeArea) && consigneeArea.trim().split(" ").length>3;
				if(addressParsed) {
					addrIncompleteText.setVisibility(View.GONE);			
				}
				else {
					addrIncompleteText.setVisibility(View.VISIBLE);
				}	
			}
		}
		
		// Restores the panel for the starting code. This runs after the address block so that the
		// "0" branch can hide an address section shown there.
		if(invoiceType.equals("2")) {
			invoiceTitle0Layout.setVisibility(View.GONE);
			incrementLayout.setVisibility(View.VISIBLE);
			normalInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
			normalInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));					
			incrementInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage_clicked_red);
			incrementInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color4));
			cancelInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
			cancelInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));
		}
		else if(invoiceType.equals("1") ||
				invoiceType.equals("3")) {			
			invoiceTitle0Layout.setVisibility(View.VISIBLE);
			incrementLayout.setVisibility(View.GONE);	
			normalInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage_clicked_red);
			normalInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color4));					
			incrementInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
			incrementInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));
			cancelInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
			cancelInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));
			
			// The toggle call also rewrites invoiceType, here to the value it already has.
			if(invoiceType.equals("3")) {
				updateInvoiceTypeView(false);
			}
			else {
				updateInvoiceTypeView(true);
			}
		}
		else {		
			consigneesAddrLayout.setVisibility(View.GONE);
			invoiceTitle0Layout.setVisibility(View.GONE);
			incrementLayout.setVisibility(View.GONE);
			normalInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
			normalInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));
			
			incrementInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
			incrementInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color2));
			
			cancelInvoiceText.setBackgroundResource(R.drawable.shape_sm_cloudstorage_clicked_red);
			cancelInvoiceText.setTextColor(getResources().getColor(R.color.cloud_service_text_color4));
		}
		
		titleNameText.setText("发票信息"); 
		
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With sourceType 1, going back still returns RESULT_OK with the current address,
				// marked by onlyUpdateAddr true; other source types finish with no result set.
				if(sourceType == 1) {
					Intent intent = new Intent();
					intent.putExtra("id", addressId);
					intent.putExtra("address_name", consigneeName);
					intent.putExtra("address_tell", consigneeTel);
					intent.putExtra("address_area", consigneeArea);
					intent.putExtra("address", consigneeAddress);
					intent.putExtra("onlyUpdateAddr", true);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
		});
		
		// Values saved by the reply handlers after a successful submit; each is used only when the
		// matching intent extra is empty.
		String invoiceTitle0SaveText = SharedPrefsUtils.getString(mContext, "sharedPreferences_file", "invoice_title_0", "");
		String invoiceNo0SaveText = SharedPrefsUtils.getString(mContext, "sharedPreferences_file", "invoice_no_0", "");
		
		String invoiceTitle1SaveText = SharedPrefsUtils.getString(mContext, "sharedPreferences_file", "invoice_title", "");
		String corpAddressSaveText = SharedPrefsUtils.getString(mContext, "sharedPreferences_file", "invoice_corpaddress", "");
		String telSaveText = SharedPrefsUtils.getString(mContext, "sharedPreferences_file", "invoice_tel", "");
		String invoiceNoSaveText = SharedPrefsUtils.getString(mContext, "sharedPreferences_file", "invoice_no", "");
		String bankSaveText = SharedPrefsUtils.getString(mContext, "sharedPreferences_file", "invoice_bank", "");
		String bankAccountSaveText = SharedPrefsUtils.getString(mContext, "sharedPreferences_file", "invoice_bankaccount", "");	
		
		String invoiceTitle0IntentText = intent.getStringExtra("invoice_title_0");
		String invoiceNo0IntentText = intent.getStringExtra("invoice_no_0");
		
		String invoiceTitle1IntentText = intent.getStringExtra("invoice_title");
		String corpAddressIntentText = intent.getStringExtra("invoice_corpaddress");
		String telIntentText = intent.getStringExtra("invoice_tel");
		String invoiceNoIntentText = intent.getStringExtra("invoice_no");
		String bankIntentText = intent.getStringExtra("invoice_bank");
		String bankAccountIntentText = intent.getStringExtra("invoice_bankaccount");	
		
		// Intent extras win over saved values, and both are trimmed before filling the field.
		if(!TextUtils.isEmpty(invoiceTitle0IntentText)) {
			invoiceTitle0Edit.setText(invoiceTitle0IntentText.trim());
		}
		else{
			invoiceTitle0Edit.setText(invoiceTitle0SaveText.trim());
		}		
		if(!TextUtils.isEmpty(invoiceNo0IntentText)) {
			invoiceNo0Edit.setText(invoiceNo0IntentText.trim());
		}
		else{
			invoiceNo0Edit.setText(invoiceNo0SaveText.trim());
		}	
		
		if(!TextUtils.isEmpty(invoiceTitle1IntentText)) {
			invoiceTitle1Edit.setText(invoiceTitle1IntentText.trim());
		}
		else{
			invoiceTitle1Edit.setText(invoiceTitle1SaveText.trim());
		}		
		if(!TextUtils.isEmpty(corpAddressIntentText)) {
			corpAddressEdit.setText(corpAddressIntentText.trim());
		}
		else{
			corpAddressEdit.setText(corpAddressSaveText.trim());
		}
		if(!TextUtils.isEmpty(telIntentText)) {
			telEdit.setText(telIntentText.trim());
		}
		else{
			telEdit.setText(telSaveText.trim());
		}		
		if(!TextUtils.isEmpty(invoiceNoIntentText)) {
			invoiceNoEdit.setText(invoiceNoIntentText.trim());
		}
		else{
			invoiceNoEdit.setText(invoiceNoSaveText.trim());
		}		
		if(!TextUtils.isEmpty(bankIntentText)) {
			bankEdit.setText(bankIntentText.trim());
		}
		else{
			bankEdit.setText(bankSaveText.trim());
		}
		if(!TextUtils.isEmpty(bankAccountIntentText)) {
			bankAccountEdit.setText(bankAccountIntentText.trim());
		}
		else{
			bankAccountEdit.setText(bankAccountSaveText.trim());
		}
	}
	
    @Override
	protected void applyCurrentTheme() {
    	
    }
    
    /**
     * Sets invoiceType to "1" for personal or "3" for company, marks the chosen option with the
     * red check drawable and the other with the unchecked one, and shows invoiceTypeLayout only
     * for company. setCompoundDrawables draws with the drawables' own bounds, so both get a square
     * whose side comes from CommonUtils.pxToDp for 20.
     */
    private void updateInvoiceTypeView(boolean selectPersonal) {
    	float flt = 20f;
    	int pxInt = CommonUtils.pxToDp(mContext, flt);
        Drawable red = getResources().getDrawable(R.drawable.more_sm_cs_click_red); 
        red.setBounds(0, 0, pxInt, pxInt);
        Drawable uncheck = getResources().getDrawable(R.drawable.more_sm_cs_unclick_red); 
        uncheck.setBounds(0, 0, pxInt, pxInt);
        
        if(selectPersonal) {
        	invoiceType = "1";
			personalCheckText.setCompoundDrawables(red, null, null, null);
			companyCheckText.setCompoundDrawables(uncheck, null, null, null);
			invoiceTypeLayout.setVisibility(View.GONE);
        }
        else {
        	invoiceType = "3";
			personalCheckText.setCompoundDrawables(uncheck, null, null, null);
			companyCheckText.setCompoundDrawables(red, null, null, null);
			invoiceTypeLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows a two-button MessageDialog saying wrong invoice data is the user's responsibility and
     * asking for confirmation. The confirm button dismisses it and then calls callback; the cancel
     * button only dismisses. A null callback just closes the dialog.
     */
    public void showConfirmDialog(final InvoiceConfirmCallback callback) {
    	
    	final MessageDialog dialog = new MessageDialog(this);
    	
    	// The message view is left-aligned and padded only if the dialog layout has a view with
    	// that id.
    	TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);
    	if(messageView != null) {
    		messageView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    		messageView.setPadding(30, 10, 30, 10);
    	}
        dialog.setTwoButtons(getResources().getString(R.string.local_image_delete_ok),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if(callback != null) {
                        	callback.onConfirmed();
                        }
                    }
                },
                getResources().getString(R.string.local_image_delete_cancel),
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
        dialog.setTitle("温馨提示");
        dialog.setMessage("如因发票信息填写有误，造成相关问题及后果由用户自行承担。您确认信息填写正确吗?");	
        dialog.show();
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.summit:
		{			
			// The cancel choice skips validation and the confirm dialog and sends its request at
			// once; the reply goes to handleNormalInvoiceResult, which hides the progress.
			if(invoiceType.equals("0")) {	
				
				showWaitProgress(true, "");
				
				// Starts as "wxpay", so any sourceType other than 2 sends it.
				String type = "wxpay";
												
				if(sourceType == 1) {
					type = "wxpay";
				}
				else if(sourceType == 2) {
					type = "wxbuy";
				}
		
				InvoiceRequest req = new InvoiceRequest(orderNo, type, invoiceType);
				HttpResponse resp = new HttpResponse(10831, 1);
				ApiClient.sendRequestWithAuth(apiHandler, req, resp);					
			}
			else if(invoiceType.equals("1") ||
					invoiceType.equals("3")) {
				
				// The address checks apply only for sourceType 1: first that an id is set, then
				// that the incomplete-area warning is hidden.
				if(sourceType == 1 && (TextUtils.isEmpty(addressId) || addressId.equals("null") || addressId.equals("0"))) {
					ToastUtil.showToast(mContext, "请选择发票收货地址");
					return;
				}
				else if(sourceType == 1 && addrIncompleteText != null && addrIncompleteText.getVisibility() == View.VISIBLE) {
					ToastUtil.showToast(mContext, "请补全发票收货地址");
					return;
				}
				
				// Only the company option checks text fields; personal goes straight to the
				// dialog, and onConfirmed later sends its fixed title. The title needs at least 2
				// characters and the other field at least 8, and neither may hold a space. The
				// checks stop at the first failure and show its toast.
				if(invoiceType.equals("3")) {
					
					if(TextUtils.isEmpty(invoiceTitle0Edit.getText())) {
						ToastUtil.showToast(mContext, "发票抬头不能为空");
						return;
					}
					else if(invoiceTitle0Edit.getText().toString().contains(" ")) {
						ToastUtil.showToast(mContext, "发票抬头不能包含空格");
						return;
					}
					else if(invoiceTitle0Edit.getText().length()<2) {
						ToastUtil.showToast(mContext, "发票抬头不能少于2个字符");
						return;
					}
					else if(Validators.containsUnsafeChars(invoiceTitle0Edit.getText().toString())) {
						ToastUtil.showToast(mContext, "发票抬头不能包含特殊字符");
						return;
					}	
					else if(TextUtils.isEmpty(invoiceNo0Edit.getText())) {
						ToastUtil.showToast(mContext, "其他信息不能为空");
						return;
					}
					else if(invoiceNo0Edit.getText().toString().contains(" ")) {
						ToastUtil.showToast(mContext, "其他信息不能包含空格");
						return;
					}
					else if(invoiceNo0Edit.getText().length()<8) {
						ToastUtil.showToast(mContext, "其他信息不能少于8个字符");
						return;
					}
					else if(Validators.containsChinese(invoiceNo0Edit.getText().toString())) {
						ToastUtil.showToast(mContext, "其他信息不能包含中文字符");
						return;
					}
					else if(Validators.containsUnsafeChars(invoiceNo0Edit.getText().toString())) {
						ToastUtil.showToast(mContext, "其他信息不能包含特殊字符");
						return;
					}
				}
								
				// The listener captures invoiceType now; the request is sent only if the user
				// confirms.
				OnInvoiceConfirmListener listener = new OnInvoiceConfirmListener(invoiceType);
				showConfirmDialog(listener);		
			}
			else if(invoiceType.equals("2")) {	
												
				// The increment panel checks the address first, then each field in screen order,
				// and stops at the first failure with a toast.
				if(sourceType == 1 && (TextUtils.isEmpty(addressId) || addressId.equals("null") || addressId.equals("0"))) {
					ToastUtil.showToast(mContext, "请选择发票收货地址");
					return;
				}
				else if(sourceType == 1 && addrIncompleteText != null && addrIncompleteText.getVisibility() == View.VISIBLE) {
					ToastUtil.showToast(mContext, "请补全发票收货地址");
					return;
				}
				else if(CommonUtils.isNullOrEmptyText(invoiceTitle1Edit.getText())) {
					ToastUtil.showToast(mContext, "公司名称不能为空");
					return;
				}
				else if(invoiceTitle1Edit.getText().length() < 2) {
					ToastUtil.showToast(mContext, "公司名称不能少于2个字符");
					return;
				}
				else if(Validators.containsUnsafeChars(invoiceTitle1Edit.getText().toString())) {
					ToastUtil.showToast(mContext, "公司名称不能包含特殊字符");
					return;
				}
				else if(CommonUtils.isNullOrEmptyText(corpAddressEdit.getText())) {
					ToastUtil.showToast(mContext, "公司地址不能为空");
					return;
				}	
				else if(corpAddressEdit.getText().length() < 2) {
					ToastUtil.showToast(mContext, "公司地址不能少于2个字符");
					return;
				}
				else if(CommonUtils.isNullOrEmptyText(telEdit.getText()) || telEdit.getText().length() < 6) {
					ToastUtil.showToast(mContext, "注册电话信息不完整");
					return;
				}
				else if(telEdit.getText().toString().contains(" ")) {
					ToastUtil.showToast(mContext, "注册电话不能包含空格");
					return;
				}
				else if(Validators.containsUnsafeChars(telEdit.getText().toString())) {
					ToastUtil.showToast(mContext, "注册电话不能包含特殊字符");
					return;
				}
				else if(Validators.containsChinese(telEdit.getText().toString())) {
					ToastUtil.showToast(mContext, "注册电话不能包含中文字符");
					return;
				}			
				else if(TextUtils.isEmpty(invoiceNoEdit.getText()) || invoiceNoEdit.getText().length() <= 10) {
					ToastUtil.showToast(mContext, "税号信息不完整");
					return;
				}
				else if(invoiceNoEdit.getText().toString().contains(" ")) {
					ToastUtil.showToast(mContext, "税号不能包含空格");
					return;
				}
				else if(Validators.containsUnsafeChars(invoiceNoEdit.getText().toString())) {
					ToastUtil.showToast(mContext, "税号不能包含特殊字符");
					return;
				}
				else if(Validators.containsChinese(invoiceNoEdit.getText().toString())) {
					ToastUtil.showToast(mContext, "税号不能包含中文字符");
					return;
				}						
				else if(CommonUtils.isNullOrEmptyText(bankEdit.getText())) {
					ToastUtil.showToast(mContext, "开户银行名称不能为空");
					return;
				}
				else if(bankEdit.getText().length() < 2) {
					ToastUtil.showToast(mContext, "开户银行名称不能少于2个字符");
					return;
				}
				else if(Validators.containsUnsafeChars(bankEdit.getText().toString())) {
					ToastUtil.showToast(mContext, "开户银行名称不能包含特殊字符");
					return;
				}						
				else if(TextUtils.isEmpty(bankAccountEdit.getText())) {
					ToastUtil.showToast(mContext, "银行帐号不能为空");
					return;
				}
				else if(bankAccountEdit.getText().length() <= 10) {
					ToastUtil.showToast(mContext, "银行帐号信息不完整");
					return;
				}
				else if(!TextUtils.isDigitsOnly(bankAccountEdit.getText())) {
					ToastUtil.showToast(mContext, "银行帐号必须全是数字");
					return;
				}
				
				OnInvoiceConfirmListener listener = new OnInvoiceConfirmListener(invoiceType);
				showConfirmDialog(listener);				
			}
			
		}
			break;

		default:
			break;
		}
	}	
	
	/**
	 * Request codes for startActivityForResult. As final fields with constant initializers they
	 * are compile-time constants, which lets onActivityResult use them as case labels.
	 */
	final private int requestAddAddr = 1000;
	final private int requestSelectAddr = 2000;
	
	/**
	 * Sends a BindAddress request with the order number and address id, using "wxbuy" for
	 * sourceType 2 and "wxpay" otherwise. It runs after each address change and after each
	 * confirmed submit.
	 */
	private void requestInvoiceInfo(int sourceType, String orderNo, String addressId) {
		String type;
		if(sourceType == 2) {
			type = "wxbuy";
		}
		else {
			type = "wxpay";
		}
		BindAddress req = new BindAddress(type, orderNo, addressId);
		HttpResponse resp = new HttpResponse(10271, 1);
		ApiClient.sendRequestWithAuth(apiHandler, req, resp);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case requestAddAddr:
			{
				// A new address from the editor replaces the current one, rechecks the area and is
				// bound to the order at once. The extras use the keys name, tell, area, address
				// and id.
				if(resultCode == Activity.RESULT_OK) {
					addConsigneesAddrLayout.setVisibility(View.GONE);
					curConsigneesAddrLayout.setVisibility(View.VISIBLE);
					
					consigneeName = data.getStringExtra("name");
					consigneeTel = data.getStringExtra("tell");
					consigneeArea = data.getStringExtra("area");
					consigneeAddress = data.getStringExtra("address");
					addressId = data.getStringExtra("id");
					
					consigneesText.setText(consigneeName);
					phoneText.setText(consigneeTel);
					addrText.setText(consigneeArea + consigneeAddress);
					
					boolean addressParsed = !TextUtils.isEmpty(consigneeArea) && consigneeArea.trim().split(" ").length>3;
					if(addressParsed) {
						addrIncompleteText.setVisibility(View.GONE);			
					}
					else {
						addrIncompleteText.setVisibility(View.VISIBLE);
					}
					
					requestInvoiceInfo(sourceType, orderNo, addressId);					
				}
			}
				break;
			
			case requestSelectAddr:
			{
				if(resultCode == Activity.RESULT_OK) {
					
					// A list result is used only when it carries a non-empty id; otherwise the
					// current address stays.
					if(data!= null) {
						String id = data.getStringExtra("id");
						if(!TextUtils.isEmpty(id)) {
			
							addConsigneesAddrLayout.setVisibility(View.GONE);
							curConsigneesAddrLayout.setVisibility(View.VISIBLE);
							
							addressId = id;
							consigneeName = data.getStringExtra("name");
							consigneeTel = data.getStringExtra("tell");
							consigneeArea = data.getStringExtra("area");
							consigneeAddress = data.getStringExtra("address");
							
							consigneesText.setText(consigneeName);
							phoneText.setText(consigneeTel);
							addrText.setText(consigneeArea + consigneeAddress);
							
							boolean addressParsed = !TextUtils.isEmpty(consigneeArea) && consigneeArea.trim().split(" ").length>3;
							if(addressParsed) {
								addrIncompleteText.setVisibility(View.GONE);			
							}
							else {
								addrIncompleteText.setVisibility(View.VISIBLE);
							}
							
							requestInvoiceInfo(sourceType, orderNo, addressId);
						}	
					}	
				}		
			}
				break;
			
			default:
				break;
		}

		// super is called after every case, including unknown request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * Fetches the saved addresses; the reply comes back as code 1086 to handleAddrListResult.
     */
    private void loadConsigneeAddrs() {
        GetAddress mGetAddress = new GetAddress();
        HttpResponse resp = new HttpResponse(1086, 1);
        ApiClient.sendRequestWithAuth(apiHandler, mGetAddress, resp);
    }	
    
    /**
     * 处理获取地址列表返回结果
     *
     * @param msg
     */
    private void handleAddrListResult(Message msg) {
        // arg1 200 with arg2 2000 reads the list, and arg2 2001 shows the add-address entry
        // instead of a current address. Any other arg2 shows an unknown-error toast, and any other
        // arg1 shows a failed-to-read toast.
        if (msg.arg1 == 200) {
            switch (msg.arg2) {
                case 2000:
                {              	
                    HttpResponse resp = (HttpResponse) msg.obj;  
                    try{     
                    	JSONArray json = resp.getJson().getJSONArray("data");
                    	boolean foundDefault = false;
                    	addConsigneesAddrLayout.setVisibility(View.GONE);
                        curConsigneesAddrLayout.setVisibility(View.VISIBLE);
                        // Takes the first entry whose is_default is "1", and takes a single-entry
                        // list even without the flag. For example, three entries with the flag on
                        // the second pick the second.
                        for (int z = 0; z < json.length(); z += 1) {
                            JSONObject addr = json.getJSONObject(z);
                            //默认收件人信息
                            if (addr.optString("is_default").equals("1") || json.length() == 1) {
                            	foundDefault = true;
                                consigneesText.setText(addr.optString("name"));
                                phoneText.setText(addr.optString("tell"));
                                consigneeName = addr.optString("name");
                                consigneeTel = addr.optString("tell");                                
                                consigneeArea = addr.optString("area");
                                consigneeAddress = addr.optString("address");
                                addrText.setText(consigneeArea + consigneeAddress);
                                addressId = addr.optString("id");                             
                                break;
                            }                           
                        }
                        
                        // With no flagged entry the first one is used, so three unflagged entries
                        // pick the first. An empty data array makes getJSONObject(0) throw
                        // JSONException, which the catch prints; the current-address layout has
                        // already been made visible by then.
                        if(!foundDefault)
                        {
                            JSONObject addr = json.getJSONObject(0);    
                            consigneesText.setText(addr.optString("name"));
                            phoneText.setText(addr.optString("tell"));
                            consigneeName = addr.optString("name");
                            consigneeTel = addr.optString("tell");                                
                            consigneeArea = addr.optString("area");
                            consigneeAddress = addr.optString("address");
                            addrText.setText(consigneeArea + consigneeAddress);
                            addressId = addr.optString("id");                               	
                        }
                                                                     
                        // Same completeness rule as in setUIHandler: more than three
                        // space-separated parts hides the warning.
                        boolean addressParsed = !TextUtils.isEmpty(consigneeArea) && consigneeArea.trim().split(" ").length>3;
                        if(addressParsed) {
                        	addrIncompleteText.setVisibility(View.GONE);			
                        }
                        else {
                        	addrIncompleteText.setVisibility(View.VISIBLE);
                        }	
                                               
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 2001:
                	addConsigneesAddrLayout.setVisibility(View.VISIBLE);
                    curConsigneesAddrLayout.setVisibility(View.GONE); 
                    break;
                default:           	
                    ToastUtil.showToast(this, "未知错误！");
                    break;
            }
        } else {
            ToastUtil.showToast(this, "读取收货地址失败！");
        }
    }
    
    /**
     * Reply for the cancel choice. On arg1 200 and arg2 2000 it returns only invoice_type and
     * finishes; every other outcome shows ApiConfig's error text and leaves the page open. The
     * progress is hidden after the switch in every case.
     */
    private void handleNormalInvoiceResult(Message msg) {
        if (msg.arg1 == 200) {
            switch (msg.arg2) {
                case 2000: 
                {                  	
                	Intent intent = new Intent();
                	intent.putExtra("invoice_type", invoiceType);
                	setResult(Activity.RESULT_OK, intent);
                	finish();                
                }
                    break;
                default:
                	ToastUtil.showToast(EditInvoiceActivity.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
                    break;
            }
        } else {
        	ToastUtil.showToast(EditInvoiceActivity.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
        
        showWaitProgress(false, "");
    }   

    /**
     * Reply for type "1". Success returns the invoice type and, for sourceType 1, the current
     * address under the same keys the back button uses, then finishes.
     */
    private void handlePersonalInvoiceResult(Message msg) {
        if (msg.arg1 == 200) {
            switch (msg.arg2) {
                case 2000: 
                {                  	
                	Intent intent = new Intent();
                	if(sourceType == 1) {
                		intent.putExtra("id", addressId);
                		intent.putExtra("address_name", consigneeName);
                		intent.putExtra("address_tell", consigneeTel);
                		intent.putExtra("address_area", consigneeArea);
                		intent.putExtra("address", consigneeAddress);
                	}
                	intent.putExtra("invoice_type", invoiceType);
                	setResult(Activity.RESULT_OK, intent);
                	finish();                
                }
                    break;
                default:
                	ToastUtil.showToast(EditInvoiceActivity.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
                    break;
            }
        } else {
        	ToastUtil.showToast(EditInvoiceActivity.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
        
        showWaitProgress(false, "");
    }
    
    
    /**
     * Reply for the type "3" request. On success it saves the title and number under
     * invoice_title_0 and invoice_no_0, which setUIHandler reads back next time, and returns them
     * with the type and, for sourceType 1, the address.
     */
    private void handleIncrementInvoiceResult(Message msg) {
        if (msg.arg1 == 200) {
            switch (msg.arg2) {
                case 2000: 
                {       
                	
                	SharedPrefsUtils.putString(mContext, "sharedPreferences_file", "invoice_title_0", invoiceTitle0Edit.getText().toString().trim());
            		SharedPrefsUtils.putString(mContext, "sharedPreferences_file", "invoice_no_0", invoiceNo0Edit.getText().toString().trim());
                	
                	Intent intent = new Intent();
                	if(sourceType == 1) {
                		intent.putExtra("id", addressId);
                		intent.putExtra("address_name", consigneeName);
                		intent.putExtra("address_tell", consigneeTel);
                		intent.putExtra("address_area", consigneeArea);
                		intent.putExtra("address", consigneeAddress);
                	}
                	intent.putExtra("invoice_type", invoiceType);
                	intent.putExtra("invoice_title_0", invoiceTitle0Edit.getText().toString().trim());
                	intent.putExtra("invoice_no_0", invoiceNo0Edit.getText().toString().trim());
                	setResult(Activity.RESULT_OK, intent);
                	finish();                
                }
                    break;
                default:
                	ToastUtil.showToast(EditInvoiceActivity.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
                    break;
            }
        } else {
        	ToastUtil.showToast(EditInvoiceActivity.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
        
        showWaitProgress(false, "");
    }
    
    /**
     * Reply for the type "2" request. On success it saves all six increment-panel fields under the
     * keys setUIHandler reads, and returns them trimmed with the type and, for sourceType 1, the
     * address.
     */
    private void handleCompanyInvoiceResult(Message msg) {
        if (msg.arg1 == 200) {
            switch (msg.arg2) {
                case 2000: 
                {                  	
                	
                	SharedPrefsUtils.putString(mContext, "sharedPreferences_file", "invoice_title", invoiceTitle1Edit.getText().toString().trim());
            		SharedPrefsUtils.putString(mContext, "sharedPreferences_file", "invoice_corpaddress", corpAddressEdit.getText().toString().trim());
            		SharedPrefsUtils.putString(mContext, "sharedPreferences_file", "invoice_tel", telEdit.getText().toString().trim());
            		SharedPrefsUtils.putString(mContext, "sharedPreferences_file", "invoice_no", invoiceNoEdit.getText().toString().trim());
            		SharedPrefsUtils.putString(mContext, "sharedPreferences_file", "invoice_bank", bankEdit.getText().toString().trim());
            		SharedPrefsUtils.putString(mContext, "sharedPreferences_file", "invoice_bankaccount", bankAccountEdit.getText().toString().trim());	
                	
                	Intent intent = new Intent();
                	if(sourceType == 1) {
                		intent.putExtra("id", addressId);
                		intent.putExtra("address_name", consigneeName);
                		intent.putExtra("address_tell", consigneeTel);
                		intent.putExtra("address_area", consigneeArea);
                		intent.putExtra("address", consigneeAddress);
                	}
                	intent.putExtra("invoice_type", invoiceType);
                	intent.putExtra("invoice_title", invoiceTitle1Edit.getText().toString().trim());
                	intent.putExtra("invoice_corpaddress", corpAddressEdit.getText().toString().trim());
                	intent.putExtra("invoice_tel", telEdit.getText().toString().trim());
                	intent.putExtra("invoice_no", invoiceNoEdit.getText().toString().trim());
                	intent.putExtra("invoice_bank", bankEdit.getText().toString().trim());
                	intent.putExtra("invoice_bankaccount", bankAccountEdit.getText().toString().trim());
                	setResult(Activity.RESULT_OK, intent);
                	finish();                
                }
                    break;
                default:
                	ToastUtil.showToast(EditInvoiceActivity.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
                    break;
            }
        } else {
        	ToastUtil.showToast(EditInvoiceActivity.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
        
        showWaitProgress(false, "");
    } 
    
    /**
     * Sends the invoice request once the user confirms. The constructor keeps a copy of the code
     * at submit time, which picks the branch, while each request carries the activity's current
     * invoiceType field.
     */
    private class OnInvoiceConfirmListener implements InvoiceConfirmCallback {
    	
		/**
		 * Shadows the activity field of the same name; the requests reach the outer one through
		 * EditInvoiceActivity.this.
		 */
		private String invoiceType;

		public OnInvoiceConfirmListener(String type) {
			invoiceType = type;
		}
		
		@Override
		public void onConfirmed() {
	    	showWaitProgress(true, "");
			
			// Same order-kind rule as the cancel-choice submit: "wxbuy" only for sourceType 2.
			String type = "wxpay";
											
			if(sourceType == 1) {
				type = "wxpay";
			}
			else if(sourceType == 2) {
				type = "wxbuy";
			}
			
			// Each branch sends the invoice request with its own reply code and then binds the
			// address to the order with a second request. Type "3" sends the title and number, and
			// type "2" sends the six panel fields.
			if(invoiceType.equals("3")) {
				
				InvoiceRequest req = new InvoiceRequest(orderNo, type, EditInvoiceActivity.this.invoiceType, 
						invoiceTitle0Edit.getText().toString().trim(), invoiceNo0Edit.getText().toString().trim());
				HttpResponse resp = new HttpResponse(10832, 1);
				ApiClient.sendRequestWithAuth(apiHandler, req, resp);	
				
				requestInvoiceInfo(sourceType, orderNo, addressId);
			}
			else if(invoiceType.equals("2")) {
				InvoiceRequest req = new InvoiceRequest(orderNo, type, EditInvoiceActivity.this.invoiceType, 			
						invoiceTitle1Edit.getText().toString().trim(),
						corpAddressEdit.getText().toString().trim(),
						telEdit.getText().toString().trim(),
						invoiceNoEdit.getText().toString().trim(),
						bankEdit.getText().toString().trim(),
						bankAccountEdit.getText().toString().trim());
				HttpResponse resp = new HttpResponse(10833, 1);
				ApiClient.sendRequestWithAuth(apiHandler, req, resp);
				
				requestInvoiceInfo(sourceType, orderNo, addressId);
			}
			else if(invoiceType.equals("1")) {			
				// Personal invoices carry the fixed title "个人" instead of any field text.
				InvoiceRequest req = new InvoiceRequest(orderNo, type, EditInvoiceActivity.this.invoiceType, "个人");
				HttpResponse resp = new HttpResponse(10834, 1);
				ApiClient.sendRequestWithAuth(apiHandler, req, resp);	
				
				requestInvoiceInfo(sourceType, orderNo, addressId);
			}
		}
	}
}
