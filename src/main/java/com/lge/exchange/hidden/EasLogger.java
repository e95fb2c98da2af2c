/*
 * Answers a request with no UI and always returns RESULT_OK. Request 1 puts the current log state
 * in the "enabled" extra, taken from the system property on US TMO user builds and from shared
 * preferences elsewhere. Request 2 stores "enabled" as the new setting, except on those builds,
 * where the property governs and the request is ignored. Any other value returns an empty result.
 */
package com.lge.exchange.hidden;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lge.exchange.contents.OperatorInfo;
import com.lge.exchange.log.EasLog;

public class EasLogger extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent receivedIntent = getIntent();
        Intent responseIntent = new Intent();

        // 1: query the log setting, 2: set the log setting
        switch (receivedIntent.getIntExtra("request", 0)) {
            case 1:
                boolean logStatus;
                if (LogPreference.isUserImage() && OperatorInfo.isOperatorTMO()
                        && OperatorInfo.matchCountry("US")) {
                    logStatus = LogPreference.loadPreferenceFromHiddenMenu();
                } else {
                    logStatus = LogPreference.loadPreference();
                }
                responseIntent.putExtra("enabled", logStatus);
                break;

            case 2:
                if (LogPreference.isUserImage() && OperatorInfo.isOperatorTMO()
                        && OperatorInfo.matchCountry("US")) {
                    break;
                }
                // A caller that omits "enabled" gets the build-type default.
                boolean input = receivedIntent.getBooleanExtra("enabled", LogPreference.sLogDefault);
                LogPreference.turnOnLog(input);
                EasLog.d("HELLO2, " + ((input == true) ? "on" : "off"));
                break;
        }
        // return the result to the caller
        setResult(Activity.RESULT_OK, responseIntent);
        finish();
    }

}
