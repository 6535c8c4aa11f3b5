/*
 * Help hub with a fixed grid of built-in entries and a Q&A grid filled from the server. Both grids
 * share one Handler. It gets message 1124 with the help-items reply and 3024 when an adapter item
 * is tapped, and openHelpItem sends the tap to a Q&A page, the feedback form or the WeChat page.
 * setUIHandler must run before initViews so that qaGrid is set when the reply is handled.
 */
package com.zalrerix.lelink2.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.GridView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.HelpItemsRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.util.Listener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCHelpAndFeedbackActivity extends BaseSecondaryActivity implements Listener {
	private GridView helpGrid;
	private GridView qaGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        this.setApiHandler();
		this.setUIHandler();
		initViews();
	}

    @Override
    protected int getLayoutId(){
        return R.layout.lchelpandfeedback_view;
    }

    @Override
    protected int getTitleRes(){
        return R.string.more_feedback;
    }

	private void initViews(){
		HelpItemsRequest request = new HelpItemsRequest();
		HttpResponse2 response = new HttpResponse2(1124);
		ApiClient.sendRequestWithAuth(this.apiHandler, request, response);
	}

	@Override
	protected void setApiHandler(){
		this.apiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3024:
					openHelpItem(msg);
					break;
				case 1124:
					onHelpItemsResponse(msg);
					break;
				}
			};
		};
	}

	/**
	 * obj is a String array of index, url and title. Index 0 opens the Q&A page with that url and
	 * title. Indexes 1 and 2 open the feedback form with the index as its "type" string, where "2"
	 * selects the product-suggestion title. Index 3 opens the WeChat page, and any other index
	 * does nothing.
	 */
	protected void openHelpItem(Message msg){
		String[] data = (String[]) msg.obj;
		int item = Integer.parseInt(data[0]);
		switch(item){
		case 0:
		{
			String title = data[2];
			String url = data[1];
			Intent intent = new Intent(this, LCQandAActivity.class);
			intent.putExtra("name", title);
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		}
		case 1:
		case 2:
		{
			Intent productIntent = new Intent(this, LCFeedbackActivity.class);
			productIntent.putExtra("type", ""+item);
			startActivity(productIntent);
			break;
		}
		case 3:
		{
			Intent wechatIntent = new Intent(this, LCHelpAndFeedbackWeChatActivity.class);
			startActivity(wechatIntent);
			break;
		}
		}	
	}

	private void onHelpItemsResponse(Message msg){
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			JSONObject json = response.getJson();
			List<HelpItem> list = new ArrayList<HelpItem>();
			try {
				// Each entry needs title, ico and url strings. A missing one throws and stops
				// parsing, but the entries read before it are still shown.
				JSONArray dataArray = json.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject dataObj = (JSONObject) dataArray.get(i);
					HelpItem helpItem = new HelpItem(
							dataObj.getString("title"),
							dataObj.getString("ico"),
							dataObj.getString("url"));
					list.add(helpItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An empty or failed reply leaves the Q&A grid with no adapter.
			if(!list.isEmpty()){
				HelpAndFeedbackAdapter adapter = new HelpAndFeedbackAdapter(this, this.apiHandler);
				adapter.setItems(list);
				qaGrid.setAdapter(adapter);
			}
		}
	}

	@Override
	protected void setUIHandler(){
		helpGrid = (GridView)this.findViewById(R.id.grid_more_help_feedback);
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// Stretches the built-in grid to the full screen width.
		helpGrid.getLayoutParams().width = width;
		HelpAndFeedbackAdapter helpAdapter = new HelpAndFeedbackAdapter(this, this.apiHandler);
		// The built-in entries come from the adapter itself, not from the server.
		helpAdapter.loadDefaultItems();
		helpGrid.setAdapter(helpAdapter);

		qaGrid = (GridView)this.findViewById(R.id.grid_q_and_a);
	}

	@Override
	public void onChanged2() {
	}
}
