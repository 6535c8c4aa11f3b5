/*
 * Shows one kind of local media in a ListView, or an empty-state ScrollView when there is nothing
 * to show. The kind is set by type: 0, 1 or any other value. Data does not come through a method
 * call but through the application event bus. A "data_change" event carries a Pair of (type,
 * JSONArray) and a "view_change" event carries a Pair of (type, count); the fragment acts only on
 * events whose first element equals its own type. onAttach starts the subscription and detaching
 * ends it. onCreateView builds the adapter for the type, gives it whatever array has already
 * arrived and chooses which view is visible.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseFragment;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.entity.BusEvent;
import com.zalrerix.lelink2.localnew.LocalDayListAdapter;
import com.zalrerix.lelink2.localnew.LocalImagesListAdapter;
import com.zalrerix.lelink2.localnew.LocalVideosListAdapter;
import com.zalrerix.lelink2.util.LogUtil;
import com.trello.rxlifecycle.FragmentEvent;

import org.json.JSONArray;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AlbumFragment extends BaseFragment {
    private Handler handler;
    private LVBaseAdapter adapter;
    /**
     * Type 0 selects LocalDayListAdapter, 1 selects LocalImagesListAdapter and any other value
     * selects LocalVideosListAdapter; the same value filters bus events.
     */
    private int type = 0;
    /**
     * Holds the last array from a data_change event for this type, and is null until the first
     * one. If it arrives before the view exists, onCreateView passes it to the new adapter.
     */
    private JSONArray jsonArray;

    @BindView(R.id.local_main_listview)
    ListView listView;

    /**
     * Empty-state view; it is always shown or hidden opposite to listView.
     */
    @BindView(R.id.local_main_empty)
    ScrollView scrollView;

    /**
     * handler is set on this instance only. type is also kept in the arguments bundle.
     */
    public static AlbumFragment newInstance(int type, Handler handler) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        fragment.handler = handler;
        fragment.type = type;
        return fragment;
    }

    /**
     * 订阅事件
     */
    private void subscribeBusEvents() {
        // bindUntilEvent(DETACH) ends the subscription when the fragment detaches.
        // observeOn(mainThread) lets the callback change views directly.
        FApplication.getBus().observe()
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DETACH))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof BusEvent) {
                            if (((BusEvent) o).getEventName().equals("data_change")) {
                                // The first element of the Pair names the type the event is for;
                                // events for other types are ignored.
                                if ((int) ((Pair) ((BusEvent) o).getData()).first == type) {
                                    jsonArray = (JSONArray) ((Pair) ((BusEvent) o).getData()).second;
                                    // An empty array hides the list and shows the empty view. The
                                    // listView null check covers events that arrive while no view
                                    // is bound.
                                    if (jsonArray.length() == 0) {
                                        if (listView != null) {
                                            listView.setVisibility(View.GONE);
                                            scrollView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (listView != null) {
                                            listView.setVisibility(View.VISIBLE);
                                            scrollView.setVisibility(View.GONE);
                                        }
                                        // The adapter exists only after onCreateView. Before that
                                        // the array is only stored, and onCreateView picks it up.
                                        if (adapter != null) {
                                            adapter.setDataArray(jsonArray);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    LogUtil.error("AlbumFragment", " json:" + jsonArray.toString());
                                }
                            } else if (((BusEvent) o).getEventName().equals("view_change")) {
                                if ((int) ((Pair) ((BusEvent) o).getData()).first == type) {
                                    // view_change changes only visibility, based on a count, and
                                    // never touches adapter data; a count of 0 or less shows the
                                    // empty view.
                                    int objectCount = (int) ((Pair) ((BusEvent) o).getData()).second;
                                    LogUtil.error("AlbumFragment", "bus objectCount:" + objectCount);
                                    if (objectCount <= 0) {
                                        if (listView != null) {
                                            listView.setVisibility(View.GONE);
                                            scrollView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (listView != null) {
                                            listView.setVisibility(View.VISIBLE);
                                            scrollView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                            LogUtil.error("AlbumFragment", "intentType:" + type + " AlbumFragment.this.type:" + type + " equal:" + (type == AlbumFragment.this.type));
                        } else {
                            LogUtil.error("AlbumFragment", "this not bus event");
                        }
                    }

                }, new Action1() {

                    @Override
                    public void call(Object o) {
                        handleBusError((Throwable) o);
                    }

                    // an error ends the subscription, so subscribe again
                    private void handleBusError(Throwable throwable) {
                        subscribeBusEvents();
                        LogUtil.info("bus", throwable == null ? "null" : throwable.getLocalizedMessage());
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            // The current field value is the default, so a missing "type" key keeps what
            // newInstance set.
            type = getArguments().getInt("type", type);
        }
        // Subscribes on every attach; the previous subscription already ended at DETACH, so at
        // most one is active.
        subscribeBusEvents();
    }

    @Override
    public int getLayoutId() {
        return R.layout.localnew_main_all;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle argument) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rest of this method uses listView and scrollView, so this call must leave them
        // bound.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (type == 0) {
            adapter = new LocalDayListAdapter(getActivity(), handler);
        } else if (type == 1) {
            adapter = new LocalImagesListAdapter(getActivity(), handler);
        } else {
            adapter = new LocalVideosListAdapter(getActivity(), handler);
        }
        if (adapter != null) {
            adapter.setDataArray(jsonArray);
            // A null array, meaning no data_change has arrived yet, counts as empty, so the empty
            // view shows until data arrives.
            if(jsonArray == null || jsonArray.length() == 0){
                listView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }else {
                listView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        }
        listView.setAdapter(adapter);
        if (jsonArray == null) {
            LogUtil.error("AlbumFragment", "onCreateView type:" + type + " jsonArray.size:null");
        } else {
            LogUtil.error("AlbumFragment", "onCreateView type:" + type + " jsonArray.size:" + jsonArray.length());
        }
        return view;
    }
}
