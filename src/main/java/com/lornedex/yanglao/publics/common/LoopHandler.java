/*
 * Handler that forwards messages to a weakly held Callback and can re-send message 0 after a fixed
 * interval.
 */
package com.lornedex.yanglao.publics.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class LoopHandler extends Handler {

	/**
	 * The weak reference keeps pending messages from holding the callback in memory; once it is
	 * collected, messages are dropped and no resend is scheduled.
	 */
	private final WeakReference<Callback> callbackRef;

	// loop 间隔
	// if not set, no loop by default
	private final int interval;
	private int noInterval = -1;

	private boolean stopped = false;

	/**
	 * 默认不loop
	 */
	public LoopHandler(Callback callback) {
		this.callbackRef = new WeakReference<Callback>(callback);
		this.interval = noInterval;
	}

	public void start(int what, long delayMillis) {
		stopped = false;
		// Removing pending messages with the same what first keeps repeated start calls from
		// queueing duplicates.
		removeMessages(what);
		sendEmptyMessageDelayed(what, delayMillis);
	}

	@Override
	public void handleMessage(Message msg) {
		Log.d("","loophandle");
		Callback callback = callbackRef.get();
		if (callback != null) {
			callback.handleMessage(msg);

			// The only constructor sets interval to noInterval, so with it this resend is not
			// taken.
			if (!stopped && interval != noInterval) {
				sendEmptyMessageDelayed(0, interval);
			}
		}
	}
}
