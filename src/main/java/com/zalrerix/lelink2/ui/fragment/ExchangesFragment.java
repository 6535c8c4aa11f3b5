package com.zalrerix.lelink2.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.maxwin.xlistview.XListView;

/**
 * Shows recharge codes in a pull-to-refresh list. Load-more is disabled, so onLoadMore has nothing
 * to do.
 */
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
        adapter = new RechargeCodeAdapter(getActivity(), handler);
        my_recharge_listview.setAdapter(adapter);
        my_recharge_listview.setXListViewListener(this);
        my_recharge_listview.setPullLoadEnable(false);
        my_recharge_listview.setPullRefreshEnable(true);
        // The same request is sent on every view creation and on every pull to refresh.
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
        // Clears queued messages and drops the handler, so nothing posted to it runs after the
        // view is gone. This happens before super tears the view down.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }
}
