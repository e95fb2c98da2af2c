/*
 * Plain holder for a search response code, the current index and the total count.
 */
package com.lge.exchange.jni;

import com.lge.exchange.jni.data.EasResponseCode;

public class stEASSearchEmailElements_t {
  public EasResponseCode mResp;
  public int mCurrentIndex;
  public int mTotal;

}
