package com.eltetor.analysisdata;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Province, city, district and town names, with each town's zip code, read from
 * assets/province_data.xml. The parsed tree is kept statically; each instance holds the lookup
 * tables and the current selection that the address screen works with.
 */
public class AnalysisCityData {

    private static final String DATA_FILE = "province_data.xml";

    /** The parsed provinces; null until initProvinceDatas has read the file. */
    public static volatile List<AreaModel> provinceModelArrayList = null;

    /** 所有省 */
    public String[] mProvinceDatas;
    /** 省 - 市 */
    public Map<String, String[]> mProvincesDatasMap = new HashMap<String, String[]>();
    /** 市 - 区 */
    public Map<String, String[]> mCitiesDatasMap = new HashMap<String, String[]>();
    /** 市名加区名 - 镇 */
    public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /** 镇 - 邮编 */
    public Map<String, String> mTownsDatasMap = new HashMap<String, String>();

    public String mCurrentProviceName = "";
    public String mCurrentCityName = "";
    public String mCurrentDistrictName = "";
    public String mCurrentTowntName = "";
    public String mCurrentZipCode = "";

    /** One place of the tree: its name, the places under it and, for a town, its zip code. */
    public static class AreaModel {
        public String name;
        public String zipcode;
        public List<AreaModel> children = new ArrayList<AreaModel>();
    }

    /** Reads the data file once, then fills this instance's tables. */
    public void initProvinceDatas(Context context) {
        if (provinceModelArrayList == null || provinceModelArrayList.isEmpty()) {
            provinceModelArrayList = parse(context);
        }
        initOtherDatas();
    }

    /** Fills the tables from the parsed tree; the first entry of each level becomes current. */
    public void initOtherDatas() {
        List<AreaModel> provinces = provinceModelArrayList;
        if (provinces == null) {
            provinces = Collections.emptyList();
        }
        String[] provinceNames = new String[provinces.size()];
        Map<String, String[]> cities = new HashMap<String, String[]>();
        Map<String, String[]> districts = new HashMap<String, String[]>();
        Map<String, String[]> towns = new HashMap<String, String[]>();
        Map<String, String> zipCodes = new HashMap<String, String>();
        for (int i = 0; i < provinces.size(); i++) {
            AreaModel province = provinces.get(i);
            provinceNames[i] = province.name;
            cities.put(province.name, names(province.children));
            for (AreaModel city : province.children) {
                districts.put(city.name, names(city.children));
                for (AreaModel district : city.children) {
                    towns.put(city.name + district.name, names(district.children));
                    for (AreaModel town : district.children) {
                        zipCodes.put(town.name, town.zipcode);
                    }
                }
            }
        }
        mProvincesDatasMap = cities;
        mCitiesDatasMap = districts;
        mDistrictDatasMap = towns;
        mTownsDatasMap = zipCodes;
        mProvinceDatas = provinceNames;

        AreaModel current = provinces.isEmpty() ? null : provinces.get(0);
        mCurrentProviceName = current == null ? "" : current.name;
        current = first(current);
        mCurrentCityName = current == null ? "" : current.name;
        current = first(current);
        mCurrentDistrictName = current == null ? "" : current.name;
        current = first(current);
        mCurrentTowntName = current == null ? "" : current.name;
        mCurrentZipCode = current == null ? "" : current.zipcode;
    }

    private static AreaModel first(AreaModel parent) {
        return parent == null || parent.children.isEmpty() ? null : parent.children.get(0);
    }

    private static String[] names(List<AreaModel> areas) {
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).name;
        }
        return names;
    }

    /**
     * Each element with a name attribute is a place under the element around it: province, city,
     * district, then town with a zipcode attribute. A file that cannot be read gives an empty list.
     */
    private static List<AreaModel> parse(Context context) {
        List<AreaModel> provinces = new ArrayList<AreaModel>();
        List<AreaModel> path = new ArrayList<AreaModel>();
        InputStream in = null;
        try {
            in = context.getAssets().open(DATA_FILE);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getAttributeValue(null, "name");
                    AreaModel area = null;
                    if (name != null) {
                        area = new AreaModel();
                        area.name = name;
                        area.zipcode = parser.getAttributeValue(null, "zipcode");
                        AreaModel parent = null;
                        for (int i = path.size() - 1; i >= 0 && parent == null; i--) {
                            parent = path.get(i);
                        }
                        (parent == null ? provinces : parent.children).add(area);
                    }
                    // Every element is pushed, the unnamed ones as null, so each end tag pops one.
                    path.add(area);
                } else if (event == XmlPullParser.END_TAG) {
                    path.remove(path.size() - 1);
                }
            }
        } catch (Exception e) {
            Log.e("AnalysisCityData", "cannot read " + DATA_FILE, e);
            provinces.clear();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return provinces;
    }
}
