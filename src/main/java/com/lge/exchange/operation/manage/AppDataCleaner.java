/*
 * Removes every Exchange system account through AccountManager, then asks ActivityManager to wipe
 * this app's user data and logs whether that request went through.
 */
package com.lge.exchange.operation.manage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;

import com.lge.exchange.account.SystemAccount;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;

/** 
 *  Remove System Account and Exchange Account 
 * 
 *  Used when need to clear EAS App
 */ 

public class AppDataCleaner {
	
	public static void clearSystemtAndExchangeAccount(Context context) {
		Account[] systemAccounts = SystemAccount.getExchangeAccountList(context);

		if (systemAccounts != null) {
			for (Account account : systemAccounts) {
				EasLog.e("remove system account for EAS!!");
				// The callback and handler are null, so removal is not awaited and its result is
				// never checked before the data wipe below.
				AccountManager.get(context).removeAccount(account, null, null);
			}
		}
		
		EasLog.d("Accounts have been removed");

		// The ActivityManager comes from EasContext's context, not from the context argument used
		// for the account lookup.
		ActivityManager am = (ActivityManager) EasContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);

		// True only means the system accepted the wipe request; on success the system also stops
		// the app, so later lines may not run.
		boolean res = am.clearApplicationUserData();
		
		if (res) {
			EasLog.d("Successfully cleared data");
		} else {
			EasLog.d("Failed to clear data");			
		}
	}

}
