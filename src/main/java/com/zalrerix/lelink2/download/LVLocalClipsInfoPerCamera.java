/*
 * Holds one camera's id, name and local clip count as public fields.
 */
package com.zalrerix.lelink2.download;

/**
 * 说明 ：本地每个设备下的剪辑信息统计数据
 */
public class LVLocalClipsInfoPerCamera {

	public String camera_id = null;
	public String camera_name = null;
	public int clips_count = 0;
}
