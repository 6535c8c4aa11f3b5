/*
 * Shows one order read entirely from the intent extras, sending no request. The order_type extra
 * decides which extras name the goods and count and whether the consignee block shows; the
 * pay_type and invoice_type codes become fixed labels; a tap on the invoice row forwards the
 * invoice extras unchanged to InvoiceDetailsActivity.
 */
package com.zalrerix.lelink2.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.activity.InvoiceDetailsActivity;
import com.zalrerix.lelink2.base.LVBaseActivity;

/**
 * A paid order, shown from the extras the order list passes. Orders of type "wxpay" are cloud
 * storage plans; the others are goods with a delivery address. The invoice row opens the invoice
 * details when an invoice was asked for.
 */
public class LVSMOrderDetailsActivity extends LVBaseActivity {

	/**
	 * Copied one by one into the invoice details intent under the same keys, so a key missing here
	 * never reaches that screen.
	 */
	private static final String[] INVOICE_KEYS = { "invoice_type", "invoice_title", "invoice_corpaddress",
			"invoice_tel", "invoice_no", "invoice_bank", "invoice_bankaccount" };

	private RelativeLayout titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_sm_order_details);
		setUIHandler();
		// Comes after setUIHandler, which is where titleLayout is looked up.
		applyCurrentTheme();
	}

	@Override
	protected void setUIHandler() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Final because the invoice row's listener reads its extras later.
		final Intent intent = getIntent();
		// Only the exact text wxpay counts as a plan; a missing extra compares false and the order
		// is shown as goods with the consignee block.
		boolean plan = "wxpay".equals(intent.getStringExtra("order_type"));
		((TextView) findViewById(R.id.order_no_tv)).setText(intent.getStringExtra("order_no"));
		((TextView) findViewById(R.id.goods_name_tv)).setText(
				intent.getStringExtra(plan ? "epack_name" : "goods_name"));
		((TextView) findViewById(R.id.goods_num_tv)).setText(
				intent.getStringExtra(plan ? "order_num" : "goods_num"));
		((TextView) findViewById(R.id.total_price_tv)).setText("¥" + intent.getStringExtra("total_price"));

		// 1 is WeChat Pay and 2 Alipay, as on the confirm screen.
		String payType = intent.getStringExtra("pay_type");
		((TextView) findViewById(R.id.pay_type_tv)).setText(
				"1".equals(payType) ? "微信支付" : "2".equals(payType) ? "支付宝支付" : "");

		LinearLayout consigneeLayout = (LinearLayout) findViewById(R.id.consignee_lly);
		if (plan) {
			consigneeLayout.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.consignee_tv)).setText(intent.getStringExtra("address_name") + " "
					+ intent.getStringExtra("address_tell") + "\n" + intent.getStringExtra("address_area")
					+ intent.getStringExtra("address"));
		}

		// Final for the same listener; 1, 3 and 2 get their own labels, and any other value, null
		// included, reads as no invoice.
		final String invoiceType = intent.getStringExtra("invoice_type");
		TextView invoiceText = (TextView) findViewById(R.id.invoice_type_tv);
		if ("1".equals(invoiceType)) {
			invoiceText.setText("普通发票(个人)");
		} else if ("3".equals(invoiceType)) {
			invoiceText.setText("普通发票(单位)");
		} else if ("2".equals(invoiceType)) {
			invoiceText.setText("专用发票");
		} else {
			invoiceText.setText("不开发票");
		}
		findViewById(R.id.invoice_lly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null or 0 makes the tap do nothing; any other code opens the details, even one
				// that got the no-invoice label above.
				if (invoiceType == null || invoiceType.equals("0")) {
					return;
				}
				Intent invoiceIntent = new Intent(LVSMOrderDetailsActivity.this, InvoiceDetailsActivity.class);
				for (String key : INVOICE_KEYS) {
					invoiceIntent.putExtra(key, intent.getStringExtra(key));
				}
				startActivity(invoiceIntent);
			}
		});
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
		resourceManager.applyBackgroundColor(titleLayout, "title_bar_color");
	}
}
