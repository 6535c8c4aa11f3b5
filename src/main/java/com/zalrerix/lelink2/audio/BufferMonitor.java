/*
 * Blocking lock: acquire waits on this monitor until busy clears, and releaseLock clears busy and
 * wakes all waiters.
 */
package com.zalrerix.lelink2.audio;

/**
 * 音频队列访问用的简单互斥锁
 */
public class BufferMonitor {
	private boolean busy = false;

	public synchronized void acquire() {
		while (busy) {
			try {
				wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		busy = true;
	}

	public synchronized void releaseLock() {
		busy = false;
		notifyAll();

	}

}
