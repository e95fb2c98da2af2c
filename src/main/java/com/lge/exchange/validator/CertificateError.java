/*
 * SslError that can also carry the checker's own error 7: a certificate that is otherwise trusted
 * but signed with an outdated algorithm (SHA-1 or MD5). SslError itself keeps only its standard
 * errors (below SslError.SSL_MAX_ERROR) and drops any other value, so the extra error is kept
 * here; hasError and getPrimaryError see both sets.
 */
package com.lge.exchange.validator;

import android.net.http.SslError;

import java.security.cert.X509Certificate;

public class CertificateError extends SslError {

    /** The certificate is signed with an outdated (SHA-1 or MD5) algorithm. */
    public static final int SSL_OUTDATED_SECURITY = 7;

    /**
     * Bit set of the errors SslError does not keep. No initializer: SslError's constructor already
     * calls addError, before the fields of this class would be initialized.
     */
    private int mExtraErrors;

    public CertificateError(int error, X509Certificate certificate, String url) {
        super(error, certificate, url);
    }

    @Override
    public boolean addError(int error) {
        if (error == SSL_OUTDATED_SECURITY) {
            mExtraErrors |= (1 << error);
            return true;
        }
        return super.addError(error);
    }

    @Override
    public boolean hasError(int error) {
        if (error == SSL_OUTDATED_SECURITY) {
            return (mExtraErrors & (1 << error)) != 0;
        }
        return super.hasError(error);
    }

    @Override
    public int getPrimaryError() {
        int primary = super.getPrimaryError();
        if (primary < 0 && hasError(SSL_OUTDATED_SECURITY)) {
            return SSL_OUTDATED_SECURITY;
        }
        return primary;
    }
}
