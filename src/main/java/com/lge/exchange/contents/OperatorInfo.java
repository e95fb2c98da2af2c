/*
 * Reports the operator and country the build targets, read from read-only system properties. A
 * lazily created singleton reads the operator code once into a map. The static helpers get that
 * singleton through the stored application context and compare codes without regard to case. The
 * country check instead reads its property on every call and caches nothing.
 */
package com.lge.exchange.contents;

import android.content.Context;
import android.os.SystemProperties;

import com.lge.exchange.context.EasContext;

import java.util.HashMap;

/**
 * Reference this for operator code
 */
public class OperatorInfo {
    public static final String PCL = "PCL";
    public static final String OPT = "OPT";
    public static final String IL = "IL";
    public static final String BM = "BM";
    public static final String TEL = "TEL";
    public static final String EU = "EU";
    public static final String AIO = "AIO";
    public static final String CRK = "CRK";
    public static final String ATT = "ATT";
    public static final String US = "US";
    public static final String KR = "KR";
    public static final String OPEN = "OPEN";
    public static final String SPR = "SPR";
    public static final String TMO = "TMO";
    public static final String TCL = "TCL";
    public static final String VDF = "VDF";
    public static final String KDDI = "KDDI";
    public static final String DCM = "DCM";
    public static final String VZW = "VZW";
    public static final String AU = "AU";
    public static final String COM = "COM";
    public static final String LGU = "LGU";
    /**
     * Holds only the OPERATOR_CODE entry, which is written only in the constructor, so
     * getOperatorCode always returns the value read when the singleton was created.
     */
    private HashMap<String, String> mDeviceInfoMap = new HashMap<String, String>();

    private static volatile OperatorInfo sInstance = null;
    private static final String OPERATOR_CODE = "OPERATOR_CODE";

    /** get infomation from system properties */
    private OperatorInfo(Context context) {
        setDeviceInformation();
    }

    /**
     * @return singleton instance
     */
    public static synchronized OperatorInfo getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (OperatorInfo.class) {
                if (sInstance == null) {
                    sInstance = new OperatorInfo(context);
                }
            }
        }
        return sInstance;
    }

    /** put operator code to map */
    private void setDeviceInformation() {
        // An unset property stores OPEN, so the operator code is never null.
        mDeviceInfoMap.put(OPERATOR_CODE, SystemProperties.get("ro.vendor.lge.build.target_operator", OPEN));
    }

    public boolean matchOperator(final String operatorCode) {
        // A null argument gives false; the comparison ignores case, so "att" matches a stored
        // "ATT".
        return operatorCode != null && operatorCode.equalsIgnoreCase(getOperatorCode());
    }

    public String getOperatorCode() {
        return mDeviceInfoMap.get(OPERATOR_CODE);
    }

    public static boolean isOperatorATT() {
        final OperatorInfo op = OperatorInfo.getInstance(EasContext.getContext());
        // Any one of the ATT, AIO or CRK codes counts as a match.
        return op.matchOperator(OperatorInfo.ATT) || op.matchOperator(OperatorInfo.AIO) || op.matchOperator(OperatorInfo.CRK);
    }

    public static boolean isOperatorTMO() {
        final OperatorInfo op = OperatorInfo.getInstance(EasContext.getContext());
        return op.matchOperator(OperatorInfo.TMO);
    }

    public static boolean matchCountry(final String countryCode) {
        // Defaults to COM when the property is unset, so matchCountry("com") is then true.
        final String cNTCode = SystemProperties.get("ro.vendor.lge.build.target_country", COM);
        return countryCode != null && countryCode.equalsIgnoreCase(cNTCode);
    }

}
