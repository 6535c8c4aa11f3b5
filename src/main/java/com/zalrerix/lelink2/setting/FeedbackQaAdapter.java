/*
 * Shows a question and its answer for each element of the inherited dataArray, reading "content"
 * and "answer" from each JSON object. When the answer is blank or the text "null", a fixed
 * acknowledgement message stands in for it.
 */
package com.zalrerix.lelink2.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.ViewCache;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackQaAdapter extends LVBaseAdapter {

	public FeedbackQaAdapter(Activity activity, Handler uiHandler) {
		super(activity, uiHandler);
	}

	@Override
	public int getCount() {
		if (dataArray == null || dataArray.length() == 0)
			return 0;
		else
			return dataArray.length();
	}


	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lcfeedback_list_item, null);
		}
		
		TextView tvQuestion = (TextView) ViewCache.findCachedView(convertView, R.id.tv_question_Q);
		TextView tv = (TextView) ViewCache.findCachedView(convertView, R.id.tv_answer_A);
		JSONObject dataItem;
		try {
			dataItem = dataArray.getJSONObject(position);
			
			tvQuestion.setText(dataItem.optString("content"));
			String answer = dataItem.optString("answer");
			// optString turns a JSON null into the text "null", which is why that string is
			// checked alongside the empty one.
			if (answer == null || answer.equals("") || answer.equals("null"))
			{
				tv.setText("您好，您的反馈我们已收到，正在火速解决中");
			}
			else
			{
				tv.setText(answer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	

}
