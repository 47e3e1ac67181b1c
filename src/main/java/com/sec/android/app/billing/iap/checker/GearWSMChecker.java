package com.sec.android.app.billing.iap.checker;

import android.util.Base64;

import com.sec.android.WSM.WSMException;
import com.sec.android.WSM.a_2;
import com.sec.android.WSM.b_2;
import com.sec.android.WSM.j_2;
import com.sec.android.WSM.l;
import com.sec.android.WSM.r;
import com.sec.android.app.billing.iap.service.GearService;
import com.sec.android.app.billing.util.BillingLogger;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GearWSMChecker {

    private static final String TAG = "SamsungIAP_GearWSM";
    private static final int BUFFER_SIZE = 136;

    private static final long KEY_PRIMARY = 810691355;
    private static final long KEY_SECONDARY = 277185301;
    private static final String DEFAULT_SERVER_ID = "SamsungBilling";
    private static final String DEFAULT_CLIENT_ID = "SamsungGearIAP";
    r wsmSession = null;
    l esapKey = null;
    String serverId = null;
    String clientId = null;
    boolean authenticated = false;
    private boolean clientResponseVerified = false;
    long keyId = 9;
    long[] keyIdHolder = new long[1];
    a_2 wsmCipher = null;
    private GearService gearService;
    String clientNonce;
    String pendingMessage;
    public GearWSMChecker(GearService service) {
        gearService = service;
        j_2.c(2);
    }

    public void initWsmCipher() {
        final long keyPrimary = KEY_PRIMARY;
        final long keySecondary = KEY_SECONDARY;
        try {
            keyId = keyPrimary;
            keyIdHolder[0] = keySecondary;
            wsmCipher = new a_2(wsmSession, keyId, keyIdHolder);
        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
            return;
        }
        sendAuthState(wsm_auth_state.WSM_AUTH_DONE, "WSM Auth Done");
    }

    public String decrypt(String encrypt) {
        byte[] cipherTextPtr = Base64.decode(encrypt, Base64.NO_WRAP);
        byte[] plainTextPtr = new byte[cipherTextPtr.length];
        String decryptedMessage = null;

        try {
            wsmCipher.b(cipherTextPtr, cipherTextPtr.length,
                    plainTextPtr, plainTextPtr.length);
            try {
                decryptedMessage = new String(plainTextPtr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
        }

        return decryptedMessage;
    }

    public void handleMessage(String data) {
        String method = "";
        int wsmState = 0;
        String wsmData = "";

        try {
            JSONObject jsonObject = new JSONObject(data);
            method = jsonObject.getString("mMethod");
            wsmState = jsonObject.getInt("mWsmState");
            wsmData = jsonObject.getString("mWsmData");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        BillingLogger.e(TAG, "method: " + method + " state: " + wsmState + " data: " + wsmData);

        wsm_auth_state state = wsm_auth_state.values()[wsmState];
        switch (state) {
            case WSM_AUTH_CLIENT_COMMITMENT:
                generateClientChallenge(wsmData);
                break;

            case WSM_AUTH_CLIENT_CHK_N_GEN_CHALLENGE:
                checkClientChallenge(wsmData);
                break;

            case WSM_AUTH_CLIENT_CHK_RESPONSE:
                generateServerConfirm();
                break;

            case WSM_AUTH_CLIENT_CHK_CONFIRM:
                BillingLogger.e(TAG, "AUTH client check confirm: " +  wsmData);
                fetchEsapKey();
                // init wsm cipher
                initWsmCipher();
                break;

            case WSM_REAUTH_CLIENT_CHK_N_GEN_CHALLENGE:
                recheckClientResponse(wsmData);
                break;

            case WSM_REAUTH_CLIENT_CHK_RESPONSE:
                BillingLogger.e(TAG, "WSM reauth client check response: " +  wsmData);
                break;
            case WSM_AUTH_DONE:
                BillingLogger.e(TAG, "WSM auth done: " +  wsmData);
                if (clientResponseVerified && wsmCipher != null) {
                    authenticated = true;
                } else {
                    BillingLogger.d(TAG, "WSM auth done before client response was verified");
                }
                break;

            default:
                break;
        }
    }

    public String encrypt(String data) {
        String cipherText = null;

        BillingLogger.e(TAG, "encryption data: " + data);
        if (data.equalsIgnoreCase("send_message")) {
            data = pendingMessage;
        }
        BillingLogger.e(TAG, "encryption data2: " + data);

        if (data != null) {
            try {
                byte[] dataPtr;
                try {
                    dataPtr = data.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
                // the cipher text is 32 bytes longer than the plain text
                int cipherTextLen = dataPtr.length + 32;
                byte[] cipherTextPtr = new byte[cipherTextLen];
                byte[] nonce = Base64.decode(clientNonce, Base64.NO_WRAP);
                wsmCipher.g(dataPtr, dataPtr.length, nonce, nonce.length, cipherTextPtr, cipherTextLen);
                byte[] cipherTextByte = Base64.encode(cipherTextPtr, Base64.NO_WRAP);
                try {
                    cipherText = new String(cipherTextByte, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                BillingLogger.e(TAG, "encode cipherText : " + cipherText);
            } catch (WSMException e) {
                BillingLogger.d(TAG, e.getMessage());
            }
        }

        return cipherText;
    }

    public void reset() {
        try {
            wsmSession.b();
            authenticated = false;
            clientResponseVerified = false;
            setPendingMessage(null);
            storeClientNonce(null);
        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
        }
    }

    public void generateClientChallenge (String clientCommitmentMessage) {
        byte[] commitment = Base64.decode(clientCommitmentMessage, Base64.NO_WRAP);
        byte[] clientCommitmentData = new byte[BUFFER_SIZE];
        Arrays.fill(clientCommitmentData, (byte)0);
        System.arraycopy(commitment, 0, clientCommitmentData, 0, commitment.length);

        String clientChallenge = "";
        wsm_auth_state nextState = wsm_auth_state.WSM_AUTH_SERVER_GEN_CHALLENGE;
        try {
            b_2 clientChallengePtr = wsmSession.c(clientCommitmentData);
            if (clientChallengePtr == null) {
                BillingLogger.d(TAG, "Failed to generate Client Challenge");
                nextState = wsm_auth_state.WSM_AUTH_ERROR;
                clientChallenge = "Failed to generate Client Challenge";
                sendAuthState(nextState, clientChallenge);
                return;
            }

            byte[] peerChallenge = clientChallengePtr.b();
            clientChallenge = Base64.encodeToString(peerChallenge, Base64.NO_WRAP);

        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
            nextState = wsm_auth_state.WSM_AUTH_ERROR;
            clientChallenge = e.getMessage();
            sendAuthState(nextState, clientChallenge);
            return;
        }
        BillingLogger.e(TAG, "ClientChallenge: Passed");
        sendAuthState(nextState, clientChallenge);
    }

    public void generateServerConfirm () {
        String serverConfirmMessage = "";
        wsm_auth_state nextState = wsm_auth_state.WSM_AUTH_SERVER_GEN_CONFIRM;
        try {
            serverConfirmMessage = wsmSession.d();
        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
            nextState = wsm_auth_state.WSM_AUTH_ERROR;
            serverConfirmMessage = e.getMessage();
            sendAuthState(nextState, serverConfirmMessage);
            return;
        }
        sendAuthState(nextState, serverConfirmMessage);
    }

    public void sendNonceResponse() {
        byte[] nonce = new byte[32];
        try {
            wsmCipher.h(nonce, nonce.length);
        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
            sendAuthState(wsm_auth_state.WSM_AUTH_ERROR, e.getMessage());
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mMethod", "responseWsmNonce");
            jsonObject.put("mWsmNonce", Base64.encodeToString(nonce, Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String data = jsonObject.toString();

        if (gearService != null) {
            gearService.sendMessage(data);
        }
    }

    public void checkClientChallenge (String clientResponseMessage) {
        wsm_auth_state nextState = wsm_auth_state.WSM_AUTH_SERVER_CHK_N_GEN_RESPONSE;
        String serverResponseMessage = "";
        try {
            byte[] clientResponse = Base64.decode(clientResponseMessage, Base64.NO_WRAP);
            b_2 serverResponseMessagePtr = wsmSession.a(new b_2(clientResponse));
            if (serverResponseMessagePtr == null) {
                BillingLogger.d(TAG, "Failed to check and generate client response");
                nextState = wsm_auth_state.WSM_AUTH_ERROR;
                serverResponseMessage = "Failed to check and generate client response";
                sendAuthState(nextState, serverResponseMessage);
                return;
            }
            byte[] serverResponse = serverResponseMessagePtr.b();
            serverResponseMessage = Base64.encodeToString(serverResponse, Base64.NO_WRAP);
        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
            nextState = wsm_auth_state.WSM_AUTH_ERROR;
            serverResponseMessage = e.getMessage();
            sendAuthState(nextState, serverResponseMessage);
            return;
        }
        BillingLogger.e(TAG, "checkAndGenerateClientResponse: Passed");
        clientResponseVerified = true;
        sendAuthState(nextState, serverResponseMessage);
    }

    public String getClientId() {
        String clientId = DEFAULT_CLIENT_ID;
        BillingLogger.e(TAG, "getclientid");
        return clientId;
    }

    public void fetchEsapKey () {
        try {
            esapKey = wsmSession.f();
        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
            return;
        }
        BillingLogger.e(TAG, "ESAPKey(Server): Passed");
    }

    public String getServerId() {
        String serverId = DEFAULT_SERVER_ID;
        BillingLogger.e(TAG, "getserverid");
        return serverId;
    }

    public boolean isReady() {
        return (wsmSession != null && esapKey != null && authenticated);
    }

    public void recheckClientResponse (String clientResponseMessage) {
        wsm_auth_state nextState = wsm_auth_state.WSM_REAUTH_SERVER_CHK_N_GEN_RESPONSE;
        String serverResponseMessage = "";
        try {
            byte[] clientResponse = Base64.decode(clientResponseMessage, Base64.NO_WRAP);
            b_2 serverResponseMessagePtr = wsmSession.k(new b_2(clientResponse));
            if (serverResponseMessagePtr == null) {
                BillingLogger.d(TAG, "Failed to re-check and generate client response");
                return;
            }
            byte[] serverResponse = serverResponseMessagePtr.b();
            serverResponseMessage = Base64.encodeToString(serverResponse, Base64.NO_WRAP);
        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
            nextState = wsm_auth_state.WSM_AUTH_ERROR;
            serverResponseMessage = e.getMessage();
            sendAuthState(nextState, serverResponseMessage);
            return;
        }
        BillingLogger.e(TAG, "ClientResponse: Passed");
        clientResponseVerified = true;
        sendAuthState(nextState, serverResponseMessage);
    }

    public void regenerateClientChallenge() {
        wsm_auth_state nextState = wsm_auth_state.WSM_REAUTH_SERVER_GEN_CHALLENGE;

        String clientChallenge = "";
        try {
            b_2 clientChallengePtr = wsmSession.l(false);
            if (clientChallengePtr == null) {
                BillingLogger.d(TAG, "Failed to re-generate client challenge");
                return;
            }
            byte[] peerChallenge = clientChallengePtr.b();
            clientChallenge = Base64.encodeToString(peerChallenge, Base64.NO_WRAP);

        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
            nextState = wsm_auth_state.WSM_AUTH_ERROR;
            clientChallenge = e.getMessage();
            sendAuthState(nextState, clientChallenge);
            return;
        }
        BillingLogger.e(TAG, "ClientChallenge: Passed");
        sendAuthState(nextState, clientChallenge);
    }

    // enum auth
    public enum wsm_auth_state {
        WSM_AUTH_NONE,
        WSM_AUTH_INIT,
        WSM_AUTH_CLIENT_COMMITMENT,
        WSM_AUTH_SERVER_GEN_CHALLENGE,
        WSM_AUTH_CLIENT_CHK_N_GEN_CHALLENGE,
        WSM_AUTH_SERVER_CHK_N_GEN_RESPONSE,
        WSM_AUTH_CLIENT_CHK_RESPONSE,
        WSM_AUTH_SERVER_GEN_CONFIRM,
        WSM_AUTH_CLIENT_CHK_CONFIRM,
        WSM_AUTH_SERVER_GET_ESAP_KEY,
        WSM_AUTH_CLIENT_GET_ESAP_KEY,
        WSM_AUTH_SERVER_RE_INIT_WITH_KEY,
        WSM_AUTH_CLIENT_RE_INIT_WITH_KEY,
        WSM_AUTH_SERVER_GET_APP_KEY,
        WSM_AUTH_CLIENT_GET_APP_KEY,
        WSM_REAUTH_INIT_WITH_KEY,
        WSM_REAUTH_SERVER_GEN_CHALLENGE,
        WSM_REAUTH_CLIENT_CHK_N_GEN_CHALLENGE,
        WSM_REAUTH_SERVER_CHK_N_GEN_RESPONSE,
        WSM_REAUTH_CLIENT_CHK_RESPONSE,
        WSM_REAUTH_SERVER_RE_INIT_WITH_KEY,
        WSM_REAUTH_CLIENT_RE_INIT_WITH_KEY,
        WSM_REAUTH_SERVER_GET_APP_KEY,
        WSM_REAUTH_CLIENT_GET_APP_KEY,
        WSM_AUTH_DONE,
        WSM_AUTH_ERROR,
        WSM_AUTH_END,
    }

    // enum error
    public enum wsm_auth_error {
        WSM_ERROR_NONE,
        WSM_ERROR_INIT,
        WSM_ERROR_GEN_COMMITMENT,
        WSM_ERROR_CHK_N_GEN_SRV_CHALLENGE,
        WSM_ERROR_CHK_CLIENT_RESPONSE,
        WSM_ERROR_GEN_N_CHK_CONFIRM_MSG,
        WSM_ERROR_GET_ESAP_KEY,
        WSM_ERROR_DESTROY,
        WSM_ERROR_RE_INIT_WITH_KEY,
        WSM_ERROR_CREATE_APP_KEY,
        WSM_ERROR_RECEIVE_EMPTY_DATA,

        WSM_ERROR_END,
    }

    public void sendAuthState (wsm_auth_state state, String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mMethod", "authenticateWsmConnection");
            jsonObject.put("mWsmState", state.ordinal());
            jsonObject.put("mWsmData", data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String message = jsonObject.toString();

        if (gearService != null) {
            gearService.sendMessage(message);
        }
    }

    public void initServer(){
        clientResponseVerified = false;
        try {
            serverId = getServerId();
            clientId = getClientId();
            wsmSession = new r(serverId, clientId);
        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
            return;
        }
        BillingLogger.e(TAG, "Server init: Passed");
    }

    public void reinitWithKey(){
        clientResponseVerified = false;
        try {
            serverId = getServerId();
            clientId = getClientId();
            wsmSession = new r(serverId, clientId, esapKey);
        } catch (WSMException e) {
            BillingLogger.d(TAG, e.getMessage());
            return;
        }
        regenerateClientChallenge();
    }

    public boolean storeClientNonce(String data) {
        if (data != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                if (jsonObject.getString("mMethod").equalsIgnoreCase("responseWsmNonce")) {
                    clientNonce = jsonObject.getString("mWsmNonce");
                    BillingLogger.e(TAG, "set client nonce");
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setPendingMessage(String message) {
        pendingMessage = message;
    }

    public void requestNonce() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mMethod", "requestWsmNonce");
        } catch (JSONException e) {
            BillingLogger.e(TAG, e.getMessage());
            return;
        }

        String data = jsonObject.toString();
        if (gearService != null) {
            gearService.sendMessage(data);
        }
    }

}
