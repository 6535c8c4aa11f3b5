/*
 * Keeps the latest error code and message in one process-wide synchronized instance and maps
 * server error codes to localized string resources. setError stores a pair only when both parts
 * are non-null. resolveErrorMessage and lookupErrorMessage each set the code and derive the
 * message from it, so getErrorCode and getErrorMessage reflect the latest of these calls. The two
 * lookups cover overlapping codes but find resources differently and treat a missing resource
 * differently.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.res.Resources;

public final class ErrorManager
{
  private static ErrorManager instance = null;
  private String errorMessage;
  private String errorCode;

  public static synchronized ErrorManager getInstance()
  {
    if (instance == null) {
      instance = new ErrorManager();
    }
    return instance;
  }

  private ErrorManager()
  {
  }

  public final synchronized void setError(String code, String message)
  {
    // Logging happens before the null check, so a rejected pair still shows up in the debug log.
    Logger.debug("ErrorManager", "Error code = " + code + ";" + "Error message = " + message);

    // If either argument is null, both stored fields keep their previous values, so the pair is
    // never partly overwritten.
    if ((code != null) && (message != null)) {
      errorCode = code;
      errorMessage = message;
    }
  }

  public final synchronized String getErrorCode()
  {
    return errorCode;
  }

  public final synchronized String getErrorMessage()
  {
    return errorMessage;
  }

  public final synchronized void resolveErrorMessage(String code, Context context)
  {
    String packageName;
    Resources r;
    // If getting the package name or resources fails, the method returns early and the code and
    // message stay as they were.
    try {
      packageName = context.getPackageName();
      r = context.getResources();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    int id;
    // The code is stored before any matching. A null code is therefore stored as null, and then
    // equalsIgnoreCase below throws NullPointerException.
    errorCode = code;
    // Matching ignores case, and several codes can share one text; for example "100", "103" and
    // "135" all map to the error3 resource.
    if (code.equalsIgnoreCase("-1"))
    {
      id = r.getIdentifier("com_lenovo_lsf_psauthen_error1", "string", packageName);

    }
    else if (code.equalsIgnoreCase("101"))
    {
      id = r.getIdentifier("com_lenovo_lsf_psauthen_error4", "string", packageName);

    }
    else if ((code.equalsIgnoreCase("100")) || 
      (code.equalsIgnoreCase("103")) || (code.equalsIgnoreCase("135")))
    {
      id = r.getIdentifier("com_lenovo_lsf_psauthen_error3", "string", packageName);

    }
    else if (code.equalsIgnoreCase("105"))
    {
      id = r.getIdentifier("com_lenovo_lsf_psauthen_error5", "string", packageName);

    }
    else if (code.equalsIgnoreCase("111"))
    {
      id = r.getIdentifier("com_lenovo_lsf_psauthen_error6", "string", packageName);

    }
    else if (code.equalsIgnoreCase("151"))
    {
      id = r.getIdentifier("com_lenovo_lsf_psauthen_error7", "string", packageName);

    }
    else if (code.equalsIgnoreCase("200"))
    {
      id = r.getIdentifier("com_lenovo_lsf_psauthen_error8", "string", packageName);

    }
    else if (code.equalsIgnoreCase("202"))
    {
      id = r.getIdentifier("com_lenovo_lsf_psauthen_error2", "string", packageName);

    }
    else if (code.equalsIgnoreCase("204"))
    {
      // From this branch on, the id comes from ResourceUtils.getPrefixedId rather than from
      // getIdentifier with a full resource name.
      id = ResourceUtils.getPrefixedId(context, "string", "psauthen_error10");
    }
    else if (code.equalsIgnoreCase("999"))
    {
      id = ResourceUtils.getPrefixedId(context, "string", "psauthen_text20");
    }


    else if (code.equalsIgnoreCase("120"))
    {
      id = ResourceUtils.getPrefixedId(context, "string", "tgt_error");
    }
    else {
      // Any code not listed falls back to the same resource as "200". This includes "121", "195",
      // "903" and "1002", which only lookupErrorMessage handles.
      id = r.getIdentifier("com_lenovo_lsf_psauthen_error8", "string", packageName);
    }

    // getIdentifier returns 0 when nothing matches. Both 0 and -1 count as not found and give the
    // fixed text "unknown error".
    if (id != -1 && id != 0) {
      errorMessage = r.getString(id);
    } else {
      errorMessage = "unknown error";
    }
  }

  /**
   * Unlike resolveErrorMessage, each branch passes its id straight to getString, so a missing
   * resource throws Resources.NotFoundException instead of giving fallback text. The stored fields
   * change only after the lookup succeeds.
   */
  public final synchronized String lookupErrorMessage(Context context, String code) {
    Resources r = context.getResources();
    String message;
    if (code.equalsIgnoreCase("-1"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_error1"));

    }
    else if (code.equalsIgnoreCase("101"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_error4"));

    }
    else if ((code.equalsIgnoreCase("100")) || 
      (code.equalsIgnoreCase("103")) || (code.equalsIgnoreCase("135")))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_error3"));

    }
    else if (code.equalsIgnoreCase("105"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_error5"));

    }
    else if (code.equalsIgnoreCase("111"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_error6"));

    }
    else if (code.equalsIgnoreCase("151"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_error7"));

    }
    else if (code.equalsIgnoreCase("200"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_error8"));

    }
    else if (code.equalsIgnoreCase("202"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_error2"));

    }
    else if (code.equalsIgnoreCase("204"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_error10"));

    }
    else if (code.equalsIgnoreCase("999"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_text20"));
    }


    else if (code.equalsIgnoreCase("120"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "tgt_error"));
    }
    else if (code.equalsIgnoreCase("121"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "lenovouser_login_error13"));
    }
    else if (code.equalsIgnoreCase("195"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_error9"));
    }
    else if (code.equalsIgnoreCase("903"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "avatartoo_often"));
    }
    else if (code.equalsIgnoreCase("1002"))
    {
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "alias_used"));
    }else {
      // Unknown codes get the same message as "200".
      message = r.getString(ResourceUtils.getPrefixedId(context, "string", "psauthen_error8"));
    }

    errorMessage = message;
    errorCode = code;
    return message;
  }
}
