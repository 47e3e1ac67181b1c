/*
 * Drives a card-capture exchange with a bound service through messages posted to this handler.
 * What 1001 carries is the capturability answer: code 200 asks the owner to request a public key
 * (1002), and any other code posts an explanatory notification and reports failure. On a 200
 * public-key reply, the form's card fields are encrypted as JSON with a fresh AES-GCM session key,
 * and that key is wrapped with the received RSA key. Both ciphertexts then go into a service
 * intent behind an "add card" notification. What 2000 carries is a one-step check that only
 * reports success or failure. Every outcome is reported through the owner's onResult.
 */
package app.billing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sec.android.app.billing.R;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

import form.FormData;
import androidx.core.app.NotificationCompat;

/**
 * The implicit super constructor is Handler's no-argument one, so an instance must be created on a
 * thread with a Looper, and its messages are handled on that thread.
 */
public final class CardCaptureHandler extends Handler {
    /**
     * Supplies the context, form data and service connection used below, receives follow-up
     * messages, and gets the final boolean through onResult.
     */
    public final CardCaptureHandler2 owner;

    public CardCaptureHandler(CardCaptureHandler2 owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        // Set to true only after the add-card notification is posted and the service is unbound;
        // it is what the 1002 branch reports.
        boolean resultNotificationScheduled = false;
        // getInt yields 0 when the reply has no RESPONSE_CODE, so a missing code takes the
        // non-success branch of whichever case runs.
        int responseCode = message.getData().getInt("RESPONSE_CODE");

        switch (message.what) {
            case 1001: // CC_MSG_IS_CARD_CAPTURABLE
                CommonHelpers.logInfo("[CreditCardCapture] handleMessage(CC_MSG_IS_CARD_CAPTURABLE), response = " + responseCode);
                // Capturable: no result is reported yet, because the flow continues with a
                // public-key request that comes back as what 1002.
                if (responseCode == 200) {
                    CardCaptureHandler2.sendMessage(owner, Message.obtain(null, 1002));
                    break;
                }
                CommonHelpers.logInfo("[CreditCardCapture]  handleMessage(CC_MSG_IS_CARD_CAPTURABLE), The card is not capturable.");
                String notificationMessage;
                // Codes 201, 202 and 203 each get a specific reason; any other non-200 code,
                // including a missing one (0), gets a general promotional line.
                switch (responseCode) {
                    case 201:
                        notificationMessage = owner.context.getResources().getString(R.string.mids_ph_sbody_card_already_registered_in_samsung_pay);
                        break;
                    case 202:
                        notificationMessage = owner.context.getResources().getString(R.string.mids_ph_sbody_card_not_supported_by_samsung_pay);
                        break;
                    case 203:
                        notificationMessage = owner.context.getResources().getString(R.string.mids_ph_sbody_failed_to_register_your_card_in_samsung_pay);
                        break;
                    default:
                        notificationMessage = owner.context.getResources().getString(R.string.mids_ph_sbody_experience_fast_and_secure_payments_with_samsung_pay);
                        break;
                }
                NotificationManager notificationManager = (NotificationManager) owner.context.getSystemService("notification");
                // Creating the group and channel with the same ids on every pass updates the
                // existing ones rather than adding duplicates, so this can run before each notify.
                if (Build.VERSION.SDK_INT >= 26) {
                    CommonHelpers.logInfo("[CreditCardCapture] SET BILLING_NOTI_CH");
                    String channelName =  owner.context.getString(R.string.mids_ph_body_samsung_billing_m_application_system_name);
                    notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("BILLING_NOTI_GR", channelName));
                    NotificationChannel notificationChannel = new NotificationChannel("BILLING_NOTI_CH", channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setGroup("BILLING_NOTI_GR");
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                Notification notification;
                if (Build.VERSION.SDK_INT >= 26) {
                    // The content intent is empty, so tapping only dismisses the notification
                    // through auto-cancel.
                    notification = new Notification.Builder(owner.context, "BILLING_NOTI_CH").setTicker(owner.context.getResources().getString(R.string.dream_spay_header_add_card)).setSmallIcon(R.mipmap.icon_billing)
                            .setStyle(new Notification.BigTextStyle().bigText(notificationMessage))
                            .setContentTitle(owner.context.getResources().getString(R.string.dream_spay_header_add_card))
                            .setContentText(notificationMessage)
                            .setContentIntent(PendingIntent.getActivity(owner.context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                            .setAutoCancel(true).build();
                } else {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(owner.context, "BILLING_NOTI_CH");
                    notificationBuilder.setTicker(owner.context.getResources().getString(R.string.dream_spay_header_add_card));
                    notificationBuilder.setSmallIcon(R.mipmap.icon_billing);
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));
                    notificationBuilder.setContentTitle(owner.context.getResources().getString(R.string.dream_spay_header_add_card));
                    notificationBuilder.setContentText(notificationMessage);
                    notificationBuilder.setContentIntent(PendingIntent.getActivity(owner.context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    notificationBuilder.setAutoCancel(true);
                    notification = notificationBuilder.build();
                }
                // The id 0 is shared with the add-card notification in the 1002 branch, so
                // whichever is posted later replaces the other.
                notificationManager.notify(0, notification);

                // A non-capturable card ends the flow here with failure; no key request is sent.
                owner.onResult(false);
                break;
            case 1002: // CC_MSG_GET_PUBLIC_KEY
                CommonHelpers.logInfo("[CreditCardCapture] handleMessage(CC_MSG_GET_PUBLIC_KEY) , response = " + responseCode);
                // Only a 200 reply is expected to carry PUBLIC_KEY; any other code goes straight
                // to the failure branch at the end.
                if (responseCode == 200) {
                    byte[] publicKey = message.getData().getByteArray("PUBLIC_KEY");
                    if (publicKey == null) {
                        CommonHelpers.logInfo("[CreditCardCapture] createNotificationWithEncryptedCardData, publicKey is null.");
                        CommonHelpers.logInfo("[CreditCardCapture] handleMessage(CC_MSG_GET_PUBLIC_KEY), createNotificationWithEncryptedCardData failed.");
                        resultNotificationScheduled = false;
                    } else {
                        // The card data is encrypted with a fresh AES session key, which is then wrapped with the RSA public key.
                        SecureRandom secureRandom = new SecureRandom();
                        // 32 random bytes make an AES-256 key; a new one is drawn for every
                        // public-key reply, so each capture is encrypted under a different key.
                        byte[] sessionKey = new byte[32];
                        secureRandom.nextBytes(sessionKey);
                        Bundle bundle = new Bundle();
                        FormData formData = owner.formData;
                        Intent intent;
                        JSONObject cardDataJsonObj = new JSONObject();
                        String cardDataJson;
                        try {
                            // All four fields go into one JSON object, which is what the receiving
                            // service gets after decryption.
                            cardDataJsonObj.put("cardNumber", formData.getValue("cardNumber"));
                            cardDataJsonObj.put("expiryDate", formData.getValue("expiryDate"));
                            cardDataJsonObj.put("cardHolderName", formData.getValue("cardHolderName"));
                            cardDataJsonObj.put("zipCode", formData.getValue("zipCode"));
                            cardDataJson = cardDataJsonObj.toString();
                        } catch (JSONException e) {
                            CommonHelpers.logError("Json conversion error: " + e.getMessage());
                            e.printStackTrace();
                            cardDataJson = null;
                        }
                        byte[] cardDataBytes = cardDataJson.getBytes();
                        byte[] encryptedCardData = null;
                        if (cardDataBytes == null) {
                            CommonHelpers.logError("[CreditCardCapture] encryptWithAesGcm256, key or data is null.");
                        } else {
                            // GCM takes a 12-byte IV here and a 128-bit tag, so the ciphertext is
                            // the plaintext length plus 16 bytes; for example, 100 bytes of JSON
                            // become 116 bytes.
                            byte[] iv = new byte[12];
                            try {
                                SecretKeySpec secretKeySpec = new SecretKeySpec(sessionKey, "AES");
                                Cipher cipher;
                                // Below API 28 the provider named BC is requested explicitly; from
                                // 28 on, the platform's default provider is chosen.
                                if (Build.VERSION.SDK_INT >= 28) {
                                    cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                } else {
                                    cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");
                                }
                                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new GCMParameterSpec(128, iv));
                                encryptedCardData = cipher.doFinal(cardDataBytes);
                            } catch (NoSuchAlgorithmException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithAesGcm256, NoSuchAlgorithmException : " + e.toString());
                            } catch (NoSuchProviderException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithAesGcm256, NoSuchProviderException: " + e.toString());
                            } catch (NoSuchPaddingException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithAesGcm256, NoSuchPaddingException: " + e.toString());
                            } catch (InvalidAlgorithmParameterException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithAesGcm256, InvalidAlgorithmParameterException: " + e.toString());
                            } catch (InvalidKeyException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithAesGcm256, InvalidKeyException: " + e.toString());
                            } catch (BadPaddingException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithAesGcm256, BadPaddingException: " + e.toString());
                            } catch (IllegalBlockSizeException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithAesGcm256, IllegalBlockSizeException: " + e.toString());
                            }
                        }
                        // Every encryption failure above is only logged and leaves encryptedCardData
                        // null, which ends this path with onResult(false).
                        if (encryptedCardData != null) {
                            // Stays null if any key-wrapping step throws, which makes the branch
                            // at the check below report failure.
                            byte[] encryptedSessionKey = null;
                            try {
                                Cipher cipher;
                                KeyFactory keyFactory;
                                X509EncodedKeySpec keySpec;
                                if (Build.VERSION.SDK_INT >= 28) {
                                    keyFactory = KeyFactory.getInstance("RSA");
                                    keySpec = new X509EncodedKeySpec(publicKey);
                                } else {
                                    keyFactory = KeyFactory.getInstance("RSA", "BC");
                                    keySpec = new X509EncodedKeySpec(publicKey);
                                }
                                // The key bytes must be a DER X.509 SubjectPublicKeyInfo; anything
                                // else raises InvalidKeySpecException, which is logged and leaves
                                // the session key unwrapped.
                                PublicKey keyPublic = keyFactory.generatePublic(keySpec);
                                // OAEP with SHA-256 on a 2048-bit key gives 256 bytes of output
                                // and allows up to 256 - 2*32 - 2 = 190 bytes of input, well above
                                // the 32-byte session key.
                                cipher = Cipher.getInstance("RSA/ECB/OAEPwithSHA-256andMGF1Padding");
                                cipher.init(Cipher.ENCRYPT_MODE, keyPublic);
                                encryptedSessionKey = cipher.doFinal(sessionKey);
                            } catch (NoSuchAlgorithmException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithRsaPublicKey, NoSuchAlgorithmException : " + e.toString());
                            } catch (NoSuchPaddingException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithRsaPublicKey, NoSuchPaddingException : " + e.toString());
                            } catch (InvalidKeyException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithRsaPublicKey, InvalidKeyException : " + e.toString());
                            } catch (BadPaddingException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithRsaPublicKey, BadPaddingException : " + e.toString());
                            } catch (IllegalBlockSizeException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithRsaPublicKey, IllegalBlockSizeException : " + e.toString());
                            } catch (InvalidKeySpecException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithRsaPublicKey, InvalidKeySpecException : " + e.toString());
                            } catch (NoSuchProviderException e) {
                                CommonHelpers.logError("[CreditCardCapture] encryptWithRsaPublicKey, NoSuchProviderException : " + e.toString());
                            }
                            if (encryptedSessionKey != null) {
                                // Only the wrapped session key travels with the card ciphertext,
                                // so the holder of the matching RSA private key is the one that
                                // can recover the card data.
                                bundle.putByteArray("CARD_DATA", encryptedCardData);
                                bundle.putByteArray("ENCRYPTED_SESSION_KEY", encryptedSessionKey);
                                Context context = owner.context;
                                // Adds the calling app's package name to the extras next to the
                                // two ciphertexts.
                                bundle.putString("PACKAGE_NAME", context.getPackageName());
                                // setPackage makes the intent explicit to that one package, so no
                                // other app's service can resolve it.
                                intent = new Intent("com.samsung.android.spay.intent.ACTION_ADD_CARD");
                                intent.setPackage("com.samsung.android.spay");
                                intent.putExtras(bundle);
                                // FLAG_UPDATE_CURRENT makes this bundle replace the extras of an
                                // existing matching PendingIntent with request code 0.
                                PendingIntent addCardIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                String addCardMessage = context.getResources().getString(R.string.mids_ph_sbody_add_your_recently_used_card_to_samsung_pay);
                                // Fetched again from the same context, so this is the same manager
                                // the non-capturable path uses.
                                notificationManager = (NotificationManager) context.getSystemService("notification");
                                if (Build.VERSION.SDK_INT >= 26) {
                                    CommonHelpers.logInfo("[CreditCardCapture] SET BILLING_NOTI_CH");

                                    String channelName = context.getString(R.string.mids_ph_body_samsung_billing_m_application_system_name);
                                    notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("BILLING_NOTI_GR", channelName));
                                    NotificationChannel mChannel = new NotificationChannel("BILLING_NOTI_CH", channelName, NotificationManager.IMPORTANCE_HIGH);
                                    mChannel.setGroup("BILLING_NOTI_GR");
                                    notificationManager.createNotificationChannel(mChannel);
                                }
                                if (Build.VERSION.SDK_INT >= 26) {
                                    // Ongoing keeps the notification from being swiped away, and
                                    // auto-cancel still removes it once it is tapped and the
                                    // service intent fires.
                                    notification = new Notification.Builder(context, "BILLING_NOTI_CH").setTicker(context.getResources().getString(R.string.dream_spay_header_add_card)).setSmallIcon(R.mipmap.icon_billing)
                                            .setStyle(new Notification.BigTextStyle().bigText(addCardMessage))
                                            .setContentTitle(context.getResources().getString(R.string.dream_spay_header_add_card)).setContentText(addCardMessage)
                                            .setContentIntent(addCardIntent).setAutoCancel(true).setOngoing(true).build();
                                } else {
                                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "BILLING_NOTI_CH");
                                    notificationBuilder.setTicker(context.getResources().getString(R.string.dream_spay_header_add_card));
                                    notificationBuilder.setSmallIcon(R.mipmap.icon_billing);
                                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(addCardMessage));
                                    notificationBuilder.setContentTitle(context.getResources().getString(R.string.dream_spay_header_add_card));
                                    notificationBuilder.setContentText(addCardMessage);
                                    notificationBuilder.setContentIntent(addCardIntent);
                                    notificationBuilder.setAutoCancel(true);
                                    notificationBuilder.setOngoing(true);
                                    notification = notificationBuilder.build();
                                }
                                // Same id 0 as the non-capturable notice, so this replaces any
                                // earlier notice from this handler.
                                notificationManager.notify(0, notification);
                                CommonHelpers.logInfo("[CreditCardCapture] handleMessage(CC_MSG_GET_PUBLIC_KEY), createNotificationWithEncryptedCardData success.");
                                // This is the only place in this handler that unbinds, and it runs
                                // only once the notification is posted; none of the failure
                                // branches call it.
                                owner.context.unbindService(owner.serviceConnection);
                                resultNotificationScheduled = true;
                            } else {
                                CommonHelpers.logInfo("[CreditCardCapture] handleMessage(CC_MSG_GET_PUBLIC_KEY), createNotificationWithEncryptedCardData failed.");
                                resultNotificationScheduled = false;
                            }
                        } else {
                            CommonHelpers.logInfo("[CreditCardCapture] handleMessage(CC_MSG_GET_PUBLIC_KEY), createNotificationWithEncryptedCardData failed.");
                            resultNotificationScheduled = false;
                        }
                    }
                } else {
                    // Covers every non-200 reply, including one with no RESPONSE_CODE at all.
                    CommonHelpers.logInfo("[CreditCardCapture] handleMessage(CC_MSG_GET_PUBLIC_KEY), Can not get the public key");

                    resultNotificationScheduled = false;
                }
                // This single report covers every 1002 outcome, so the owner hears exactly once
                // per public-key reply.
                owner.onResult(resultNotificationScheduled);
                break;
            case 2000: // CC_MSG_IS_CARD_CAPTURABLE_ENHANCED
                CommonHelpers.logInfo("[CreditCardCapture] handleMessage(CC_MSG_IS_CARD_CAPTURABLE_ENHANCED) , response = " + responseCode);
                // The enhanced check uses 300 as its only success code; it posts nothing and sends
                // no further message.
                if (responseCode == 300) {
                    owner.onResult(true);
                } else {
                    owner.onResult(false);
                }
                break;
        }
        // Runs for every message, including unknown what values, which no case handles; Handler's
        // base implementation does nothing.
        super.handleMessage(message);
    }
}
