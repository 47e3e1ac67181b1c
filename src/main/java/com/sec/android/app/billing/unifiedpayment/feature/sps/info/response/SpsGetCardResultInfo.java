/*
 * Card list response parsed by Gson, holding a list of cards and a nonce. getMatchingCardId picks
 * one card out of that list by its id.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;

public class SpsGetCardResultInfo {
    private ArrayList<SpsGetCardInfo> elements;
    private String nonce;

    /**
     * Returns null when parsing throws JsonSyntaxException. Other exceptions are not caught here.
     */
    public static final SpsGetCardResultInfo parseJSON(String jsonElement) {
        SpsGetCardResultInfo info = null;
        try {
            info = new Gson().fromJson(jsonElement, SpsGetCardResultInfo.class);
        } catch (JsonSyntaxException e) {
        }
        return info;
    }

    public ArrayList<SpsGetCardInfo> getElements() {
        return this.elements;
    }

    /**
     * Scans the list in order and returns the first card whose id equals cardId. Returns null when
     * the list is null or no id matches. Each element's id must be non-null because equals is
     * called on it, while a null cardId never matches.
     */
    public SpsGetCardInfo getMatchingCardId(String cardId) {
        if (this.elements != null) {
            Iterator it = this.elements.iterator();
            while (it.hasNext()) {
                SpsGetCardInfo element = (SpsGetCardInfo) it.next();
                if (element.getId().equals(cardId)) {
                    return element;
                }
            }
        }
        return null;
    }

    public String getNonce() {
        return this.nonce;
    }

    public void setElements(ArrayList<SpsGetCardInfo> elements) {
        this.elements = elements;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
