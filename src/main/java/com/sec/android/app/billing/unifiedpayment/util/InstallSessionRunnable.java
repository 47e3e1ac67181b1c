package com.sec.android.app.billing.unifiedpayment.util;

import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.helpers.CommonHelpers;

/**
 * Writes the downloaded apk into the installer session and commits it.
 */
public final class InstallSessionRunnable implements Runnable {
    public final InstallUpdateUtil installUtil;
    public final int sessionId;

    public InstallSessionRunnable(InstallUpdateUtil installUpdateUtil, int i) {
        this.installUtil = installUpdateUtil;
        this.sessionId = i;
    }

    @Override
    public final void run() {
        InstallUpdateUtil installUpdateUtil = this.installUtil;
        int i = this.sessionId;
        CommonHelpers.logInfo("[PackageInstallUtil] writeSession");
        File file = new File(installUpdateUtil.sessionKey);
        long length;
        if (file.isFile()) {
            length = file.length();
        } else {
            length = -1;
        }
        PackageInstaller.Session session2 = null;
        InputStream fileInputStream = null;
        OutputStream outputStream = null;
        try {
            session2 = installUpdateUtil.packageInstaller.openSession(i);
            fileInputStream = new FileInputStream(installUpdateUtil.sessionKey);
            outputStream = session2.openWrite("package", 0L, length);
            byte[] bArr = new byte[65536];
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                outputStream.write(bArr, 0, read);
            }
            session2.fsync(outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            CommonHelpers.logError("[PackageInstallUtil] writeSession, IOException");
            if (session2 != null) {
                session2.abandon();
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonHelpers.logError("[PackageInstallUtil] writeSession, outputStream, Exception");
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonHelpers.logError("[PackageInstallUtil] writeSession, inputStream, Exception");
                }
            }
            if (session2 != null) {
                try {
                    session2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonHelpers.logError("[PackageInstallUtil] writeSession, session, Exception");
                }
            }
        }
        CommonHelpers.logInfo("[PackageInstallUtil] commitSession");
        PackageInstaller.Session session = null;
        try {
            session = installUpdateUtil.packageInstaller.openSession(i);
            session.commit(InstallUpdateUtil.createIntentSender(installUpdateUtil.activity, i));
        } catch (IOException e) {
            e.printStackTrace();
            CommonHelpers.logError("[PackageInstallUtil] commitSession, IOException");
        } catch (Exception e) {
            e.printStackTrace();
            CommonHelpers.logError("[PackageInstallUtil] commitSession, Exception");
        } catch (Error e) {
            e.printStackTrace();
            CommonHelpers.logError("[PackageInstallUtil] commitSession, Error");
        } finally {
            if (session != null) {
                try {
                    session.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonHelpers.logError("[PackageInstallUtil] commitSession, Exception");
                } catch (Error e) {
                    e.printStackTrace();
                    CommonHelpers.logError("[PackageInstallUtil] commitSession, Error");
                }
            }
        }
        InstallUpdateUtil.dismissProgress(installUpdateUtil.progressDialog);
        installUpdateUtil.activity.setResult(2);
        installUpdateUtil.activity.finish();
    }
}
