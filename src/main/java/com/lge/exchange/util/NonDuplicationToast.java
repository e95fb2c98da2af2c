/*
 * Shows messages through one shared Toast whose text is replaced each time, so a new message
 * updates the existing toast instead of queuing another. The first getInstance(Context) call fixes
 * the context. Display is posted to that context's main looper, so show may be called from any
 * thread.
 */
package com.lge.exchange.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class NonDuplicationToast{
	private static Toast sToast = null;
	private static NonDuplicationToast sNonDuplicationToast = null;
	private static Context sContext;
	
	/**
	 * Returns null until getInstance(Context) has run once.
	 */
	synchronized public static NonDuplicationToast getInstance(){
		return sNonDuplicationToast;
	}
	
	synchronized public static NonDuplicationToast getInstance(Context a_cContext){
	    if ( null == sNonDuplicationToast ) {
	        sNonDuplicationToast = new NonDuplicationToast(a_cContext);
	        sContext = a_cContext;
	    }
	    return sNonDuplicationToast;
	}
	
	private NonDuplicationToast(Context a_cContext){
	    initializeToast(a_cContext);
	}
	
	public void initializeToast(Context aContext){
	    sToast = Toast.makeText(aContext, "", Toast.LENGTH_LONG);
	}
	
	public void show(final String a_strMsg){
	    if (null != sToast && null != sContext){
	        Handler mainHandler = new Handler(sContext.getMainLooper());
	        mainHandler.post(new Runnable() {
	            
	            @Override
	            public void run() {
	                sToast.setText(a_strMsg);
	                sToast.show();
	            }
	        });
	    }
	}
}
