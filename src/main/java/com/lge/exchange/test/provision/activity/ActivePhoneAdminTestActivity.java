/*
 * Launches the activity for the security-policy activation action and forwards every extra this
 * activity received. It then waits for that activity's result. The returned extras are stored in
 * ActivityResult under the account's name, which wakes any thread blocked on that name, and this
 * activity then closes.
 */
package com.lge.exchange.test.provision.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivePhoneAdminTestActivity extends Activity {
    
    private static final int REQUEST_CODE_ACTIVE_PHONE_ADMIN = 1;
    Account mAccount;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Intent receivedIntent = getIntent();
        // Kept so that the returned extras can be keyed by this account's name once the launched
        // activity replies.
        mAccount = receivedIntent.getParcelableExtra("account");
        
        Intent intent = new Intent("com.lge.exchange.action.ACTIVE_SECURITY_POLICIES");
        intent.putExtras(receivedIntent.getExtras());
        startActivityForResult(intent, REQUEST_CODE_ACTIVE_PHONE_ADMIN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_ACTIVE_PHONE_ADMIN) {
            finish();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }
        if (data == null) {
            finish();
        } else {
            // Storing the extras here notifies the monitor that ActivityResult.lockMonitor
            // registered for this name, if one is waiting.
            ActivityResult.putResult(mAccount.name, data.getExtras());
            finish();
        }
    }
}
