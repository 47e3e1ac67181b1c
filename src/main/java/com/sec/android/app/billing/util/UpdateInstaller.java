/*
 * Runs install in two phases: a new worker thread downloads the build to one fixed path in the
 * app's files directory and checks it, then a post to the main looper either reports the failure
 * or calls startInstall, which passes the file to the silent installer or to the system installer
 * screen.
 */
package com.sec.android.app.billing.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.sec.android.app.billing.update.UpdateManager;
import com.sec.android.app.billing.update.UpdateUtil;

import java.io.File;
import java.io.IOException;

import app.install.PackageInstallTask;

/**
 * Downloads a new build of the app and installs it: silently through a package installer session
 * where the app may install packages, else through the system installer screen. The listener
 * hears the outcome on the main thread: state 1 downloaded, 2 download failed (sub-state 16: the
 * file's size or signature is not the store's), 3 install started, 4 install failed.
 */
public class UpdateInstaller
{
	/**
	 * Every call reaches the listener on the main thread: from the posted runnable, from the
	 * silent installer's main-looper handler, or directly from startInstall.
	 */
	public interface InstallStateListener
	{
		void onInstallState(int state, int subState, String message);
	}

	public static final int STATE_DOWNLOADED = 1;
	public static final int STATE_DOWNLOAD_FAILED = 2;
	public static final int STATE_INSTALL_STARTED = 3;
	public static final int STATE_INSTALL_FAILED = 4;
	public static final int SUB_STATE_INVALID_FILE = 16;

	private static final String FILE_NAME = "billing_update_install.apk";

	/**
	 * A size of 0 or less skips the length check, so only the signature decides.
	 */
	public void install(final Activity activity, final String url, final String packageName, final int versionCode,
			final long size, final String signature, final InstallStateListener listener, final boolean silent)
	{
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				final File file = new File(activity.getFilesDir(), FILE_NAME);
				int state = STATE_DOWNLOADED;
				int subState = 0;
				String message = packageName + " " + versionCode;
				try
				{
					UpdateManager.download(url, file);
					// The file is deleted when its length differs from a positive size, or when
					// its APK signature as PackageInstallTask reads it differs from signature. The
					// outcome is then state 2 with sub-state 16.
					if ((size > 0 && file.length() != size) || !signature.equals(PackageInstallTask.getApkSignature(activity, file.getPath())))
					{
						state = STATE_DOWNLOAD_FAILED;
						subState = SUB_STATE_INVALID_FILE;
						file.delete();
					}
				}
				catch (IOException e)
				{
					state = STATE_DOWNLOAD_FAILED;
					message = e.getMessage();
				}
				final int downloadState = state;
				final int downloadSubState = subState;
				final String downloadMessage = message;
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						if (downloadState == STATE_DOWNLOADED)
						{
							startInstall(activity, file, listener, silent);
						}
						else
						{
							listener.onInstallState(downloadState, downloadSubState, downloadMessage);
						}
					}
				});
			}
		}).start();
	}

	private void startInstall(Activity activity, File file, final InstallStateListener listener, boolean silent)
	{
		// Any reply other than MSG_INSTALLED counts as a failure and carries the reply's
		// RESULT_MESSAGE text.
		if (silent)
		{
			UpdateManager.installUPClient(activity, file.getPath(), new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg)
				{
					boolean installed = msg.what == UpdateManager.MSG_INSTALLED;
					listener.onInstallState(installed ? STATE_INSTALL_STARTED : STATE_INSTALL_FAILED, 0, installed ? "" : msg.getData().getString(UpdateUtil.RESULT_MESSAGE));
				}
			});
			return;
		}
		try
		{
			// The authority, the package name plus ".fileprovider", must match a declared
			// FileProvider. Granting read permission on the content URI lets the installer app
			// open the file.
			Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
			Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(intent);
			// Started here only means that the installer screen opened. The user's later choice is
			// not reported.
			listener.onInstallState(STATE_INSTALL_STARTED, 0, "");
		}
		catch (RuntimeException e)
		{
			// A URI the provider cannot serve, or no activity for the intent, ends here as an
			// install failure.
			listener.onInstallState(STATE_INSTALL_FAILED, 0, e.getMessage());
		}
	}
}
