/*
 * Bridges a paired watch and the phone's in-app purchase service over an accessory-SDK socket. A
 * found or requested peer connection becomes mConnectionHandler and starts a GearWSMChecker
 * handshake. Each inbound frame is posted to the main handler and parsed by doCheckGearDecryption,
 * which answers authentication and nonce messages or passes a purchase request to startWatchIAP.
 * That either binds IAPService and runs requestServiceAPI on a worker thread, whose result is sent
 * back as JSON (through a nonce exchange when the WSM session is authenticated), or opens
 * GearActivity directly or through a full-screen notification. Losing the connection clears the
 * WSM state, drops the foreground notifications and resets the shared DeviceInfoCollector fields.
 */
package com.sec.android.app.billing.iap.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.sec.android.WSM.WSMException;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.iap.activity.GearActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import connector.IapConnector;
import connector.IapConnectorProxy;
import androidx.core.app.NotificationCompat;
import app.iap.util.DeviceInfoCollector;
import app.iap.util.PlatformCompat;
import zalvalia.payment.ServerConfig;
import zalvalia.payment.ZalvaLiaData;
import com.sec.android.app.billing.iap.checker.GearWSMChecker;

public class GearService extends SAAgent {
    /**
     * Value of mEmulator that marks a simulated watch: doCheckEntryption then returns plain text,
     * and doCheckGearDecryption fills in fixed device IDs.
     */
    private static final int EMULATOR_MODE = 1;
    /**
     * Bundle keys read from the result that the IapConnector calls in requestServiceAPI return.
     */
    private static final String ERROR_STRING = "ERROR_STRING";
    private static final String IAP_UPGRADE_URL = "IAP_UPGRADE_URL";
    private static final String STATUS_CODE = "STATUS_CODE";
    private static final String RESULT_LIST = "RESULT_LIST";
    /**
     * One channel ID serves both the foreground-service notification and the GearActivity prompt;
     * createWatchNotification builds it at low importance and startGearActivity at high
     * importance.
     */
    private static final String NOTI_CHANNEL_ID = "watch_iap_channel";
    private static final String NOTI_CHANNEL_NAME = "Samsung In-App Purchase";
    private static final String BACKGROUND_ACTIVITY_PERMISSION = "android.permission.START_ACTIVITIES_FROM_BACKGROUND";
    private static final String TAG = GearService.class.getSimpleName();
    /**
     * Channel ID passed with every outgoing frame in sendMessage.
     */
    private static final int IAP_CHANNEL_ID = 104;
    /**
     * Socket type handed to the agent base class in the constructor; onServiceConnectionResponse
     * casts incoming sockets to it.
     */
    private static final Class<ServiceConnection> SA_SOCKET_CLASS = ServiceConnection.class;
    /**
     * Separate notification IDs keep the activity prompt (2) from replacing the foreground-service
     * notification (1); stopGearService cancels both.
     */
    private static final int FG_SERVICE_NOTI_ID = 1;
    private static final int FG_ACTIVITY_NOTI_ID = 2;
    private static final int ERROR_NONE = 0;
    /**
     * Current watch socket, set on a successful connection and cleared when it is lost. While it
     * is null, sendMessage drops outgoing frames and onReceive ignores incoming ones.
     */
    private ServiceConnection mConnectionHandler = null;
    /**
     * Created when the system constructs the service on the main thread, so posted work runs
     * there; onReceive uses it to move parsing off the socket callback.
     */
    private Handler mHandler = new Handler();
    private IBinder mBinder = null;
    /**
     * Last request parsed by startWatchIAP. The connector callback and requestServiceAPI read it,
     * so it must be set before IAPService is bound.
     */
    private ZalvaLiaData gearData = null;
    private Notification watchNotification = null;
    /**
     * WSM helper for the current connection. It is created on connect or on the first
     * authenticateWsmConnection message, and torn down and nulled when the connection is lost. Its
     * authenticated flag gates both encryption and decryption.
     */
    GearWSMChecker wsmChecker = null;
    /**
     * Reset to 0 for every received frame; only a request whose mEmulator value is 1 switches it
     * on.
     */
    int mEmulator = 0;
    /**
     * Set from the bound IAPService. It stays null until onServiceConnected runs and becomes null
     * again after a disconnect, and in both cases startIAPService binds anew.
     */
    private IapConnector iapConnector = null;
    private android.content.ServiceConnection iapConnection =
            new android.content.ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.i(TAG, "IAP onServiceConnected");

                    // A null binder leaves the connector null, so the branch below only logs.
                    if (service == null) {
                        iapConnector = null;
                    } else {
                        // Use the local binder object when in the same process, otherwise a proxy
                        IInterface localInterface =
                                service.queryLocalInterface("com.sec.android.app.billing.iap.IAPConnector");
                        iapConnector = (localInterface instanceof IapConnector)
                                ? (IapConnector) localInterface
                                : new IapConnectorProxy(service);
                    }
                    if (iapConnector != null) {
                        try {
                            // Only a request with a nonzero method initialises the connector in
                            // its mode and calls requestServiceAPI. This reads gearData, which
                            // startWatchIAP sets before it binds.
                            if (gearData.method != 0) {
                                iapConnector.init(gearData.mode);
                                requestServiceAPI();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "iapConnector null");
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.i(TAG, "IAP onServiceDisconnected");
                    // startIAPService checks for null here to decide whether to bind again.
                    iapConnector = null;
                }
            };
    public GearService() {
        // The name and socket class go to the agent base class; the connections it creates are
        // ServiceConnection instances.
        super(TAG, SA_SOCKET_CLASS);
    }

    /**
     * Reports whether an activity may be launched straight from the background. Below API 29 it
     * returns true. From 29 on, the result comes from PlatformCompat's check of the
     * background-activity permission. A false result sends startGearActivity down the notification
     * path.
     */
    private boolean hasBackgroundPermission() {
        if (Build.VERSION.SDK_INT >= 29) {
            if (PlatformCompat.checkBackgroundActivityPermission(this)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Have the permission to start background activity");
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
        super.onPeerAgentsUpdated(peerAgents, result);
    }

    /**
     * Logs and calls stopSelf, so every creation of the service is followed by a request to stop
     * it; onCreate still creates the binder afterwards.
     */
    private void initSAAgent() {
        Log.i(TAG, "In-app purchase services for Galaxy Watch with Tizen OS are no longer supported.");
        stopSelf();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        initSAAgent();
        // Returned by onBind and nulled in onDestroy.
        mBinder = new GearServiceBinder(GearService.this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        mBinder = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // From API 26 the service is promoted to the foreground. Its notification is built once
        // and then reused on later start commands.
        if (Build.VERSION.SDK_INT >= 26) {
            // Create notification for foreground service
            if (watchNotification == null) {
                watchNotification = createWatchNotification();
            }

            Log.i(TAG, "Run GearService in Foreground with Notification");
            startForeground(FG_SERVICE_NOTI_ID, watchNotification);
        }

        // Refreshes the shared device info on each start; stopGearService resets it.
        DeviceInfoCollector.collectDeviceInfo(this);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends one text frame to the watch on a new thread, so callers on the main thread do not
     * block on socket I/O. Frames containing mSignature are not logged. If no connection exists
     * when the thread runs, the frame is dropped without error, and an IOException is only
     * printed. Bytes use the platform default charset, which matches new String(data) in
     * onReceive.
     */
    public void sendMessage(final String message) {
        Log.i(TAG, "sendMessage");
        if (!message.contains("mSignature"))
            Log.i(TAG, "send : " + message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mConnectionHandler != null) {
                    try {
                        mConnectionHandler.send(IAP_CHANNEL_ID, message.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Forwards to the base class, then logs a name for a few known codes and the raw code and
     * message for any other; no recovery is attempted.
     */
    @Override
    public void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        super.onError(peerAgent, errorMessage, errorCode);
        switch (errorCode) {
            case 1025:
                Log.e(TAG, "ERROR_CONNECTION_INVALID_PARAM");
                break;
            case 2048:
                Log.e(TAG, "ERROR_FATAL");
                break;
            case 2049:
                Log.e(TAG, "ERROR_SDK_NOT_INITIALIZED");
                break;
            case 2304:
                Log.e(TAG, "ERROR_PERMISSION_DENIED");
                break;
            case 2305:
                Log.e(TAG, "ERROR_PERMISSION_FAILED");
                break;
            default:
                Log.e(TAG, "Error: " + errorCode + ". errorMessage: " + errorMessage);
                break;
        }
    }

    @Override
    public void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        String TAG_ERROR = "onFindPeerAgentsResponse: ";
        // Result 0 requests a connection to every agent found, and each outcome arrives in
        // onServiceConnectionResponse. Any other result is only logged.
        if (result == 0) {
            Log.i(TAG, TAG_ERROR + "PEER_AGENT_FOUND");
            for (SAPeerAgent peerAgent : peerAgents) {
                requestServiceConnection(peerAgent);
            }

        } else if (result == 1793) {
            Log.e(TAG, TAG_ERROR + "FINDPEER_DEVICE_NOT_CONNECTED");
        } else if ( result == 3085 ) {
            Log.e(TAG, TAG_ERROR + "FINDPEER_DUPLICATE_REQUEST");
        } else if ( result == 1794 ) {
            Log.e(TAG, TAG_ERROR + "FINDPEER_SERVICE_NOT_FOUND");
        } else {
            Log.e(TAG, TAG_ERROR + result);
        }
    }

    /**
     * Socket for one watch connection. Incoming frames go to the service's handler; loss of the
     * connection tears down session state and foreground mode.
     */
    public class ServiceConnection extends SASocket {
        public ServiceConnection() {
            super(ServiceConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorMessage, int error) {
            Log.e(TAG, "onError: " + error + ". errorMessage: " + errorMessage);
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            Log.i(TAG, "onReceive");
            // Frames arriving after the connection field was cleared are ignored.
            if (mConnectionHandler != null) {
                // Decoded with the default charset and parsed on the handler's thread, so
                // doCheckGearDecryption handles frames one at a time.
                final String receivedData = new String(data);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "receive: " + receivedData);
                        doCheckGearDecryption(receivedData);
                    }
                });
            }
        }

        @Override
        public void onServiceConnectionLost(int reason) {
            String TAG_ERROR = "onServiceConnectionLost: ";
            // The session call runs first, then the flags, pending message and nonce are cleared,
            // so a later connection must authenticate again. A WSMException is logged and the
            // checker is still discarded.
            if (wsmChecker != null) {
                try {
                    wsmChecker.wsmSession.b();
                    wsmChecker.authenticated = false;
                    wsmChecker.pendingMessage = null;
                    wsmChecker.storeClientNonce(null);
                } catch (WSMException e) {
                    Log.e("SamsungIAP_GearWSM", e.getMessage());
                }
                wsmChecker = null;
            }
            if (mConnectionHandler != null) {
                mConnectionHandler = null;
                Log.e(TAG, "close: Connection Handler = null");
            }
            // Known reason codes map to log names, and any other code is appended as a number.
            switch (reason) {
                case 513:
                    TAG_ERROR += "CONNECTION_LOST_PEER_DISCONNECTED";
                    break;
                case 521:
                    TAG_ERROR += "CONNECTION_LOST_DEVICE_DETACHED";
                    break;
                case 512:
                    TAG_ERROR += "CONNECTION_LOST_UNKNOWN_REASON";
                    break;
                default:
                    TAG_ERROR += reason;
            }
            Log.e(TAG, TAG_ERROR);

            // Whatever the reason, the service leaves the foreground and resets device info.
            stopGearService();
        }
    }

    @Override
    public void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        // Result 0 with a socket stores it as the current connection and starts the WSM server,
        // reusing an existing checker. Any other result only logs and leaves mConnectionHandler
        // unchanged.
        if (result == 0) {
            Log.i(TAG, "onServiceConnectionResponse: CONNECTION_SUCCESS");
            if (socket != null) {
                this.mConnectionHandler = (ServiceConnection) socket;
                if (wsmChecker == null) {
                    wsmChecker = new GearWSMChecker(this);
                }
                wsmChecker.initServer();
            }

        } else {
            String TAG_ERROR = "onServiceConnectionResponse: ";
            switch (result) {
                case 1029:
                    TAG_ERROR += "CONNECTION_ALREADY_EXIST";
                    break;
                case 1033:
                    TAG_ERROR += "CONNECTION_FAILURE_INVALID_PEERAGENT";
                    break;
                case 1280:
                    TAG_ERROR += "CONNECTION_FAILURE_NETWORK";
                    break;
                case 1030:
                    TAG_ERROR += "CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE";
                    break;
                case 1031:
                    TAG_ERROR += "CONNECTION_FAILURE_PEERAGENT_REJECTED";
                    break;
                default:
                    TAG_ERROR += result;
            }
            Log.e(TAG, TAG_ERROR);
        }
    }

    @Override
    public void onServiceConnectionRequested(SAPeerAgent agent) {
        Log.i(TAG, "onServiceConnectionRequested");
        // Every non-null requesting agent is accepted; its vendor and product IDs are only logged.
        if (agent != null) {
            String vendorId = agent.getAccessory().getVendorId();
            String productId = agent.getAccessory().getProductId();
            Log.i(TAG, "vendorId = " + vendorId + ", productId = " + productId);
            acceptServiceConnectionRequest(agent);
        }
    }

    @Override
    public void onAuthenticationResponse(SAPeerAgent PeerAgent, SAAuthenticationToken SAAuthenticationToken, int Result) {
        Log.i(TAG, "onAuthenticationResponse : result = " + Result);
    }

    /**
     * Prepares an outgoing payload. In emulator mode, or when the WSM session is missing or
     * unauthenticated, it returns the message unchanged to be sent as plain text. Otherwise it
     * parks the message in pendingMessage, asks the watch for a nonce and returns the sentinel
     * "request_nonce". requestServiceAPI checks for that sentinel and sends nothing; the exchange
     * continues in the responseWsmNonce branch of doCheckGearDecryption.
     */
    public String doCheckEntryption(String message) {

        if (mEmulator == EMULATOR_MODE) {
            return message;
        }

        if(wsmChecker == null || wsmChecker.wsmSession == null || wsmChecker.serverId == null || !wsmChecker.authenticated) {
            if ( wsmChecker == null ) {
                Log.e(TAG, "wsmChecker is null");
            } else {
                Log.e(TAG, "wsm id is null");
            }
            return message;
        }

        // Keep the data until the watch answers with a nonce
        wsmChecker.pendingMessage = message;

        JSONObject request = new JSONObject();
        try {
            request.put("mMethod", "requestWsmNonce");
        } catch (JSONException e) {
            Log.i("SamsungIAP_GearWSM", e.getMessage());
            message = "request_nonce";
            Log.i(TAG, "request nonce");
            return message;
        }

        // The nonce request goes out through the checker's reference to the service.
        if (wsmChecker.gearService != null) {
            wsmChecker.gearService.sendMessage(request.toString());
        }
        message = "request_nonce";
        Log.i(TAG, "request nonce");
        return message;
    }

    /**
     * Dispatches one frame from the watch. A frame with mMethod is routed by method name, ignoring
     * case. A frame with mEncryptedData is decrypted when the WSM session is authenticated and
     * then passed to startWatchIAP. A JSON error anywhere ends processing with a printed stack
     * trace, and frames with neither key are ignored.
     */
    public void doCheckGearDecryption(String message) {
        String decryptData = null;

        try {
            // Emulator mode lasts for one frame: it is cleared here and set again only by a
            // request that carries mEmulator.
            mEmulator = 0;
            if (message.isEmpty()) {
                Log.e(TAG, "received data is null");
                return;
            }

            JSONObject msgJson = new JSONObject(message);
            if (msgJson.has("mMethod")) {
                String method = msgJson.getString("mMethod");

                if (method.equalsIgnoreCase("authenticatePeerPackage")) {
                    // Stores the phone and watch IDs in the shared device info. It then replies
                    // with the hash code of this package's first signature and its version code;
                    // the reply is not logged because it contains mSignature.
                    DeviceInfoCollector.deviceInfo.deviceId = msgJson.getString("mDeviceID");
                    DeviceInfoCollector.deviceInfo.gearId = msgJson.getString("mGearID");

                    JSONObject returndata = new JSONObject();
                    try {
                        returndata.put("mSignature", String.valueOf(getPackageManager().getPackageInfo(getPackageName(),
                                PackageManager.GET_SIGNATURES).signatures[0].hashCode()));
                        returndata.put("mVersion", getPackageManager().getPackageInfo(getPackageName(),
                                PackageManager.GET_META_DATA).versionCode);
                        this.sendMessage(returndata.toString());
                    } catch (PackageManager.NameNotFoundException | JSONException e) {
                        e.printStackTrace();
                    }
                } else if (method.equalsIgnoreCase("authenticateWsmConnection")) {
                    // An authentication message can arrive before onServiceConnectionResponse has
                    // created the checker, so one is created and started here.
                    if ( wsmChecker == null ) {
                        wsmChecker = new GearWSMChecker(this);
                        wsmChecker.initServer();
                    }
                    wsmChecker.handleMessage(message);
                } else if (method.equalsIgnoreCase("requestWsmNonce")) {
                    if ( wsmChecker != null ) {
                        wsmChecker.requestNonce();
                    }
                } else if (method.equalsIgnoreCase("responseWsmNonce")) {
                    // storeClientNonce must accept the nonce before anything is sent. After
                    // sending, the nonce and parked message are cleared, so each nonce serves one
                    // reply. With no checker or a false result the response is dropped without a
                    // log.
                    if (wsmChecker != null && wsmChecker.storeClientNonce(message)) {
                        String responseData = wsmChecker.encrypt("send_message");
                        try {
                            JSONObject returnMessage = new JSONObject();
                            returnMessage.put("mEncryptedData", responseData);
                            this.sendMessage(returnMessage.toString());
                            wsmChecker.storeClientNonce(null);
                            wsmChecker.pendingMessage = null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msgJson.has("mEmulator")) {
                    mEmulator = msgJson.getInt("mEmulator");
                    if (mEmulator == EMULATOR_MODE) {
                        DeviceInfoCollector.deviceInfo.deviceId = "SM-G930F_SM-R770";
                        DeviceInfoCollector.deviceInfo.gearId = "SM-R770";
                        startWatchIAP(message);
                    } else {
                        Log.w(TAG, "mEmulator is not " + EMULATOR_MODE + ": " + mEmulator);
                    }
                } else {
                    Log.e(TAG, "no has mEmulator");
                }
            } else if (msgJson.has("mEncryptedData")) {
                String encData = msgJson.getString("mEncryptedData");

                // Decryption requires the same four conditions that doCheckEntryption checks
                // before it uses the nonce exchange.
                if (wsmChecker != null && wsmChecker.wsmSession != null && wsmChecker.serverId != null && wsmChecker.authenticated) {
                    byte[] encBytes = Base64.decode(encData, Base64.NO_WRAP);
                    // The output buffer is sized to the Base64-decoded input and read back whole
                    // as UTF-8.
                    byte[] decBytes = new byte[encBytes.length];
                    try {
                        wsmChecker.wsmCipher.b(encBytes, encBytes.length, decBytes, encBytes.length);
                        try {
                            decryptData = new String(decBytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } catch (WSMException e) {
                        Log.e("SamsungIAP_GearWSM", e.getMessage());
                    }
                } else {
                    if ( wsmChecker == null ) {
                        Log.e(TAG, "wsmChecker is null");
                    } else {
                        Log.e(TAG, "wsm id is null");
                    }
                }

                // A WSMException, an unauthenticated session or an unsupported charset leaves
                // decryptData null, so no request starts.
                if (decryptData != null) {
                    startWatchIAP(decryptData);
                } else {
                    Log.e(TAG, "data is null");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the pending gearData request against the connector on a new thread and reports the
     * result to the watch. Method 2 calls getItemList, 3 getItemsInbox with number and date
     * ranges, and 4 getItemsInbox2 with gearData.itemIds; any other method only logs. itemId is
     * passed as null. A RemoteException or a null bundle means nothing is sent.
     */
    private void requestServiceAPI() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "startIAP");

                Bundle result = null;
                String itemId = null;
                
                try {
                    if (gearData.method == 2) {
                        result = iapConnector.getItemList(gearData.mode, gearData.packageName, itemId, gearData.startNumber, gearData.endNumber, gearData.type);
                    } else if (gearData.method == 3) {
                        result = iapConnector.getItemsInbox(gearData.packageName, itemId, gearData.startNumber, gearData.endNumber, gearData.startDate, gearData.endDate);
                    } else if (gearData.method == 4) {
                        result = iapConnector.getItemsInbox2(gearData.packageName, gearData.itemIds);
                    } else {
                        Log.i(TAG, "method: " + gearData.method);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (result != null) {
                    // making Json format & send message to watch
                    JSONObject root = new JSONObject();
                    try {
                        // Both branches give the status code as a string, "0" on success.
                        root.put("mErrorCode", (result.getInt(STATUS_CODE) == 0) ? "0" : String.valueOf(result.getInt(STATUS_CODE)));
                        root.put("mErrorString", result.getString(ERROR_STRING));
                        root.put("mExtraString", result.getString(IAP_UPGRADE_URL));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Two specific nonzero codes hand the original request JSON to
                        // GearActivity instead of replying. Any other error is sent as plain JSON,
                        // skipping doCheckEntryption.
                        if (result.getInt(STATUS_CODE) != 0) {
                            if (result.getInt(STATUS_CODE) == 9132) {
                                startGearActivity(gearData.rawJson);
                            } else if (result.getInt(STATUS_CODE) == 4102) {
                                startGearActivity(gearData.rawJson);
                            } else {
                                root.put("mJsonString", root.toString());
                                sendMessage(root.toString());
                            }
                        } else {
                            ArrayList<String> iaplist = result.getStringArrayList(RESULT_LIST);
                            JSONArray items = new JSONArray();

                            // Each result string is parsed and added to the _items array. The
                            // array is attached to root on each successful parse, and attached
                            // empty when the list is null or empty.
                            if (iaplist != null && iaplist.size() != 0) {
                                for (int idx = 0; idx < iaplist.size(); idx++) {
                                    JSONObject obj = null;
                                    String iapString = iaplist.get(idx);
                                    try {
                                        obj = new JSONObject(iapString);
                                        root.put("_items", items);
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                    items.put(obj);
                                }
                                Log.i(TAG, "items : " + items.toString());
                            } else {
                                Log.i(TAG, "List empty");
                                try {
                                    root.put("_items", items);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            // mJsonString holds a snapshot of root taken before the key exists,
                            // such as {"mErrorCode":"0",…,"_items":[…]}. The key is then added, so
                            // the sent object holds a copy of itself once in string form.
                            String mJsonString = root.toString();
                            root.put("mJsonString", mJsonString);

                            // Success payloads go through doCheckEntryption. The sentinel means
                            // the payload is parked until the watch returns a nonce, so nothing is
                            // sent here.
                            String encData = doCheckEntryption(root.toString());
                            if (!"request_nonce".equalsIgnoreCase(encData)) {
                                sendMessage(encData);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Binds IAPService on first use, after which the request runs from onServiceConnected. When a
     * connector is already bound, the request runs at once.
     */
    private void startIAPService() {
        Log.i(TAG, "startIAPService");

        if (iapConnector == null) {
            // binding IAPService when you send it to the watch
            Intent intent = new Intent(getApplicationContext(), IAPService.class);    // making intent
            // BIND_AUTO_CREATE creates IAPService if it is not already running.
            getApplicationContext().bindService(intent, iapConnection, BIND_AUTO_CREATE);
        } else {
            requestServiceAPI();
        }
    }

    /**
     * Parses the request into gearData and chooses a path. A request without startPaymentRequested
     * goes to IAPService when its method is 2 or the application's iapResult.context is non-empty;
     * every other request opens GearActivity. For example, method 3 with an empty context opens
     * GearActivity.
     */
    private void startWatchIAP(String rawJson) {
        Log.i(TAG, "startWatchIAP");

        gearData = new ZalvaLiaData(rawJson);
        IAPApplication app = (IAPApplication) getApplicationContext();

        if (!gearData.startPaymentRequested && (gearData.method == 2 || !TextUtils.isEmpty((String) app.iapResult.context))) {
            startIAPService();
        } else {
            startGearActivity(gearData.rawJson);
        }
    }

    /**
     * Opens GearActivity with the raw request in the "data" extra. Without background-launch
     * permission it instead posts a high-priority notification whose full-screen intent carries
     * the same Intent. That branch runs only from API 29, so the notification channel API is
     * available.
     */
    private void startGearActivity(String rawJson) {
        Log.i(TAG, "startGearActivity " + rawJson);

        Intent startGearActivity = new Intent(GearService.this, GearActivity.class);
        startGearActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startGearActivity.putExtra("data", rawJson);

        if (!hasBackgroundPermission()) {
            Log.i(TAG, "startGearActivity with notification");

            NotificationManager nm =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel noti_channel =
                    new NotificationChannel(NOTI_CHANNEL_ID, NOTI_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(noti_channel);

            // The current time, truncated to int, serves as the request code so that successive
            // prompts get distinct PendingIntents; FLAG_IMMUTABLE keeps the intent's extras fixed.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    (int) System.currentTimeMillis(),
                    startGearActivity,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTI_CHANNEL_ID);
            builder.setSmallIcon(R.drawable.gs_notification_icon);
            builder.setContentTitle(getString(R.string.mids_sapps_header_samsung_in_app_purchase_abb));
            builder.setContentText(getString(R.string.dream_spayg_sbody_tap_here_to_continue));
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setCategory(Notification.CATEGORY_SERVICE);
            builder.setAutoCancel(true);
            // A full-screen intent with high priority (FLAG_HIGH_PRIORITY).
            builder.setFullScreenIntent(pendingIntent, true);

            Notification notification = builder.build();
            // Posted under ID 2 so it sits beside the foreground notification, and auto-cancel
            // removes it when tapped.
            nm.notify(FG_ACTIVITY_NOTI_ID, notification);
        } else {
            Log.i(TAG, "startGearActivity without notification");
            startActivity(startGearActivity);
        }
    }

    /**
     * Builds the title-only foreground notification on the low-importance channel; onStartCommand
     * calls it only from API 26 on.
     */
    private Notification createWatchNotification() {
        NotificationChannel channel = new NotificationChannel(
                NOTI_CHANNEL_ID,
                NOTI_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTI_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.gs_notification_icon);
        builder.setContentTitle(getString(R.string.mids_sapps_header_samsung_in_app_purchase_abb));

        Notification notification = builder.build();
        return notification;
    }

    /**
     * From API 26 it leaves the foreground and removes all of this app's notifications. It then
     * resets the shared device info in every case. The service itself is not stopped here.
     */
    private void stopGearService() {
        Log.i(TAG, "Stop Foreground GearService");

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            stopForeground(true);
        }

        // Reset the collected device info to its defaults
        ServerConfig deviceInfo = DeviceInfoCollector.deviceInfo;
        deviceInfo.mcc = "";
        deviceInfo.mnc = "";
        deviceInfo.csc = "";
        deviceInfo.hashedDeviceId = "";
        deviceInfo.model = "";
        deviceInfo.deviceId = "";
        // The language falls back to "en", and the server URL comes from the iap.server.url system
        // property or its built-in default.
        deviceInfo.languageCode = "en";
        deviceInfo.gearId = "";
        deviceInfo.osVersion = "";
        deviceInfo.platformVersion = "";
        deviceInfo.url = System.getProperty("iap.server.url", "https://iap.store.example/iap/api/");
        deviceInfo.token = "";
    }
}
