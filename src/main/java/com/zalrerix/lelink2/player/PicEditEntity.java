package com.zalrerix.lelink2.player;

import java.io.File;

/**
 * One preset-point picture in the pic-edit folder. The file name without its extension is the
 * preset id that a tap on the picture turns the camera to.
 */
public class PicEditEntity {
	private String filePath;
	private boolean selected;

	public PicEditEntity(String filePath, boolean selected) {
		this.filePath = filePath;
		this.selected = selected;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * "3" for ".../pic_yuzhidians/3.jpg"; a name without a dot is returned whole.
	 */
	public String getFileId() {
		String name = new File(filePath).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
