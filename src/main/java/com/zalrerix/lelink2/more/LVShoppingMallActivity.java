/*
 * Lists the shop's product categories and opens the purchase screen for a tapped one. onCreate
 * builds the handler, views and adapter, then loadCategories sends one request;
 * handleCategoriesResponse fills the adapter from the reply's data array or shows the server's
 * message. A tap hands the row's JSON to openCategory, which picks the target screen from the
 * category's type.
 */
package com.zalrerix.lelink2.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CategoryListRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 商城
public class LVShoppingMallActivity extends LVBaseActivity {

	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;
	private ListView shoppingList;
	private ShoppingAdapter shoppingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_shopping_mall);
		// apiHandler must exist before setUIHandler hands it to the adapter.
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
		loadCategories();
	}

	@Override
	protected void setApiHandler() {
		// Only replies tagged 1105 are handled; any other message code is ignored.
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1105:
					handleCategoriesResponse(msg);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void setUIHandler() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shoppingList = (ListView) findViewById(R.id.shopping_list);
		shoppingAdapter = new ShoppingAdapter(this, apiHandler);
		shoppingList.setAdapter(shoppingAdapter);
		shoppingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// openCategory returns at once when the row gives null.
				openCategory(shoppingAdapter.getItemAt(position));
			}
		});
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
		resourceManager.applyBackgroundColor(titleLayout, "title_bar_color");
	}

	// 获取商品分类
	private void loadCategories() {
		CategoryListRequest request = new CategoryListRequest();
		// 1105 is the code apiHandler switches on to route this reply back.
		HttpResponse2 response = new HttpResponse2(1105, 1);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}

	/**
	 * The categories come in "data". Type "1" is a cloud storage plan and type "2" goods such as
	 * cameras, matching the order types of the confirm screen.
	 */
	private void handleCategoriesResponse(Message msg) {
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			JSONObject json = ((HttpResponse2) msg.obj).getJson();
			try {
				// A reply without a data array throws JSONException, which is only printed,
				// leaving the list as it was.
				shoppingAdapter.setDataArray(json.getJSONArray("data"));
				shoppingAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showToast(this, ApiConfig.getResultMessage(msg));
		}
	}

	private void openCategory(JSONObject category) {
		if (category == null) {
			return;
		}
		Intent intent;
		// optString gives an empty text for a missing type, so only an exact 2 opens the goods
		// screen; every other value, missing included, goes to cloud storage renewal.
		if (category.optString("type").equals("2")) {
			// 购买摄像机等商品
			intent = new Intent(this, LVSMBuyMiniActivity.class);
			// The goods screen gets the category's id and name; the renewal screen gets no extras.
			intent.putExtra("c_id", category.optString("id"));
			intent.putExtra("name", category.optString("name"));
		} else {
			// 云存储续费
			intent = new Intent(this, LVSMCloudStorageActivity.class);
		}
		startActivity(intent);
	}
}
