/*
 * Builds a form POST to the camera setting path. camera_id is always sent; each other setting is
 * sent only when it is non-empty. The two long constructors both go through allsettingcall, and a
 * third sends one key-value pair.
 */
package com.zalrerix.lelink2.api;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVPostSettingRecordRequest extends LVHttpPostRequest {

    /**
     * Fills in the URI and body from the given settings; the twelve-argument constructor reaches
     * it with lctypestorge set to null.
     */
    public void allsettingcall(String camera_id, String camera_name,
			String status, String motion_record, String start_time,
			String end_time, String setInfo, String frequency_level, String rotinf, String status_led,
			String micsw, String speakervol, String lctypestorge){

        String url = "/camera/setting_record";

        setURI(url);

        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("camera_id", camera_id));

        // TextUtils.isEmpty is true for both null and "", so either value leaves the key out
        // entirely.
        if(!TextUtils.isEmpty(camera_name))
			formparams.add(new BasicNameValuePair("camera_name", camera_name));
		if(!TextUtils.isEmpty(status))
			formparams.add(new BasicNameValuePair("status", status));
		// The argument lctypestorge is sent under the key local_storage_type.
		if(!TextUtils.isEmpty(lctypestorge))
			formparams.add(new BasicNameValuePair("local_storage_type", lctypestorge));

		// The motion fields are all-or-nothing: motion_record "1" with an empty end_time sends
		// none of the three.
		if(!TextUtils.isEmpty(motion_record) && !TextUtils.isEmpty(start_time) && !TextUtils.isEmpty(end_time)){
				formparams.add(new BasicNameValuePair("motion_record", motion_record));
				formparams.add(new BasicNameValuePair("start_time", start_time));
				formparams.add(new BasicNameValuePair("end_time", end_time));
		}

		// setInfo and frequency_level are likewise sent only as a pair.
		if(!TextUtils.isEmpty(setInfo) && !TextUtils.isEmpty(frequency_level)){
			formparams.add(new BasicNameValuePair("setInfo", setInfo));
			formparams.add(new BasicNameValuePair("frequency_level", frequency_level));
		}

		if(!TextUtils.isEmpty(rotinf))
			formparams.add(new BasicNameValuePair("rotinf", rotinf));

		if(!TextUtils.isEmpty(status_led))
			formparams.add(new BasicNameValuePair("status_led", status_led));

		if(!TextUtils.isEmpty(micsw))
			formparams.add(new BasicNameValuePair("micsw", micsw));

		if(!TextUtils.isEmpty(speakervol))
			formparams.add(new BasicNameValuePair("speakervol", speakervol));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            httpPost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // writing error to Log
            e.printStackTrace();
        }
    }

	//with localstorage_state
    public LVPostSettingRecordRequest(String camera_id, String camera_name,
			String status, String motion_record, String start_time,
			String end_time, String setInfo, String frequency_level, String rotinf, String status_led,
			String micsw, String speakervol, String lctypestorge) {
    	// Passes lctypestorge through, so local_storage_type is sent whenever it is non-empty.
    	allsettingcall(camera_id, camera_name, status, motion_record,
    			start_time, end_time, setInfo, frequency_level,
    			rotinf, status_led, micsw, speakervol, lctypestorge);
	}

    //no localstorage_state
	public LVPostSettingRecordRequest(String camera_id, String camera_name,
			String status, String motion_record, String start_time,
			String end_time, String setInfo, String frequency_level, String rotinf, String status_led,
			String micsw, String speakervol
    		) {
    	// Passes null for the storage type, so this constructor never sends local_storage_type.
    	allsettingcall(camera_id, camera_name, status, motion_record,
    			start_time, end_time, setInfo, frequency_level,
    			rotinf, status_led, micsw, speakervol, null);
	}

	//one setting only
    public LVPostSettingRecordRequest(String camera_id, String key, String value) {
        String url = "/camera/setting_record";

        setURI(url);

        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("camera_id", camera_id));
        formparams.add(new BasicNameValuePair(key, value));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            httpPost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // writing error to Log
            e.printStackTrace();
        }
    }
}
