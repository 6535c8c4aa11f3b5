/*
 * Shows one shared, non-cancelable progress dialog with a message. The dialog is reused while the
 * same Context calls again and replaced when a different Context calls. dismiss clears the shared
 * dialog so that the next show builds a new one.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

public final class LoadingDialog
{
  private static Dialog progressDialog;
  private static Context dialogContext;

  public static void show(Context context, int messageId)
  {
    // A Dialog is tied to the Context that created it, so a new Context gets a new Dialog, and the
    // old one is dismissed first if it is still showing.
    if ((progressDialog == null) || (dialogContext != context)) {
      if ((progressDialog != null) && (progressDialog.isShowing())) {
        try {
          progressDialog.dismiss();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      progressDialog = new Dialog(context, ResourceUtils.getId(context, "style", 
        "CustomProgressDialog"));
      dialogContext = context;
    }

    // The content is reset on every call, so a reused dialog shows only the new messageId.
    progressDialog.setContentView(ResourceUtils.getId(context, "layout", 
      "com_lenovo_lsf_loading_dialog"));
    Window window = progressDialog.getWindow();
    try
    {
      window.setBackgroundDrawableResource(ResourceUtils.getId(context, "color", 
        "com_lenovo_lsf_transparent_color"));
      TextView messageTxt = (TextView)window.findViewById(ResourceUtils.getId(context, 
        "id", "loading_bar_msg"));
      messageTxt.setText(messageId);

      if (!progressDialog.isShowing()) {
        progressDialog.show();
      }
      progressDialog.setCancelable(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void dismiss()
  {
    try {
      if ((progressDialog != null) && (progressDialog.isShowing())) {
        progressDialog.dismiss();
        // Only a showing dialog is cleared. A dialog that exists but is hidden is kept and reused
        // by the next show with the same Context.
        progressDialog = null;
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
