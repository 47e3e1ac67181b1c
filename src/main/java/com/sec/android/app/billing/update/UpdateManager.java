package com.sec.android.app.billing.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sec.android.app.billing.iap.network.response.vo.CodeResponse;
import com.sec.android.app.billing.iap.network.response.vo.TextResponse;
import com.sec.android.app.billing.service.SilentInstallReceiver;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import com.sec.android.app.billing.util.BillingLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.payment.util.PaymentUtil;
import billing.cardinfo.StubApiClient;
import billing.vault.VaultTask;

/**
 * The app's self-update through the store: the daily silent-install alarm, the store's update
 * check and download (the stubUpdateCheck and stubDownload calls), and the install of the
 * downloaded package. Results go to the caller's handler: MSG_UPDATE_AVAILABLE, MSG_DOWNLOADED
 * (obj the file path), MSG_INSTALLED, or 305 with UpdateUtil.createResultData(305, message).
 */
public final class UpdateManager
{
	public static final String ACTION_SILENT_INSTALL = "com.sec.android.app.billing.service.SilentInstallByAlarmManger";

	public static final int MSG_UPDATE_AVAILABLE = 300;
	public static final int MSG_DOWNLOADED = 301;
	public static final int MSG_INSTALLED = 302;
	public static final int MSG_ERROR = 305;

	private static final String TAG = "UpdateManager";
	private static final String PREFS = "SilentInstall";
	private static final String KEY_NEXT_ALARM_TIME = "nextAlarmTime";
	private static final String STORE_URL = "https://apps.store.example";
	private static final String APP_ID = "com.sec.android.app.billing";

	private UpdateManager()
	{
	}

	/**
	 * The stored time of the next silent-install alarm, moved forward by whole days while it lies in
	 * the past; a day from now when none is stored.
	 */
	public static long getNextAlarmTime(Context context)
	{
		long now = System.currentTimeMillis();
		long next = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_NEXT_ALARM_TIME, 0);
		if (next <= 0)
		{
			return now + AlarmManager.INTERVAL_DAY;
		}
		while (next < now)
		{
			next += AlarmManager.INTERVAL_DAY;
		}
		return next;
	}

	/**
	 * Sets the daily alarm that sends ACTION_SILENT_INSTALL to SilentInstallReceiver, first at
	 * triggerAtMillis, and keeps that time for the next boot.
	 */
	public static void setAlarm(Context context, long triggerAtMillis)
	{
		BillingLogger.debug(TAG + " : setAlarm() : " + triggerAtMillis);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_NEXT_ALARM_TIME, triggerAtMillis).apply();
		Intent intent = new Intent(ACTION_SILENT_INSTALL).setClass(context, SilentInstallReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, alarmIntent);
	}

	/**
	 * Asks the store whether a newer build exists; MSG_UPDATE_AVAILABLE when it does.
	 */
	public static void startSilentInstall(final Context context, final Handler handler)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				String reply = requestStore(context, "stubUpdateCheck");
				CodeResponse check = reply == null ? null : PaymentUtil.parseStubUpdateCheck(reply);
				// resultCode 2: a newer build can be downloaded
				if (check != null && "2".equals(check.name))
				{
					handler.sendEmptyMessage(MSG_UPDATE_AVAILABLE);
				}
				else
				{
					BillingLogger.info(TAG + " : startSilentInstall() : no update");
				}
			}
		}).start();
	}

	/**
	 * Asks the store for the download address of the newest build and downloads it into the app's
	 * files; MSG_DOWNLOADED with the file path, else 305.
	 */
	public static void downloadFromSamsungAppsServer(final Context context, final Handler handler)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				String reply = requestStore(context, "stubDownload");
				TextResponse download = reply == null ? null : PaymentUtil.parseStubDownload(reply);
				if (download == null || TextUtils.isEmpty(download.value))
				{
					sendError(handler, "The download address is not received.");
					return;
				}
				File file = UpdateUtil.getDownloadFile(context);
				try
				{
					download(download.value, file);
				}
				catch (IOException e)
				{
					sendError(handler, e.getMessage());
					return;
				}
				handler.sendMessage(Message.obtain(handler, MSG_DOWNLOADED, file.getAbsolutePath()));
			}
		}).start();
	}

	/**
	 * Installs the package file through a package installer session (a system app installs without
	 * asking); MSG_INSTALLED once the session is committed, else 305.
	 */
	public static void installUPClient(Context context, String filePath, Handler handler)
	{
		PackageInstaller installer = context.getPackageManager().getPackageInstaller();
		PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
		params.setAppPackageName(APP_ID);
		try
		{
			int sessionId = installer.createSession(params);
			try (PackageInstaller.Session session = installer.openSession(sessionId))
			{
				try (InputStream in = new FileInputStream(filePath); OutputStream out = session.openWrite("package", 0, new File(filePath).length()))
				{
					copy(in, out);
					session.fsync(out);
				}
				PendingIntent result = PendingIntent.getBroadcast(context, sessionId, new Intent("install_complete").setPackage(context.getPackageName()),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
				session.commit(result.getIntentSender());
			}
		}
		catch (Exception e)
		{
			sendError(handler, e.getMessage());
			return;
		}
		handler.sendEmptyMessage(MSG_INSTALLED);
	}

	/**
	 * The body of the store's answer to api (stubUpdateCheck or stubDownload) for this app, or null.
	 */
	public static String requestStore(Context context, String api)
	{
		VaultTask reply = new StubApiClient(context, storeUri(context, api)).requestStub(api);
		return reply == null ? null : (String) reply.target;
	}

	/**
	 * Writes what url serves into file.
	 */
	public static void download(String url, File file) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
		{
			copy(in, out);
		}
		finally
		{
			connection.disconnect();
		}
	}

	private static String storeUri(Context context, String api)
	{
		String mcc = "";
		String mnc = "";
		String simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if (simOperator != null && simOperator.length() > 3)
		{
			mcc = simOperator.substring(0, 3);
			mnc = simOperator.substring(3);
		}
		// The store's address: the setting stub.server.url when it is set
		return Uri.parse(System.getProperty("stub.server.url", STORE_URL) + "/stub/" + api + ".as").buildUpon()
				.appendQueryParameter("appId", APP_ID)
				.appendQueryParameter("callerId", APP_ID)
				.appendQueryParameter("versionCode", Integer.toString(CommonUtil.getAppVersionCode(context)))
				.appendQueryParameter("deviceId", Build.MODEL)
				.appendQueryParameter("mcc", mcc)
				.appendQueryParameter("mnc", mnc)
				.appendQueryParameter("sdkVer", Integer.toString(Build.VERSION.SDK_INT))
				.appendQueryParameter("isAutoUpdate", "1")
				.appendQueryParameter("pd", "0")
				.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) != -1; )
		{
			out.write(buffer, 0, read);
		}
	}

	private static void sendError(Handler handler, String message)
	{
		BillingLogger.error(TAG + " : " + message);
		Message msg = Message.obtain(handler, MSG_ERROR);
		msg.setData(UpdateUtil.createResultData(MSG_ERROR, message));
		handler.sendMessage(msg);
	}
}
