package com.zalrerix.lelink2.audio;

/**
 * if need audio play complete,implement this interface
 */
public interface IPlayComplete
{
	/**
	 * action when play complete;
	 */
	public void onPlayComplete();
}
