/*
 * Holds one marketing notification button, a title with its click links, parsed from the optional
 * "button" array of a marketing JSON object and flattened into a Bundle for passing on.
 */
package com.samsung.android.sdk.smp.marketing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketingButton {
    private static final String TAG = MarketingButton.class.getSimpleName();

    private String mTitle;
    private ArrayList<MarketingLink> mMarketingLinks;

    protected static ArrayList<MarketingButton> parse(JSONObject jo_marketingButton) throws JSONException {

        ArrayList<MarketingButton> marketingButtons = new ArrayList<>();

        // optJSONArray gives null for a missing or non-array field, which yields an empty list
        // instead of an error; each entry still needs a title, or getString throws and the whole
        // parse fails.
        JSONArray jsonArray = jo_marketingButton.optJSONArray("button");
        if(jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                MarketingButton button = new MarketingButton();
                button.mTitle = json.getString("title");
                // Links are read from the button's own object, not from the outer marketing.
                button.mMarketingLinks = MarketingLink.parse(json);

                marketingButtons.add(button);
            }
        }
        return marketingButtons;
    }

    /**
     * Get Marketing Link objects
     * @return Marketing link list
     */
    public ArrayList<MarketingLink> getMarketingLinks() {
        return mMarketingLinks;
    }

    protected Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("title", mTitle);

        // At most five links are written, as click_link0 to click_link4; with 7 links the last two
        // are dropped, and with 2 only click_link0 and click_link1 exist. The title is written
        // even when there are no links.
        for(int i = 0 ; i < 5; i++) {
            if(i < getMarketingLinks().size()) {
                MarketingLink marketingLink = getMarketingLinks().get(i);
                bundle.putBundle("click_link" + i, marketingLink.toBundle());
            }
        }

        return bundle;
    }
}
