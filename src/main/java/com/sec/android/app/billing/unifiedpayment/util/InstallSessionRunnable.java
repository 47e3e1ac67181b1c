/*
 * Copies the downloaded apk, whose path is installUpdateUtil.sessionKey, into the PackageInstaller
 * session named by sessionId, then commits that session. The write step opens the session, streams
 * the file into an entry called "package" and fsyncs it, and an IOException abandons the session.
 * In finally it closes whichever streams and session were opened. The commit step reopens the same
 * session by id and commits it with an IntentSender from InstallUpdateUtil.createIntentSender.
 * After both steps it dismisses the progress dialog, sets result 2 on the activity and finishes
 * it.
 */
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
    /**
     * Id of a session that must already exist on installUpdateUtil.packageInstaller; it is opened
     * twice, once to write and once to commit.
     */
    public final int sessionId;

    public InstallSessionRunnable(InstallUpdateUtil installUpdateUtil, int sessionId) {
        this.installUtil = installUpdateUtil;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        InstallUpdateUtil installUpdateUtil = this.installUtil;
        CommonHelpers.logInfo("[PackageInstallUtil] writeSession");
        File file = new File(installUpdateUtil.sessionKey);
        long length;
        // When the path is not a regular file, -1 is passed to openWrite, which PackageInstaller
        // takes as an unknown length.
        if (file.isFile()) {
            length = file.length();
        } else {
            length = -1;
        }
        PackageInstaller.Session writeSession = null;
        InputStream fileInputStream = null;
        OutputStream outputStream = null;
        try {
            writeSession = installUpdateUtil.packageInstaller.openSession(sessionId);
            fileInputStream = new FileInputStream(installUpdateUtil.sessionKey);
            outputStream = writeSession.openWrite("package", 0L, length);
            // The 64 KiB buffer is refilled until read returns -1; a 150000-byte apk, for example,
            // takes reads of 65536, 65536 and 18928 bytes.
            byte[] buffer = new byte[65536];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            // fsync flushes the written bytes to storage before the stream is closed and the
            // commit is attempted.
            writeSession.fsync(outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            CommonHelpers.logError("[PackageInstallUtil] writeSession, IOException");
            if (writeSession != null) {
                writeSession.abandon();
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
            if (writeSession != null) {
                try {
                    writeSession.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonHelpers.logError("[PackageInstallUtil] writeSession, session, Exception");
                }
            }
        }
        CommonHelpers.logInfo("[PackageInstallUtil] commitSession");
        // The session is opened again because the write session was closed in the finally block
        // above.
        PackageInstaller.Session session = null;
        try {
            session = installUpdateUtil.packageInstaller.openSession(sessionId);
            // Commit is asynchronous; its outcome goes to the IntentSender, and this method does
            // not wait for it.
            session.commit(InstallUpdateUtil.createIntentSender(installUpdateUtil.activity, sessionId));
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
        // The same activity finish runs whether or not the commit succeeded.
        InstallUpdateUtil.dismissProgress(installUpdateUtil.progressDialog);
        installUpdateUtil.activity.setResult(2);
        installUpdateUtil.activity.finish();
    }
}
