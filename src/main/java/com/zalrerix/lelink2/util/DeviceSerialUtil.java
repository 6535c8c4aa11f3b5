/*
 * Reads the ro.serialno system property through reflection on android.os.SystemProperties, with
 * "unknown" as the property fallback. If reflection throws, it returns a current-millis plus
 * random-int string instead, which differs on every call.
 */
package com.zalrerix.lelink2.util;

import java.lang.reflect.Method;
import java.util.Random;

public class DeviceSerialUtil {
    public static String getSerialNumber()
    {
        String serialnum = null;
        try
        {
            Class<?> c =Class.forName("android.os.SystemProperties");
            Method get =c.getMethod("get", String.class, String.class);
            serialnum = (String)(get.invoke(c, "ro.serialno", "unknown") );
        }
        catch (Exception ignored)
        {
            Random rand = new Random();
            serialnum = System.currentTimeMillis()+"--random:"+rand.nextInt();
        }
        LogUtil.error("DeviceUtil", "serialNum:"+serialnum);
        return serialnum;
    }

}
