/*
 * Sends a form POST to /user/login through three overloads that are chosen purely by argument
 * count, since every parameter is a String. Each overload sets android to ApiConfig.localName in
 * the body. Each also describes the phone through android.os.Build, with MANUFACTURER as
 * device_name, MODEL as device_model and VERSION.RELEASE as device_version. The body is UTF-8
 * form-encoded in the order the fields are added.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LoginRequest extends BasePostRequest {
    /**
     * Plain username and password login; three Strings select this overload.
     */
    public LoginRequest(String username, String password, String device_uuid) {
        String path = "/user/login";
        setPath(path);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", username));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("android", ApiConfig.localName));


        String device_name = android.os.Build.MANUFACTURER;
        String device_model = android.os.Build.MODEL;
        String device_version = android.os.Build.VERSION.RELEASE;

        nameValuePairs.add(new BasicNameValuePair("device_uuid", device_uuid));
        nameValuePairs.add(new BasicNameValuePair("device_name", device_name));
        // device_type is the fixed string 2 in every overload here.
        nameValuePairs.add(new BasicNameValuePair("device_type", "2"));
        nameValuePairs.add(new BasicNameValuePair("device_model", device_model));
        nameValuePairs.add(new BasicNameValuePair("device_version", device_version));

        // An encoding failure is only printed, leaving the request without a body.
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument login, plus captcha and token right after android. These two are
     * added only when captcha is non-null; token itself is not checked.
     */
    public LoginRequest(String username, String password, String captcha, String token, String device_uuid) {
        String path = "/user/login";
        setPath(path);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", username));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("android", ApiConfig.localName));

        if (captcha != null) {
            nameValuePairs.add(new BasicNameValuePair("captcha", captcha));
            nameValuePairs.add(new BasicNameValuePair("token", token));
        }

        String device_name = android.os.Build.MANUFACTURER;
        String device_model = android.os.Build.MODEL;
        String device_version = android.os.Build.VERSION.RELEASE;

        nameValuePairs.add(new BasicNameValuePair("device_uuid", device_uuid));
        nameValuePairs.add(new BasicNameValuePair("device_name", device_name));
        nameValuePairs.add(new BasicNameValuePair("device_type", "2"));
        nameValuePairs.add(new BasicNameValuePair("device_model", device_model));
        nameValuePairs.add(new BasicNameValuePair("device_version", device_version));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Four Strings select this overload rather than either password login. It posts device_uuid
     * and the two fields named after its last two parameters. It also posts the token ApiClient
     * currently holds, which HttpResponse2.parseResultCode stores whenever a response carries one.
     */
    public LoginRequest(String username, String device_uuid, String lenovoid, String st) {
        String path = "/user/login";
        setPath(path);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("device_uuid", device_uuid));
        nameValuePairs.add(new BasicNameValuePair("lenovoid", lenovoid));
        nameValuePairs.add(new BasicNameValuePair("st", st));
        nameValuePairs.add(new BasicNameValuePair("token", ApiClient.getToken()));
        nameValuePairs.add(new BasicNameValuePair("android", ApiConfig.localName));


        nameValuePairs.add(new BasicNameValuePair("device_name", android.os.Build.MANUFACTURER));
        nameValuePairs.add(new BasicNameValuePair("device_type", "2"));
        nameValuePairs.add(new BasicNameValuePair("device_model", android.os.Build.MODEL));
        nameValuePairs.add(new BasicNameValuePair("device_version", android.os.Build.VERSION.RELEASE));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
