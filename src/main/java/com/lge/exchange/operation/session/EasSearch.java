/*
 * Runs server searches for one account through EasOperation's blocking perform. The class name
 * given to the constructor picks one of two modes. "Mailbox", in any case, builds an email search
 * from SearchParams; anything else, including no class, builds a GAL search from a query string
 * and result range. The setValue overload that matches the mode must be called first. Each search
 * is registered as cancelable under the account id and unregistered once a response comes back.
 * The response code and result are kept for the getters.
 */
package com.lge.exchange.operation.session;

import com.lge.android.emailcommon.service.SearchParams;
import com.lge.emailcommon.data.CancelOperation;
import com.lge.exchange.data.EasResponseInfo;
import com.lge.exchange.data.EventData;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.jni.stItemOpList_t;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

public class EasSearch extends EasOperation {

    /**
     * Holds the same value as the inherited account key and serves as the cancel id.
     */
    private int mAccountKey;
    private String mClass = null;
    private String mReqStr;
    private EasResponseCode mResponseCode;

    private int mSupportPhoto;

    private int mStartRange, mEndRange;
    /**
     * Untyped, because its content depends on the search mode. It is set only when the server
     * answers with success.
     */
    private Object mResult;

    private SearchParams mSearchParams;
    private long mDestFolderId;

    public EasSearch(int accountKey) {
        super(accountKey);
        mAccountKey = accountKey;
    }

    public EasSearch(int accountKey, String className) {
        super(accountKey);
        mClass = className;
        mAccountKey = accountKey;
    }

    @Override
    protected EventData getEvent() {
        EventData event = new EventData();
        event.setSearchStr(mReqStr);

        stItemOpList_t search;
        // Mailbox mode needs setValue(SearchParams, long) to have been called. GAL mode uses the
        // values from setValue(String, int, int, int).
        if (mClass != null && mClass.equalsIgnoreCase("Mailbox")) {
            event.setReqCode(EASRequestCode.EAS_REQ_MSG_SEARCH_EMAIL);
            search = getMailItemOpList();
        } else {
            event.setReqCode(EASRequestCode.EAS_REQ_MSG_SEARCH);
            search = getGalItemOpList();
        }

        event.setPvCmd(search.getPtr());
        // The cancel id is the account key as a string. performSearch removes the same type and id
        // pair once the search returns.
        event.setCalcelAvailable(true);
        event.setCanceltype(CancelOperation.CancelType.REQUEST_MAIL_SEARCH_CANCEL);
        event.setCancelId(Integer.toString(mAccountKey));
        return event;
    }

    private stItemOpList_t getGalItemOpList() {
        stItemOpList_t search = new stItemOpList_t();
        // GAL search: it carries only the query string with no folder, dates or destination. The
        // range start and end come straight from setValue, and supportPhoto is passed last.
        search.setSeverSearchValues("GAL", null, null, null, mReqStr, null, 0, mStartRange, mEndRange, 0L,
                mSupportPhoto);
        return search;
    }

    private stItemOpList_t getMailItemOpList() {

        stItemOpList_t search = new stItemOpList_t();
        EasLog.d("StartDate = " + mSearchParams.mStartDate);
        EasLog.d("EndDate = " + mSearchParams.mEndDate);
        EasLog.d("Offset = " + mSearchParams.mOffset);
        EasLog.d("Limit = " + mSearchParams.mLimit);

        // The range end is offset + limit - 1 because the end is inclusive; offset 20 with limit
        // 10 gives 20..29. includeChildren becomes 1 or 0, and a negative mailbox id sends a null
        // server id.
        search.setSeverSearchValues("Mailbox", "Email", Util.getDateFormatString(mSearchParams.mStartDate),
                Util.getDateFormatString(mSearchParams.mEndDate), mSearchParams.mFilter,
                getServerIdByMailboxKey(mSearchParams.mMailboxId), mSearchParams.mIncludeChildren ? 1 : 0,
                mSearchParams.mOffset, mSearchParams.mOffset + mSearchParams.mLimit - 1, // range
                                                                                         // end is
                                                                                         // inclusive
                mDestFolderId, 0);

        return search;
    }

    public EasResponseCode performSearch() {
        EasLog.d("performSearch will be started!");
        EasResponseInfo resultData = this.perform(null, null);
        EasResponseCode result;

        if (resultData == null) {
            EasLog.e("Operation failed : ");
            result = EasResponseCode.EAS_RESP_SESSION_FAIL;
        } else {
            // Updated only when a response came back, so after a null result getResponseCode still
            // returns the previous value.
            mResponseCode = resultData.getRespCode();
            switch (mResponseCode) {
                case EAS_RESP_SESSION_SUCCESSFUL:
                    mResult = resultData.getEasDataObject();
                    if (mResult == null) {
                        EasLog.d("Search result : null ");
                    }
                    EasLog.d("Operation success : ");
                    break;
                default:
                    EasLog.e("Operation failed : ");
                    break;
            }

            // The cancel entry is removed only on this path, where a response info was returned.
            removeFromRequectMapForCancel(CancelOperation.CancelType.REQUEST_MAIL_SEARCH_CANCEL,
                    Integer.toString(mAccountKey));
            result = mResponseCode;
        }

        return result;
    }

    public void setValue(String reqStr, int startRange, int endRange, int supportPhoto) {
        this.mReqStr = reqStr;
        this.mStartRange = startRange;
        this.mEndRange = endRange;
        this.mSupportPhoto = supportPhoto;
    }

    public void setValue(SearchParams params, long destFolderId) {
        mSearchParams = params;
        mDestFolderId = destFolderId;
    }

    public Object getResult() {
        return mResult;
    }

    public EasResponseCode getResponseCode() {
        return mResponseCode;
    }

    /**
     * A negative key yields null. Otherwise the mailbox is loaded by its key, narrowed to int, and
     * its server id is returned.
     */
    private String getServerIdByMailboxKey(long key) {
        if (key < 0) {
            return null;
        }

        EasMailbox mailbox;
        mailbox = new EasMailbox((int) key);

        return mailbox.serverId;
    }
}
