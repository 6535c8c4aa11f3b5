/*
 * Dialog that shares a recorded clip. Each share button asks the server for a link to the clip,
 * and when the reply comes back through the handler, the link goes to ShareHelper for the chosen
 * target. shareTo stores the target (1 or 2) and a model value in the HttpResponse2, and
 * onShareLinkResponse reads them back to choose shareToWeibo or shareToWeixin. The clip id and
 * snapshot url come from the arguments bundle; onDestroyView drops the handler, and onDestroy
 * posts FragmentEvent.DESTROY on the app event bus.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ClipLinkCreateRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.BaseDialogFragment;
import com.zalrerix.lelink2.base.BaseDialogFragment2;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ShareHelper;
import com.zalrerix.lelink2.util.ToastUtil;
import com.trello.rxlifecycle.FragmentEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialogFragment extends BaseDialogFragment2 {
    private ShareHelper shareManager;
    private Handler handler;
    private String clipId;
    private String snapshotUrl;

    /**
     * The bundle should hold clip_id and snapshot_url. Missing keys become empty strings, and an
     * empty clip id makes every share button show a toast instead of sending a request.
     */
    public static ShareDialogFragment newInstance(Bundle bundle, BaseDialogFragment.Callback callback)
    {
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(bundle);
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
        shareManager = new ShareHelper(getActivity());
    }

    /**
     * Only code 1026, the one shareTo puts on its response, is handled.
     */
    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1026: {
                        // A reply that comes after the view is gone (handler dropped) is not used.
                        if (handler != null)
                            onShareLinkResponse(msg);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        clipId = getArguments().getString("clip_id", "");
        snapshotUrl = getArguments().getString("snapshot_url", "");
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.share;
    }

    @OnClick({R.id.clips_share_tv})
    public void onClickCancle(View v) {
        dismiss();
    }

    /**
     * Target 1 with model -1; the model is only read when the target is 2.
     */
    @OnClick({R.id.layout_weibo})
    public void onClickWeibo(View v) {
        shareTo(1, -1);
    }

    /**
     * Same target as onClickWexin, but with model 1 instead of 0; the model is passed on to
     * shareToWeixin.
     */
    @OnClick({R.id.layout_pengyouquan})
    public void onClickPengyq(View v) {
        shareTo(2, 1);
    }

    @OnClick({R.id.layout_weixin})
    public void onClickWexin(View v) {
        shareTo(2, 0);
    }

    /**
     * Both values travel in the response so that the reply carries them back to
     * onShareLinkResponse.
     */
    private void shareTo(int to, int weixin_model) {
        String clipId = this.clipId;
        if (clipId == null || clipId.equals("")) {
            ToastUtil.show(getActivity(), "此录像无法分享");
            return;
        }

        ClipLinkCreateRequest l_req = new ClipLinkCreateRequest(0, clipId);
        HttpResponse2 resp = new HttpResponse2(1026);
        resp.putIntParam("share_to_app", to);
        resp.putIntParam("share_weixin_model", weixin_model);
        ApiClient.sendRequestWithAuth(handler, l_req, resp);
    }

    private void onShareLinkResponse(Message msg) {
        boolean validResponse = LVBaseActivity.validAPIResponseMessage(msg);
        if (!validResponse) {
            ToastUtil.show(getContext(), getString(R.string.video_share_get_direct_link_failed));
            return;
        }

        // Starts at 2, so a JSONException thrown before share_to_app is read shows the second
        // message. A target other than 1 or 2 shares nothing.
        int toApp = 2;

        try {
            HttpResponse2 resp = (HttpResponse2) msg.obj;
            JSONObject linkInfo = resp.getJson().getJSONObject("link");
            String shareUrl = linkInfo.getString("url");

            toApp = resp.getIntParam("share_to_app");
            // Empty when the bundle had no snapshot_url.
            String cover_url = snapshotUrl;

            if (toApp == 1) {
                if (!shareManager.shareToWeibo(shareUrl, getString(R.string.share_dec), true)) {
                    ToastUtil.show(getContext(), getString(R.string.share_weibo_failed));
                }
            }
            else if (toApp == 2) {
                if (!shareManager.shareToWeixin(shareUrl, cover_url, resp.getIntParam("share_weixin_model"),
                        getString(R.string.share_title), getString(R.string.share_dec))) {
                    ToastUtil.show(getContext(), getString(R.string.share_weixin_failed));
                }
            }
        }
        catch (JSONException e) {
            if (toApp == 1)
                ToastUtil.show(getContext(), "微博分享失败，您需要安装微博客户端");
            else
                ToastUtil.show(getContext(), "微信分享失败，您需要安装微信客户端");
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted after the base teardown to every bus subscriber; PublicCamerasFragment's
        // subscriber ignores it because it is not a BusEvent.
        FApplication.getEventBus().post(FragmentEvent.DESTROY);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Reads the same keys from the same bundle as onCreateView, so either order gives the same
        // values.
        clipId = getArguments().getString("clip_id", "");
        snapshotUrl = getArguments().getString("snapshot_url", "");
    }

    @Override
    public void onDestroyView() {
        // Pending link replies are dropped, and one still on its way is ignored, so no share starts
        // after the view is gone.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }
}
