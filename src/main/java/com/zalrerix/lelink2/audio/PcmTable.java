package com.zalrerix.lelink2.audio;

/**
 * G.711 A-law (PCMA) lookup table: for every 16-bit PCM sample, taken as the unsigned value of its
 * two little-endian bytes, the A-law byte that the camera's speech channel plays.
 */
public class PcmTable {
	private static final int[] SEGMENT_END = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };

	protected static byte[] table;

	/**
	 * Builds the 65536-entry table once; later calls keep the table already built.
	 */
	public static synchronized void init() {
		if (table != null) {
			return;
		}
		byte[] built = new byte[65536];
		for (int value = 0; value < 65536; value++) {
			built[value] = linearToAlaw((short) value);
		}
		table = built;
	}

	/**
	 * Encodes one signed 16-bit sample: the top 13 bits go into a 3-bit segment and a 4-bit step,
	 * with the sign bit and the even bits inverted as G.711 specifies.
	 */
	private static byte linearToAlaw(short sample) {
		int pcm = sample >> 3;
		int mask;
		if (pcm >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int segment = 0;
		while (segment < SEGMENT_END.length && pcm > SEGMENT_END[segment]) {
			segment++;
		}
		if (segment >= SEGMENT_END.length) {
			return (byte) (0x7F ^ mask);
		}
		int alaw = segment << 4;
		alaw |= segment < 2 ? (pcm >> 1) & 0x0F : (pcm >> segment) & 0x0F;
		return (byte) (alaw ^ mask);
	}
}
