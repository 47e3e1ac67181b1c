/*
 * Binder listener whose onComplete does nothing; callers subclass it and override onComplete.
 */
package com.samsung.android.sps.sdk.card;

import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.SpsResult;

public class SpsCardListListener
  extends ISpsCardListListener.Stub
{
  public void onComplete(ClientInfoRequest request, SpsResult result) {}
}
