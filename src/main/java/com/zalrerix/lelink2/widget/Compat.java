/*
 * Posts a runnable to a view's message queue so it runs after a fixed 8 millisecond delay.
 */
package com.zalrerix.lelink2.widget;

import android.view.View;

public class Compat {
  private static final int SIXTY_FPS_INTERVAL = 8;
  public static void postOnAnimation(View view, Runnable runnable) {
      view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
  }
}
