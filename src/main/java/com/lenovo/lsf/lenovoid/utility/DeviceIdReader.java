/*
 * Reads the device ID through a multi-SIM helper class found by reflection, and returns null when
 * that class, its method or the call is unavailable. One shared instance keeps the helper object
 * it obtained when it was constructed.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

public final class DeviceIdReader
{
  private static DeviceIdReader instance = null;
  private Object multiSimUtils;

  private DeviceIdReader(Context context)
  {
    // Stays null if the class or its static getDefault is absent, and every later lookup then
    // gives null.
    this.multiSimUtils = Reflection.invokeStatic("android.provider.MultiSIMUtils", "getDefault", 
      new Class[] { Context.class }, new Object[] { context });
  }

  public static synchronized DeviceIdReader getInstance(Context context)
  {
    if (instance == null) {
      // Only the Context from the first call is kept; the Context passed on any later call is
      // ignored.
      instance = new DeviceIdReader(context);
    }
    return instance;
  }

  public final String getDeviceId() {
    Object obj = invokeSimMethod("getDeviceId");
    return obj != 
      null ? (String)obj : null;
  }

  // Calls the named method on the MultiSIMUtils instance for SIM slot 0
  private Object invokeSimMethod(String method)
  {
    Object result = null;
    if (this.multiSimUtils != null)
      try
      {
        result = Reflection.invokeInstance(this.multiSimUtils, method, new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(0) });
      }
      catch (Exception e)
      {
      }
    return result;
  }
}
