/*
 * Shows a message either as an alert dialog with only an OK button or as a long toast. Each takes
 * either a string resource id or a resource name that ResourceUtils.getPrefixedId turns into an
 * id.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.widget.Toast;

public final class MessageUtils
{
  public static void showAlert(Context context, String messageId)
  {
    // The String overloads resolve the name through getPrefixedId, while the int overloads use
    // messageId directly as a resource id.
    DialogUtils.showAlertDialog(context, null, ResourceUtils.getPrefixedId(context, "string", messageId), null, -1, ResourceUtils.getPrefixedId(context, "string", "lenovouser_btn_ok"), true, null, false);
  }

  public static void showAlert(Context context, int messageId)
  {
    DialogUtils.showAlertDialog(context, null, messageId, null, -1, ResourceUtils.getPrefixedId(context, "string", "lenovouser_btn_ok"), true, null, false);
  }

  public static void showToast(Context context, String messageId)
  {
    Toast.makeText(context, ResourceUtils.getPrefixedId(context, "string", messageId), Toast.LENGTH_LONG).show();
  }

  public static void showToast(Context context, int messageId) {
    Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
  }
}
