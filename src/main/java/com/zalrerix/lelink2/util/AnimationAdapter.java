package com.zalrerix.lelink2.util;

/**
 * Callback of AnimHelper's animations; override the events wanted.
 */
public abstract class AnimationAdapter {

	public void onStart() {
	}

	public void onEnd() {
	}

	public void onRepeat() {
	}
}
