// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.net;

import com.lenovo.lsf.lenovoid.utility.UserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the account server's JSON answers: "error" holds an error code, "code" a result code.
 */
public final class ErrorParser {

    private ErrorParser() {
    }

    /**
     * The answer's body as a JSON object, or null when it is none.
     */
    static JSONObject toJson(HttpResponse2 resp) {
        String text = resp.getText();
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The error code of the answer, or null when it names none.
     */
    public static String parseError(HttpResponse2 resp) {
        JSONObject json = toJson(resp);
        String error = json == null ? "" : json.optString("error");
        return error.length() == 0 ? null : error;
    }

    /**
     * The result code of the answer; without one, 0 for status 200 and -200 otherwise.
     */
    public static int parseResultCode(HttpResponse2 resp) {
        JSONObject json = toJson(resp);
        if (json != null && json.has("code")) {
            return json.optInt("code", -200);
        }
        return resp.statusCode == 200 ? 0 : -200;
    }

    public static UserInfo parseUserInfo(HttpResponse2 resp, UserInfo info) {
        JSONObject json = toJson(resp);
        if (json == null) {
            info.setError("USS-C0200");
        } else {
            info.setUserId(json.optString("userid", null));
            info.setUsername(json.optString("username", null));
        }
        return info;
    }

    /**
     * Adds the names in the answer's "list" to thirdList; returns null, or the error on failure.
     */
    public static String parseBindThirdList(HttpResponse2 resp, List<String> thirdList) {
        if (resp.statusCode != 200) {
            return HttpHelper.toErrorMessage(resp);
        }
        JSONObject json = toJson(resp);
        if (json == null) {
            return "USS-C0200";
        }
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                thirdList.add(list.optString(i));
            }
        }
        return null;
    }

    public static ImageInfoResult parseImageInfo(HttpResponse2 resp, ImageInfoResult result) {
        if (toJson(resp) == null) {
            result.setError("USS-C0200");
        }
        return result;
    }
}
