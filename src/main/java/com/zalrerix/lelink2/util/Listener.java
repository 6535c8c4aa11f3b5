/*
 * Declares one callback method, onChanged2, taking no arguments and returning nothing.
 */
package com.zalrerix.lelink2.util;

public interface Listener {
    void onChanged2();
}
