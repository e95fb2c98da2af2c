/*
 * Screen that asks the user to pick a client certificate for a server. It opens the system
 * KeyChain chooser (the KeyChain grants this app the chosen key) and finishes with RESULT_OK and
 * the chosen alias under RESULT_ALIAS, or RESULT_CANCELED when the user picked none. The caller
 * may name the server in EXTRA_HOST and EXTRA_PORT; the chooser shows it to the user.
 */
package com.lge.android.emailcommon.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

public class CertificateRequestor extends Activity implements KeyChainAliasCallback {

    public static final String EXTRA_HOST = "CertificateRequestor.host";
    public static final String EXTRA_PORT = "CertificateRequestor.port";
    public static final String RESULT_ALIAS = "CertificateRequestor.alias";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the chooser is still open and will answer this instance.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String host = intent.getStringExtra(EXTRA_HOST);
            int port = intent.getIntExtra(EXTRA_PORT, -1);
            KeyChain.choosePrivateKeyAlias(this, this, null, null, host, port, null);
        }
    }

    /**
     * Called by the KeyChain chooser, on a binder thread, with the chosen alias or null.
     */
    @Override
    public void alias(final String alias) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alias == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    data.putExtra(RESULT_ALIAS, alias);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }
}
