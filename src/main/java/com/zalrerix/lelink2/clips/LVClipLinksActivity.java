/*
 * Lists the user's clip links in a pull-to-refresh XListView and lets each link be cancelled.
 * Every server call goes through LVAPI.execute, and each reply comes back to apiHandler as a
 * message whose what is the code given to LVHttpResponse: 1048 for the list, 1049 for a delete.
 * The loadMore flag, set by onRefresh or onLoadMore before each fetch, decides whether a list
 * reply replaces or extends the adapter data. A row's cancel tap posts Message_Cancel_Link to the
 * same handler, which sends the delete; a successful delete reloads the whole list.
 */
package com.zalrerix.lelink2.clips;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVDeleteClipLinkRequest;
import com.zalrerix.lelink2.api.LVGetClipLinkListRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.LVUtil;
import com.maxwin.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class LVClipLinksActivity extends LVBaseActivity implements XListView.IXListViewListener {
	private XListView clipLinksView = null;
	private LVClipLinksListAdapter clipLinksListAdapter = null;
	private JSONArray clipLinks = null;
	/**
	 * Set just before each list request and read when its reply arrives, so it picks between
	 * append with stopLoadMore and replace with stopRefresh.
	 */
	private boolean loadMore = false;
	/**
	 * Built in setUIHandler and used only to stamp the list's refresh time after a successful
	 * load.
	 */
	private SimpleDateFormat sf = null;
	
	public static final int Message_Cancel_Link = 100;
	
	private RelativeLayout return_layout = null;
	
	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 1048's error replies go through too, so its list stops loading.
				if (validAPIResponseMessage(msg) || msg.what == 1048) {
					switch(msg.what) {
						case 1048:
							handleGetClipLinksResponse(msg);
							break;
							
						case Message_Cancel_Link:
							handleCancelLink(msg);
							break;
						
						case 1049:
							handleDeleteClipLinkResponse(msg);
							break;
					}
				}
			}
		};
	}
	
	private void handleDeleteClipLinkResponse(Message msg) {
		// Success needs both codes, 200 in arg1 and 2000 in arg2; any other pair shows the error
		// text built from both.
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			// Cleared so the reload replaces the list instead of appending it.
			loadMore = false;
			getClipLinks();
		} else {
			LVUtil.showConfirmOnlyDialog(this, LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
		}		
	}
	
	private void handleCancelLink(Message msg) {
		// msg.obj is the link_id string the adapter stored as the cancel button's tag.
		LVDeleteClipLinkRequest req = new LVDeleteClipLinkRequest((String)msg.obj);
		LVHttpResponse resp = new LVHttpResponse(1049);
		LVAPI.execute(apiHandler, req, resp);
	}
	
	private void handleGetClipLinksResponse(Message msg) {
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			LVHttpResponse resp = (LVHttpResponse)msg.obj;
			try {
				// Overwritten on every reply, so this holds only the latest "links" array, not the
				// whole list shown.
				clipLinks = resp.getJSONData().getJSONArray("links");
				if (loadMore) {
					clipLinksListAdapter.extendData(clipLinks);
					clipLinksView.stopLoadMore();
				} else {
					clipLinksListAdapter.setDataArray(clipLinks);
					clipLinksView.stopRefresh();
				}
				// The refresh time is stamped only when the array parsed; a JSONException leaves
				// the old time and the indicator running.
				Calendar c = Calendar.getInstance();
				clipLinksView.setRefreshTime(sf.format(c.getTime()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Failed replies still stop whichever indicator is active, so the list doesn't stay
			// stuck loading.
			if (loadMore) {
				clipLinksView.stopLoadMore();
			} else {
				clipLinksView.stopRefresh();
			}
			LVUtil.showConfirmOnlyDialog(this, LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
		}
	}
	
	@Override
	protected void setUIHandler() {
		clipLinksView = (XListView)findViewById(R.id.clip_links_list);
		clipLinksView.setXListViewListener(this);
		
		// Needs apiHandler already built, since row taps post their messages to it.
		clipLinksListAdapter = new LVClipLinksListAdapter(this, apiHandler);
		clipLinksView.setAdapter(clipLinksListAdapter);
		
		return_layout = (RelativeLayout)findViewById(R.id.return_layout);
		return_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LVClipLinksActivity.this.onReturnKeyDown();
			}			
		});
		
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_links);
		
		// Must run before setUIHandler, which hands apiHandler to the adapter; setContentView must
		// come first so findViewById finds the views.
		setApiHandler();
		setUIHandler();
		
		getClipLinks();
	}
	
	private void getClipLinks() {
		// Refresh and load-more send the same request with a null argument; only loadMore changes
		// how the reply is used.
		LVGetClipLinkListRequest req = new LVGetClipLinkListRequest(null);
		LVHttpResponse resp = new LVHttpResponse(1048);
		LVAPI.execute(apiHandler, req, resp);
	}

	@Override
	public void onRefresh() {
		loadMore = false;
		getClipLinks();
	}

	@Override
	public void onLoadMore() {
		loadMore = true;
		getClipLinks();
	}

}
