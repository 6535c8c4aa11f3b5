/*
 * Screen for creating or editing a delivery address: an intent "type" of 1 starts an empty form,
 * and any other value fills the form from intent extras. The region is chosen with four linked
 * wheels (province, city, district, town) backed by the shared cityData tables. If the static
 * province list is still empty, those tables are loaded on a worker thread, and a 10881 message
 * back on the main-thread handler then applies the saved selection. On submit each field is
 * checked, a SaveAddress request goes through ApiClient, and the reply comes back as message 1088,
 * which closes the screen with a result.
 */
package com.zalrerix.lelink2.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetor.analysisdata.AnalysisCityData;
import com.eltetor.widget.OnWheelChangedListener;
import com.eltetor.widget.WheelView;
import com.eltetor.widget.adapters.ArrayWheelAdapter;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.SaveAddress;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.Validators;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the submit button and as the change listener for all four wheels,
 * so onClick and onChanged both have to tell their sources apart.
 */
public class LVMoreAddOrCompileAddrActivity extends LVBaseActivity
        implements View.OnClickListener, OnWheelChangedListener {
    private EditText nameEdit;
    private EditText tellEdit;
    private TextView cityText;
    private TextView townText;
    private EditText addrEdit;
    private EditText postcodeEdit;
    private Button submitButton;
    private RelativeLayout titleLayout;
    private RelativeLayout backLayout;
    private TextView titleText;
    private RelativeLayout defaultAddrLayout;
    private ImageView defaultIcon;
    /**
     * Holds "0" or "1". The string is sent unchanged in the save request, and the default-row icon
     * is shown only while it is "1".
     */
    private String isDefault;
    /**
     * Read from the "id" extra. It is sent only in edit mode; a new address sends an empty id.
     */
    private String addressId;
    private LinearLayout citySelectLayout;
    private LinearLayout townSelectLayout;

    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private WheelView mViewTown;

    /**
     * Read from the "type" extra with a default of 1. The value 1 selects new-address mode, and
     * any other value selects edit mode.
     */
    private int addType;
    /**
     * Holds the region tables and the names of the current province, city, district, town and zip
     * code. It is also the lock shared by the loader thread and the region and town click
     * handlers.
     */
    private AnalysisCityData cityData = new AnalysisCityData();
    /**
     * Set to true only on the main thread, once the wheels have been filled from loaded tables.
     * While it is false, a tap on the region or town field fills the wheels itself.
     */
    private boolean datasLoaded = false;


    /**
     * The order of calls matters: the handler must exist before the loader thread can post to it,
     * and the views must be found before the theme colours the title bar or the wheels are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_add_consignees_addr);
        setApiHandler();
        setUIHandler();
        applyCurrentTheme();
        datasLoaded = false;
        // The province list is static, so an earlier instance may already have loaded it. In that
        // case the wheels are filled right away on the main thread and no worker thread is
        // started.
        if (AnalysisCityData.provinceModelArrayList != null && AnalysisCityData.provinceModelArrayList.size() > 0) {
            cityData.initOtherDatas();
            restoreAddressSelection();
            datasLoaded = true;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Held while the tables are filled, so a tap on the region or town field waits
                    // for them instead of reading them half written.
                    synchronized (cityData) {
                        cityData.initProvinceDatas(LVMoreAddOrCompileAddrActivity.this);
                    }
                    // The hasMessages check keeps at most one 10881 in the queue. Handling it on
                    // the main thread lets the wheels be updated safely after the load.
                    if (apiHandler != null && !apiHandler.hasMessages(10881)) {
                        apiHandler.sendEmptyMessage(10881);
                    }
                }
            }).start();
        }
    }

    @Override
    protected void setApiHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it, which is the
        // main thread here. Both the save reply and the load-done signal therefore run on the UI
        // thread.
        this.apiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 1088 is the same code passed to HttpResponse2 when the save request is built
                    // in onClick.
                    case 1088:
                        handleSaveResponse(msg);
                        break;
                    case 10881:
                        restoreAddressSelection();
                        datasLoaded = true;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Finds the views and wires their listeners, then fills the form according to the mode. It
     * must run before any call that reads the wheels or titleLayout.
     */
    @Override
    protected void setUIHandler() {
        titleLayout = (RelativeLayout) this.findViewById(R.id.titleLayout);
        titleText = (TextView) this.findViewById(R.id.titlename);
        backLayout = (RelativeLayout) this.findViewById(R.id.back);
        nameEdit = (EditText) this.findViewById(R.id.consignees_name);
        // Each text field's touch listener closes both wheel panels and makes its own field
        // focusable again. This undoes the setFocusable(false) applied by the region and town
        // fields. Returning false lets the touch go on to normal editing.
        nameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                citySelectLayout.setVisibility(View.GONE);
                townSelectLayout.setVisibility(View.GONE);
                nameEdit.setFocusable(true);
                nameEdit.setFocusableInTouchMode(true);
                nameEdit.requestFocus();
                nameEdit.requestFocusFromTouch();
                return false;
            }
        });
        tellEdit = (EditText) this.findViewById(R.id.consignees_tell);
        tellEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        tellEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                citySelectLayout.setVisibility(View.GONE);
                townSelectLayout.setVisibility(View.GONE);
                tellEdit.setFocusable(true);
                tellEdit.setFocusableInTouchMode(true);
                tellEdit.requestFocus();
                tellEdit.requestFocusFromTouch();
                return false;
            }
        });
        cityText = (TextView) this.findViewById(R.id.consignees_city);
        // A touch on the region field opens the region panel, hides the soft keyboard and makes
        // all four edit fields unfocusable, so none of them takes focus back while the wheels are
        // in use. Returning false still lets the click listener run.
        cityText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.error("LVMoreAddOrCompileAddrActivity", ":cconsignees_city.setOnTouchListener action:" + event.getAction());
                citySelectLayout.setVisibility(View.VISIBLE);
                townSelectLayout.setVisibility(View.GONE);
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                nameEdit.setFocusable(false);
                tellEdit.setFocusable(false);
                addrEdit.setFocusable(false);
                postcodeEdit.setFocusable(false);
                return false;
            }
        });
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.error("LVMoreAddOrCompileAddrActivity", ":consignees_city.setOnClickListener");
                citySelectLayout.setVisibility(View.VISIBLE);
                townSelectLayout.setVisibility(View.GONE);
                // If the loader thread is still filling the tables, this block waits for it to
                // finish. The wheels are then filled here, so the panel never shows half-written
                // tables.
                synchronized (cityData) {
                    if (!datasLoaded) {
                        cityData.initOtherDatas();
                        restoreAddressSelection();
                    }
                }
                // Shows the current selection as "province city district" separated by spaces. The
                // town and postcode are cleared because they depend on the district.
                cityText.setText(cityData.mCurrentProviceName + " " + cityData.mCurrentCityName + " " + cityData.mCurrentDistrictName);
                townText.setText("");
                postcodeEdit.setText("");
            }
        });
        townText = (TextView) this.findViewById(R.id.consignees_town);
        townText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.error("LVMoreAddOrCompileAddrActivity", ":consignees_town.setOnTouchListener action:" + event.getAction());
                citySelectLayout.setVisibility(View.GONE);
                townSelectLayout.setVisibility(View.VISIBLE);
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                nameEdit.setFocusable(false);
                tellEdit.setFocusable(false);
                addrEdit.setFocusable(false);
                postcodeEdit.setFocusable(false);
                return false;
            }
        });
        townText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.error("LVMoreAddOrCompileAddrActivity", ":consignees_town.setOnClickListener");
                citySelectLayout.setVisibility(View.GONE);
                townSelectLayout.setVisibility(View.VISIBLE);
                // Same wait-then-fill step as for the region field.
                synchronized (cityData) {
                    if (!datasLoaded) {
                        cityData.initOtherDatas();
                        restoreAddressSelection();
                    }
                }
                // Fills the town and postcode from whatever town and zip code cityData currently
                // holds. updateTownWheel already sets these to the first town of the district.
                townText.setText(cityData.mCurrentTowntName);
                postcodeEdit.setText(cityData.mCurrentZipCode);
            }
        });
        addrEdit = (EditText) this.findViewById(R.id.consignees_addr);
        addrEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                citySelectLayout.setVisibility(View.GONE);
                townSelectLayout.setVisibility(View.GONE);
                addrEdit.setFocusable(true);
                addrEdit.setFocusableInTouchMode(true);
                addrEdit.requestFocus();
                addrEdit.requestFocusFromTouch();
                return false;
            }
        });
        postcodeEdit = (EditText) this.findViewById(R.id.consignees_postcode);
        postcodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                citySelectLayout.setVisibility(View.GONE);
                townSelectLayout.setVisibility(View.GONE);
                postcodeEdit.setFocusable(true);
                postcodeEdit.setFocusableInTouchMode(true);
                postcodeEdit.requestFocus();
                postcodeEdit.requestFocusFromTouch();
                return false;
            }
        });
        citySelectLayout = (LinearLayout) this.findViewById(R.id.city_select);
        citySelectLayout.setVisibility(View.GONE);
        townSelectLayout = (LinearLayout) this.findViewById(R.id.town_select);
        townSelectLayout.setVisibility(View.GONE);
        defaultIcon = (ImageView) this.findViewById(R.id.default_addr);
        defaultAddrLayout = (RelativeLayout) this.findViewById(R.id.default_addr_layout);
        // Toggles isDefault between "0" and "1" and shows the icon only for "1".
        defaultAddrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDefault.equals("0")) {
                    isDefault = "1";
                    defaultIcon.setVisibility(View.VISIBLE);
                } else {
                    isDefault = "0";
                    defaultIcon.setVisibility(View.GONE);
                }
            }
        });
        submitButton = (Button) this.findViewById(R.id.summit);
        submitButton.setOnClickListener(this);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LVMoreAddOrCompileAddrActivity.this.finish();
            }
        });
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        mViewTown = (WheelView) findViewById(R.id.id_town);
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        mViewTown.addChangingListener(this);
        // Each wheel shows seven rows at a time.
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        mViewTown.setVisibleItems(7);
        Intent intent = getIntent();
        addressId = intent.getStringExtra("id");
        addType = intent.getIntExtra("type", 1);
        // New-address mode starts with a blank form and isDefault set to "0".
        if (addType == 1) {
            titleText.setText("新建收货地址");
            isDefault = "0";
            defaultIcon.setVisibility(View.GONE);
        } else {
            titleText.setText("编辑收货地址");
            String name = intent.getStringExtra("name");
            String tell = intent.getStringExtra("tell");
            String area = intent.getStringExtra("area");
            String addr = intent.getStringExtra("address");
            StringBuilder buffer = new StringBuilder();
            String town = "";
            if (!TextUtils.isEmpty(area)) {
                // The area is split on single spaces. The first three tokens become the region
                // text and the fourth becomes the town; any further tokens are ignored. For
                // example, "A B C D" gives the region "A B C" and the town "D", while "A B" gives
                // "A B " with a trailing space and no town.
                String[] citys = area.trim().split(" ");
                for (int i = 0; i < citys.length; i++) {
                    if (i == 0) {
                        buffer.append(citys[i]).append(" ");
                    } else if (i == 1) {
                        buffer.append(citys[i]).append(" ");
                    } else if (i == 2) {
                        buffer.append(citys[i]);
                    } else if (i == 3) {
                        town = citys[i];
                    }
                }
            }
            nameEdit.setText(name);
            tellEdit.setText(tell);
            cityText.setText(buffer.toString());
            townText.setText(town);
            addrEdit.setText(addr);
            String postcode = intent.getStringExtra("postcode");
            postcodeEdit.setText(postcode);
            String isdefault = intent.getStringExtra("is_default");
            // Any value other than "1" is treated as not default.
            if (isdefault.equals("1")) {
                isDefault = "1";
                defaultIcon.setVisibility(View.VISIBLE);
            } else {
                isDefault = "0";
                defaultIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the wheels to the top of every list. In edit mode it then moves each wheel to the
     * province, city, district and town taken from the "area" extra. cityData must already be
     * loaded, and the wheels must already exist.
     */
    private void restoreAddressSelection() {
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, cityData.mProvinceDatas));
        updateCityWheel();
        updateDistrictWheel();
        updateTownWheel();
        if (addType != 1) {
            final Intent intent = getIntent();
            String area = intent.getStringExtra("area");
            String provenice = "";
            String city = "";
            String district = "";
            String town = "";
            // The "area" value has the same space-separated layout parsed in setUIHandler. Fewer
            // than three tokens leave province, city and district empty, and fewer than four leave
            // the town empty.
            final String[] citys = area.split(" ");
            if (!TextUtils.isEmpty(area) && citys.length > 2) {
                provenice = citys[0];
                city = citys[1];
                district = citys[2];
            }
            if (!TextUtils.isEmpty(area) && citys.length > 3) {
                town = citys[3];
            }
            // If no province was parsed, the province name set by updateCityWheel stays, and the
            // later lookups use that province.
            if (!TextUtils.isEmpty(provenice)) {
                cityData.mCurrentProviceName = provenice;
            }
            if (cityData.mProvinceDatas != null) {
                for (int i = 0; i < cityData.mProvinceDatas.length; i++) {
                    if (cityData.mCurrentProviceName.equals(cityData.mProvinceDatas[i])) {
                        mViewProvince.setCurrentItem(i);
                        break;
                    }
                }
            }
            // Each list entry is first compared with the exact parsed name. If that fails, one
            // trailing 市 or 盟 is removed from the parsed name and compared again, so "X市" matches
            // a list entry "X". The stored name is the form found in the list.
            String[] tempCity = cityData.mProvincesDatasMap.get(cityData.mCurrentProviceName);
            if (tempCity != null) {
                for (int i = 0; i < tempCity.length; i++) {
                    if (city.equals(tempCity[i])) {
                        cityData.mCurrentCityName = city;
                        mViewCity.setCurrentItem(i);
                        break;
                    }
                    if (city.endsWith("市") || city.endsWith("盟")) {
                        String _temp = city.substring(0, city.length() - 1);
                        if (_temp.equals(tempCity[i])) {
                            cityData.mCurrentCityName = _temp;
                            mViewCity.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }
            // The district lookup works the same way, except the suffixes that may be removed are
            // 县, 区 and 市.
            String[] tempDistrict = cityData.mCitiesDatasMap.get(cityData.mCurrentCityName);
            if (tempDistrict != null) {
                for (int i = 0; i < tempDistrict.length; i++) {
                    if (district.equals(tempDistrict[i])) {
                        cityData.mCurrentDistrictName = district;
                        mViewDistrict.setCurrentItem(i);
                        break;
                    }
                    if (district.endsWith("县") || district.endsWith("区") || district.endsWith("市")) {
                        String _temp = district.substring(0, district.length() - 1);
                        if (_temp.equals(tempDistrict[i])) {
                            cityData.mCurrentDistrictName = _temp;
                            mViewDistrict.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }
            // Town lists are keyed by city name followed directly by district name. For example,
            // city "P" and district "Q" give the key "PQ". The same key is used in updateTownWheel
            // and onChanged.
            String[] tempTown = cityData.mDistrictDatasMap.get(cityData.mCurrentCityName + cityData.mCurrentDistrictName);
            if (tempTown != null) {
                for (int i = 0; i < tempTown.length; i++) {
                    if (town.equals(tempTown[i])) {
                        cityData.mCurrentTowntName = town;
                        mViewTown.setCurrentItem(i);
                        return;
                    }
                }
            }
        }
    }


    /**
     * arg1 carries the HTTP status and arg2 the service result code. Both the status and the code
     * must match before the body is read.
     */
    private void handleSaveResponse(Message msg) {
        if (msg.arg1 == 200) {
            if (msg.arg2 == 2000) {//请求成功
                HttpResponse2 response = (HttpResponse2) msg.obj;
                try {
                    // For a new address, the id, name, tell, address and area from the reply's
                    // "data" object go back to the caller in the result intent. An edit returns
                    // RESULT_OK with no data.
                    if (addType == 1) {
                        JSONObject json = response.getJson();
                        JSONObject data = json.getJSONObject("data");
                        String id = data.optString("id");
                        String name = data.optString("name");
                        String tell = data.optString("tell");
                        String address = data.optString("address");
                        String area = data.optString("area");
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.putExtra("name", name);
                        intent.putExtra("tell", tell);
                        intent.putExtra("address", address);
                        intent.putExtra("area", area);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.arg2 == 4000) {//参数错误
                ToastUtil.showToast(this, "参数错误！");
            } else if (msg.arg2 == 4001) {//处理失败
                ToastUtil.showToast(LVMoreAddOrCompileAddrActivity.this, "添加收货信息失败");
            }
        } else {
            ToastUtil.showToast(LVMoreAddOrCompileAddrActivity.this, "添加收货信息失败");
        }
    }

    @Override
    protected void applyCurrentTheme() {
        super.applyCurrentTheme();
        // titleLayout must already be set by setUIHandler, which is why onCreate calls this method
        // last.
        resourceManager.applyBackgroundColor(titleLayout, "title_bar_color");
    }

    /**
     * A change on the province, city or district wheel rebuilds the lists below it and refreshes
     * the region text, but only while the region panel is open. A change on the town wheel updates
     * the town and zip code and refreshes their fields, but only while the town panel is open.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        LogUtil.error("LVMoreAddOrCompileAddrActivity", ":wheel onChanged");
        boolean update = true;
        if (wheel == mViewProvince) {
            updateCityWheel();
            update = true;
        } else if (wheel == mViewCity) {
            updateDistrictWheel();
            update = true;
        } else if (wheel == mViewDistrict) {
            updateTownWheel();
            update = true;
        } else if (wheel == mViewTown) {
            // The town name is read at index newValue from the town list keyed by city plus
            // district. The zip code is then looked up by town name alone.
            cityData.mCurrentTowntName = cityData.mDistrictDatasMap.get(cityData.mCurrentCityName + cityData.mCurrentDistrictName)[newValue];
            cityData.mCurrentZipCode = cityData.mTownsDatasMap.get(cityData.mCurrentTowntName);
            update = false;
        }
        if (update) {
            if (citySelectLayout != null && citySelectLayout.getVisibility() == View.VISIBLE)
                cityText.setText(cityData.mCurrentProviceName + " " + cityData.mCurrentCityName + " " + cityData.mCurrentDistrictName);
        } else {
            if (townSelectLayout != null && townSelectLayout.getVisibility() == View.VISIBLE) {
                townText.setText(cityData.mCurrentTowntName);
                postcodeEdit.setText(cityData.mCurrentZipCode);
            }
        }
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCityWheel() {
        // The index check keeps the previous province name when the wheel position is past the end
        // of the list.
        int provincePos = mViewProvince.getCurrentItem();
        if (cityData.mProvinceDatas != null && cityData.mProvinceDatas.length > provincePos)
            cityData.mCurrentProviceName = cityData.mProvinceDatas[provincePos];
        String[] cities = cityData.mProvincesDatasMap.get(cityData.mCurrentProviceName);
        // A missing entry becomes a one-item list holding an empty string. This keeps the adapter
        // non-null and lets the wheel report position 0.
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // Resetting the city to row 0 before cascading makes each lower wheel start at its first
        // entry.
        mViewCity.setCurrentItem(0);
        updateDistrictWheel();
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateDistrictWheel() {
        int cityPos = mViewCity.getCurrentItem();
        // The city name is read from the current province's list at the city wheel's position. Out
        // of range, the previous name is kept.
        String[] tempCityData = cityData.mProvincesDatasMap.get(cityData.mCurrentProviceName);
        if (tempCityData != null && tempCityData.length > cityPos)
            cityData.mCurrentCityName = tempCityData[cityPos];
        String[] districts = cityData.mCitiesDatasMap.get(cityData.mCurrentCityName);
        if (districts == null) {
            districts = new String[]{""};
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, districts));
        mViewDistrict.setCurrentItem(0);
        updateTownWheel();
    }

    /**
     * 根据当前的区，更新镇WheelView的信息
     */
    private void updateTownWheel() {
        // The district name is read from the current city's list, and then the town list is
        // fetched with the combined city-plus-district key.
        int districtPos = mViewDistrict.getCurrentItem();
        String[] tempDirectData = cityData.mCitiesDatasMap.get(cityData.mCurrentCityName);
        if (tempDirectData != null && tempDirectData.length > districtPos)
            cityData.mCurrentDistrictName = tempDirectData[districtPos];
        String[] towns = cityData.mDistrictDatasMap.get(cityData.mCurrentCityName + cityData.mCurrentDistrictName);
        if (towns == null) {
            towns = new String[]{""};
        } else {
            // Makes the first town and its zip code current, so the town field can be filled even
            // if the town wheel is never moved.
            if (towns.length > 0) {
                cityData.mCurrentTowntName = towns[0];
                cityData.mCurrentZipCode = cityData.mTownsDatasMap.get(cityData.mCurrentTowntName);
            }
        }
        mViewTown.setViewAdapter(new ArrayWheelAdapter<String>(this, towns));
        mViewTown.setCurrentItem(0);
    }

    /**
     * The summit case checks the fields, builds the request and sends it. Every other case only
     * closes both wheel panels.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.summit:
                String name = nameEdit.getText().toString();
                String tell = tellEdit.getText().toString();
                String city = cityText.getText().toString();
                String town = townText.getText().toString();
                String addr = addrEdit.getText().toString();
                String postcode = postcodeEdit.getText().toString();
                // This local shadows the addType field, which is why the mode test below uses
                // this.addType. The local value sent is 2 for an edit and 1 for a new address.
                int addType = 2;

                // The checks run in a fixed order, and the first one that fails shows its toast
                // and returns. At most one message is shown, and nothing is sent until every check
                // passes.
                if (CommonUtils.isNullOrEmptyText(name)) {
                    ToastUtil.showToast(this, "收货人姓名不能为空");
                    return;
                }
                if (name.length() < 2) {
                    ToastUtil.showToast(this, "收货人姓名不能少于2个字符");
                    return;
                }
                if (name.contains(" ")) {
                    ToastUtil.showToast(this, "收货人姓名不能包含空格");
                    return;
                }
                if (Validators.containsUnsafeChars(name)) {
                    ToastUtil.showToast(this, "收货人姓名不能包含特殊字符");
                    return;
                }

                if (CommonUtils.isNullOrEmptyText(tell)) {
                    ToastUtil.showToast(this, "手机号码不能为空");
                    return;
                }
                if (tell.contains(" ")) {
                    ToastUtil.showToast(this, "手机号码不能包含空格");
                    return;
                }
                if (Validators.containsUnsafeChars(tell)) {
                    ToastUtil.showToast(this, "手机号码不能包含特殊字符");
                    return;
                }
                if (!Validators.isValidPhone(tell)) {
                    ToastUtil.showToast(this, "请输入合法的手机号码");
                    return;
                }

                // The region and town come from the wheels, so they are checked only for
                // emptiness.
                if (TextUtils.isEmpty(city)) {
                    ToastUtil.showToast(this, "所在地区不能为空");
                    return;
                }
                if (TextUtils.isEmpty(town)) {
                    ToastUtil.showToast(this, "所在城镇不能为空");
                    return;
                }

                if (TextUtils.isEmpty(addr)) {
                    ToastUtil.showToast(this, "详细地址不能为空");
                    return;
                }
                if (addr.contains(" ")) {
                    ToastUtil.showToast(this, "详细地址不能包含空格");
                    return;
                }
                if (Validators.containsUnsafeChars(addr)) {
                    ToastUtil.showToast(this, "详细地址不能包含特殊字符");
                    return;
                }

                if (CommonUtils.isNullOrEmptyText(postcode)) {
                    ToastUtil.showToast(this, "邮政编码不能为空");
                    return;
                }
                if (postcode.contains(" ")) {
                    ToastUtil.showToast(this, "邮政编码不能包含空格");
                    return;
                }
                if (Validators.containsUnsafeChars(postcode)) {
                    ToastUtil.showToast(this, "邮政编码不能包含特殊字符");
                    return;
                }
                if (!Validators.isValidZipCode(postcode)) {
                    ToastUtil.showToast(this, "请输入合法的邮政编码");
                    return;
                }

                String aid;
                if (this.addType == 1) {
                    aid = "";
                    addType = 1;
                } else {
                    aid = addressId;
                }
                // The area sent is the region text plus a space plus the town. For example, "A B
                // C" and "D" become "A B C D", the same four-token layout that edit mode parses
                // back.
                SaveAddress saveAddress = new SaveAddress(name, tell, city + " " + town, addr, isDefault, postcode, aid, addType);
                HttpResponse2 response = new HttpResponse2(1088, 1);
                ApiClient.sendRequestWithAuth(apiHandler, saveAddress, response);
                // The panels close as soon as the request is sent. The screen stays open until
                // handleSaveResponse finishes it.
                citySelectLayout.setVisibility(View.GONE);
                townSelectLayout.setVisibility(View.GONE);
                break;
            case R.id.consignees_name:
                citySelectLayout.setVisibility(View.GONE);
                townSelectLayout.setVisibility(View.GONE);
                break;
            case R.id.consignees_tell:
                citySelectLayout.setVisibility(View.GONE);
                townSelectLayout.setVisibility(View.GONE);
                break;
            case R.id.consignees_addr:
                citySelectLayout.setVisibility(View.GONE);
                townSelectLayout.setVisibility(View.GONE);
                break;
            default:
                citySelectLayout.setVisibility(View.GONE);
                townSelectLayout.setVisibility(View.GONE);
                break;
        }
    }
}
