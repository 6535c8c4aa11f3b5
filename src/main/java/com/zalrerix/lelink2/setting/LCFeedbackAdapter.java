/*
 * Fills a question TextView and an answer TextView for each row from dataArray, which
 * LVBaseAdapter holds. When an item has no answer yet, it shows a fixed reply saying the feedback
 * was received and is being handled.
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
import com.zalrerix.lelink2.util.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows feedback questions with their replies from dataArray, one JSON object per row.
 */
public class LCFeedbackAdapter extends LVBaseAdapter {

    public LCFeedbackAdapter(Activity activity, Handler viewHandler) {
        super(activity, viewHandler);
    }

    @Override
    public int getCount() {
        // A missing or empty dataArray gives zero rows.
        return dataArray != null && dataArray.length() != 0 ? dataArray.length() : 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when nothing is recycled. Its two TextViews are then looked
            // up through ViewHolder.get on every bind.
            convertView = inflater.inflate(R.layout.lcfeedback_list_item, null);
        }

        TextView tv_q = (TextView) ViewHolder.get(convertView, R.id.tv_question_Q);
        TextView tv_a = (TextView) ViewHolder.get(convertView, R.id.tv_answer_A);

        try {
            // If the element at this position is not an object, the exception is printed and the
            // row keeps whatever text it already had.
            JSONObject jsonObj = dataArray.getJSONObject(position);

            tv_q.setText(jsonObj.optString("content"));

            String strAnswer = jsonObj.optString("answer");
            // optString gives empty text for a missing key and the text null for a JSON null, so
            // both count as unanswered.
            if (strAnswer == null || strAnswer.equals("") || strAnswer.equals("null")) {
                tv_a.setText("您好，您的反馈我们已收到，正在火速解决中");
            }
            else {
                tv_a.setText(strAnswer);
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

}
