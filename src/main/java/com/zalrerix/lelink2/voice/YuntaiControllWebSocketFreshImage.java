/*
 * Callback receiving the notice text of 6001 push notices.
 */
package com.zalrerix.lelink2.voice;

public interface YuntaiControllWebSocketFreshImage {

	public void freshImage(String strContent);

}
