/*
 * Declares one static JNI method; calling it requires its native library to be loaded.
 */
package com.zalrerix.lelink2.cameras;

public class SpandspHelper {
	
	/**
	 * 本地音频数据处理接口
	 */
	public native static int getpcmbufex(int instance,byte[] input,byte[] output) ;

}
