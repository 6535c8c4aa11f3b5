/*
 * Hosts a public-camera fragment under a title bar whose right icon opens a popup strip of
 * categories. onCreate builds the Handler first, then the CategoryAdapter on it. It then installs
 * the fragment and requests the category list, and the 1038 reply fills the adapter with an extra
 * "all" entry in front. Picking a category arrives as message 3016. This dismisses the popup,
 * posts a category_change event with the chosen id and swaps the right icon for that category's
 * image. The list-listener callbacks are left empty.
 */
package com.zalrerix.lelink2.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.ApiRequest2;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.entity.BusEvent;
import com.zalrerix.lelink2.ui.fragment.PublicCamerasFragment;
import com.zalrerix.lelink2.util.DensityUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.view.ContentLoaderView;
import com.maxwin.xlistview.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVTrialActivity extends BaseSecondaryActivity implements ContentLoaderView.OnRefreshListener,
        ContentLoaderView.LoadMoreListener, ContentLoaderView.OnItemClickListener {

    /**
     * Starts at "0", the id of the leading all entry, and is overwritten on each pick.
     */
    private String selectedCategoryId = "0";
    private CategoryAdapter categoryAdapter;
    private PopupWindow categoryPopup;

    @Override
    protected String getTitleText() {
        return "公共摄像机";
    }

    @Override
    protected int getRightIconRes() {
        return R.drawable.camera_category;
    }

    @Override
    protected void onRightClick() {

        // The popup is built on first use only and then reused; the same tap toggles it, so a
        // second tap dismisses it.
        if (categoryPopup == null) {
            View popupView = getLayoutInflater().inflate(R.layout.category_popup_layout, null);
            HorizontalListView recyclerView = (HorizontalListView) popupView.findViewById(R.id.recycler);
            recyclerView.setAdapter(categoryAdapter);
            // The adapter needs the list to reach the child that was highlighted before.
            categoryAdapter.setListView(recyclerView);

            // As wide as the screen and 65dp tall.
            categoryPopup = new PopupWindow(popupView, DensityUtil.getScreenWidth(), DensityUtil.dpToPx(65.0F));
            categoryPopup.setAnimationStyle(R.style.AnimFade);
            categoryPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
            // Focusable plus outside-touchable lets a touch outside the popup dismiss it.
            categoryPopup.setFocusable(true);
            categoryPopup.setOutsideTouchable(true);
            categoryPopup.update();
        }

        if (categoryPopup.isShowing()) {
            categoryPopup.dismiss();
        } else {
            // Drops down below the right icon, 20 pixels lower.
            categoryPopup.showAsDropDown(rightIcon, 0, 20);
        }

    }

    @Override
    public void setApiHandler() {

        this.apiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // category list response
                    case 1038:
                        handleCategoriesResponse(msg);
                        break;

                    // category picked in the popup
                    case 3016:
                        onCategorySelected(msg);
                        break;

                    default:
                        break;
                }
            }
        };

    }

    /**
     * Expects message.obj to be the array built by CategoryAdapter: data[0] is the category id,
     * and data[1] is an Integer drawable id for the first cell or a URL String for the others.
     */
    private void onCategorySelected(Message message) {
        if (categoryPopup != null)
            categoryPopup.dismiss();

        Object[] data = (Object[]) message.obj;
        selectedCategoryId = (String) data[0];
        FApplication.getInstance().postEvent(new BusEvent("category_change", selectedCategoryId));
        LogUtil.debug("pubcamera", "handleInternalPublicCameraCatSelected");

        data = (Object[]) message.obj;
        // The type picks the loader: an Integer, as from the first cell, goes to setImageResource,
        // and a String goes to Glide.
        if (data[1] instanceof Integer)
            rightIcon.setImageResource((Integer) data[1]);
        else
            Glide.with(this).load((String) data[1]).into(rightIcon);
    }

    private void handleCategoriesResponse(Message message) {
        // Only the pair arg1 200 and arg2 2000 counts as success; any other pair is turned into
        // text by ApiConfig and shown as a toast.
        if (message.arg1 == 200 && message.arg2 == 2000){
            HttpResponse2 response = (HttpResponse2) message.obj;
            try {

                JSONArray array = response.getJson().getJSONArray("data");
                // Adds an entry with id "0" in front; the adapter draws its own icon at position
                // 0, so this entry's images value is never displayed.
                JSONObject holderObj = new JSONObject();
                holderObj.put("category_id", "0");
                holderObj.put("category_name", "全部");
                holderObj.put("images", "2130837667");

                JSONArray holderArray = new JSONArray();
                holderArray.put(0, holderObj);

                // Server entries shift up by one, e.g. server index 0 lands at position 1.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    holderArray.put(i + 1, object);
                }

                categoryAdapter.setEditable(true);
                categoryAdapter.setDataArray(holderArray);
                categoryAdapter.notifyDataSetChanged();
                LogUtil.debug("pubcamera", "handleGetPublicCameraCatsResponse , count : " + categoryAdapter.getCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(LVTrialActivity.this, ApiConfig.getErrorMessage(message.arg1, message.arg2));
        }
    }

    private void initViews() {
        ApiRequest2 request = new ApiRequest2();
        HttpResponse2 response = new HttpResponse2(1038);
        // Only sends the category request; the reply comes back later on apiHandler, handled under
        // what 1038.
        ApiClient.sendRequestWithAuth(apiHandler, request, response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built with apiHandler, so the handler has to exist first or taps would
        // have no target for 3016.
        setApiHandler();
        categoryAdapter = new CategoryAdapter(this, apiHandler);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        PublicCamerasFragment fragment = PublicCamerasFragment.newInstance();
        // Replaces anything in frame_layout with the public-camera fragment.
        transaction.replace(R.id.frame_layout, fragment).commit();

        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trail;
    }

    @Override
    public void refreshList(boolean refreshing) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadMore(int position) {

    }

    @Override
    public void updateStateView(int position, ImageView cameraThumb, TextView cameraName) {

    }

}
