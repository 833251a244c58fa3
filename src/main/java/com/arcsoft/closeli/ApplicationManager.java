/*
 * Suspends the app's network session a fixed delay after it goes to the background and restores it
 * when it returns. onEnterBackground posts suspendTask to the main handler, and onEnterForeground
 * cancels it. If the task had already run, onEnterForeground notifies listeners, reconnects
 * SessionRouter with the account data from AppContext and refreshes devices. Registered
 * ForegroundListeners receive onSuspended and onActivated in the order they were added.
 */
package com.arcsoft.closeli;

import android.content.Context;
import android.os.Handler;

import com.arcsoft.closeli.network.ForegroundRestorer;
import com.privarex.devicecomponents.DeviceManager;
import com.h.a.p2p.SessionRouter;
import com.v2.clhttpclient.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理器, 用于控制程序指定时间后挂起
 */
public class ApplicationManager {
	/**
	 * Created lazily by getInstance.
	 */
	private static ApplicationManager instance;
	/** 程序挂起延迟(10s) */
	private static final long suspendDelayMs = AppConfig.isTestPackage ? 10 : 10000;

	private boolean suspended = false;
	/** 是否允许挂起程序 */
	private boolean allowSuspend = true;
	private boolean inBackground = false;

	/**
	 * Runs on the main handler once the delay has passed. Test packages keep their SessionRouter
	 * session; all other packages stop it.
	 */
	private Runnable suspendTask = new Runnable() {

		@Override
		public void run() {
			suspended = true;
			Logger.info("ApplicationManager", "on app suspended");
			if (!AppConfig.isTestPackage)
				SessionRouter.getInstance().stop();

			ApplicationManager.getInstance().notifySuspended();
		}
	};

	/** 前台监听者列表 */
	private final List<ForegroundListener> listeners = new ArrayList<ForegroundListener>();

	private ApplicationManager() {
	}

	/**
	 * Sets the flag without stopping the session or notifying anyone, so the next
	 * onEnterForeground still runs the full restore.
	 */
	public void markSuspended() {
		suspended = true;
	}

	public static ApplicationManager getInstance() {
		if (null == instance) {
			instance = new ApplicationManager();
		}

		return instance;
	}

	public void onEnterBackground() {
		Logger.info("ApplicationManager", "on app go to background");
		boolean isUpdating = DeviceManager.getInstance().isUpdating();
		// No task is posted if the app is already suspended, suspending is disabled, or a device
		// update is running. inBackground is set true in every case.
		if (!suspended && allowSuspend && !isUpdating) {
			Handler handler = IPCamApplication.getMainHandler();
			// Removing before posting keeps at most one pending task, and a repeated background
			// event restarts its delay.
			handler.removeCallbacks(suspendTask);
			handler.postDelayed(suspendTask, suspendDelayMs);
		} else {
			Logger.info("ApplicationManager", String.format("suspend runnable not post, suspended=[%s], ver=[%s], allow=[%s], updating=[%s]", suspended, AppConfig.edition.name(), allowSuspend, isUpdating));
		}

		inBackground = true;
	}

	public void onEnterForeground() {
		// Cancels the pending suspend task only; other work posted to the main handler stays.
		IPCamApplication.getMainHandler().removeCallbacks(suspendTask);
		// The restore runs only if suspendTask actually ran or markSuspended was called. A short
		// trip to the background just cancels the pending task.
		if (suspended) {
			Context context = IPCamApplication.getAppContext();
			Logger.info("ApplicationManager", "on app go to front");
			suspended = false;
			
			ForegroundRestorer.restore(context);
			ApplicationManager.getInstance().notifyActivated();
			if (!AppConfig.isTestPackage)
				SessionRouter.getInstance().connect(AppContext.getInstance().getAccount(), AppContext.getInstance().getToken(), AppContext.getInstance().getServerAddress(), AppContext.getInstance().getClientId(), AppConfig.edition.getKey());

			DeviceManager.getInstance().refreshDevices();
		}

		inBackground = false;
	}

	public void addListener(ForegroundListener listener) {
		// Duplicates are detected with equals, so the same listener is never notified twice.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(ForegroundListener listener) {
		listeners.remove(listener);
	}

	public void setAllowSuspend(boolean allowSuspend) {
		this.allowSuspend = allowSuspend;
	}

	public boolean isSuspended() {
		return suspended;
	}

	/**
	 * 是否处于后台
	 */
	public boolean isInBackground() {
		return inBackground;
	}

	/**
	 * 通知所有注册者应用被挂起
	 */
	private void notifySuspended() {
		Logger.info("ApplicationManager", "notify suspended");
		// Listeners must not add or remove listeners from inside the callback, since the ArrayList
		// is iterated directly.
		for (ForegroundListener listener : listeners) {
			if (null != listener) {
				listener.onSuspended();
			}
		}
	}

	/**
	 * 通知所有注册者应用被激活
	 */
	private void notifyActivated() {
		Logger.info("ApplicationManager", "notify activated");
		for (ForegroundListener listener : listeners) {
			if (null != listener) {
				listener.onActivated();
			}
		}
	}

	public interface ForegroundListener {
		/**
		 * 前台挂起
		 */
		void onSuspended();

		/**
		 * 前台激活
		 */
		void onActivated();
	}
}
