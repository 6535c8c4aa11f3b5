package com.zalrerix.lelink2.audio;

/**
 * Audio param: sampe rate, sample bits and channel
 */
public class AudioParam
{
	/**
	 * Fields are public with no checks, and each stays 0 until a caller assigns it.
	 */
	public AudioParam()
	{
	}
	
	public int		mFrequency;
	public int		mSampBit;
	public int		mChannel;
}
