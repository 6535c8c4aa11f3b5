// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.net;

import com.lenovo.lsf.lenovoid.utility.OneKeyRegisterData;

import org.json.JSONObject;

/**
 * Reads the tickets and results out of the account server's JSON answers (null when missing).
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    private static String field(HttpResponse2 resp, String name) {
        JSONObject json = ErrorParser.toJson(resp);
        String value = json == null ? "" : json.optString(name);
        return value.length() == 0 ? null : value;
    }

    public static String parseTgt(HttpResponse2 resp) {
        return field(resp, "tgt");
    }

    public static String parseBindThirdTgt(HttpResponse2 resp) {
        return field(resp, "tgt");
    }

    public static String parseRenewTgt(HttpResponse2 resp) {
        return field(resp, "tgt");
    }

    public static String parseSt(HttpResponse2 resp) {
        return field(resp, "st");
    }

    public static String parseOneKeyResult(HttpResponse2 resp) {
        return field(resp, "result");
    }

    public static String parseRegistByPhoneMessage(HttpResponse2 resp) {
        return ErrorParser.parseError(resp);
    }

    public static OneKeyRegisterData parseOneKeyRegisterData(HttpResponse2 resp) {
        return ErrorParser.toJson(resp) == null ? null : new OneKeyRegisterData();
    }

    public static UkiUserInfo parseUserKeyInfo(HttpResponse2 resp) {
        UkiUserInfo info = new UkiUserInfo();
        JSONObject json = ErrorParser.toJson(resp);
        if (json == null) {
            info.setError("USS-C0200");
        } else {
            info.setUsername(json.optString("username", null));
            info.setSex(json.optString("sex", null));
            info.setNickname(json.optString("nickname", null));
            info.setAddress(json.optString("address", null));
            info.setBirthday(json.optString("birthday", null));
        }
        return info;
    }
}
