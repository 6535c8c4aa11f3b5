/*
 * Single callback signalling that a search finished; SearchLocalCameras keeps a set of these.
 */
package com.zalrerix.lelink2.offline;

public interface SearchedListener {
	public void onFinshed();
}
