package com.lge.exchange;

import com.lge.android.emailcommon.utility.CertificateRequestor;

/**
 * Certificate requestor for the Exchange service.
 */
public class EasCertificateRequestor extends CertificateRequestor {
    // currently it does noting spedific in here
}
