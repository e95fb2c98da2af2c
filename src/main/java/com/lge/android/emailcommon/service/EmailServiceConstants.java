/*
 * Integer codes for meeting request responses: 0 means not yet answered, and 1 to 3 mean accepted,
 * tentative and declined.
 */
package com.lge.android.emailcommon.service;

public class EmailServiceConstants {
    public static final int MEETING_REQUEST_NOT_RESPONDED = 0;
    public static final int MEETING_REQUEST_ACCEPTED = 1;
    public static final int MEETING_REQUEST_TENTATIVE = 2;
    public static final int MEETING_REQUEST_DECLINED = 3;
}
