/*
 * Abstract request handle: implementations start their work in addOnCompleteListener and return
 * the outcome from getResult.
 */
package com.samsung.android.sps.sdk;

public abstract class SpsTask<TResult> {

    public SpsTask(){

    }
   public abstract SpsTask<TResult> addOnCompleteListener(OnCompletionListener<TResult> listener);

   public abstract <T extends Throwable> TResult getResult(Class<T> exceptionType);
}
