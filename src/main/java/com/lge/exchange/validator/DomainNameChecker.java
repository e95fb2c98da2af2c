/*
 * Tells whether a server certificate was issued for the host name or address the client connected
 * to. An IP address is matched against the certificate's iPAddress subject alternative names; a
 * host name against its dNSName entries (a "*." wildcard covers exactly one leftmost label), or,
 * when the certificate has no dNSName entry at all, against the common name of its subject.
 */
package com.lge.exchange.validator;

import com.lge.exchange.log.EasLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

public class DomainNameChecker {
    private static final String TAG = "VERIFIER";

    private static final int ALT_DNS_NAME = 2;
    private static final int ALT_IPA_NAME = 7;

    private DomainNameChecker() {
    }

    /**
     * @param certificate the server's end-entity certificate
     * @param thisDomain the host name or IP address the client connected to
     * @return true if the certificate names thisDomain
     */
    public static boolean match(X509Certificate certificate, String thisDomain) {
        if (certificate == null || thisDomain == null || thisDomain.isEmpty()) {
            return false;
        }
        String domain = thisDomain.toLowerCase(Locale.ROOT);
        if (domain.startsWith("[") && domain.endsWith("]")) {
            domain = domain.substring(1, domain.length() - 1);
        }
        if (isIpAddress(domain)) {
            return matchIpAddress(certificate, domain);
        }
        return matchDns(certificate, domain);
    }

    private static boolean isIpAddress(String domain) {
        if (domain.indexOf(':') >= 0) {
            return true;
        }
        return domain.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }

    private static boolean matchIpAddress(X509Certificate certificate, String domain) {
        try {
            InetAddress wanted = InetAddress.getByName(domain);
            for (String name : subjectAltNames(certificate, ALT_IPA_NAME)) {
                try {
                    if (wanted.equals(InetAddress.getByName(name))) {
                        return true;
                    }
                } catch (UnknownHostException e) {
                    EasLog.d(TAG, "Unparsable IP address in certificate: " + name);
                }
            }
        } catch (UnknownHostException e) {
            EasLog.d(TAG, "Not an IP address: " + domain);
        }
        return false;
    }

    private static boolean matchDns(X509Certificate certificate, String domain) {
        List<String> dnsNames = subjectAltNames(certificate, ALT_DNS_NAME);
        if (dnsNames.isEmpty()) {
            String cn = commonName(certificate.getSubjectX500Principal());
            return cn != null && domainTokensMatch(cn.toLowerCase(Locale.ROOT), domain);
        }
        for (String name : dnsNames) {
            if (domainTokensMatch(name.toLowerCase(Locale.ROOT), domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "*.example.com" matches "mail.example.com" but neither "example.com" nor
     * "a.mail.example.com"; any other pattern must equal the domain.
     */
    private static boolean domainTokensMatch(String pattern, String domain) {
        if (pattern.endsWith(".")) {
            pattern = pattern.substring(0, pattern.length() - 1);
        }
        if (domain.endsWith(".")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        if (pattern.startsWith("*.")) {
            int firstDot = domain.indexOf('.');
            return firstDot > 0 && domain.substring(firstDot).equals(pattern.substring(1));
        }
        return pattern.equals(domain);
    }

    private static List<String> subjectAltNames(X509Certificate certificate, int type) {
        List<String> names = new ArrayList<String>();
        try {
            Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
            if (altNames != null) {
                for (List<?> entry : altNames) {
                    if (entry != null && entry.size() >= 2 && entry.get(0) instanceof Integer
                            && ((Integer) entry.get(0)).intValue() == type
                            && entry.get(1) instanceof String) {
                        names.add((String) entry.get(1));
                    }
                }
            }
        } catch (CertificateParsingException e) {
            EasLog.e(TAG, "Failed to read subject alternative names : ", e);
        }
        return names;
    }

    /**
     * Most specific (last in RFC 2253 order is least specific) CN attribute of the name.
     */
    private static String commonName(X500Principal principal) {
        if (principal == null) {
            return null;
        }
        String name = principal.getName(X500Principal.RFC2253);
        StringBuilder value = null;
        boolean inValue = false;
        boolean escaped = false;
        int start = 0;
        for (int i = 0; i <= name.length(); i++) {
            char c = i < name.length() ? name.charAt(i) : ',';
            if (escaped) {
                if (value != null) {
                    value.append(c);
                }
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (!inValue && c == '=') {
                String key = name.substring(start, i).trim();
                inValue = true;
                value = key.equalsIgnoreCase("CN") || key.equals("2.5.4.3")
                        ? new StringBuilder() : null;
            } else if (c == ',' || c == '+') {
                if (value != null) {
                    return value.toString().trim();
                }
                inValue = false;
                start = i + 1;
            } else if (value != null) {
                value.append(c);
            }
        }
        return null;
    }
}
