/*
 * Shows the user's order list in a pull-to-refresh list and runs cancel and confirm actions
 * against the server, all through one main-thread Handler. A load sends an OrderList request whose
 * reply comes back as message 1090. Messages 1092 and 1094 carry an order id string that starts a
 * DeleteOrder or DeleteWxpayOrder request, and those replies come back as 1093 or 1095. A
 * successful cancel or confirm triggers a fresh load. Bus refresh events and pull-down gestures
 * feed the same loadOrders entry point, where the shared loading flag stops a new list request
 * while an earlier one awaits its reply.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.DeleteOrder;
import com.zalrerix.lelink2.api.DeleteWxpayOrder;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.OrderList;
import com.zalrerix.lelink2.base.BaseFragment;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.more.OrderListAdapter;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.maxwin.xlistview.XListView;
import com.trello.rxlifecycle.FragmentEvent;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class OrdersFragment extends BaseFragment implements XListView.IXListViewListener{
    @BindView(R.id.my_order_listview)
    XListView my_order_listview;
    /**
     * Created anew in setupBus on each onCreateView and nulled in onDestroyView; every request in
     * this class names it as the reply target, and the adapter is given it too.
     */
    private Handler handler;
    private OrderListAdapter adapter = null;
    /**
     * True from the moment a list request is sent until its 1090 reply is handled or the view is
     * destroyed; cancel and confirm requests never touch it.
     */
    boolean loading = false;

    /**
     * The arguments bundle is empty; nothing in this class reads it.
     */
    public static OrdersFragment newInstance() {
        OrdersFragment fragment = new OrdersFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    // Bus event that makes this fragment reload its order list.
    public static final Object REFRESH_EVENT = "orders_fragment_refresh";

    protected void setupBus() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // The what code is the first argument given to HttpResponse2 when the request was
                // sent; no code in this class posts 1092 or 1094.
                switch (msg.what) {
                    case 1090:
                        handleOrdersResult(msg);
                        // The in-flight guard is cleared here, after any order-list reply,
                        // whatever its outcome, and when the view is destroyed.
                        loading = false;
                        break;
                    case 1092:
                        handleCancelOrder(msg);
                        break;
                    case 1093:
                        handleCancelResult(msg);
                        break;
                    case 1094:
                        handleConfirmOrder(msg);
                        break;
                    case 1095:
                        handleConfirmResult(msg);
                        break;
                    default:
                        break;
                }
            }
        };

        // The subscription lives until the fragment's view is destroyed; each onCreateView
        // subscribes again. Events are
        // observed on the main thread, so loadOrders and the loading flag are only touched there.
        FApplication.getBus().observe().compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                // Any bus event equal to the REFRESH_EVENT string reloads; every
                                // other event is ignored.
                                if (o.equals(REFRESH_EVENT)) {
                                    loadOrders();
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // In RxJava an error ends the subscription, so later refresh
                                // events are missed until the next onCreateView subscribes again.
                                LogUtil.info("bus", throwable == null ? "null" : throwable.getLocalizedMessage());
                            }
                        }
                );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The handler must exist before the base class calls initData, whose load replies to it.
        setupBus();

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter is rebuilt for each new view with the current handler, so it starts empty
        // until a 1090 reply fills it.
        adapter = new OrderListAdapter(getActivity(),handler);
        my_order_listview.setAdapter(adapter);
        my_order_listview.setXListViewListener(this);
        // Only pull-to-refresh is enabled, and onLoadMore stays empty, because each reply replaces
        // the whole list.
        my_order_listview.setPullLoadEnable(false);
        my_order_listview.setPullRefreshEnable(true);

        // initData has already sent the load, so this call is absorbed by the loading guard while
        // that request is pending.
        loadOrders();

        return view;
    }

    private void handleOrdersResult( Message msg) {
        // Guards against a reply handled after unbind has set the list view field to null.
        if (my_order_listview == null) {
            return;
        }
        JSONArray jsons;
        // The refresh spinner is stopped and the time label set for every reply, whether it
        // succeeded or failed.
        my_order_listview.stopRefresh();
        Calendar calendar = Calendar.getInstance();

        // The pattern gives local time in 24-hour form with seconds: year-month-day, then
        // hour:minute:second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        my_order_listview.setRefreshTime(sdf.format(calendar.getTime()));

        // arg1 carries the HTTP status and arg2 the server's result code. A 2000 brings a "data"
        // array that replaces the adapter's rows, and a 2001 empties the list. Any other code
        // leaves the old rows in place.
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            if (msg.arg2 == 2000) {
                HttpResponse2 rsp = (HttpResponse2) (msg.obj);
                try {
                    jsons = rsp.getJson().getJSONArray("data");
                    adapter.setDataArray(jsons);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.arg2 == 2001) {
                adapter.setDataArray(new JSONArray());
                adapter.notifyDataSetChanged();
                ToastUtil.show(OrdersFragment.this.getContext(), "暂无数据！");
            } else {
                ToastUtil.show(getContext(), "未知错误！");
            }
        } else {
            ToastUtil.show(getContext(), "获取订单信息失败！");
        }
    }

    private void handleConfirmOrder(Message msg) {
        // obj holds the order id as a String; the reply returns as 1095.
        DeleteWxpayOrder req = new DeleteWxpayOrder((String) msg.obj);
        HttpResponse2 resp = new HttpResponse2(1095, 1);
        ApiClient.sendRequest(handler, req, resp);
    }

    private void handleConfirmResult(Message msg) {
        // As in handleCancelResult, only a 2000 reply reloads the list; 2001 and failures show a
        // toast and leave the rows unchanged.
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            if (msg.arg2 == 2000) {
                loadOrders();
            } else if (msg.arg2 == 2001) {
                ToastUtil.show(OrdersFragment.this.getContext(), "暂无数据！");
            } else {
                ToastUtil.show(getContext(), "操作失败,请重试");
            }
        } else {
            ToastUtil.show(getContext(), "操作失败,请重试");
        }
    }

    private void handleCancelOrder(Message msg) {
        // The reply to this request is routed back as 1093.
        DeleteOrder req = new DeleteOrder((String) msg.obj);
        HttpResponse2 resp = new HttpResponse2(1093, 1);
        ApiClient.sendRequest(handler, req, resp);
    }

    private void handleCancelResult(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            if (msg.arg2 == 2000) {
                loadOrders();
            } else if (msg.arg2 == 2001) {
                ToastUtil.show(OrdersFragment.this.getContext(), "暂无数据！");
            } else {
                ToastUtil.show(getContext(), "操作失败,请重试");
            }
        } else {
            ToastUtil.show(getContext(), "操作失败,请重试");
        }
    }

    private void loadOrders() {
        // A call made while a list request is pending is dropped, not queued, so a refresh gesture
        // during a load gets no second reply.
        if (!loading) {
            loading = true;

            OrderList req = new OrderList();
            HttpResponse2 resp = new HttpResponse2(1090, 1);
            ApiClient.sendRequest(handler, req, resp);
        }
    }

    @Override
    public void onDestroyView() {
        // Removing queued messages keeps replies already posted from reaching the handle methods
        // after the views are gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Reset so that the next view's first load is not blocked by a request sent from the
        // destroyed view.
        loading = false;
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.orders;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadOrders();
    }

    @Override
    public void onRefresh() {
        loadOrders();
    }

    @Override
    public void onLoadMore() {

    }
}
