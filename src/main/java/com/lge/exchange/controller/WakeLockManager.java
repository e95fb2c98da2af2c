/*
 * Keeps one partial wake lock, created lazily from EasContext, and pairs acquire() with release()
 * while recording simple usage figures. Acquiring an already-held lock or releasing an unheld one
 * only logs, so two acquires followed by one release leave the lock released. Each release adds
 * the held time to a running total. It then logs that total together with the lock's creation time
 * and acquisition count.
 */
package com.lge.exchange.controller;

import android.content.Context;
import android.os.PowerManager;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WakeLockManager {

	private static volatile WakeLockManager sWlmInstance = null;
	private PowerManager.WakeLock mWakeLock;
	private long mStartTime;
	private int mAcquiredCount;
	private long mAcquireTime;
	private long mAcquiredDuration;

	private WakeLockManager() {

	}

	protected static WakeLockManager getInstance() {
		if (sWlmInstance == null) {
			synchronized (WakeLockManager.class) {
				if (sWlmInstance == null) {
					sWlmInstance = new WakeLockManager();
				}
			}
		}

		return sWlmInstance;
	}

	/**
	 * Called only from the synchronized acquire() and release(). If the context is null it returns
	 * null and leaves mWakeLock unset, so a later call tries again.
	 */
	private PowerManager.WakeLock getWakeLock() {
		if (mWakeLock == null) {
			final Context ctx = EasContext.getContext();
			if (ctx == null) {
				EasLog.e("ctx is null!");
				return null;
			} else {
				EasLog.d("wakelock init");
				final PowerManager pm = (PowerManager) ctx
						.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"MAIL_SERVICE");
				// This marks when the lock was created, not the first acquire, and it is what the
				// log reports as the start date.
				mStartTime = System.currentTimeMillis();
			}
		}
		return mWakeLock;
	}

	protected synchronized void acquire() {
		final PowerManager.WakeLock lock = getWakeLock();
		if (lock == null) {
			EasLog.e("lock is null");
			return;
		}
		if (lock.isHeld()) {
			EasLog.e("wakelock is already held!!");
		} else {
			EasLog.d("wakelock acquire");
			lock.acquire();
			mAcquiredCount++;
			mAcquireTime = System.currentTimeMillis();
		}
	}

	protected synchronized void release() {
		final PowerManager.WakeLock lock = getWakeLock();
		if (lock == null) {
			EasLog.e("wake lock is null");
			return;
		}

		if (!lock.isHeld()) {
			EasLog.e("wakelock is not held!!");
		} else {
			EasLog.d("wakelock release");
			lock.release();
			mAcquiredDuration += (System.currentTimeMillis() - mAcquireTime);
			printDebugLog();
		}
	}

	private void printDebugLog() {
		SimpleDateFormat dayTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		String startDate = dayTime.format(new Date(mStartTime));
		// Converts milliseconds to hh:mm:ss; for example, 3,725,000 ms is 3725 s, printed as
		// 01:02:05.
		long duration = mAcquiredDuration / 1000L;
		String durationString = String.format(Locale.US,
				"%02d:%02d:%02d", (duration / 3600), (duration % 3600 / 60),
				(duration % 60));
		StringBuilder sb = new StringBuilder();
		sb.append("Wakelock start date: ");
		sb.append(startDate);
		sb.append(", count: ");
		sb.append(mAcquiredCount);
		sb.append(", duration: ");
		sb.append(durationString);
		EasLog.d(sb.toString());
	}
}
