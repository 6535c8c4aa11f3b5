/*
 * Fills a caller's list with the entries of the shared LVApplication.videoDefinitionList whose
 * camera name matches a code chosen by the version number. getVideoDefinitionList picks the code
 * and scans the shared list, and addVideoDefinitionList inserts each match so the result stays in
 * descending bit-rate order.
 */
package com.zalrerix.lelink2.util;

import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.player.VideoDefinition;

import java.util.List;

public class VideoDefinitionUtil {
	/**
	 * The output list is cleared first, so each call replaces its contents. Version 3 keeps camera
	 * name "3", 0 keeps "4", 5 keeps "2", 8 keeps "5" and 9 keeps "6"; 7 and any other value keep
	 * "1". Each branch scans the source from its last element to its first.
	 */
	public static void getVideoDefinitionList(
			List<VideoDefinition> videoDefinitionList, int iVersion) {
		List<VideoDefinition> allVideoDefinitionList = LVApplication.videoDefinitionList;
		videoDefinitionList.clear();
		switch (iVersion) {
		case 3:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoDefinition vd = allVideoDefinitionList.get(i);
				if (vd.getCamera_name().equalsIgnoreCase("3")) {
					addVideoDefinitionList(videoDefinitionList, vd);
				}
			}
			break;
		case 0:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoDefinition vd = allVideoDefinitionList.get(i);
				if (vd.getCamera_name().equalsIgnoreCase("4")) {
					addVideoDefinitionList(videoDefinitionList, vd);
				}
			}
			break;
		case 5:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoDefinition vd = allVideoDefinitionList.get(i);
				if (vd.getCamera_name().equalsIgnoreCase("2")) {
					addVideoDefinitionList(videoDefinitionList, vd);
				}
			}
			break;
		case 8:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoDefinition vd = allVideoDefinitionList.get(i);
				if (vd.getCamera_name().equalsIgnoreCase("5")) {
					addVideoDefinitionList(videoDefinitionList, vd);
				}
			}
			break;
		case 7:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoDefinition vd = allVideoDefinitionList.get(i);
				if (vd.getCamera_name().equalsIgnoreCase("1")) {
					addVideoDefinitionList(videoDefinitionList, vd);
				}
			}
			break;
		case 9:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoDefinition vd = allVideoDefinitionList.get(i);
				if (vd.getCamera_name().equalsIgnoreCase("6")) {
					addVideoDefinitionList(videoDefinitionList, vd);
				}
			}
			break;
		default:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoDefinition vd = allVideoDefinitionList.get(i);
				if (vd.getCamera_name().equalsIgnoreCase("1")) {
					addVideoDefinitionList(videoDefinitionList, vd);
				}
			}
			break;
		}
	}

	// 按码率从高到低插入
	private static void addVideoDefinitionList(
			List<VideoDefinition> videoDefinitionList, VideoDefinition vd) {
		// Carries the item to place down the list: where it has a higher rate than the current
		// entry it takes that slot, and the displaced entry is carried on, with the last carried
		// item appended. Example: [500, 300] plus 400 swaps at index 1 and appends 300, giving
		// [500, 400, 300]. Equal rates never swap, so with the backward scan ties end up in
		// reverse source order. A non-numeric bit rate throws NumberFormatException.
		int vdbr = Integer.parseInt(vd.getBit_rate());

		for (int i = 0; i < videoDefinitionList.size(); i++) {
			VideoDefinition curvd = videoDefinitionList.get(i);
			if (vdbr > Integer.parseInt(curvd.getBit_rate())) {
				videoDefinitionList.set(i, vd);
				vd = curvd;
			}
		}

		videoDefinitionList.add(vd);
	}
}
