/*
 * Callback that receives the path of a picture tapped outside select mode.
 */
package com.zalrerix.lelink2.player;

public interface PictureClickListener {
	public void onPictureClick(String path);
}
