/*
 * Lists cameras in a RecyclerView for settings, reading the list as a JSON string from the "data"
 * argument. onCreateView parses that string into cameraList and gives it to CamerasSettingAdapter.
 * When a screen started with request code 10 returns bFresh true, onActivityResult renames the
 * matching camera in cameraList. It then writes the whole list to
 * LCNetPreferenceActivity.camerasJson and calls notifyDataSetChanged to redraw.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.DefaultBaseView;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.ui.adapter.CamerasSettingAdapter;
import com.zalrerix.lelink2.util.DensityUtil;
import com.zalrerix.lelink2.util.DeviceUtil;
import com.zalrerix.lelink2.view.SpaceItemDecoration2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CamerasSettingFragment extends DefaultBaseView {
    private CamerasSettingAdapter adapter;
    private JSONArray cameraList;

    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // A new adapter is created only when the RecyclerView has none yet.
        if (recyclerView.getAdapter() == null) {
            adapter = new CamerasSettingAdapter(getActivity());
            recyclerView.setAdapter(adapter);
        }
        try {
            // If parsing fails, the error is only printed; cameraList stays null and the adapter
            // gets no cameras.
            cameraList = new JSONArray(getArguments().getString("data"));
            adapter.setCameras(cameraList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Spacing is 5dp converted to pixels. A new decoration is added on every onCreateView
        // call.
        recyclerView.addItemDecoration(new SpaceItemDecoration2(DensityUtil.dp2px(5.0F)));
        // ListScrollHelper is set up only when DeviceUtil.isSupported() returns true.
        if (DeviceUtil.isSupported())
            com.zalrerix.lelink2.view.scroll.ListScrollHelper.setUp(recyclerView, 0);
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cameras_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle argument) {

    }

    @Override
    public void onStart2() {
    }


    @Override
    public void onStop2() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // If there is no result intent, or bFresh is missing or false, the list is left as
                // it is.
                if (data != null && data.getBooleanExtra("bFresh", false)) {
                    String cameraName = data.getStringExtra("freshCameraName");
                    try {
                        for (int i = 0; i < cameraList.length(); i++) {
                            JSONObject object = cameraList.getJSONObject(i);
                            if (object.has("camera_id")) {
                                // Every entry whose camera_id equals the key_camera_id extra gets
                                // the new name. For example, key "c2" renames only the entry with
                                // camera_id "c2"; entries without camera_id are skipped.
                                if (object.optString("camera_id").equals(data.getStringExtra("key_camera_id"))) {
                                    object.put("camera_name", cameraName);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The whole list, including the renamed entry, is written back to the static
                    // string.
                    LCNetPreferenceActivity.camerasJson = cameraList.toString();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
