/*
 * Makes sure the Exchange admin component is an active device administrator before account setup
 * continues, then tells the caller whether security policies still need applying. The caller
 * passes an account in the extras under "account"; if admin is already active the activity
 * finishes at once, otherwise it opens the system add-admin screen and waits for its answer. Every
 * path ends in finishWithResult, which passes the result code through and, only on RESULT_OK,
 * attaches the "security_update_required" flag.
 */
package com.lge.exchange.provision.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.lge.exchange.R;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.provision.SecurityPolicy;

public class ActivePhoneAdminActivity extends Activity {
    private static final int REQUEST_CODE_ENABLE_ADMIN = 100;

    private SecurityPolicy mSp;
    private Account mSystemAccount;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EasLog.d("onCreate() is started!");

        final Intent receivedIntent = getIntent();
        final Bundle bundle = receivedIntent.getExtras();

        // Without extras there is no account to report on, so the caller gets RESULT_CANCELED with
        // the flag false.
        if (bundle == null) {
            finishWithResult(RESULT_CANCELED, null);
        } else {
            mSystemAccount = bundle.getParcelable("account");
            mSp = SecurityPolicy.getInstance();

            // Already active: no system screen is needed, so the update check runs at once as if
            // the user had just approved.
            if (mSp.isActiveAdmin()) {
                finishWithResult(RESULT_OK, mSystemAccount.name);
            } else {
                final Intent intent = new Intent(
                        DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);

                intent.putExtra(
                        DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        SecurityPolicy.getInstance().getAdminComponent());
                // The string resource is a format pattern; the account name fills its placeholder
                // to form the text shown on the add-admin screen.
                final String packageName = getResources().getString(R.string.admininfo);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        String.format(packageName, mSystemAccount.name));

                try {
                    startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
                } catch (final ActivityNotFoundException ex) {
                    EasLog.e("Settings activity is not found. Action : "
                            + DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);

                    // Without a screen able to handle the add-admin action the account cannot be
                    // activated, so the caller is told the request was cancelled.
                    finishWithResult(RESULT_CANCELED, mSystemAccount.name);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_ENABLE_ADMIN:
            /** result = activate */
            break;

        default:
            EasLog.e("onActivityResult() is failed!");
            finish();
            break;
        }

        // The system screen's result code is passed straight back, so a user who declines yields
        // RESULT_CANCELED to the caller.
        finishWithResult(resultCode, mSystemAccount.name);
    }

    private boolean isSecurityUpdateRequired(final String emailAddress) {
        boolean result = false;

        if (emailAddress == null) {
            EasLog.e("emailAddress is null");
        } else {
            final EasAccount account = new EasAccount(emailAddress);

            // An id of 0 means no stored account matched the address; the check then answers false
            // instead of asking SecurityPolicy.
            if (account.id == 0) {
                EasLog.e("account is not loaded!");
            } else {
                result = mSp.isSecurityUpdateRequired(account.id);
            }
        }

        return result;
    }

    private Intent getResultIntent(final boolean updated) {
        final Intent intent = new Intent();

        intent.putExtra("security_update_required", updated);

        return intent;
    }

    private void finishWithResult(final int resultCode, final String emailAddress) {
        boolean updated = false;

        // The update check is skipped on any non-OK code, so a cancelled result always carries the
        // flag false.
        if (resultCode == RESULT_OK) {
            updated = isSecurityUpdateRequired(emailAddress);
        } else {
            EasLog.e("resultCode is " + resultCode);
        }

        EasLog.d("updated is " + updated);
        setResult(resultCode, getResultIntent(updated));

        finish();
    }
}
