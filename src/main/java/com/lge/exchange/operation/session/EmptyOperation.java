/*
 * Operation that builds no request: getEvent always returns null, so only the account key passed
 * to the base class is set.
 */
package com.lge.exchange.operation.session;

import com.lge.exchange.data.EventData;
import com.lge.exchange.log.EasLog;

public class EmptyOperation extends EasOperation {

    /**
     * @param accountKey
     */
    public EmptyOperation(int accountKey) {
        super(accountKey);
        EasLog.d("EmptyOperation is created");
    }

    @Override
    protected EventData getEvent() {

        return null;
    }

}
