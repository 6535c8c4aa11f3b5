/*
 * Saves and reads a camera's type id in the ApiClient settings, under a key made of a fixed prefix
 * plus the camera id. A null context skips the save and reads as an empty string.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;

import com.zalrerix.lelink2.api.ApiClient;

public class CameraTypePrefs {

    public static void saveCameraType(Context context,String cam_id,String typeId){
        if (context != null){
            ApiClient.getSettings(context).edit().putString("camera_type_id-"+cam_id,typeId).commit();
        }
    }

    public static String getCameraType(Context context,String cam_id){
        return context != null ? ApiClient.getSettings(context).getString("camera_type_id-"+cam_id, "") : "";
    }
}
