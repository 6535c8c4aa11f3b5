/*
 * Marker interface with no methods, returned only as null by VideoView.
 */
package com.zalrerix.lelink2.player.vw;

public interface GestureImageViewListener {
}
