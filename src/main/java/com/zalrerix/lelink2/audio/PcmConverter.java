/*
 * Maps little-endian 16-bit samples to single bytes through the inherited table, indexed by the
 * unsigned sample value.
 */
package com.zalrerix.lelink2.audio;

public class PcmConverter extends PcmTable {

	// 16位PCM样本按查找表转换为单字节
	public static void convertPcm(byte[] src, int offset, byte[] dest, int length) {
		for (int index = 0; index < length; index++) {
			int value = ((src[index * 2 + offset] & 0xff) | ((src[index * 2 + 1 + offset] & 0xff) << 8));
			dest[index] = table[value & 0xffff];
		}
	}

}
