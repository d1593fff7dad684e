/*
 * Binds to a board-control service in another installed package and forwards calls to it through
 * its binder interface. bind starts an asynchronous binding, and the connection callback sets the
 * service field when the link arrives and clears it on disconnect. Until then, and whenever a
 * remote call throws, every forwarding method returns a fallback: false, 0, null or -1.
 */
package com.garnovex.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.garnovex.BoardControlManager;

import java.util.List;

public class ServiceClient {
	/**
	 * Remote interface; null until onServiceConnected and again after a disconnect.
	 */
	BoardControlManager service = null;
	Context context = null;
	final String serviceAction = "COM.GARNOVEX.GPSBOARDCONTROL";

	public void unbind() {
		if (context != null) {
			try {
				// On Android, unbinding a connection that was never bound throws; the exception is
				// only printed.
				context.unbindService(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void bind(Context context) {
		this.context = context;
		try {
			// Binding is attempted only when the server package is found; otherwise service stays
			// null.
			if (this.context != null && isPackageInstalled(this.context, "com.garnovex.southgnssserver")) {
				Intent intent = new Intent("com.garnovex.GarnoVexService");
				// setAction replaces the action given to the constructor, so the intent resolves
				// by serviceAction and the explicit package.
				intent.setAction(serviceAction);
				intent.setPackage("com.garnovex.southgnssserver");
				context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean checkOption(int i) {
		if (service == null)
			return false;
		try {
			return service.setEnabled(i);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		if (pkgList != null) {
			for (int i = 0; i < pkgList.size(); i++) {
				PackageInfo packageInfo = pkgList.get(i);
				// Matches by substring, so any package whose name contains the given one counts.
				if (packageInfo.packageName.contains(packageName))
					return true;
			}
		}

		return false;
	}

	public boolean sendCommand(String cmd) {
		if (service == null)
			return false;

		try {
			return service.connect(cmd);
		} catch (Exception e) {
			return false;
		}

	}

	public int getStatus() {
		if (service == null)
			return 0;

		try {
			return service.getBoardCount();
		} catch (Exception e) {
			return 0;
		}

	}

	public double[] getPosition() {
		if (service == null)
			return null;
		try {
			return service.getBoardValues();
		} catch (Exception e) {
			return null;
		}

	}

	public String getVersion() {
		if (service == null)
			return null;

		try {
			return service.getBoardVersion();
		} catch (Exception e) {
			return null;
		}
	}


	public int getMode() {
		if (service == null)
			return -1;
		try {
			return service.getBoardMode();
		} catch (Exception e) {
			return -1;
		}

	}


	/**
	 * Single callback object owned by this client; bind and unbind pass this same instance.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			ServiceClient.this.service = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceClient.this.service = BoardControlManager.Stub.asInterface(service);
		}
	};
}
