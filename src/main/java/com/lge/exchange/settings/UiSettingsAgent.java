/*
 * Keeps a process-wide cache of UiSettings keyed by account id, held in a lazily created singleton
 * that uses the context from EasContext. Callers either load one account on demand or reload every
 * account. They later push changes in: account-record changes by id, and system sync-toggle
 * changes by matching system account names against the cached email addresses. Every public method
 * except getInstance locks on the instance, so cache reads, loads and refreshes do not interleave.
 */
package com.lge.exchange.settings;

import android.accounts.Account;
import android.content.Context;

import com.lge.exchange.account.SystemAccount;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasAccountSettings;
import com.lge.exchange.log.EasLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;

public class UiSettingsAgent {
    public static final int OPERATION_INSERT = 0;

    public static final int OPERATION_UPDATE = 1;

    public static final int OPERATION_DELETE = 2;

    private Hashtable<Integer, UiSettings> mCachedUiSettings;

    private Context mContext;

    /**
     * volatile is what lets the double-checked lock in getInstance avoid exposing a partly built
     * instance to another thread.
     */
    private static volatile UiSettingsAgent sInstance = null;

    private UiSettingsAgent() {
        mCachedUiSettings = new Hashtable<Integer, UiSettings>();
        mContext = EasContext.getContext();
    }

    public static UiSettingsAgent getInstance() {
        if (sInstance == null) {
            synchronized (UiSettingsAgent.class) {
                if (sInstance == null) {
                    sInstance = new UiSettingsAgent();
                }
            }
        }
        return sInstance;
    }

    public synchronized UiSettings getUiSettings(int accountId) {
        EasLog.d("Start - accountId = " + accountId);

        // A failed load is not cached and returns null, so the next call reads the database again.
        UiSettings uiSettings = mCachedUiSettings.get(accountId);
        if (uiSettings == null) {
            EasLog.d("Load UiSettings from DB and system");

            uiSettings = new UiSettings(mContext);
            if (uiSettings.load(accountId) == false) {
                EasLog.e("load() is failed!");
                return null;
            }

            mCachedUiSettings.put(accountId, uiSettings);            
            uiSettings.dump();
        }
      
        return uiSettings;
    }

    public synchronized boolean loadAllSettings() {
        // The cache is cleared first, so with no accounts it stays empty and false is returned. A
        // single account that fails to load is skipped, and the result is still true.
        mCachedUiSettings.clear();

        long[] accountIds = EasAccount.getAccountIds();
        if (accountIds == null) {
            EasLog.w("There is no exchange account");
            return false;
        }

        for (int i = 0; i < accountIds.length; i++) {
            // Ids are narrowed from long to int to match the cache key.
            int accountId = (int)accountIds[i];

            UiSettings uiSettings = new UiSettings(mContext);
            if (uiSettings.load(accountId) == false) {
                EasLog.e("load() is failed!");
                continue;
            }
          
            mCachedUiSettings.put(accountId, uiSettings);
        }

        return true;
    }

    public synchronized boolean removeUiSettings(int accountId) {
        UiSettings ret = mCachedUiSettings.remove(accountId);
        if (ret == null) {
            EasLog.w("There is no account #" + accountId);
            return false;
        }
    
        return true;
    }

    public synchronized boolean refreshAccountSettings(int operationType, int accountId, ITimerUtilProxy timerUtil) {
        EasLog.d("Start - accountId = " + accountId);
       
        // Only delete is filtered out; insert and update are handled the same way.
        if (operationType == UiSettingsAgent.OPERATION_DELETE) {
            EasLog.d("Delete operation is ignored!");
            return false;
        }

        UiSettings uiSettings = mCachedUiSettings.get(accountId);
        // An account not yet cached is not loaded here; the next getUiSettings call reads it
        // fresh.
        if (uiSettings == null) {
            EasLog.w("There is no cached UiSettings. AcountId = " + accountId);
            return false;
        }
        
        EasAccountSettings eas = new EasAccountSettings();
        if (eas.load(accountId) == false) {
            EasLog.e("load() is failed!");
            return false;
        }

        if (uiSettings.refreshAccountSettings(eas, timerUtil) == false) {
            EasLog.e("refreshAccountSettings is failed!");
            return false;
        }

        EasLog.d("End");

        return true;
    }

    public synchronized boolean refreshSyncSettings(Context context, int operationType) {
        EasLog.d("Start");

        HashMap<String, Integer> emailAndIdMap = getEmailAndIdMap();
        // An empty cache counts as success, since there is nothing to refresh.
        if (emailAndIdMap == null) {
            EasLog.d("There is no exchagne account to refresh settings in cached settings");
            return true;
        }

        // The loop walks the system accounts rather than the cache, so a cached account missing
        // from the system list keeps its old sync values.
        Account[] sysAccount = SystemAccount.getExchangeAccountList(context);
        if (sysAccount == null) {
            EasLog.e("There is no exchange account in system settings");
            return false;
        }

        for (Account acc : sysAccount) {
            if (emailAndIdMap.containsKey(acc.name) == false) {
                EasLog.d("There is no " + acc.name + " in cached account settings!");
                continue;
            }

            UiSettings uiSettings = mCachedUiSettings.get(emailAndIdMap.get(acc.name));
            if (uiSettings == null) {
                EasLog.e("uiSettings is null!");
                continue;
            }

            SyncSettings syncSettings = new SyncSettings();

            if (syncSettings.load(acc) == false) {
                EasLog.w("load() is failed! - " + acc.name);
                continue;
            }

            if (uiSettings.refreshSyncSettings(syncSettings) == false) {
                EasLog.w("refreshSyncSettings is failed! - " + acc.name);
                continue;
            }
        }

        EasLog.d("End");
        return true;
    }

    private HashMap<String, Integer> getEmailAndIdMap() {
        // If two cached entries share an email address, only one id survives: whichever the
        // Hashtable yields last.
        Collection<UiSettings> uiSettingsSet = mCachedUiSettings.values();
        if (uiSettingsSet == null || uiSettingsSet.size() == 0) {
            EasLog.e("There is no cached UI settings");
            return null;
        }

        HashMap<String, Integer> map = new HashMap<String, Integer>();

        for (UiSettings ui : uiSettingsSet) {
            map.put(ui.emailAddress, ui.accountId);
        }

        return map;
    }
}
