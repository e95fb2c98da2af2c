/*
 * Holds DataCBException, which carries a message string and an integer error type.
 */
package com.lge.exchange.http;

public class HttpExceptions {
    /**
     * Extends Throwable rather than Exception, so it is a checked type that catch (Exception e)
     * handlers do not catch.
     */
    static class DataCBException extends Throwable {
        private static final long serialVersionUID = 1L;
        private String errMsg;
        private int errType;

        public DataCBException(String str, int type) {
            this.errMsg = str;
            this.errType = type;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public int getErrType() {
            return errType;
        }
    }
}
