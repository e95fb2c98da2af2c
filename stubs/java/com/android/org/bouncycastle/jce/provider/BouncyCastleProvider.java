/*
 * Stand-in for the platform's hidden, repackaged Bouncy Castle provider
 * (com.android.org.bouncycastle.jce.provider.BouncyCastleProvider), which android-all does not
 * carry. bcprov-jdk18on's provider class is final, so this provider takes over its name, version,
 * info and every algorithm entry, and the algorithms are bcprov's own classes.
 */
package com.android.org.bouncycastle.jce.provider;

import java.security.Provider;

public final class BouncyCastleProvider extends Provider {
    public BouncyCastleProvider() {
        this(new org.bouncycastle.jce.provider.BouncyCastleProvider());
    }

    private BouncyCastleProvider(Provider bc) {
        super(bc.getName(), bc.getVersionStr(), bc.getInfo());
        putAll(bc);
    }
}
