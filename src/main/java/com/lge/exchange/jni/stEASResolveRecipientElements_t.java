/*
 * Holds the result of resolving recipients as a plain Java tree, with no native pointer. Each
 * ResolveResult stands for one queried address and holds its Recipients, and each Recipient holds
 * Pictures, one Certificate and one Availability. The fields are package-private and have no
 * setters, so only code in this package can fill them. Index accessors log and return null for a
 * missing list or an index past the end instead of throwing.
 */
package com.lge.exchange.jni;

import com.lge.exchange.jni.data.enAvailabilityStatus_t;
import com.lge.exchange.jni.data.enCertificatesStatus_t;
import com.lge.exchange.jni.data.enPicturesStatus_t;
import com.lge.exchange.jni.data.enRecipientType;
import com.lge.exchange.jni.data.enResponseStatus_t;
import com.lge.exchange.log.EasLog;

public class stEASResolveRecipientElements_t {
    /**
     * Stored separately from resultList; getCount returns this value as stored, not the array
     * length.
     */
    private int count;
    private ResolveResult[] resultList;

    public ResolveResult[] getResultList() {
        return resultList;
    }

    /**
     * Example: with 2 results, idx 1 returns the second entry, while idx 2 logs and returns null.
     * Only the upper bound is checked, so a negative idx reaches the array access and throws
     * ArrayIndexOutOfBoundsException.
     */
    public ResolveResult getResult(int idx) {
        ResolveResult result = null;
        if (resultList == null) {
            EasLog.e("resultList is null!");
        } else {
            if (idx >= resultList.length) {
                EasLog.e("idx is out of index! idx = " + idx);
            } else {
                result = resultList[idx];
            }
        }
        return result;
    }

    public int getCount() {
        return count;
    }

    /**
     * A non-static inner class, so every instance is tied to an enclosing
     * stEASResolveRecipientElements_t.
     */
    public class ResolveResult {
        String to;
        enResponseStatus_t status;
        /**
         * Kept apart from recipientList, so it may differ from the array length.
         */
        int recipientCount;
        Recipient[] recipientList;

        public String getTo() {
            return to;
        }

        public enResponseStatus_t getStatus() {
            return status;
        }

        public int getRecipientCount() {
            return recipientCount;
        }

        public Recipient[] getRecipientList() {
            return recipientList;
        }

        /**
         * Same rules as getResult: null for a null list or an index at or past the length.
         */
        public Recipient getRecipient(int idx) {
            Recipient recipient = null;
            if (recipientList == null) {
                EasLog.e("recipientList is null!");
            } else {
                if (idx >= recipientList.length) {
                    EasLog.e("idx is out of index! idx = " + idx);
                } else {
                    recipient = recipientList[idx];
                }
            }
            return recipient;
        }
    }

    public class Recipient {
        enRecipientType type;
        String displayName;
        String emailAddress;
        int pictureCount;
        Picture[] pictureList;
        Certificate certificate;
        Availability availability;

        public enRecipientType getType() {
            return type;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public int getPictureCount() {
            return pictureCount;
        }

        public Picture[] getPictureList() {
            return pictureList;
        }

        /**
         * Same null and upper-bound handling as the other index accessors.
         */
        public Picture getPicture(int idx) {
            Picture picture = null;
            if (pictureList == null) {
                EasLog.e("pictureList is null!");
            } else {
                if (idx >= pictureList.length) {
                    EasLog.e("idx is out of index! idx = " + idx);
                } else {
                    picture = pictureList[idx];
                }
            }
            return picture;
        }

        public Certificate getCertificate() {
            return certificate;
        }

        public Availability getAvailability() {
            return availability;
        }
    }

    public class Availability {
        enAvailabilityStatus_t status;
        String mergedFreeBusy;

        public enAvailabilityStatus_t getStatus() {
            return status;
        }

        public String getMergedFreeBusy() {
            return mergedFreeBusy;
        }
    }

    /**
     * The class itself is package-private while Recipient.getCertificate is public, so outside
     * code can call that getter but cannot name this type.
     */
    class Certificate {
        enCertificatesStatus_t status;
        /**
         * Both counts are stored values and are not derived from certList.
         */
        int certCount;
        int recipientCount;
        String[] certList;
        String miniCert;

        public enCertificatesStatus_t getStatus() {
            return status;
        }

        public int getCertCount() {
            return certCount;
        }

        public int getRecipientCount() {
            return recipientCount;
        }

        public String[] getCertList() {
            return certList;
        }

        /**
         * Returns null and logs for a null list or an index at or past the length.
         */
        public String getCertificate(int idx) {
            String s = null;
            if (certList == null) {
                EasLog.e("certList is null!");
            } else {
                if (idx >= certList.length) {
                    EasLog.e("idx is out of index! idx = " + idx);
                } else {
                    s = certList[idx];
                }
            }
            return s;
        }

        public String getMiniCert() {
            return miniCert;
        }
    }

    public class Picture {
        enPicturesStatus_t status;
        String data;

        public enPicturesStatus_t getStatus() {
            return status;
        }

        public String getData() {
            return data;
        }
    }
}
