/*
 * A single process-wide instance built on the application context, so the binding outlives any one
 * screen. Every command checks service, which onServiceConnected sets and onServiceDisconnected or
 * stop clears, then forwards to the matching BluetoothLeService method. resumeCheck runs on each
 * new connection. Only stop unbinds, and it also drops the shared instance.
 */
package com.brimemex.dc.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brimemex.dc.service.BluetoothLeService;

/**
 * The screens' handle on BluetoothLeService: binds it once and, once bound, starts scanning.
 * Calls made before the service is bound do nothing.
 */
public class BluetoothUtil {

	private static BluetoothUtil instance;
	private final Context context;
	private BluetoothLeService service;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((BluetoothLeService.LocalBinder) binder).getService();
			service.resumeCheck();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private BluetoothUtil(Context context) {
		// The application context is kept so the singleton holds no screen. BIND_AUTO_CREATE
		// creates the service if it is not already running.
		this.context = context.getApplicationContext();
		this.context.bindService(new Intent(this.context, BluetoothLeService.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Synchronized together with stop, so no caller can get an instance while another thread is
	 * clearing it. The context argument is only used the first time.
	 */
	public static synchronized BluetoothUtil getInstance(Context context) {
		if (instance == null) {
			instance = new BluetoothUtil(context);
		}
		return instance;
	}

	/**
	 * Makes the same call onServiceConnected makes, for screens that need the check to run again
	 * on an already bound service.
	 */
	public void restart() {
		if (service != null) {
			service.resumeCheck();
		}
	}

	public void disconnect() {
		if (service != null) {
			service.disconnectBle();
		}
	}

	public void release() {
		if (service != null) {
			service.closeBle();
		}
	}

	/**
	 * Reads the bike's trade record (CMD 46, 461, 462 or 463).
	 */
	public void refresh() {
		if (service != null) {
			service.requestStatus();
		}
	}

	/**
	 * Connects to that entry of the list broadcast with CMD 410.
	 */
	public void connect(int index) {
		if (service != null) {
			service.connect(index);
		}
	}

	/**
	 * Re-arms the service's timeout while the user confirms the rent.
	 */
	public void startRent() {
		if (service != null) {
			service.startTimeoutTimer();
		}
	}

	public void unlock(String keys, String tradeId, int encryptionKey, int serverTime) {
		if (service != null) {
			service.unlock(keys, tradeId, encryptionKey, serverTime);
		}
	}

	/**
	 * Tells the bike that the server accepted this trade record.
	 */
	public void markUploaded(String recordCode) {
		if (service != null) {
			service.markUploaded(recordCode);
		}
	}

	/**
	 * Unbinds the service; a later getInstance binds again.
	 */
	public synchronized void stop() {
		context.unbindService(connection);
		// Cleared here because onServiceDisconnected is not called for a normal unbind.
		service = null;
		// The next getInstance builds a new object and binds again. A reference still held to this
		// object keeps a null service, so its calls do nothing.
		instance = null;
	}
}
