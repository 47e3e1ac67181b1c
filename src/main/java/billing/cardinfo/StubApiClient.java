/*
 * Sends HTTP requests to the server at mServerUrl and reports each outcome as a VaultTask, with
 * size holding a status code and target the response text or null. requestStub issues a GET and
 * retries by itself. requestWithRetry loops over postRequest, which POSTs XML over a TLS context
 * built from system CA certificates and takes size from the reply's result code. Non-200 responses
 * become 200000 plus the HTTP status, and local failures get codes in the 100000 range; 100000,
 * 100002, 100006 and 100007 are retried. mServerUrl, mUnitTestFlag, mErrorCode and mResultBody
 * persist across calls on one instance.
 */
package billing.cardinfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.iap.activity.ComplexColor;

import app.iap.util.DeviceInfoCollector;
import app.payment.util.PaymentUtil;
import billing.vault.VaultTask;
import pay.order.TrustedLoggerFactory;
import zalvalia.payment.ServerConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.slf4j.helpers.CommonHelpers;

public final class StubApiClient
{
  /**
   * postRequest sets this to 9441 when a reply carries that result code. No method of this class
   * resets it, so it keeps that value after later successful calls.
   */
  public int mErrorCode = 0;
  public final Context mContext;
  /**
   * Holds the body of the reply that set mErrorCode to 9441. It is assigned at the same point and,
   * like mErrorCode, is never cleared by this class.
   */
  public String mResultBody = null;
  /**
   * May be empty at construction. postRequest and requestWithRetry then fill it from
   * DeviceInfoCollector.deviceInfo.url, and postRequest may rewrite its scheme to https, so later
   * calls reuse the changed value.
   */
  public String mServerUrl;
  /**
   * When true, postRequest reports timeouts and other I/O failures as 9219 instead of 100002,
   * 100006 or 100007. Because 9219 is not in the retry list, requestWithRetry then returns at
   * once.
   */
  public boolean mUnitTestFlag = false;

  public StubApiClient(Context context, String serverUrl)
  {
    this.mContext = context;
    this.mServerUrl = serverUrl;
  }

  public final VaultTask requestStub(String functionName)
  {
    // With no URL nothing is sent and null is returned. The log text differs only for the two stub
    // function names, which get the empty-URL message.
    if (TextUtils.isEmpty(this.mServerUrl))
    {
      String message = "!!!Wrong function name!!!";
      if (("stubUpdateCheck".equalsIgnoreCase(functionName)) || ("stubDownload".equalsIgnoreCase(functionName)))
        message = "!!!Stub Server Url is Empty!!!";
      Log.e("b", message);
      return null;
    }
    // Three retries after the first attempt allow at most four GETs, with a one-second pause after
    // each retryable failure.
    int retriesLeft = 3;
    while (true)
    {
      new StringBuilder("requestStubApi ").append(functionName);
      Log.i("b", "requestStubApi ".concat(functionName));
      Log.i("b", "mServerUrl=" + this.mServerUrl);
      // A fresh VaultTask is made per attempt, so the returned one describes only the last
      // attempt.
      VaultTask localVaultTask = new VaultTask();
      HttpURLConnection localHttpsURLConnection = null;
      Scanner localScanner = null;
      try
      {
        localHttpsURLConnection = (HttpURLConnection)new URL(this.mServerUrl).openConnection();
        TrustedLoggerFactory.getInstance();
        if (localHttpsURLConnection instanceof HttpsURLConnection)
          ((HttpsURLConnection)localHttpsURLConnection).setSSLSocketFactory(TrustedLoggerFactory.getTrustContext().getSocketFactory());
        localHttpsURLConnection.setRequestMethod("GET");
        localHttpsURLConnection.setConnectTimeout(10000);
        localHttpsURLConnection.setReadTimeout(10000);
        localHttpsURLConnection.setInstanceFollowRedirects(true);
        // "Connection: close" asks the server not to keep the connection alive, which matches the
        // disconnect in the finally block.
        localHttpsURLConnection.setRequestProperty("Connection", "close");
        localHttpsURLConnection.connect();
        int responseCode = localHttpsURLConnection.getResponseCode();
        localVaultTask.size = 0;
        // A non-200 status maps to 200000 plus the status, so 404 becomes 200404. These codes are
        // outside the retry list and are returned at once.
        if (responseCode != HttpURLConnection.HTTP_OK)
        {
          localVaultTask.size = (responseCode + 200000);
          localVaultTask.target = null;
          Log.e("b", "Error : " + localVaultTask.size);
        }
        else
        {
          StringBuilder localStringBuilder = new StringBuilder("");
          localScanner = new Scanner(localHttpsURLConnection.getInputStream());
          // Lines are concatenated with no separator, so line breaks in the body are lost.
          while (localScanner.hasNextLine())
            localStringBuilder.append(localScanner.nextLine());
          localVaultTask.target = localStringBuilder.toString();
        }
      }
      catch (MalformedURLException localMalformedURLException)
      {
        // MalformedURLException gets the same 100002 as a general IOException, so a bad URL is
        // retried like a dropped connection.
        localVaultTask.size = 100002;
        localVaultTask.target = null;
        localMalformedURLException.printStackTrace();
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
        localVaultTask.size = 100003;
        localVaultTask.target = null;
        Log.e("b", "UnsupportedEncodingException : " + localVaultTask.size);
        localUnsupportedEncodingException.printStackTrace();
      }
      catch (SocketTimeoutException localSocketTimeoutException)
      {
        // SocketTimeoutException and ConnectTimeoutException are IOException subclasses. These
        // handlers must stay above the IOException handler, which would otherwise catch them
        // before they get their own codes.
        Log.e("b", "SocketTimeoutException !!!");
        localVaultTask.size = 100006;
        localVaultTask.target = null;
      }
      catch (ConnectTimeoutException localConnectTimeoutException)
      {
        Log.e("b", "ConnectTimeoutException !!!");
        localVaultTask.size = 100007;
        localVaultTask.target = null;
      }
      catch (IOException localIOException)
      {
        localVaultTask.size = 100002;
        localVaultTask.target = null;
        Log.e("b", "in case of a problem or the connection was aborted\nIOException : " + localVaultTask.size);
        localIOException.printStackTrace();
      }
      catch (KeyStoreException localKeyStoreException)
      {
        Log.e("b", "KeyStoreException !!!");
        localKeyStoreException.printStackTrace();
      }
      finally
      {
        // Cleanup runs for every outcome, including before a retry, so each attempt opens a fresh
        // connection.
        if (localHttpsURLConnection != null)
          localHttpsURLConnection.disconnect();
        if (localScanner != null)
          localScanner.close();
      }
      // The four network-level codes are retried while retriesLeft is above zero. With 3 retries,
      // a persistent timeout gives four attempts and returns 100006 or 100007 from the last one.
      switch (localVaultTask.size)
      {
      case 100000:
      case 100002:
      case 100006:
      case 100007:
        if (retriesLeft > 0)
        {
          retriesLeft--;
          try
          {
            // An interrupted pause is only printed, and the retry goes ahead regardless.
            Thread.sleep(1000L);
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
          continue;
        }
        break;
      default:
        break;
      }
      return localVaultTask;
    }
  }

  /**
   * Posts an XML body, with apiName sent as the x-iap-api header. A null body returns null
   * with no request.
   */
  public final VaultTask postRequest(String apiName, String body)
  {
    // The device server settings supply the fallback URL and the optional Host header.
    ServerConfig localServerConfig = DeviceInfoCollector.deviceInfo;
    VaultTask localVaultTask = new VaultTask();
    OutputStream localOutputStream = null;
    // The null check runs before any state changes, so a null body leaves mServerUrl untouched.
    if (body == null)
      return null;
    if (TextUtils.isEmpty(this.mServerUrl))
      this.mServerUrl = localServerConfig.url;
    if (TextUtils.isEmpty(localServerConfig.host))
      this.mServerUrl = this.mServerUrl.replaceFirst("^http[s]?://", "https://");
    // Without a network connection, code 100000 is returned without connecting. requestWithRetry
    // treats that code as retryable.
    if (!PaymentUtil.isNetworkConnected(this.mContext.getApplicationContext()))
    {
      localVaultTask.size = 100000;
      localVaultTask.target = null;
      return localVaultTask;
    }
    Scanner localScanner = null;
    HttpURLConnection localHttpsURLConnection = null;
    try
    {
      // The cast requires the application object to be an IAPApplication; its iapSession supplies
      // the x-caller-appid header.
      IAPApplication localIAPApplication = (IAPApplication)this.mContext.getApplicationContext();
      // Trust only the system CA certificates
      KeyStore localKeyStore2 = KeyStore.getInstance(KeyStore.getDefaultType());
      // Loading with null gives an empty store, so it holds only the entries copied from
      // AndroidCAStore below.
      localKeyStore2.load(null, null);
      KeyStore localKeyStore1 = KeyStore.getInstance("AndroidCAStore");
      localKeyStore1.load(null, null);
      Enumeration localEnumeration = localKeyStore1.aliases();
      while (localEnumeration.hasMoreElements())
      {
        String alias = (String)localEnumeration.nextElement();
        if (alias.startsWith("system:"))
          localKeyStore2.setCertificateEntry(alias, localKeyStore1.getCertificate(alias));
      }
      TrustManagerFactory localTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      localTrustManagerFactory.init(localKeyStore2);
      SSLContext localSSLContext = SSLContext.getInstance("TLS");
      // Null key managers mean no client certificate is presented, and a null SecureRandom leaves
      // the default source in use.
      localSSLContext.init(null, localTrustManagerFactory.getTrustManagers(), null);
      localHttpsURLConnection = (HttpURLConnection)new URL(this.mServerUrl).openConnection();
      if (localHttpsURLConnection instanceof HttpsURLConnection)
        ((HttpsURLConnection)localHttpsURLConnection).setSSLSocketFactory(localSSLContext.getSocketFactory());
      localHttpsURLConnection.setDoOutput(true);
      localHttpsURLConnection.setDoInput(true);
      localHttpsURLConnection.setConnectTimeout(10000);
      localHttpsURLConnection.setReadTimeout(10000);
      localHttpsURLConnection.setRequestMethod("POST");
      localHttpsURLConnection.setRequestProperty("Accept", "application/xml");
      localHttpsURLConnection.setRequestProperty("Content-Type", "application/xml");
      // Content-Length counts UTF-8 bytes, not characters, so "é" adds 2. It must match the bytes
      // written below.
      localHttpsURLConnection.setRequestProperty("Content-Length", Integer.toString(body.getBytes("UTF-8").length));
      localHttpsURLConnection.setRequestProperty("x-caller-appid", localIAPApplication.iapSession.getAppId());
      localHttpsURLConnection.setRequestProperty("x-iap-api", apiName);
      if (!TextUtils.isEmpty(localServerConfig.host))
        localHttpsURLConnection.addRequestProperty("Host", localServerConfig.host);
      // Writing to the output stream sends the request. getResponseCode then waits for the reply,
      // bounded by the 10-second read timeout.
      localOutputStream = localHttpsURLConnection.getOutputStream();
      localOutputStream.write(body.getBytes("UTF-8"));
      localOutputStream.flush();
      localOutputStream.close();
      int responseCode = localHttpsURLConnection.getResponseCode();
      // A non-200 status returns 200000 plus the status, so 503 gives 200503. The finally block
      // still closes the stream and disconnects.
      if (responseCode != HttpURLConnection.HTTP_OK)
      {
        localVaultTask.size = (responseCode + 200000);
        localVaultTask.target = null;
        PaymentUtil.logError("Error : " + localVaultTask.size);
        return localVaultTask;
      }
      StringBuilder localStringBuilder = new StringBuilder("");
      localScanner = new Scanner(localHttpsURLConnection.getInputStream());
      while (localScanner.hasNextLine())
        localStringBuilder.append(localScanner.nextLine());
      String localResponse = localStringBuilder.toString();
      localVaultTask.target = localResponse;
      // On HTTP 200, size is replaced by the result code parsed from the reply, so a successful
      // HTTP call can still report an application error code. target keeps the raw text.
      ComplexColor localComplexColor = CommonHelpers.readReplyResult(localResponse);
      localVaultTask.size = localComplexColor.getResultCode();
      PaymentUtil.logInfo("Error : " + localVaultTask.size);
      // Only result 9441 is recorded on the instance, together with the reply's body, for the
      // caller to read after the call.
      if (localVaultTask.size == 9441)
      {
        this.mErrorCode = 9441;
        this.mResultBody = localComplexColor.getResultBody();
      }
      localHttpsURLConnection.disconnect();
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localVaultTask.size = 100003;
      localVaultTask.target = null;
      PaymentUtil.logError("UnsupportedEncodingException : " + localVaultTask.size);
      localUnsupportedEncodingException.printStackTrace();
    }
    catch (ClientProtocolException localClientProtocolException)
    {
      // ClientProtocolException subclasses IOException, so it must be caught before the general
      // IOException handler. ParseException is unchecked and would otherwise propagate.
      localVaultTask.size = 100004;
      localVaultTask.target = null;
      PaymentUtil.logError("in case of an http protocol error\nClientProtocolException : " + localVaultTask.size);
      localClientProtocolException.printStackTrace();
    }
    catch (ParseException localParseException)
    {
      localVaultTask.size = 100005;
      localVaultTask.target = null;
      PaymentUtil.logError("ParseException : " + localVaultTask.size);
      localParseException.printStackTrace();
    }
    catch (SocketTimeoutException localSocketTimeoutException)
    {
      PaymentUtil.logError("SocketTimeoutException !!!");
      // Under the unit-test flag, every timeout and I/O failure becomes 9219, which
      // requestWithRetry does not retry.
      if (true == this.mUnitTestFlag)
        localVaultTask.size = 9219;
      else
        localVaultTask.size = 100006;
      localVaultTask.target = null;
    }
    catch (ConnectTimeoutException localConnectTimeoutException)
    {
      PaymentUtil.logError("ConnectTimeoutException !!!");
      if (true == this.mUnitTestFlag)
        localVaultTask.size = 9219;
      else
        localVaultTask.size = 100007;
      localVaultTask.target = null;
    }
    catch (IOException localIOException)
    {
      if (true == this.mUnitTestFlag)
        localVaultTask.size = 9219;
      else
        localVaultTask.size = 100002;
      localVaultTask.target = null;
      PaymentUtil.logError("in case of a problem or the connection was aborted\nIOException : " + localVaultTask.size);
      localIOException.printStackTrace();
    }
    catch (GeneralSecurityException localGeneralSecurityException)
    {
      // Key store, trust manager and SSL context failures are rethrown unchecked, so they leave
      // postRequest undeclared. requestWithRetry declares these checked types for its callers.
      throw sneakyThrow(localGeneralSecurityException);
    }
    finally
    {
      // The stream is normally closed already after writing. Closing it here covers an exception
      // thrown between getOutputStream and that close.
      if (localOutputStream != null)
      {
        try
        {
          localOutputStream.close();
        }
        catch (IOException localIOException1)
        {
          localIOException1.printStackTrace();
        }
      }
      if (localScanner != null)
        localScanner.close();
      // Disconnecting here also runs on the success path, which has already disconnected once.
      if (localHttpsURLConnection != null)
        localHttpsURLConnection.disconnect();
    }
    return localVaultTask;
  }

  /**
   * Calls postRequest until it returns a code not in the retry list, with one-second pauses and at
   * most 4 calls. A null result is retried too, and null is returned if the last attempt is also
   * null. unitTest sets mUnitTestFlag for this call and all later ones.
   */
  public final VaultTask requestWithRetry(String apiName, String body, boolean unitTest)
    throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, CertificateException, IOException
  {
    ServerConfig localServerConfig = DeviceInfoCollector.deviceInfo;
    if (TextUtils.isEmpty(this.mServerUrl))
      this.mServerUrl = localServerConfig.url;
    this.mUnitTestFlag = unitTest;
    int retriesLeft = 3;
    while (true)
    {
      VaultTask localVaultTask = postRequest(apiName, body);
      if (localVaultTask != null)
      {
        // Only the four network-level codes loop. HTTP errors (200000 and up) and parsed result
        // codes, including 9441 and 9219, return at once.
        switch (localVaultTask.size)
        {
        case 100000:
        case 100002:
        case 100006:
        case 100007:
          break;
        default:
          return localVaultTask;
        }
      }
      // With retriesLeft starting at 3, the fourth failed attempt returns its own VaultTask, for
      // example code 100000 after four offline checks.
      if (retriesLeft <= 0)
        return localVaultTask;
      retriesLeft--;
      try
      {
        Thread.sleep(1000L);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
  {
    // The cast to T is erased at runtime, so the original exception is thrown unchanged. The
    // RuntimeException return type lets callers write "throw sneakyThrow(e)" even though the
    // method never returns.
    throw (T)throwable;
  }
}
