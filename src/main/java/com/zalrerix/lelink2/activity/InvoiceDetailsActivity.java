/*
 * Shows one invoice read-only. onCreate inflates invoice_details and binds its views, then reads
 * the "invoice_type" extra from the launching Intent to choose which rows are visible and which
 * extras fill them. Type "1" shows only the title row. Type "3" shows the title and number rows.
 * Type "2" hides the title row and shows the company block (title, address, phone, number, bank,
 * account). applyCurrentTheme, called last in onCreate, sets the title-bar colour and the screen
 * title.
 */
package com.zalrerix.lelink2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;

public class InvoiceDetailsActivity extends LVBaseActivity {

	/**
	 * These title-bar views are used by applyCurrentTheme, so they must be bound before onCreate
	 * calls it.
	 */
	private RelativeLayout titleLayout;
	private TextView titleName;
	private RelativeLayout backLayout;

	private TextView invoiceTypeText;

	private LinearLayout invoiceTitleRowLayout;
	private TextView invoiceTitleRowText;

	private LinearLayout companyDetailsLayout;
	private TextView companyTitleText;
	private TextView companyAddressText;
	private TextView companyTelText;
	private TextView companyNoText;
	private TextView companyBankText;
	private TextView companyBankAccountText;
	
	private TextView invoiceNoRowText;
	private LinearLayout invoiceNoRowLayout;
	
	/**
	 * If this is null or empty, every row keeps its layout-default visibility and text.
	 */
	private String invoiceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_details);

		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleName = (TextView) findViewById(R.id.titlename);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		// The back area only finishes the activity; no result is set for the caller.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		invoiceTypeText=(TextView)findViewById(R.id.invoice_type_tv);
		
		invoiceTitleRowLayout=(LinearLayout)findViewById(R.id.invoice_title_0_lly);
		invoiceTitleRowText=(TextView)findViewById(R.id.invoice_title_0_tv);
		invoiceNoRowText=(TextView)findViewById(R.id.invoice_no_0_tv);
		invoiceNoRowLayout=(LinearLayout)findViewById(R.id.invoice_no_0_lly);
		
		companyDetailsLayout=(LinearLayout)findViewById(R.id.invoice_increments_all_lly);
		companyTitleText=(TextView)findViewById(R.id.invoice_title_1_tv);
		companyAddressText=(TextView)findViewById(R.id.invoice_corpaddress_tv);
		companyTelText=(TextView)findViewById(R.id.invoice_tel_tv);
		companyNoText=(TextView)findViewById(R.id.invoice_no_tv);
		companyBankText=(TextView)findViewById(R.id.invoice_bank_tv);
		companyBankAccountText=(TextView)findViewById(R.id.invoice_bankaccount_tv);
		
		Intent intent=getIntent();
		
		invoiceType=intent.getStringExtra("invoice_type");
		
		// TextUtils.isEmpty catches both a missing extra (null) and "", so the equals calls below
		// never run on null. Any value other than "1", "2" or "3" changes no view.
		if (!TextUtils.isEmpty(invoiceType)) {
			
			// Personal case: only the label and visibility change. No extra is copied, so
			// invoiceTitleRowText keeps its layout text.
			if (invoiceType.equals("1")) {
				invoiceTypeText.setText("普通发票(个人)");
				invoiceTitleRowLayout.setVisibility(View.VISIBLE);
				companyDetailsLayout.setVisibility(View.GONE);
				invoiceNoRowLayout.setVisibility(View.GONE);
			}else if (invoiceType.equals("3")) {
				invoiceTypeText.setText("普通发票(单位)");
				invoiceTitleRowLayout.setVisibility(View.VISIBLE);
				companyDetailsLayout.setVisibility(View.GONE);
				invoiceNoRowLayout.setVisibility(View.VISIBLE);
				
				String invoiceTitleRowTextStr=intent.getStringExtra("invoice_title");
				// Each extra is copied only when non-empty, so a missing one leaves the layout's
				// default text.
				if (!TextUtils.isEmpty(invoiceTitleRowTextStr)) {
					invoiceTitleRowText.setText(invoiceTitleRowTextStr);
				}
				
				String invoiceNo=intent.getStringExtra("invoice_no");
				if (!TextUtils.isEmpty(invoiceNo)) {
					invoiceNoRowText.setText(invoiceNo);
				}
			}else if (invoiceType.equals("2")) {
				invoiceTypeText.setText("专用发票");
				invoiceTitleRowLayout.setVisibility(View.GONE);
				companyDetailsLayout.setVisibility(View.VISIBLE);
				
				String invoiceTitleText=intent.getStringExtra("invoice_title");
				if (!TextUtils.isEmpty(invoiceTitleText)) {
					companyTitleText.setText(invoiceTitleText);
				}
				
				String invoiceCorpaddress=intent.getStringExtra("invoice_corpaddress");
				if (!TextUtils.isEmpty(invoiceCorpaddress)) {
					companyAddressText.setText(invoiceCorpaddress);
				}
				
				String invoiceTel=intent.getStringExtra("invoice_tel");
				if (!TextUtils.isEmpty(invoiceTel)) {
					companyTelText.setText(invoiceTel);
				}
				
				// Type "3" also reads "invoice_no", but here it goes to companyNoText inside the
				// company block.
				String invoiceNo=intent.getStringExtra("invoice_no");
				if (!TextUtils.isEmpty(invoiceNo)) {
					companyNoText.setText(invoiceNo);
				}
				
				String invoiceBank=intent.getStringExtra("invoice_bank");
				if (!TextUtils.isEmpty(invoiceBank)) {
					companyBankText.setText(invoiceBank);
				}
				
				String invoiceBankaccount=intent.getStringExtra("invoice_bankaccount");
				if (!TextUtils.isEmpty(invoiceBankaccount)) {
					companyBankAccountText.setText(invoiceBankaccount);
				}
			}
			
		}
		
		// applyCurrentTheme must come after the findViewById calls above, because it dereferences
		// titleLayout and titleName.
		setUIHandler();
		applyCurrentTheme();
	}

	/**
	 * Left empty: this screen builds no requests and shows only Intent data and fixed labels.
	 */
	@Override
	protected void setApiHandler() {
	}

	@Override
	protected void setUIHandler() {
	}

	@Override
	protected void applyCurrentTheme() {
		// The base version runs before the title-bar colour and the fixed title are set here.
		super.applyCurrentTheme();
		resourceManager.applyBackgroundColor(titleLayout, "title_bar_color");
		titleName.setText("发票详情");
	}
}
