/*
 * Downloads a package file, checks its signing certificate and starts the system installer, as an
 * AsyncTask whose public fields must be set before execute. onPreExecute shows a progress dialog,
 * and doInBackground resumes or restarts the download into the files directory and returns a
 * state, 1 for a good file or 2 with a sub-state naming the error. onPostExecute launches the
 * installer for state 1, giving state 3, or 4 if the launch fails. finishInstall then clears the
 * file where needed, dismisses the dialog and finishes the listener's activity.
 */
package app.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.iap.activity.ExitDialogListener;
import com.sec.android.app.billing.iap.activity.PaymentMethodListActivity;

import app.dialog2.ProgressDialog2;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

public final class PackageInstallTask extends AsyncTask<Void, Void, InstallResult> {
    public Context context = null;
    public String downloadUrl = "";
    public String packageName = "";
    public int versionCode = -1;
    public long fileSize = 0L;
    public String signature = "";
    public ExitDialogListener installListener = null;
    public ProgressDialog2 progressDialog = null;

    /**
     * Errors from close are printed and not rethrown, so it can be called from a finally block on
     * any path.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Free space on the data partition is available blocks times block size, e.g. 1000 blocks of
     * 4096 bytes give 4,096,000 bytes.
     */
    public static boolean hasEnoughSpace(long requiredBytes) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() >= requiredBytes;
    }

    /**
     * Package "com.x" at version 12 gives "<filesDir>/Install_File_com.x12.apk". doInBackground,
     * onPostExecute and finishInstall each rebuild this path, so packageName and versionCode must
     * not change while the task runs; when filesDir is null the path is empty.
     */
    public final String getInstallFilePath() {
        File filesDir = this.context.getFilesDir();
        if (filesDir != null) {
            return filesDir.getAbsolutePath() + "/Install_File_" + this.packageName + this.versionCode + ".apk";
        }
        Log.e("b", "dir null");
        return "";
    }

    /**
     * Writes each signature byte as a signed decimal with no separator, e.g. bytes 5, -3, 0 give
     * "5-30". The expected signature field must use the same form to match, and a null certificate
     * gives null.
     */
    public static String getSignatureString(Certificate certificate) {
        X509Certificate x509Certificate = (X509Certificate) certificate;
        if (x509Certificate != null) {
            byte[] signature = x509Certificate.getSignature();
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : signature) {
                stringBuffer.append((int) b);
            }
            return stringBuffer.toString();
        }
        return null;
    }

    /**
     * Requests bytes from offset onward, e.g. 1024 sends "bytes=1024-". Connect and read each
     * time out after 30 s, surfacing as SocketTimeoutException.
     */
    public static HttpURLConnection openDownloadConnection(String url, long offset) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setRequestProperty("Range", "bytes=" + String.valueOf(offset) + "-");
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(30000);
        httpURLConnection.connect();
        return httpURLConnection;
    }

    /**
     * Only the first signer's certificate is read. Any Exception or Error, or an archive the
     * package manager cannot parse, gives null, which later fails the signature comparison.
     */
    public static String getApkSignature(Context context, String apkPath) {
        try {
            // 64: PackageManager.GET_SIGNATURES
            PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 64);
            if (packageArchiveInfo != null) {
                byte[] byteArray = packageArchiveInfo.signatures[0].toByteArray();
                return getSignatureString(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(byteArray)));
            }
            return null;
        } catch (Exception | Error e) {
            e.printStackTrace();
            return null;
        }
    }

    public static InstallResult newResult(int state, int subState) {
        InstallResult installResult = new InstallResult();
        installResult.state = state;
        installResult.subState = subState;
        return installResult;
    }

    @Override // android.os.AsyncTask
    public final InstallResult doInBackground(Void... voidArr) {
        InstallResult newResult;
        Log.i("b", "doInBackground - Start ~");
        // Every field except signature must be usable before a download starts; otherwise the
        // result is state 2, sub-state 10.
        if (this.downloadUrl != null && !TextUtils.isEmpty(this.downloadUrl) && !TextUtils.isEmpty(this.packageName) && this.versionCode >= 0 && this.fileSize > 0 && this.installListener != null) {
            Log.i("b", "doPackageDownload Start ~");
            String installFilePath = getInstallFilePath();
            File file = new File(installFilePath);
            RandomAccessFile randomAccessFile = null;
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            try {
                // The check uses the full expected size even when part of the file is already
                // saved; too little space gives sub-state 17.
                if (!hasEnoughSpace(this.fileSize)) {
                    Log.e("b", "Package Download Spack Lack!!! ");
                    newResult = newResult(2, 17);
                } else {
                    // The file is made readable by everyone when it is created.
                    if (!file.exists()) {
                        file.createNewFile();
                        file.setReadable(true, false);
                    }
                    randomAccessFile = new RandomAccessFile(installFilePath, "rw");
                    long expectedSize = this.fileSize;
                    long length = randomAccessFile.length();
                    // Resume the download after the bytes already saved.
                    randomAccessFile.seek(length);
                    // A saved file already at the expected size counts as a finished download, and
                    // no request is made.
                    if (expectedSize == length) {
                        newResult = newResult(1, 0);
                    } else {
                        connection = openDownloadConnection(this.downloadUrl, length);
                        // Codes from 200 to 300 inclusive are accepted, so a 206 answer to the
                        // Range request appends at the position sought above; any other code gives
                        // sub-state 19.
                        if (200 <= connection.getResponseCode() && 300 >= connection.getResponseCode()) {
                            // A 200 answer carries the whole file, so the saved bytes are dropped.
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && length > 0) {
                                randomAccessFile.setLength(0);
                                randomAccessFile.seek(0);
                                length = 0;
                            }
                            long contentLength = connection.getContentLength();
                            StringBuilder sb = new StringBuilder();
                            sb.append("OpenApi totalSize : ");
                            sb.append(expectedSize);
                            sb.append(", Server Side File Size : ");
                            sb.append(contentLength);
                            Log.i("b", sb.toString());
                            // The server's length is compared with the whole expected size: with
                            // 10,000 expected and 4,000 saved, a 206 answer of 6,000 bytes passes,
                            // while anything above 10,000 gives sub-state 18.
                            if (expectedSize < contentLength) {
                                Log.e("b", "Error Service Side File Size!!! (" + expectedSize + "), (" + contentLength + ")");
                                newResult = newResult(2, 18);
                            } else {
                                long remaining;
                                // getContentLength returns -1 when the length is unknown, and the
                                // remaining size then falls back to the expected size minus the
                                // saved bytes.
                                if (contentLength <= 0) {
                                    Log.e("b", "Package File Size Error!!! " + this.packageName + "\nService Content Size : " + contentLength + "\nsavedFileSize : " + length);
                                    remaining = this.fileSize - length;
                                } else {
                                    remaining = contentLength;
                                }
                                inputStream = connection.getInputStream();
                                byte[] buffer = new byte[2048];
                                // Equivalent to remaining > 0; bytes are copied until end of stream,
                                // not limited to remaining.
                                if (length < remaining + length) {
                                    while (true) {
                                        int read = inputStream.read(buffer);
                                        if (read == -1) {
                                            break;
                                        }
                                        randomAccessFile.write(buffer, 0, read);
                                    }
                                }
                                // The signature is read from the finished file on disk and must
                                // equal the expected string exactly; a mismatch or a null gives
                                // sub-state 16.
                                String apkSignature = getApkSignature(this.context, installFilePath);
                                if (apkSignature != null && apkSignature.equals(this.signature)) {
                                    Log.i("b", "PackageInstallAsyncTask doPackageDownload Success End ~");
                                    newResult = newResult(1, 0);
                                } else {
                                    Log.e("b", "apk sig : " + apkSignature + "server sig :" + this.signature);
                                    newResult = newResult(2, 16);
                                }
                            }
                        } else {
                            Log.e("b", "PKG INFO : " + this.packageName + "CODE : " + connection.getResponseCode() + " MSG : " + connection.getResponseMessage());
                            newResult = newResult(2, 19);
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                Log.e("b", "Package Download SocketTimeoutException!!! ");
                e.printStackTrace();
                newResult = newResult(2, 11);
            } catch (SocketException e) {
                Log.e("b", "Package Download SocketException!!! ");
                e.printStackTrace();
                newResult = newResult(2, 12);
            } catch (FileNotFoundException e) {
                Log.e("b", "Package Download Error!!! Package Url expired or FileNotFound. ");
                e.printStackTrace();
                newResult = newResult(2, 14);
            } catch (IOException e) {
                Log.e("b", "Package Download IOException!!! ");
                e.printStackTrace();
                newResult = newResult(2, 15);
            } finally {
                // Runs on every path, including the early results where any of them is still null.
                closeQuietly(randomAccessFile);
                closeQuietly(inputStream);
                if (connection != null) {
                    // The error stream is closed too, since the body of a failed response is read
                    // from it, not from the input stream.
                    closeQuietly(connection.getErrorStream());
                    connection.disconnect();
                }
            }
            Log.i("b", "doInBackground - downloadResult.mState : " + newResult.state);
            return newResult;
        } else {
            Log.e("b", "FAIL Init Info : mDownloadFileUrl(" + this.downloadUrl + "),mPackageName(" + this.packageName + "),mDownloadFileSize(" + this.fileSize + "),mVersionCode(" + this.versionCode + "),mPackageSignature(" + this.signature + "),mPackageInstallListener(" + this.installListener + ")");
            return newResult(2, 10);
        }
    }

    /**
     * Runs on the main thread from onPostExecute; with no listener set it does nothing, so the
     * file and the dialog are left as they are.
     */
    public final void finishInstall(InstallResult installResult) {
        Log.i("b", "_result.mState : " + installResult.state + "_result.mSubState : " + installResult.subState);
        if (this.installListener != null) {
            int state = installResult.state;
            // A partial download after an error is kept for resuming; a bad signature is not.
            if ((state != 3 && state != 2) || installResult.subState == 16) {
                // State 3 keeps the file, because the installer was just handed its URI and reads
                // it afterward.
                File file = new File(getInstallFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
            ProgressDialog2 dialog = this.progressDialog;
            if (dialog != null && dialog.isShowing()) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            final ExitDialogListener exitDialogListener = this.installListener;
            int subState = installResult.subState;
            HashMap hashMap = PaymentMethodListActivity.activeRequestCounts;
            Log.i("PaymentMethodListActivity", "onInstallState:  _state : " + state + "/ _subState : " + subState + "/_message : ");
            // Every outcome, success included, finishes the activity with RESULT_CANCELED.
            exitDialogListener.activity.setResult(Activity.RESULT_CANCELED);
            exitDialogListener.activity.finish();
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(InstallResult installResult) {
        Log.i("b", "onPostExecute");
        if (installResult.state != 1) {
            finishInstall(installResult);
        } else {
            ProgressDialog2 dialog = this.progressDialog;
            if (dialog != null) {
                String string = this.context.getString(R.string.dream_ph_body_updating_ing);
                ((TextView) dialog.findViewById(R.id.dialog_message)).setText(string);
                dialog.show();
            }
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri;
                // From API 24, a file URI cannot be passed to another app, so a FileProvider
                // content URI with a read grant is used; setFlags replaces any flags already on
                // the intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this.context, "com.sec.android.app.billing.fileprovider", new File(getInstallFilePath()));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(new File(getInstallFilePath()));
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                this.context.startActivity(intent);
                // State 3 is reported once the installer activity has started; the install result
                // itself is not awaited.
                finishInstall(newResult(3, 0));
            } catch (Exception e) {
                e.printStackTrace();
                // A failed launch, such as no activity able to handle the intent, reports state 4,
                // sub-state 50, and the file is deleted.
                finishInstall(newResult(4, 50));
            }
        }
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        Context context = this.context;
        // With a null context no dialog is created, and the later null checks on progressDialog
        // skip showing and dismissing it.
        if (context != null) {
            this.progressDialog = new ProgressDialog2(context);
            String string = this.context.getString(R.string.dream_ph_body_downloading_samsung_checkout_ing);
            ProgressDialog2 dialog = this.progressDialog;
            boolean isShowing = dialog.isShowing();
            if (isShowing) {
                Log.w("d", "ProgressDialog is currently showing");
            } else {
                ((TextView) dialog.findViewById(R.id.dialog_message)).setText(string);
                dialog.show();
            }
        }
        super.onPreExecute();
    }
}
