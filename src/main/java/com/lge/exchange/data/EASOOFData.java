/*
 * Converts a native out-of-office record into plain Java fields, and turns each missing string
 * into an empty string at construction. The native-record constructor reads the state, the start
 * and end times and the internal reply. It then reads the known-external block and, on its own,
 * the unknown-external block. The no-argument constructor gives the same defaults for the
 * string fields. After construction every field can be changed through its setter, and
 * dump logs only the state, the times and the internal reply.
 */
package com.lge.exchange.data;

import com.lge.exchange.jni.data.enBOOL_t;
import com.lge.exchange.jni.stOofMsgToExternalKnown_t;
import com.lge.exchange.jni.stOofMsgToExternalUnknown_t;
import com.lge.exchange.jni.stOofMsgToInternal_t;
import com.lge.exchange.jni.stOof_t;
import com.lge.exchange.log.EasLog;

public class EASOOFData {

    /**
     * Holds the native enum's swigValue, or 0 when the native state is null; no mapping back to
     * the enum is kept here.
     */
    private int OofStatus;
    private String StartTime;
    private String Endtime;
    private String ReplyMessage;
    private String exKnownReplyMessage;
    private boolean knownStatus;
    private String exUnknownReplyMessage;
    private boolean unknownStatus;

    /**
     * Reads oofdata field by field, and each nested message block may be null on its own; a null
     * block or null reply text gives an empty string rather than an exception.
     */
    public EASOOFData(stOof_t oofdata) {
        if (oofdata.getEnOofState() != null)
        {
            this.OofStatus = oofdata.getEnOofState().swigValue();
        } else {
            this.OofStatus = 0;
        }

        if (oofdata.getPcStartTime() != null) {
            this.StartTime = new String(oofdata.getPcStartTime());
        } else {
            this.StartTime = "";
        }

        if (oofdata.getPcEndTime() != null) {
            this.Endtime = new String(oofdata.getPcEndTime());
        } else {
            this.Endtime = "";
        }

        stOofMsgToInternal_t oofMsgToInternal;
        oofMsgToInternal = oofdata.getPstOofMsgToInternal();

        if (oofMsgToInternal != null && oofMsgToInternal.getPcReplyMessage() != null) {
            this.ReplyMessage = new String(oofMsgToInternal.getPcReplyMessage());
        } else {
            this.ReplyMessage = "";
        }

        stOofMsgToExternalKnown_t oofMsgToExternalKnown;
        oofMsgToExternalKnown = oofdata.getPstOofMsgToExternalKnown();

        if (oofMsgToExternalKnown != null && oofMsgToExternalKnown.getPcReplyMessage() != null) {

            this.exKnownReplyMessage = new String(oofMsgToExternalKnown.getPcReplyMessage());
        } else {
            this.exKnownReplyMessage = "";
        }
        if (oofMsgToExternalKnown != null) {
            enBOOL_t exKnownStatus = oofMsgToExternalKnown.getBEnabled();
            // Only an explicit enFALSE disables the flag; any other value sets it true, so enTRUE
            // gives true and a null getBEnabled result also gives true.
            if (exKnownStatus == enBOOL_t.enFALSE) {
                this.knownStatus = false;
            } else {
                this.knownStatus = true;
            }
        }
        stOofMsgToExternalUnknown_t oofMsgToExternalUnknown;
        oofMsgToExternalUnknown = oofdata.getPstOofMsgToExternalUnknown();

        if (oofMsgToExternalUnknown != null && oofMsgToExternalUnknown.getPcReplyMessage() != null) {
            this.exUnknownReplyMessage = new String(oofMsgToExternalUnknown.getPcReplyMessage());
        } else {
            this.exUnknownReplyMessage = "";
        }
        if (oofMsgToExternalUnknown != null) {
            enBOOL_t exUnknownStatus = oofMsgToExternalUnknown.getBEnabled();
            if (exUnknownStatus == enBOOL_t.enFALSE) {
                this.unknownStatus = false;
            } else {
                this.unknownStatus = true;
            }
        }
    }

    /**
     * Leaves both enable flags false and, as the native constructor does, fills the messages with
     * empty strings.
     */
    public EASOOFData() {
        this.OofStatus = 0;
        this.StartTime = "";
        this.Endtime = "";
        this.ReplyMessage = "";
        this.exKnownReplyMessage = "";
        this.exUnknownReplyMessage = "";
    }

    public int getOofStatus() {
        return OofStatus;
    }

    public void setOofStatus(int oofStatus) {
        OofStatus = oofStatus;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndtime() {
        return Endtime;
    }

    public void setEndtime(String endtime) {
        Endtime = endtime;
    }

    public String getReplyMessage() {
        return ReplyMessage;
    }

    public void setReplyMessage(String replyMessage) {
        ReplyMessage = replyMessage;
    }

    public String getExternalKnownReplyMessage() {
        return exKnownReplyMessage;
    }

    public void setExternalKnownReplyMessage(String knownReplyMessage) {
        exKnownReplyMessage = knownReplyMessage;
    }

    public String getExternalUnknownReplyMessage() {
        return exUnknownReplyMessage;
    }

    public void setExternalUnknownReplyMessage(String unknownReplyMessage) {
        exUnknownReplyMessage = unknownReplyMessage;
    }

    public boolean getExternalKnownEnable() {
        return knownStatus;
    }

    public void setExternalKnownEnable(boolean known) {
        knownStatus = known;
    }

    public boolean getExternalUnknownEnable() {
        return unknownStatus;
    }

    public void setExternalUnknownEnable(boolean unknown) {
        unknownStatus = unknown;
    }

    /**
     * Writes one debug line per field under the EASOOFData tag; the external messages and enable
     * flags are not logged.
     */
    public void dump() {
        EasLog.d("EASOOFData", "OofStatus : " + OofStatus);
        EasLog.d("EASOOFData", "StartTime : " + StartTime);
        EasLog.d("EASOOFData", "Endtime : " + Endtime);
        EasLog.d("EASOOFData", "ReplyMessage : " + ReplyMessage);
    }
}
