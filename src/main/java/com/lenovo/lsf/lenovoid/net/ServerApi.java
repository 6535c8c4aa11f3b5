/*
 * Wraps the account server's HTTP endpoints in static calls that turn results into plain values.
 * Each public method reads device and locale fields from DeviceInfo and builds a flat key/value
 * String array. It takes the base URL from UrlProvider, except getUserKeyInfo, which picks a fixed
 * host by region. It then posts through HttpHelper with ServerConfig.defaultConfig, using either
 * postForm or postSigned, and maps the response to an int code, a String, or a result object. The
 * methods keep no state of their own, but several read a stored TGT from AccountStorage after
 * calling its init(). Most of them catch ServerException and return -203, "USS-C0203" or an error
 * field instead of throwing.
 */
package com.lenovo.lsf.lenovoid.net;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.utility.DeviceInfo;
import com.lenovo.lsf.lenovoid.utility.DeviceUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.Md5Hasher;
import com.lenovo.lsf.lenovoid.utility.OneKeyRegisterData;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.Reflection;
import com.lenovo.lsf.lenovoid.utility.SimInfo;
import com.lenovo.lsf.lenovoid.data.AccountStorage;
import com.lenovo.lsf.lenovoid.utility.AesCipher;
import com.lenovo.lsf.lenovoid.utility.UserInfo;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and only static methods, so calls share nothing between them here; each call
 * builds its own params, path and headers from scratch.
 */
public final class ServerApi {

    private static String getLoginType(String username) {
        return username != null && username.contains("@") ? "email" : "msisdn";
    }

    /**
     * Registers an account and returns an int status code. A null device id ends the call with
     * -201 before any request is built. A ServerException is logged and turned into -203. Any
     * other response is mapped by HttpHelper.toResultCode, so the caller never sees the raw body.
     */
    public static int registerAccount(Context context,
                                      String username, String password,
                                      String token, String code, String regLocation) {
        String deviceId = DeviceInfo.getDeviceId(context);
        if (deviceId == null) {
            return -201;
        }
        String loginType = getLoginType(username);
        // Entries alternate key then value, so a new field must be added as an adjacent pair or
        // every later key would shift onto a value. "getcode" is always sent as the fixed value
        // "n" here.
        String[] params = new String[]{
                "lang", DeviceInfo.getLanguage(context),
                "source", DeviceInfo.getSource(context),
                "deviceidtype", DeviceInfo.getDeviceIdType(context),
                "deviceid", deviceId,
                "devicecategory", DeviceInfo.getDeviceCategory(),
                "devicevendor", DeviceInfo.getDeviceVendor(),
                "devicefamily", DeviceInfo.getDeviceFamily(),
                "devicemodel", DeviceInfo.getDeviceModel(),
                "osversion", DeviceInfo.getOsVersion(),
                "getcode", "n",
                "t", token,
                "c", code,
                "reglocation", regLocation,
                "password", password,
                "imsi", DeviceInfo.getImsi(context)
        };
        String server = UrlProvider.getServerUrl(context);
        // The account goes into the query string under the key chosen by getLoginType, not into
        // the form body, so changing the login type detection changes the URL itself.
        String path = "accounts/1.2/user/newdevice" + "?" + HttpHelper.buildQuery(new String[]{loginType, username});
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            // Registration uses the plain form post, not postSigned, and passes the explicit
            // form-urlencoded Content-Type header built just above.
            HttpResponse2 resp = HttpHelper.postForm(ServerConfig.defaultConfig, server, path, params, headers);
            return HttpHelper.toResultCode(resp);
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "registerAccount", e);
            return -203;
        }
    }

    /**
     * Logs in with a password or a one-key password and returns a TGT string on success or an
     * error string otherwise. The caller tells them apart only by content, since both come back as
     * String. A null device id gives "USS-C0201" and a ServerException gives "USS-C0203".
     */
    public static String getTgtData(Context context,
                                    String username, String password, boolean ispsonekey) {
        String deviceId = DeviceInfo.getDeviceId(context);
        if (deviceId == null) {
            return "USS-C0201";
        }
        String loginType = getLoginType(username);
        // When ispsonekey is true, the secret is sent under "onekpass" instead of "password".
        // Unlike registerAccount, "osname" is fixed to "Android" here.
        String[] params = new String[]{
                "lang", DeviceInfo.getLanguage(context),
                "source", DeviceInfo.getSource(context),
                "deviceidtype", DeviceInfo.getDeviceIdType(context),
                "deviceid", deviceId,
                "devicecategory", DeviceInfo.getDeviceCategory(),
                "devicevendor", DeviceInfo.getDeviceVendor(),
                "devicefamily", DeviceInfo.getDeviceFamily(),
                "devicemodel", DeviceInfo.getDeviceModel(),
                "osversion", DeviceInfo.getOsVersion(),
                "osname", "Android",
                ispsonekey ? "onekpass" : "password", password,
                "imsi", DeviceInfo.getImsi(context)
        };
        String server = UrlProvider.getServerUrl(context);
        String path;
        // The one-key flag switches three things together: the endpoint (get2 instead of get), the
        // parameter key, and the use of postSigned instead of postForm. Changing one without the
        // others would send a mismatched request.
        if (ispsonekey) {
            path = "authen/1.2/tgt/user/get2" + "?" + HttpHelper.buildQuery(new String[]{loginType, username});

        } else {
            path = "authen/1.2/tgt/user/get" + "?" + HttpHelper.buildQuery(new String[]{loginType, username});
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp;
            if (ispsonekey) {
                resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);

            } else {
                resp = HttpHelper.postForm(ServerConfig.defaultConfig, server, path, params, headers);
            }
            // Only status 200 is parsed as a TGT. If parseTgt finds nothing, "USS-C0200" is
            // returned. Any other status is turned into a message by HttpHelper.toErrorMessage.
            if (resp.statusCode == 200) {
                String result = ResponseParser.parseTgt(resp);
                if (result == null) result = "USS-C0200";
                return result;
            } else {
                return HttpHelper.toErrorMessage(resp);
            }
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "getTgtData", e);
            return "USS-C0203";
        }
    }

    /**
     * Binds a third-party login to an account and returns a TGT-like string or an error string, in
     * the same style as getTgtData. isRegist is sent as its decimal text, so 1 becomes "1". A null
     * device id returns "USS-C0201" before anything is sent.
     */
    public static String bindThirdPartyAccount(Context context,
                                               String account, String password,
                                               String appKey, String accesstoken,
                                               String refreshtoken, String oauthversion,
                                               String thirdName, String thirdDesc, boolean isPsOneKey, int isRegist) {
        String deviceId = DeviceInfo.getDeviceId(context);
        if (deviceId == null) {
            return "USS-C0201";
        }
        String loginType = getLoginType(account);
        // isPsOneKey renames two keys: the secret goes under "onekpass" instead of "password", and
        // thirdName under "name" instead of "thirdpartyname". A null thirdDesc is sent as an empty
        // string rather than null.
        String[] params = new String[]{
                "lang", DeviceInfo.getLanguage(context),
                "source", DeviceInfo.getSource(context),
                "deviceidtype", DeviceInfo.getDeviceIdType(context),
                "deviceid", deviceId,
                "devicecategory", DeviceInfo.getDeviceCategory(),
                "devicevendor", DeviceInfo.getDeviceVendor(),
                "devicefamily", DeviceInfo.getDeviceFamily(),
                "devicemodel", DeviceInfo.getDeviceModel(),
                "imsi", DeviceInfo.getImsi(context),
                isPsOneKey ? "onekpass" : "password", password,
                isPsOneKey ? "name" : "thirdpartyname", thirdName,
                "appkey", appKey,
                "accesstoken", accesstoken,
                "refreshtoken", refreshtoken,
                "oauthversion", oauthversion,
                "regist", String.valueOf(isRegist),
                "thirddesc", thirdDesc == null ? "" : thirdDesc
        };
        String server = UrlProvider.getServerUrl(context);
        String path = null;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // One-key mode posts signed to a TGT endpoint. Otherwise it posts a plain form to the
        // third-party bind endpoint. In both cases the account goes into the query string.
        if (isPsOneKey) {
            path = "authen/1.4/tgt/user/get2" + "?" + HttpHelper.buildQuery(new String[]{loginType, account});
        } else {
            path = "authenthird/1.0/thirdLoginBind" + "?" + HttpHelper.buildQuery(new String[]{loginType, account});
        }
        try {
            HttpResponse2 resp;
            if (isPsOneKey) {
                resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            } else {
                resp = HttpHelper.postForm(ServerConfig.defaultConfig, server, path, params, headers);
            }
            // The success body is read with a different parser per mode: parseTgt for one-key,
            // parseBindThirdTgt otherwise. A null from either becomes "USS-C0200".
            if (resp.statusCode == 200) {
                String result = null;
                if (isPsOneKey) {
                    result = ResponseParser.parseTgt(resp);
                } else {
                    result = ResponseParser.parseBindThirdTgt(resp);
                }

                if (result == null) result = "USS-C0200";
                return result;
            } else {
                // Failed responses are also decoded per mode: HttpHelper.toErrorMessage for
                // one-key, ErrorParser.parseError for the third-party bind path.
                if (isPsOneKey) {
                    return HttpHelper.toErrorMessage(resp);
                } else {
                    return ErrorParser.parseError(resp);
                }
            }
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "bindingThirdPartyAccount", e);
            return "USS-C0203";
        }

    }

    /**
     * Renews the TGT stored for this account and returns the new one or an error string.
     * AccountStorage.init() runs before getValue on each call. When no "TgtData" entry exists for
     * the account, "USS-C0202" is returned and no request is made.
     */
    public static String getNewTgtData(Context context, String account) {
        AccountStorage.init();
        String tgtData = AccountStorage.getValue(context, "TgtData", account);
        if (tgtData == null) {
            return "USS-C0202";
        }
        String lang = DeviceInfo.getLanguage(context);
        String[] params = new String[]{
                "source", DeviceInfo.getSource(context),
                "lang", lang,
                "lpsutgt", tgtData
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "authen/1.2/tgt/renew";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            // Renewal is always a signed post. The body carries only source, lang and the stored
            // TGT under "lpsutgt".
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            if (resp.statusCode == 200) {
                String result = ResponseParser.parseRenewTgt(resp);
                if (result == null) result = "USS-C0200";
                return result;
            } else {
                return HttpHelper.toErrorMessage(resp);
            }
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "getNewTgtData", e);
            return "USS-C0203";
        }
    }

    /**
     * Exchanges a caller-supplied TGT for a service ticket, also sending package name, package
     * signature and app name. A null TGT returns "USS-C0202" without contacting the server. Unlike
     * getStData, nothing is read from AccountStorage.
     */
    public static String getStCredentialByServer(Context context,
                                                 String realm, String tgt,
                                                 String packageName, String strSign, String appName) {
        if (tgt == null) {
            return "USS-C0202";
        }
        String[] params = new String[]{
                "source", DeviceInfo.getSource(context),
                "lang", DeviceInfo.getLanguage(context),
                "lpsutgt", tgt,
                "realm", realm,
                "packagename", packageName,
                "packagesign", strSign,
                "appname", appName
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "authen/1.2/st/getbycredential";
        try {
            AesCipher aes = new AesCipher();
            DeviceInfo.getDeviceId(context);
            // Headers are passed as null here, so no Content-Type is set by this method.
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, null);
            if (resp.statusCode == 200) {
                String result = ResponseParser.parseSt(resp);
                // DeviceUtil.isEmpty is used instead of a null check, so an empty ticket string is
                // also reported as "USS-C0200".
                if (DeviceUtil.isEmpty(result)) result = "USS-C0200";
                return result;
            } else {
                return HttpHelper.toErrorMessage(resp);
            }
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "getStCredentialByServer", e);
            e.getMessage();
            return "USS-C0203";
        }
    }

    /**
     * Gets a service ticket for the given realm using the TGT stored for the account. It returns
     * "USS-C0202" when nothing is stored, the ticket on 200, or an error string. A ServerException
     * becomes "USS-C0203".
     */
    public static String getStData(Context context,
                                   String realm, String account) {
        AccountStorage.init();
        String tgtData = AccountStorage.getValue(context, "TgtData", account);
        if (tgtData == null) {
            return "USS-C0202";
        }
        String[] params = new String[]{
                "source", DeviceInfo.getSource(context),
                "lang", DeviceInfo.getLanguage(context),
                "lpsutgt", tgtData,
                "realm", realm
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "authen/1.2/st/get";
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, null);
            if (resp.statusCode == 200) {
                String result = ResponseParser.parseSt(resp);
                if (DeviceUtil.isEmpty(result)) result = "USS-C0200";
                return result;
            } else {
                return HttpHelper.toErrorMessage(resp);
            }
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "getStData", e);
            e.getMessage();

            return "USS-C0203";
        }
    }

    /**
     * Changes the password from old to new and returns an int code from toResultCode, or -203 on
     * ServerException. Unlike most write calls here, it does not read or check the device id. The
     * phone argument only picks the login type and fills the query string.
     */
    public static int setPasswdInfo(Context context,
                                    String oldPassword, String newPassword, String phone) {
        String loginType = getLoginType(phone);
        String[] params = new String[]{
                "source", DeviceInfo.getSource(context),
                "lang", DeviceInfo.getLanguage(context),

                "password", oldPassword,
                "newpassword", newPassword
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.2/passwd/modify" + "?" + HttpHelper.buildQuery(new String[]{loginType, phone});
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postForm(ServerConfig.defaultConfig, server, path, params, headers);
            return HttpHelper.toResultCode(resp);
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "setPasswdInfo", e);
            return -203;
        }
    }

    /**
     * Fetches user info for a service ticket in a realm. Errors are returned inside the UserInfo
     * object rather than as null: "USS-C0203" on ServerException, or the server's error text on
     * failure.
     */
    public static UserInfo getUserInfoByToken(Context context,
                                              String ust, String realm) {
        String[] params = new String[]{
                "lang", DeviceInfo.getLanguage(context),
                "realm", realm,
                "lpsust", ust
        };

        String server = UrlProvider.getServerUrl(context);
        String path = "verifyst/1.2/getuserinfo";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        UserInfo result = new UserInfo();
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, null);
            if (resp.statusCode == 200) {
                // parseUserInfo receives the pre-built object and its return value replaces
                // result, so what it returns is what the caller gets.
                result = ErrorParser.parseUserInfo(resp, result);
            } else {

                // When the error body cannot be read into text, the empty or null result is
                // replaced by "USS-C0200", so a failed call never comes back with a blank error.
                String error = ErrorParser.parseError(resp);
                if (TextUtils.isEmpty(error)) {
                    result.setError("USS-C0200");
                } else {
                    result.setError(error);
                }
            }
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "getUserInfoByToken", e);
            result.setError("USS-C0203");
        }
        return result;
    }

    /**
     * Fetches user info using a TGT. When tgt is null, the TGT stored for phone is used instead.
     * Errors are carried in the returned UserInfo object, never thrown.
     */
    public static UserInfo getUserInfoByTgt(Context context,
                                            String phone, String tgt) {
        UserInfo result = new UserInfo();
        if (tgt == null) {
            AccountStorage.init();
            tgt = AccountStorage.getValue(context, "TgtData", phone);
        }
        // With no TGT passed in and none stored, the method returns the result carrying
        // USS-C0202 without making a request.
        if (tgt == null) {
            result.setError("USS-C0202");
            return result;
        }
        String[] params = new String[]{
                "source", DeviceInfo.getSource(context),
                "lang", DeviceInfo.getLanguage(context),
                "lpsutgt", tgt
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "autheninfo/1.2/getuserinfobytgt";
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, null);
            if (resp.statusCode == 200) {
                result = ErrorParser.parseUserInfo(resp, result);
            } else {
                String error = ErrorParser.parseError(resp);
                Logger.info("LenovoIdServerApi", "getUserInfoByTgt error = " + error);
                if (TextUtils.isEmpty(error)) {
                    result.setError("USS-C0200");
                } else {
                    result.setError(error);
                }
            }
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "getUserInfoByTgt", e);
            result.setError("USS-C0203");
        }
        return result;
    }

    /**
     * Logs out the given TGT with a signed post. The int comes from toResultCode, or -203 on
     * ServerException. The tgt is not checked for null before sending.
     */
    public static int logout(Context context, String tgt) {
        String[] params = new String[]{
                "source", DeviceInfo.getSource(context),
                "lang", DeviceInfo.getLanguage(context),
                "lpsutgt", tgt
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "authen/1.2/clientlogout";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            return HttpHelper.toResultCode(resp);
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "logout", e);
            return -203;
        }
    }

    /**
     * Downloads a captcha image for a token and decodes it into a Drawable. It returns null on any
     * non-200 status, a null body, or a ServerException, so callers must handle null in every
     * failure case.
     */
    public static Drawable getCaptchaImage(Context context, String token) {
        String[] params = new String[]{
                "source", DeviceInfo.getSource(context),
                "lang", DeviceInfo.getLanguage(context),
                "t", token
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "capt/1.2/getimage";
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, null);
            if (resp.statusCode == 200) {
                byte[] imageData = resp.getBytes();
                // The bytes are wrapped in a ByteArrayInputStream because
                // Drawable.createFromStream reads from a stream. The source name is passed as an
                // empty string.
                return imageData != null ? Drawable.createFromStream(new ByteArrayInputStream(imageData), "") : null;
            }
            return null;
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "captGetImage", e);
        }
        return null;
    }

    /**
     * Finds an operator code for the SIM. It starts from TelephonyManager.getSimOperator(),
     * narrowed by pickOperatorCode with the given IMSI, and trims the result. The "phone" service
     * name is the same string as Context.TELEPHONY_SERVICE.
     */
    private static String getSimOperatorPrefix(Context context, String imsi) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        String operator = telephonyManager.getSimOperator();
        operator = pickOperatorCode(imsi, operator);
        if (operator != null) operator = operator.trim();
        // The fallback block runs only when operator is null; an operator that trimmed to an empty
        // string is returned as it is.
        if ((TextUtils.isEmpty(operator)) && (operator == null)) {
            // fall back to the vendor dual-SIM API and take the MCC/MNC prefix of either subscriber id
            Object multiSimUtil = Reflection.invokeStatic("android.provider.MultiSIMUtils", "getDefault", new Class[]{Context.class}, new Object[]{context});
            // If the reflective lookup yields no object, there is no second source left and null
            // is returned.
            if (multiSimUtil == null) return null;
            String result = (String) Reflection.invokeInstance(multiSimUtil, "getSubscriberId", new Class[]{Integer.TYPE}, 0);
            // A subscriber id must be longer than five characters before its first five are taken.
            // For example, "123456789" gives "12345", while a five-character id is skipped and
            // slot 1 is tried next.
            if ((result != null) && (result.length() > 5)) {
                operator = result.substring(0, 5);
            } else {
                result = (String) Reflection.invokeInstance(multiSimUtil, "getSubscriberId", new Class[]{Integer.TYPE}, 1);
                if ((result != null) && (result.length() > 5)) {
                    operator = result.substring(0, 5);
                }
            }
        }
        return operator;
    }

    /**
     * Chooses one operator code from a possibly comma-separated list. With a null or blank list,
     * it takes the IMSI's first five characters, but only when the IMSI is longer than five. A
     * list without commas is returned whole. Otherwise the first element containing "46" wins,
     * then the second; if neither matches, null is returned.
     */
    private static String pickOperatorCode(String imsi, String operatorList) {
        String subOperator = null;
        if ((operatorList == null) || (operatorList.trim().length() <= 0)) {
            if ((imsi != null) && (imsi.length() > 5)) {
                subOperator = imsi.substring(0, 5);
            }
        } else {
            // A single entry is accepted as is, even if it does not contain "46". Only
            // comma-separated lists are filtered.
            if (!operatorList.contains(",")) subOperator = operatorList;
            else {
                // String.split drops trailing empty strings, so a list of just "," splits into
                // zero elements. That case falls back to the IMSI prefix.
                String[] operators = operatorList.split(",");
                if (operators.length <= 0) {
                    if ((imsi != null) && (imsi.length() > 5)) {
                        subOperator = imsi.substring(0, 5);
                    }
                } else {

                    // Only the first two elements are checked. For "11111,46002,46003" the result
                    // is "46002"; for "11111,22222" it is null, even when an IMSI is available.
                    if (operators[0].contains("46")) {
                        subOperator = operators[0];
                    } else if (operators.length > 1 && operators[1].contains("46")) {
                        subOperator = operators[1];
                    } else {
                        subOperator = null;
                    }
                }
            }
        }
        return subOperator;
    }

    /**
     * Starts one-key registration. It collects the IMSI and operator codes, generates a six-digit
     * password, and posts them signed. It returns parsed data with that password attached, an
     * object carrying an error string, or null. A null device id gives an object whose error is
     * "USS-C0201".
     */
    public static OneKeyRegisterData getOneKeyRegisterData(Context context) {
        String deviceId = DeviceInfo.getDeviceId(context);
        if (deviceId == null) {
            OneKeyRegisterData errorData = new OneKeyRegisterData();
            errorData.setError("USS-C0201");
            return errorData;
        }
        OneKeyRegisterData result = null;
        // Slot 0's subscriber id is preferred. Slot 1's id is used only when slot 0's is empty. An
        // empty slot 1 id is normalised to null, so "" is never sent as the IMSI.
        String firstImsi = SimInfo.getSubscriberId(context, 0);
        String imsi = SimInfo.getSubscriberId(context, 1);
        if (!TextUtils.isEmpty(firstImsi)) {
            imsi = firstImsi;
        } else if (TextUtils.isEmpty(imsi)) {
            imsi = null;
        }
        // simo is worked out first from the SIM operator, so it can later stand in for the network
        // operator.
        String simo = getSimOperatorPrefix(context, imsi);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        // The network operator goes through the same list filtering as the SIM operator. If that
        // leaves nothing, the SIM-derived prefix is tried before the final checks below.
        String no = telephonyManager.getNetworkOperator();
        no = pickOperatorCode(imsi, no);
        if (TextUtils.isEmpty(no)) no = getSimOperatorPrefix(context, imsi);
        // The literal strings "null" and "00000" are treated as missing, like null or empty, and
        // in all four cases the SIM operator value simo is sent as "no" instead.
        if ((no == null) || (TextUtils.isEmpty(no)) || ("null".equals(no)) || ("00000".equals(no))) {
            Logger.debug("LenovoIdServerApi", "use simoperator instead of networkoperator");
            no = simo;
        }

        String source = DeviceInfo.getSource(context);
        String lang = DeviceInfo.getLanguage(context);
        String deviceidtype = DeviceInfo.getDeviceIdType(context);
        String devicecategory = DeviceInfo.getDeviceCategory();
        String devicevendor = DeviceInfo.getDeviceVendor();
        String devicefamily = DeviceInfo.getDeviceFamily();
        String devicemodel = DeviceInfo.getDeviceModel();
        SecureRandom random = new SecureRandom();
        // nextInt(999999) yields 0 to 999998. Values under 100000 are lifted by 100000, so the
        // password is always six digits. For example, 4321 becomes "104321" and 523456 stays
        // "523456".
        int randomnum = random.nextInt(999999);
        String password;
        if (randomnum < 100000) {
            password = String.valueOf(100000 + randomnum);
        } else {
            password = String.valueOf(randomnum);
        }
        // The generated password is sent to the server along with "type" fixed to "1", the chosen
        // IMSI, and both operator codes under "so" and "no".
        String[] params = {
                "password", password,
                "source", source,
                "deviceidtype", deviceidtype,
                "deviceid", deviceId,
                "devicecategory", devicecategory,
                "devicevendor", devicevendor,
                "devicefamily", devicefamily,
                "devicemodel", devicemodel,
                "lang", lang,
                "type", "1",
                "imsi", imsi,
                "so", simo,
                "no", no,};
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.4/user/new/sms";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            if (resp.statusCode == 200) {
                // The locally generated password is stored on the parsed result so the caller has
                // it. When parsing yields null, the method returns null with no error set.
                result = ResponseParser.parseOneKeyRegisterData(resp);
                if (null != result) {
                    result.setPassword(password);
                }
            } else {
                String error = HttpHelper.toErrorMessage(resp);
                result = new OneKeyRegisterData();
                result.setError(error);
            }
        } catch (ServerException e) {
            // A ServerException returns null rather than an object with an error, so callers must
            // check for null as well as for an error field.
            result = null;
            Logger.error("LenovoIdServerApi", "getOneKeyRegisterDataNew", e);
        }
        return result;
    }

    /**
     * Polls the outcome of one-key registration using the k value, with "type" fixed to "1". It
     * returns the parsed result on 200, "USS-C0200" if parsing gives null, an error message on
     * other statuses, or "USS-C0203" on ServerException.
     */
    public static String getOneKeyRegisterResult(Context context, String k) {
        String[] params = {"k", k, "type", "1"};
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.4/user/q/sms";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            if (resp.statusCode == 200) {
                String result = ResponseParser.parseOneKeyResult(resp);
                if (result == null) result = "USS-C0200";
                return result;
            } else {
                return HttpHelper.toErrorMessage(resp) ;
            }
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "getOneKeyRegisterResultNew", e);
            return "USS-C0203";
        }
    }

    /**
     * Resets a password with a verification code and returns an int code. A null device id gives
     * -201. Note that the OS version is sent under "osVersion" with a capital V, unlike the
     * "osversion" key used elsewhere in this class.
     */
    public static int modifyPassword(Context context,
                                     String account, int type, String code, String password, String areaCode) {
        String deviceId = DeviceInfo.getDeviceId(context);
        if (deviceId == null) return -201;
        String loginType = getLoginType(account);

        String lang = DeviceInfo.getLanguage(context);
        String source = DeviceInfo.getSource(context);
        String deviceidtype = DeviceInfo.getDeviceIdType(context);
        String osversion = DeviceInfo.getOsVersion();
        String[] params = new String[]{
                "type", String.valueOf(type),
                "verifycode", code,
                "password", password,
                "deviceidtype", deviceidtype,
                "deviceid", deviceId,
                "source", source,
                "areacode",areaCode,
                "osVersion", osversion,
                "lang", lang,
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.4/mpwd" + "?" + HttpHelper.buildQuery(new String[]{loginType, account});
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postForm(ServerConfig.defaultConfig, server, path, params, headers);
            return HttpHelper.toResultCode(resp);
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "modifyPassword", e);
        }
        // Reached only after a ServerException has been logged, because the try block always
        // returns on success.
        return -203;
    }

    /**
     * Requests a verification code for registration by phone and wraps the outcome in a
     * PhoneVerifyResult. A null account throws NullPointerException at startsWith, before the try
     * block.
     */
    public static PhoneVerifyResult getRegistByPhoneVC(Context context,
                                                       String account) {
        String areaCode = "";
        // An account starting with "+" is split after three characters, so "+44123" becomes area
        // code "+44" and account "123". Longer country codes are cut at the same fixed point.
        if (account.startsWith("+")) {
            areaCode = account.substring(0, 3);
            account = account.substring(3, account.length());
        }
        String loginType = getLoginType(account);
        String[] params = new String[]{
                "type", "1",
                "lang", DeviceInfo.getLanguage(context),
                "areacode", areaCode,
                "devicevendor", DeviceInfo.getDeviceVendor()
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.4/sendVerifyCode" + "?" + HttpHelper.buildQuery(new String[]{loginType, account});
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            String result = ResponseParser.parseRegistByPhoneMessage(resp);
            int errorCode = resp.statusCode;
            // The parsed message is used when present. Otherwise the HTTP status code is used as
            // text, so a 500 with no readable message becomes "500". A ServerException returns
            // PhoneVerifyResult.DEFAULT.
            String error = TextUtils.isEmpty(result) ? Integer.toString(errorCode) : result;
            return PhoneVerifyResult.of(error);
        } catch (ServerException e) {
            Logger.debug("LenovoIdServerApi", "getRegistByPhoneVC", e);
            return PhoneVerifyResult.DEFAULT;
        }
    }

    /**
     * Sends a verification code of the given type to an account and returns an int code, or -203
     * on ServerException. No device id is required.
     */
    public static int getVerifyCode(Context context,
                                    String account, int type, String areaCode, String psTgt) {
        String loginType = getLoginType(account);
        String lang = DeviceInfo.getLanguage(context);
        String devicevendor = DeviceInfo.getDeviceVendor();
        String[] params = null;
        // Only types 4 and 5 add the TGT under "lpsutgt". For every other type, psTgt is ignored
        // and not sent.
        if (type == 5 || type == 4) {
            params = new String[]{
                    "type", String.valueOf(type),
                    "lang", lang,
                    "areacode", areaCode,
                    "lpsutgt", psTgt,
                    "devicevendor", devicevendor
            };
        } else {
            params = new String[]{
                    "type", String.valueOf(type),
                    "lang", lang,
                    "areacode", areaCode,
                    "devicevendor", devicevendor
            };
        }
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.4/sendVerifyCode" + "?" + HttpHelper.buildQuery(new String[]{loginType, account});
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);

            return HttpHelper.toResultCode(resp);
        } catch (ServerException e) {
            Logger.debug("LenovoIdServerApi", "getVerifyCode", e);
            return -203;
        }
    }

    /**
     * Checks a verification code for an account, type and area code with a signed post. The int
     * comes from toResultCode, or -203 on ServerException.
     */
    public static int validVerifyCode(Context context,
                                      String account, int type, String code, String areaCode) {
        String loginType = getLoginType(account);
        String[] params = new String[]{
                "type", String.valueOf(type),
                "code", code,
                "areacode", areaCode
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.4/verifySendCode" + "?" + HttpHelper.buildQuery(new String[]{loginType, account});
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            return HttpHelper.toResultCode(resp);

        } catch (ServerException e) {
            Logger.debug("LenovoIdServerApi", "ValidVerifyCode", e);
            return -203;
        }

    }

    /**
     * Moves an account from an old identifier to a new one, verified by the password and a code
     * for the new identifier. A null device id gives -201. Unlike most calls here, the accounts
     * travel in the body rather than in the query string.
     */
    public static int changeAccount(Context context, String oaccount, String password,
                                    String oareacode, String naccount, String ncode, String nareacode) {
        String id = DeviceInfo.getDeviceId(context);
        if (id == null) return -201;
        String lang = DeviceInfo.getLanguage(context);
        String source = DeviceInfo.getSource(context);
        String[] params = new String[]{
                "oaccount", oaccount,
                "naccount", naccount,
                "password", password,
                "ncode", ncode,
                "oareacode", oareacode,
                "nareacode",nareacode,
                "deviceidtype", DeviceInfo.getDeviceIdType(context),
                "deviceid", id,
                "source", source,
                "lang", lang,
                "osversion",DeviceInfo.getOsVersion(),
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.4/changeAccount";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postForm(ServerConfig.defaultConfig, server, path, params, headers);
            return HttpHelper.toResultCode(resp);
        } catch (ServerException e) {
            Logger.debug("LenovoIdServerApi", "changeAccount", e);
            return -203;
        }
    }

    /**
     * Binds a second account. Note the argument mapping: account is sent as "lpsutgt", passwd as
     * "asaccount" and passwd2 as "ascode". Callers must pass values in that order. A null device
     * id gives -201 and a ServerException gives -203.
     */
    public static int bindAccount(Context context, String account,
                                  String passwd, String passwd2, String areacode) {
        String id = DeviceInfo.getDeviceId(context);
        if (id == null) return -201;
        String lang = DeviceInfo.getLanguage(context);
        String source = DeviceInfo.getSource(context);
        String[] params = new String[]{
                "lpsutgt", account,
                "asaccount", passwd,
                "ascode", passwd2,
                "deviceidtype", DeviceInfo.getDeviceIdType(context),
                "deviceid", id,
                "source", source,
                "areacode",areacode,
                "lang", lang,
                "osversion",DeviceInfo.getOsVersion(),
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.4/bindAccount";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            return HttpHelper.toResultCode(resp);
        } catch (ServerException e) {
            Logger.debug("LenovoIdServerApi", "bindAccount", e);
            return -203;
        }
    }

    /**
     * Registers or logs in with a code and returns a TGT string or an error string. A leading "+"
     * causes the first three characters to be dropped, so "+44123" is sent as "123". The area code
     * is taken only from the areacode argument, never from the account.
     */
    public static String regLogin(Context context, String account,
                                  String code, String areacode, String reglocation, String password) {
        if (account.startsWith("+")) {
            account = account.substring(3, account.length());
        }
        String id = DeviceInfo.getDeviceId(context);
        if (id == null) return "USS-C0201";
        String loginType = getLoginType(account);
        String[] params = new String[]{
                "lang", DeviceInfo.getLanguage(context),
                "code", code,
                "source", DeviceInfo.getSource(context),
                "deviceidtype", DeviceInfo.getDeviceIdType(context),
                "deviceid", id,
                "devicecategory", DeviceInfo.getDeviceCategory(),
                "devicevendor", DeviceInfo.getDeviceVendor(),
                "devicefamily", DeviceInfo.getDeviceFamily(),
                "devicemodel", DeviceInfo.getDeviceModel(),
                "osversion", DeviceInfo.getOsVersion(),
                "imsi", DeviceInfo.getImsi(context),
                "areacode", areacode,
                "reglocation", reglocation,
                "password", password
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.4/regLogin" + "?" + HttpHelper.buildQuery(new String[]{loginType, account});
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            // Uses the plain form post. Non-200 messages are logged before being returned, so the
            // caller gets the same text that was logged.
            HttpResponse2 resp = HttpHelper.postForm(ServerConfig.defaultConfig, server, path, params, headers);
            if (resp.statusCode == 200) {
                String result = ResponseParser.parseTgt(resp);
                if (result == null) result = "USS-C0200";
                return result;
            } else {
                String string = HttpHelper.toErrorMessage(resp);
                Logger.debug("LenovoIdServerApi", "regLogin failed: " + string);
                return string;
            }
        } catch (ServerException e) {
            Logger.debug("LenovoIdServerApi", "regLogin", e);
            return "USS-C0203";
        }
    }

    /**
     * Asks whether an account name is still free. The "sign" field is the MD5 hex digest of the
     * account followed by a fixed suffix, so changing either the account text or the suffix
     * changes the signature.
     */
    public static boolean isAccountCanUse(Context context, String account) {
        String server = UrlProvider.getServerUrl(context);
        String loginType = getLoginType(account);
        String path = "accounts/1.4/getIsExistBtName" + "?" + HttpHelper.buildQuery(new String[]{loginType, account});
        Md5Hasher md5 = Md5Hasher.getInstance();
        String sign = md5.hexDigest(account + "lenovo.getIsExistBtName4sdk");
        String[] params = new String[]{
                "sign", sign
        };
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            int returncode = ErrorParser.parseResultCode(resp);
            // Only result code 103 means available. Every other code, and any ServerException, is
            // reported as false, so a network failure looks the same as a taken name.
            if (returncode == 103) {
                Logger.debug("LenovoIdServerApi", "isAccountCanUse:can use this account");
                return true;
            } else {
                return false;
            }// 已经被占用
        } catch (ServerException e) {
            Logger.debug("LenovoIdServerApi", "isAccountUsed", e);
            return false;
        }
    }

    /**
     * Calls the same endpoint as isAccountCanUse with the same signature but returns the raw
     * result code instead of a boolean. The code is -203 on ServerException. The starting value of
     * 0 is always overwritten on both paths.
     */
    public static int isAccountExist(Context context, String account) {
        String server = UrlProvider.getServerUrl(context);
        String loginType = getLoginType(account);
        String path = "accounts/1.4/getIsExistBtName" + "?" + HttpHelper.buildQuery(new String[]{loginType, account});
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        Md5Hasher md5 = Md5Hasher.getInstance();
        String sign = md5.hexDigest(account + "lenovo.getIsExistBtName4sdk");
        String[] params = new String[]{"sign", sign};
        int result = 0;
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            result = ErrorParser.parseResultCode(resp);
            Logger.debug("LenovoIdServerApi", "isAccountExist exist = " + result);
        } catch (ServerException e) {
            Logger.debug("LenovoIdServerApi", "isAccountExist", e);
            result = -203;
        }
        return result;
    }

    /**
     * Lists the third-party logins bound to a TGT. ErrorParser.parseBindThirdList fills bthList
     * and returns null on success. The method returns null both on a parse error and on
     * ServerException, so the result object's error field is never seen by callers on failure.
     */
    public static BindThirdResult getBindThirdList(Context context,
                                                   String tgt) {
        BindThirdResult result = new BindThirdResult();
        ArrayList bthList = new ArrayList();
        String server = UrlProvider.getServerUrl(context);
        String path = "authenthird/1.0/getBindThirdList";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String[] params = new String[]{"lpsutgt", tgt};
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            String error = ErrorParser.parseBindThirdList(resp, bthList);
            result.error = error;
            if (error == null) {
                // The raw ArrayList is attached only on success. The error is set before the
                // branch, but only the success object is returned.
                result.thirdList = bthList;
                return result;
            } else {
                Logger.debug("LenovoIdServerApi", "getBindThirdList = failed");
                return null;
            }
        } catch (ServerException e) {
            Logger.debug("LenovoIdServerApi", "getBindThirdList", e);
            return null;
        }
    }

    /**
     * Unbinds one third-party login from the TGT's account. The result is the parsed result code,
     * where anything other than 0 is logged as a failure, or -203 on ServerException.
     */
    public static int unbindThird(Context context, String tgt,
                                  String thirdAppkey, String appKey) {
        String server = UrlProvider.getServerUrl(context);

        String path = "authenthird/1.0/unBindThird";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String[] params = new String[]{
                "lpsutgt", tgt,
                "tid", thirdAppkey,
                "thirdpartyname", appKey
        };
        int result = 0;
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            result = ErrorParser.parseResultCode(resp);
            if (result != 0) {
                Logger.debug("LenovoIdServerApi", "unbindThird failed = " + result);
            }
        } catch (ServerException e) {
            result = -203;
            Logger.debug("LenovoIdServerApi", "unbindThird", e);
        }

        return result;
    }

    /**
     * Unbinds a linked account. The server URL and headers are prepared before the device id
     * check, but a null id still returns -201 before any request is sent.
     */
    public static int unbindAccount(Context context, String lpsutgt,
                                    String asaccount, String areacode) {
        String server = UrlProvider.getServerUrl(context);

        String path = "accounts/1.4/unbindAccount";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String id = DeviceInfo.getDeviceId(context);
        if (id == null) return -201;
        String source = DeviceInfo.getSource(context);
        String[] params = new String[]{
                "lpsutgt", lpsutgt,
                "asaccount", asaccount,
                "source", source,
                "deviceidtype", DeviceInfo.getDeviceIdType(context),
                "deviceid", id,
                "areacode", areacode
        };
        int result = 0;
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            result = ErrorParser.parseResultCode(resp);
            if (result != 0) {
                Logger.debug("LenovoIdServerApi", "unbindAccount failed = " + result);
            }
        } catch (ServerException e) {
            result = -203;
            Logger.debug("LenovoIdServerApi", "unbindAccount", e);
        }

        return result;
    }

    /**
     * Checks whether a login is still valid using password, realm and service ticket. A null
     * return means status 200; any other status gives an error message. "USS-C0201" means no
     * device id and "USS-C0203" means ServerException.
     */
    public static String checkLogState(Context context, String account,
                                       String password, String realm, String ust) {
        String id = DeviceInfo.getDeviceId(context);
        if (id == null) {
            return "USS-C0201";
        }
        String lang = DeviceInfo.getLanguage(context);
        String source = DeviceInfo.getSource(context);
        String[] params = new String[]{
                "deviceid", id,
                "deviceidtype", DeviceInfo.getDeviceIdType(context),
                "lpsust", ust,
                "password", password,
                "source", source,
                "lang", lang,
                "realm", realm
        };
        String[] params1 = new String[]{getLoginType(account), account};
        String server = UrlProvider.getServerUrl(context);
        String path = "authen/1.2/user/checkLgState" + "?" + HttpHelper.buildQuery(params1);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            if (resp.statusCode == 200) {
                return null;
            } else {
                return HttpHelper.toErrorMessage(resp);
            }
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "checkLogState", e);
            return "USS-C0203";
        }
    }

    /**
     * Asks the server to start verification of the account, either by code or by link, using the
     * stored TGT. It returns -202 when no TGT is stored, the mapped result code otherwise, or -203
     * on ServerException.
     */
    public static int getVerifyCodeOrLink(Context context, String account) {
        AccountStorage.init();
        String tgtData = AccountStorage.getValue(context, "TgtData", account);
        if (tgtData == null) {
            return -202;
        }
        String[] params = new String[]{
                "source", DeviceInfo.getSource(context),
                "lang", DeviceInfo.getLanguage(context),
                "lpsutgt", tgtData,
                "verifyobject", account,
                "devicevendor", DeviceInfo.getDeviceVendor()
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.2/v/gotoverify";
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, null);
            return HttpHelper.toResultCode(resp);
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "getVerifyCodeOrLink", e);
            return -203;
        }
    }

    /**
     * Confirms a phone number with the received code using the stored TGT, sending the account as
     * "msisdn". The return codes are the same as getVerifyCodeOrLink: -202 with no stored TGT,
     * -203 on ServerException.
     */
    public static int activePhone(Context context, String account, String code) {
        AccountStorage.init();
        String tgtData = AccountStorage.getValue(context, "TgtData", account);
        if (tgtData == null) {
            return -202;
        }
        String[] params = new String[]{
                "source", DeviceInfo.getSource(context),
                "lang", DeviceInfo.getLanguage(context),
                "lpsutgt", tgtData,
                "c", code,
                "msisdn", account
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts/1.2/v/verifymsisdn";
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, null);
            return HttpHelper.toResultCode(resp);
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "activePhone", e);
            return -203;
        }
    }

    /**
     * Fetches image info for a service ticket. The result object is created first and carries
     * "USS-C0201" when the device id is null. On 200, parseImageInfo fills that same object in
     * place. ServerException is mapped to "USS-C0203" without logging.
     */
    public static ImageInfoResult getImageInfo(Context context, String realm,
                                               String ust) {
        ImageInfoResult result = new ImageInfoResult();
        String id = DeviceInfo.getDeviceId(context);
        if (id == null) {
            result.setError("USS-C0201");
            return result;
        }
        String deviceIdType = DeviceInfo.getDeviceIdType(context);
        String server = UrlProvider.getServerUrl(context);
        String path = "uki/1.0/getimageinfo";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String[] params = new String[]{
                "deviceidtype", deviceIdType,
                "deviceid", id,
                "lpsust", ust,
                "realm", realm
        };

        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            if (resp.statusCode == 200) {
                ErrorParser.parseImageInfo(resp, result);
            } else {

                String error = ErrorParser.parseError(resp);
                if (TextUtils.isEmpty(error)) {
                    result.setError("USS-C0200");
                } else {
                    result.setError(error);
                }
            }
        } catch (ServerException e) {
            result.setError("USS-C0203");
        }
        return result;
    }

    /**
     * Uploads image data and returns the resulting image info in the same form as getImageInfo.
     * The whole request sits inside the try block so that android.net.ParseException, an unchecked
     * exception, is also caught and reported as "USS-C0200".
     */
    public static ImageInfoResult uploadJhtmlImage(Context context,
                                                   String realm, String ust, String imageData) {
        ImageInfoResult result = new ImageInfoResult();
        String id = DeviceInfo.getDeviceId(context);
        if (id == null) {
            result.setError("USS-C0201");
            return result;
        }

        String deviceIdType = DeviceInfo.getDeviceIdType(context);
        try {
            String server = UrlProvider.getServerUrl(context);

            String path = "uki/1.0/uploadjhtml";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            String[] params = new String[]{
                    "deviceidtype", deviceIdType,
                    "deviceid", id,
                    "lpsust", ust,
                    "realm", realm,
                    "imagedata", imageData
            };
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            if (resp.statusCode == 200) {
                ErrorParser.parseImageInfo(resp, result);
            } else {
                String error = ErrorParser.parseError(resp);
                if (TextUtils.isEmpty(error)) {
                    result.setError("USS-C0200");
                } else {
                    result.setError(error);
                }
            }
        } catch (ServerException e) {
            result.setError("USS-C0203");
        } catch (ParseException e) {
            result.setError("USS-C0200");
        }
        return result;
    }

    /**
     * Reads profile fields for a service ticket by parsing the 200 body as JSON with an "INFO"
     * object. Errors are stored on the returned UkiUserInfo: "USS-C0201" with no device id,
     * "USS-C0203" on ServerException, and "USS-C0200" on JSON errors.
     */
    public static UkiUserInfo getUkiUserInfo(Context context,
                                             String realm, String lpsust) {
        UkiUserInfo result = new UkiUserInfo();
        String id = DeviceInfo.getDeviceId(context);
        if (id == null) {
            result.setError("USS-C0201");
            return result;
        }
        String deviceIdType = DeviceInfo.getDeviceIdType(context);
        String server = UrlProvider.getServerUrl(context);
        String path = "uki/1.0/getukiuserinfohtml";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String[] params = new String[]{"deviceidtype", deviceIdType, "deviceid", id, "lpsust", lpsust, "realm", realm,
                "items", "username;sex;nickname;birthday;address"};
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            if (resp.statusCode == 200) {
                String data;
                try {
                    data = resp.getText();
                    JSONObject objject = new JSONObject(data);
                    // "INFO", "USERNAME" and "SEX" are required, because getJSONObject and
                    // getString throw JSONException when a key is missing. Fields set before that
                    // point stay on the result alongside the "USS-C0200" error.
                    JSONObject userInfo = objject.getJSONObject("INFO");
                    result.setUsername(userInfo.getString("USERNAME"));
                    result.setSex(userInfo.getString("SEX"));
                    // Nickname, address and birthday are optional: each is set only when its key
                    // is present, so absent keys leave those fields at their defaults.
                    if (userInfo.has("NICKNAME")) {
                        result.setNickname(userInfo.getString("NICKNAME"));
                    }
                    if (userInfo.has("ADDRESS")) {
                        result.setAddress(userInfo.getString("ADDRESS"));
                    }
                    if (userInfo.has("BIRTHDAY")) {
                        result.setBirthday(userInfo.getString("BIRTHDAY"));
                    }
                } catch (JSONException e) {
                    result.setError("USS-C0200");
                    e.printStackTrace();
                }

            } else {
                String error = ErrorParser.parseError(resp);
                if (TextUtils.isEmpty(error)) {
                    result.setError("USS-C0200");
                } else {
                    result.setError(error);
                }
            }
        } catch (ServerException e) {
            result.setError("USS-C0203");
        }
        return result;
    }

    /**
     * set nickname
     */
    public static String setNickname(Context context, String realm,
                                     String lpsust, String nickname) {
        // The key string "nickname" becomes the only entry of the JSON "info" object that
        // setUkiUserInfo sends.
        return setUkiUserInfo(context, realm, lpsust, "nickname", nickname);
    }

    /**
     * set sex
     */
    public static String setSex(Context context, String realm, String lpsust,
                                String sex) {
        // Sends "sex" as the single JSON key, with the given value passed through unchanged.
        return setUkiUserInfo(context, realm, lpsust, "sex", sex);
    }

    /**
     * set address
     */
    public static String setAddress(Context context, String realm,
                                    String lpsust, String address) {
        // Sends "address" as the single JSON key, with the given value passed through unchanged.
        return setUkiUserInfo(context, realm, lpsust, "address", address);
    }

    /**
     * set birthday
     */
    public static String setBirthday(Context context, String realm,
                                     String lpsust, String birthday) {
        // Sends "birthday" as the single JSON key. No date format is checked here.
        return setUkiUserInfo(context, realm, lpsust, "birthday", birthday);
    }

    /**
     * Updates one profile field by sending {key: value} as JSON text under "info". A 200 response
     * returns the raw body text. Otherwise it returns the parsed error, or "USS-C0200" when that
     * is empty. JSONException, which JSONObject.put throws for a null key, gives "USS-C0206".
     */
    private static String setUkiUserInfo(Context context,
                                         String realm, String lpsust, String key,
                                         String value) {
        String rt = null;
        String id = DeviceInfo.getDeviceId(context);
        if (id == null) {
            rt = "USS-C0201";
            return rt;
        }
        String deviceIdType = DeviceInfo.getDeviceIdType(context);

        try {
            JSONObject infoJson = new JSONObject();
            infoJson.put(key, value);
            String server = UrlProvider.getServerUrl(context);
            String path = "uki/1.0/setukiuserinfohtml";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            String[] params = new String[]{"deviceidtype", deviceIdType, "deviceid", id, "lpsust", lpsust,
                    "realm", realm, "info", infoJson.toString()};
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            if (resp.statusCode == 200) {
                rt = resp.getText();
            } else {
                rt = ErrorParser.parseError(resp);
                if (TextUtils.isEmpty(rt)) {
                    rt = "USS-C0200";
                }
            }
        } catch (ServerException e) {
            rt = "USS-C0203";
        } catch (ParseException e) {
            rt = "USS-C0200";
        } catch (JSONException e) {
            rt = "USS-C0206";
        }
        return rt;
    }

    /**
     * Fetches key info for a service ticket from a fixed host chosen by RegionUtil.isUsRegion,
     * instead of the UrlProvider URL used elsewhere. On 200, the parsed object replaces the
     * pre-built result entirely. On other statuses, the error message is stored, falling back to
     * "USS-C0200" when it is empty.
     */
    public static UkiUserInfo getUserKeyInfo(Context context,
                                             String realm, String ust) {
        UkiUserInfo result = new UkiUserInfo();
        String lang = DeviceInfo.getLanguage(context);
        String source = DeviceInfo.getSource(context);
        String server;
        if (RegionUtil.isUsRegion(context)) {
            server = "https://uss-us.lenovomm.com/";
        } else {
            server = "https://uki.lenovomm.com/";
        }
        String path = "userkeyinfo/1.0/get";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String[] params = new String[]{"lpsust", ust, "realm", realm,
                "source", source, "lang", lang};
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, headers);
            if (resp.statusCode == 200) {
                result = ResponseParser.parseUserKeyInfo(resp);
            } else {
                String error = HttpHelper.toErrorMessage(resp) ;
                if (TextUtils.isEmpty(error)) {
                    result.setError("USS-C0200");
                } else {
                    result.setError(error);
                }
            }
        } catch (ServerException e) {
            result.setError("USS-C0203");
        }
        return result;
    }

    /**
     * Requests a login code for a mobile number with a token and captcha code. On 200 it returns
     * the raw body text, otherwise an error message. The device id is sent without a null check,
     * and "USS-C0203" is returned on ServerException.
     */
    public static String regLoginClient(Context context,
                                        String username, String realm, String token, String code) {
        String[] params = new String[]{
                "mobile", username,
                "realm", realm,
                "deviceId", DeviceInfo.getDeviceId(context),
                "t", token,
                "code", code
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts1.2/1.4/sendRegLoginClientCode";
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, null);
            String rt ;
            if (resp.statusCode == 200) {
                rt = resp.getText();
            } else {
                rt = HttpHelper.toErrorMessage(resp);
            }
            Logger.error("LenovoIdServerApi", "rt = " + rt);
            return rt;
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "getStData", e);
            e.getMessage();
            return "USS-C0203";
        }
    }

    /**
     * Logs in with a mobile number and code, and returns a LoginResult whose hasError flag
     * separates success from failure. Every failure path puts an error string into result via
     * setResult instead of throwing.
     */
    public static LoginResult regLoginClientByCode(Context context, String username, String realm, String code) {
        LoginResult result = new LoginResult();
        String[] params = new String[]{
                "mobile", username,
                "realm", realm,
                "deviceId", DeviceInfo.getDeviceId(context),
                "code", code
        };
        String server = UrlProvider.getServerUrl(context);
        String path = "accounts1.2/1.4/regLoginClientByCode";
        try {
            HttpResponse2 resp = HttpHelper.postSigned(ServerConfig.defaultConfig, server, path, params, null);

            if (resp.statusCode == 200) {
                String rt = resp.getText();
                Logger.error("LenovoIdServerApi", "rt received, empty = " + TextUtils.isEmpty(rt));
                // An empty 200 body is treated like a transport failure and reported as
                // "USS-C0203".
                if (TextUtils.isEmpty(rt)) {
                    result.hasError = true;
                    result.setResult("USS-C0203");
                } else {
                    JSONObject json;
                    try {
                        json = new JSONObject(rt);
                        int status = json.optInt("status");
                        // Only status 1 counts as success. On success, "data" must exist, or
                        // getJSONObject throws and the JSON catch reports "USS-C0203". The TGT is
                        // stored both as the result and as tgt, and tgtTtl defaults to "3456000"
                        // when absent.
                        if (status == 1) {
                            JSONObject data = json.getJSONObject("data");
                            String accountId = data.optString("accountId");
                            String tgt = data.optString("tgt");
                            String tgtTtl = data.optString("tgtTtl", "3456000");
                            result.setResult(tgt);
                            result.setTgt(tgt);
                            result.setTgtTtl(tgtTtl);
                            result.setAccountId(accountId);
                        } else {
                            // Any other status copies the server's "message" into the result,
                            // which becomes an empty string if the key is missing.
                            String message = json.optString("message");
                            result.hasError = true;
                            result.setResult(message);
                        }
                    } catch (JSONException e) {
                        result.hasError = true;
                        result.setResult("USS-C0203");
                    }
                }
            } else {
                // Non-200 responses go through HttpHelper.toErrorMessage and set hasError, just
                // like the JSON failure paths above.
                String error = HttpHelper.toErrorMessage(resp);
                result.hasError = true;
                result.setResult(error);
            }
            return result;
        } catch (ServerException e) {
            Logger.error("LenovoIdServerApi", "getStData", e);
            e.getMessage();
            result.hasError = true;
            result.setResult("USS-C0203");
            return result;
        }
    }

}
