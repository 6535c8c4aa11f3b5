/*
 * Shows a paged list of public cameras and lets the user like a camera or open it in the player.
 * Requests go out through ApiClient with an HttpResponse2 that carries a message code, and every
 * reply comes back to the single Handler, whose switch on msg.what routes it to the list, like or
 * play methods. Pages hold 10 items: pageIndex decides whether a reply replaces or extends the
 * adapter's list, and categoryId, changed by category_change bus events, picks which cameras are
 * asked for. A camera opens either straight from a message bundle (code 3012) or through a
 * live-init flow guarded by playRequested (codes 1045 then 1007). Most lifecycle overrides only
 * log before and after the super call.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraLikeRequest;
import com.zalrerix.lelink2.api.CameraListRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LiveInitRequest;
import com.zalrerix.lelink2.base.BaseFragment;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.entity.BusEvent;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.ui.adapter.LVCamerasListAdapter;
import com.zalrerix.lelink2.util.DensityUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.view.ContentLoaderView;
import com.zalrerix.lelink2.view.FXRecyclerView;
import com.zalrerix.lelink2.view.SpaceItemDecoration2;
import com.trello.rxlifecycle.FragmentEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PublicCamerasFragment extends BaseFragment
        implements ContentLoaderView.OnRefreshListener, ContentLoaderView.LoadMoreListener,
        ContentLoaderView.OnItemClickListener
{
    public final static Object refreshListEvent      = "refresh_list";
    /**
     * Message code cleared from the handler whenever a play attempt ends in onCameraInfoResponse,
     * so a queued message with this code does not outlive the attempt.
     */
    public final int           playWhat             = 100;
    /**
     * Request code both player launches pass to startActivityForResult.
     */
    public final int           requestCode          = 11;

    @BindView(R.id.recycler)
    FXRecyclerView                  recyclerView;
    @BindView(R.id.content_loader)
    ContentLoaderView loaderView;

    /**
     * Receives every API reply. It is built in onCreate and again in onCreateView, and
     * onDestroyView empties its queue and sets it to null.
     */
    private Handler                 handler;
    private LVCamerasListAdapter    cameraAdapter;
    /**
     * True while a live-init play attempt is running. onCameraInfoResponse drops 1007 replies
     * while it is false, and it goes back to false when the player opens or an error is shown.
     */
    private boolean                 playRequested        = false;
    /**
     * Category sent with every list request. It starts at "0" and is replaced by the data of each
     * category_change bus event.
     */
    private String                  categoryId = "0";
    /**
     * Page of the latest list request: 0 after refreshList, the loader's page number after
     * onLoadMore. onCameraListResponse reads it when the reply arrives, so with 0 the reply
     * replaces the list and with any other value it is appended.
     */
    private int                     pageIndex = 0;

    /**
     * The arguments bundle stays empty, and nothing in this class reads arguments.
     */
    public static PublicCamerasFragment newInstance()
    {
        Bundle              args = new Bundle();
        PublicCamerasFragment fragment = new PublicCamerasFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * recyclerView and loaderView are used right after super.onCreateView, so that call must
     * already have bound them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A fresh handler is needed here because onDestroyView nulls the field. It must be built
        // before the adapter below is created, since the adapter keeps the reference it is given.
        initHandler();
        LogUtil.error("cycle:", "PublicCamerasFragment onCreateView:" + 0);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //RecyclerView配置
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int padding = DensityUtil.dpToPx(10f);
        recyclerView.addItemDecoration(new SpaceItemDecoration2(padding));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setLoadingMoreEnabled(false);
        // The adapter receives the handler current at this moment; a later initHandler call would
        // replace the field but not the adapter's copy.
        cameraAdapter = new LVCamerasListAdapter(handler, false, this);
        cameraAdapter.setNotLoggedIn(false);

        loaderView.setAdapter(cameraAdapter);
        loaderView.setOnRefreshListener(this);
        loaderView.setMoreListener(this);
        loaderView.setUpdateStateResourceCallback(this);
        loaderView.startLoading();

        // Lives until the fragment's DESTROY_VIEW event. It is observed on the main thread because it
        // changes categoryId and sends requests through the handler.
        FApplication.getEventBus().observe()
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        // Only BusEvent objects named category_change are handled. The data is
                        // turned into a string by concatenation, so null data becomes the category
                        // "null", and the list then reloads from page 0.
                        if (event instanceof BusEvent) {
                            final BusEvent busEvent = (BusEvent) event;
                            if (busEvent.getEventName().equals("category_change")) {
                                categoryId = "" + busEvent.getData();
                                refreshList(false);
                            }
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object ex) {
                        logError((Throwable) ex);
                    }

                    public void logError(Throwable throwable) {
                        LogUtil.info("bus", throwable == null ? "null" : throwable.getLocalizedMessage());
                    }
                });

        LogUtil.error("cycle:", "PublicCamerasFragment onCreateView:" + 1);
        return view;
    }

    /**
     * The Handler is tied to the looper of the thread that builds it; onCreate and onCreateView
     * both run on the main thread. Codes that match no case are ignored.
     */
    protected void initHandler()
    {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // 1005 is the code requestCameraList puts on its response.
                    case 1005:
                    {
                        onCameraListResponse(msg);
                        break;
                    }
                    // 1007 is set by both onCameraSelected and the 4040 retry in
                    // onCameraInfoResponse.
                    case 1007:
                    {
                        try
                        {
                            // If reading stream_url fails, playRequested has already been cleared,
                            // so the attempt ends with only a stack trace and no player or toast.
                            onCameraInfoResponse(msg);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 1045:
                    {
                        onCameraSelected(msg);
                        break;
                    }
                    // Handled by sendLike, which expects the camera id String in obj and the list
                    // position in arg1; the like reply comes back as 1019.
                    case 3007:
                    {
                        sendLike(msg);
                        break;
                    }
                    case 1019:
                    {
                        onLikeResponse(msg);
                        break;
                    }
                    // Opens the player from the bundle's values with no request. Unlike the 1007
                    // path it passes no rtsp_url, and it adds left_day, localip and camera_online.
                    case 3012:
                    {
                        Bundle indata = msg.getData();

                        Intent dd = new Intent(getActivity(), LVZebraPlayerActivity.class);
                        dd.putExtra("camera_version_key", indata.getString("camera_version_key"));
                        dd.putExtra("camera_id", indata.getString("camera_id"));
                        dd.putExtra("camera_name", indata.getString("camera_name"));
                        dd.putExtra("key_see_from", "1");
                        dd.putExtra("public_camera", 1);
                        dd.putExtra("left_day", indata.getString("left_day"));
                        dd.putExtra("localip", indata.getString("localip"));
                        dd.putExtra("camera_online", indata.getBoolean("camera_online"));

                        startActivityForResult(dd, requestCode);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Applies a successful like in place instead of reloading the list. The position saved by
     * sendLike finds the row, and its like count, held as a string, goes up by one: "12" becomes
     * "13", and isliked is set to true.
     */
    private void onLikeResponse(Message msg)
    {
        boolean validResponse = LVBaseActivity.validAPIResponseMessage(msg);
        if (!validResponse)
            return;

        HttpResponse2 resp = (HttpResponse2) msg.obj;
        int itemPosition = resp.getIntParam("item_position");

        JSONObject cameraInfo = cameraAdapter.getCameraAt(itemPosition);
        if (cameraInfo != null)
        {
            try
            {
                // A count that is not a number throws NumberFormatException, which is printed; the
                // list still redraws below.
                int likeNum = Integer.valueOf(cameraInfo.getString("like"));
                likeNum++;
                cameraInfo.put("like", String.valueOf(likeNum));
                cameraInfo.put("isliked", true);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            cameraAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The position travels inside the HttpResponse2 so that the 1019 reply knows which row to
     * update.
     */
    private void sendLike(Message msg)
    {
        String cameraId = (String) msg.obj;
        int position = msg.arg1;
        CameraLikeRequest req = new CameraLikeRequest(cameraId);
        HttpResponse2 resp = new HttpResponse2(1019);
        resp.putIntParam("item_position", position);
        ApiClient.sendRequestWithAuth(handler, req, resp);
    }

    /**
     * Runs the play flow for 1007 replies and ignores them unless playRequested is set. With arg1
     * 200 and arg2 4040 it sends the live-init request again to the stream server named in the
     * reply; with 200 and 2000 it opens the player on the reply's stream_url. Any other pair
     * clears the flag, drops pending playWhat messages and shows the error text from ApiConfig.
     */
    private void onCameraInfoResponse(Message msg) throws JSONException
    {
        if (!playRequested)
            return;

        if (msg.arg1 == 200 && (msg.arg2 == 2000 || msg.arg2 == 4040))
        {
            HttpResponse2 resp = (HttpResponse2) msg.obj;

            if (msg.arg2 == 4040)
            {
                //给摄像机发送LIVE请求
                LiveInitRequest req = new LiveInitRequest(resp.getStringParam("camera_id"),
                        resp.getStringParam("live_stream_server"), "800p");
                HttpResponse2 resp3 = new HttpResponse2(1007, 1); //保存摄像机名字
                resp3.putStringParam("camera_id", resp.getStringParam("camera_id"));
                resp3.putStringParam("camera_name", resp.getStringParam("camera_name"));
                resp3.putStringParam("live_stream_server", resp.getStringParam("live_stream_server"));
                // The new request carries code 1007 again, so its reply returns to this method.
                // The flow keeps looping, with a delay of 2000 each round, until a 2000 reply or
                // an error ends it.
                ApiClient.sendRequestDelayed(handler, req, resp3, 2000);
            }
            else
            {
                playRequested = false;
                // The flag is cleared before the player starts, so a further 1007 reply that comes
                // in later is ignored.
                handler.removeMessages(playWhat);

                Intent intent = new Intent(getContext(), LVZebraPlayerActivity.class);
                intent.putExtra("camera_id", resp.getStringParam("camera_id"));
                intent.putExtra("camera_name", resp.getStringParam("camera_name"));
                JSONObject jsonObject = resp.getJson();
                intent.putExtra("rtsp_url", jsonObject.getString("stream_url"));
                intent.putExtra("public_camera", 1);
                intent.putExtra("camerasSelectorIndex", 1);
                intent.putExtra("camera_version_key", resp.getStringParam("app_version"));
                intent.putExtra("key_see_from", "1");
                startActivityForResult(intent, requestCode);
            }

        }
        else
        {
            playRequested = false;
            handler.removeMessages(playWhat);
            ToastUtil.show(getContext(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
    }

    /**
     * Starts the play flow for a 1045 message. With arg1 200 and arg2 2000 it sends a live-init
     * request with an empty stream server after a delay of 100, and the 1007 reply goes to
     * onCameraInfoResponse; any other pair shows the error text.
     */
    private void onCameraSelected(Message msg)
    {
        if (msg.arg1 == 200 && msg.arg2 == 2000)
        {
            HttpResponse2 resp = (HttpResponse2) msg.obj;
            LiveInitRequest req = new LiveInitRequest(resp.getStringParam("camera_id"), "", "800p");
            // Set before the request is sent so that onCameraInfoResponse does not drop its reply.
            playRequested = true;
            HttpResponse2 resp2 = new HttpResponse2(1007, 1);
            resp2.putStringParam("camera_id", resp.getStringParam("camera_id"));
            resp2.putStringParam("camera_name", resp.getStringParam("camera_name"));
            ApiClient.sendRequestDelayed(handler, req, resp2, 100);
        }
        else
        {
            ToastUtil.show(getContext(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
            playRequested = false;
        }
    }

    /**
     * Puts one page of cameras into the adapter: pageIndex 0 replaces the list and any other page
     * appends. Replies that validAPIResponseMessage rejects are dropped, and a reply without a
     * cameras array only prints a stack trace, so the list stays as it was.
     */
    private void onCameraListResponse(Message msg)
    {
        boolean validResponse = LVBaseActivity.validAPIResponseMessage(msg);
        if (!validResponse)
            return;

        HttpResponse2 resp = (HttpResponse2) msg.obj;
        try
        {
            JSONArray array = resp.getJson().getJSONArray("cameras");
            if (pageIndex == 0)
                cameraAdapter.setCameraList(array);
            else
                cameraAdapter.appendCameras(array);
            cameraAdapter.notifyDataSetChanged();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks for count cameras of catId starting at item startItem. For example, a call with page 3
     * from onLoadMore asks for items 30 to 39, and the reply arrives as message 1005.
     */
    public void requestCameraList(String catId, int startItem, int count)
    {
        CameraListRequest req = new CameraListRequest(catId, startItem, count);
        HttpResponse2 resp = new HttpResponse2(1005, 1);
        ApiClient.sendRequestWithAuth(handler, req, resp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onCreate:" + 0);
        super.onCreate(savedInstanceState);
        // The handler exists from creation on, before any view; onCreateView replaces it.
        initHandler();
        LogUtil.error("cycle:", "PublicCamerasFragment onCreate:" + 1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {

    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {

    }

    @Override
    public void refreshList(boolean inited)
    {
        // pageIndex is reset before the request is sent, so the reply replaces the list instead of
        // being appended.
        pageIndex = 0;
        requestCameraList(categoryId, 0, 10);
    }

    @Override
    public void onLoadMore(int pageIndex)
    {
        // The parameter shadows the field, hence this.pageIndex. With the fixed page size of 10,
        // page 2 starts at item 20.
        this.pageIndex = pageIndex;
        requestCameraList(categoryId, pageIndex * 10, 10);
    }

    @Override
    public void updateStateView(int state, ImageView imageView, TextView textView)
    {

    }

    @Override
    public void onAttach(Activity activity)
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onAttach activity:" + 0);
        super.onAttach(activity);
        LogUtil.error("cycle:", "PublicCamerasFragment onAttach activity:" + 1);
    }

    @Override
    public void onAttach(Context context)
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onAttach context:" + 0);
        super.onAttach(context);
        LogUtil.error("cycle:", "PublicCamerasFragment onAttach context:" + 1);
    }

    @Override
    public void onAttachFragment(Fragment childFragment)
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onAttachFragment:" + 0);
        super.onAttachFragment(childFragment);
        LogUtil.error("cycle:", "PublicCamerasFragment onAttachFragment:" + 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onActivityCreated:" + 0);
        super.onActivityCreated(savedInstanceState);
        LogUtil.error("cycle:", "PublicCamerasFragment onActivityCreated:" + 1);
    }

    @Override
    public void onStart()
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onStart:" + 0);
        super.onStart();
        LogUtil.error("cycle:", "PublicCamerasFragment onStart:" + 1);
    }

    @Override
    public void onResume()
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onResume:" + 0);
        super.onResume();
        LogUtil.error("cycle:", "PublicCamerasFragment onResume:" + 1);
    }

    @Override
    public void onPause()
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onPause:" + 0);
        super.onPause();
        LogUtil.error("cycle:", "PublicCamerasFragment onPause:" + 1);
    }

    @Override
    public void onStop()
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onStop:" + 0);
        super.onStop();
        LogUtil.error("cycle:", "PublicCamerasFragment onStop:" + 1);
    }

    @Override
    public void onDestroyView()
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onDestroyView:" + 0);
        // Removes every queued message and runnable and nulls the field; onCreateView builds a new
        // handler if the view is created again.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
        LogUtil.error("cycle:", "PublicCamerasFragment onDestroyView:" + 1);
    }

    @Override
    public void onDestroy()
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onDestroy:" + 0);
        super.onDestroy();
        LogUtil.error("cycle:", "PublicCamerasFragment onDestroy:" + 1);
    }

    @Override
    public void onDetach()
    {
        LogUtil.error("cycle:", "PublicCamerasFragment onDetach:" + 0);
        super.onDetach();
        LogUtil.error("cycle:", "PublicCamerasFragment onDetach:" + 1);
    }
}
