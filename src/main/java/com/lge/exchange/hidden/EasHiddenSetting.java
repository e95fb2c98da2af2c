/*
 * Returns at once, with no UI: RESULT_OK when protocol logging is enabled, otherwise
 * RESULT_CANCELED, with an empty intent either way.
 */
package com.lge.exchange.hidden;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lge.exchange.log.EasLog;

public class EasHiddenSetting extends Activity {
    private final static String TAG = "PkgSetting";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = new Intent();
        EasLog.d(TAG, "Check Pkg log option");

        if (EasHiddenMenu.ProtocolLogPreference.isLogEnabled()) {
            setResult(RESULT_OK, data);
            EasLog.d(TAG, "Pkg log is turned on");
        } else {
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }
}
