/*
 * Loads records with CardListRequest and shows them in a pull-to-refresh XListView. onCreateView
 * creates a Handler, the adapter and the first request. The reply comes back to that Handler as
 * message 10901, which is the id given to HttpResponse2. The Handler stops the refresh spinner,
 * then either replaces the adapter data or shows an error toast. Pulling down repeats the request,
 * and load-more is turned off. onDestroyView removes pending messages and drops the Handler.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.CardListRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.BaseFragment;
import com.zalrerix.lelink2.more.RechargeCodeAdapter;
import com.zalrerix.lelink2.util.ToastUtil;
import com.maxwin.xlistview.XListView;

import org.json.JSONArray;

public class ExchangesFragment extends BaseFragment implements XListView.IXListViewListener {
    public static final Object refreshEvent = "exchange_fragment_refresh";

    private Handler handler;

    private RechargeCodeAdapter adapter;

    @BindView(R.id.my_recharge_listview)
    XListView my_recharge_listview;

    public static ExchangesFragment newInstance() {
        ExchangesFragment fragment = new ExchangesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.exchanges;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The Handler is created first because both the adapter and each request take it.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // The list null check drops replies that arrive while no view is bound.
                if (msg.what == 10901 && my_recharge_listview != null) {
                    my_recharge_listview.stopRefresh();
                    // Only arg1 200 together with arg2 2000 or 2001 counts as success. A missing
                    // "data" array becomes an empty one, so the list is cleared rather than left
                    // with old rows.
                    if (msg.arg1 == 200 && (msg.arg2 == 2000 || msg.arg2 == 2001)) {
                        JSONArray codes = ((HttpResponse2) msg.obj).getJson().optJSONArray("data");
                        adapter.setDataArray(codes == null ? new JSONArray() : codes);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(getContext(), "获取兑换记录失败！");
                    }
                }
            }
        };
        adapter = new RechargeCodeAdapter(getActivity(), handler);
        my_recharge_listview.setAdapter(adapter);
        my_recharge_listview.setXListViewListener(this);
        my_recharge_listview.setPullLoadEnable(false);
        my_recharge_listview.setPullRefreshEnable(true);
        // Starts the first load; after that, loads happen only through onRefresh.
        requestExchanges();
        return view;
    }

    private void requestExchanges() {
        CardListRequest request = new CardListRequest();
        HttpResponse2 hResponse = new HttpResponse2(10901, 1);
        ApiClient.sendRequestWithAuth(handler, request, hResponse);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle argument) {

    }

    @Override
    public void onRefresh() {
        requestExchanges();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // A null token removes every pending callback and message for this Handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }
}
