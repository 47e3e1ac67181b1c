package com.sec.android.app.billing.unifiedpayment.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import billing.vault2.ExecutorHolder;
import billing.vault2.VaultTask;

import org.slf4j.helpers.CommonHelpers;

/**
 * The card vault service the card screens bind (action
 * com.sec.android.app.billing.intent.ACTION_BILLING_CARD_MANAGE): each message (what the vault
 * request type, data "vaultData" its JSON) runs as a VaultTask on the vault's single thread, which
 * answers the message's replyTo.
 */
public class CardManageService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            CommonHelpers.logInfo("[CardManageService] request " + msg.what);
            ExecutorHolder.instance.executor.execute(new VaultTask(getApplicationContext(), msg.what,
                    msg.getData().getString("vaultData"), msg.replyTo));
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
