/*
 * Turns an Apache HTTP response into results for a native engine: execute stores the status code
 * and a header block, opens the body stream (unwrapping gzip), then hands it to
 * readResponseChunked. That method reads the body in CHUNK_SIZE pieces, buffers them until
 * BUFFER_SIZE bytes build up, and passes each batch to jni.dataCB. Every dataCB and progressCB
 * call carries the engine object and request id given to the constructor. progressCB reports the
 * running total about once a second and at end of stream. Thread interruption cancels the
 * download, which both methods report as -1. The code, headers and length stay in fields for the
 * getters, and execute is synchronized so only one call fills them at a time.
 */
package com.lge.exchange.http;

import com.lge.exchange.http.HttpExceptions.DataCBException;
import com.lge.exchange.http.HttpStandards.HttpConnOptions;
import com.lge.exchange.http.HttpStandards.HttpStatusCode;
import com.lge.exchange.jni.HttpAdapt;
import com.lge.exchange.log.EasLog;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class HttpResponseHandler {

    private static final String LOG_TAG = "HTTPR";

    private int mResponseCode;
    /**
     * Byte count from readResponseChunked, or -1 after a cancelled read; it keeps its earlier
     * value when execute sees a zero content length, because the read is skipped then.
     */
    private int mResponseLength;
    /**
     * All headers as lower-cased "name: value" lines, each ending in CRLF.
     */
    private String mResponseHeaders;
    private HttpAdapt jni;

    /**
     * Passed unchanged as the last argument of every dataCB and progressCB call.
     */
    private long mEngineHttpObject;
    /**
     * Request id given to the native callbacks; execute passes this rather than its aRequestInt
     * argument.
     */
    private int mRequestId;

    public HttpResponseHandler(HttpAdapt anInstance, long mEngineObject, int requestId) {
        this.jni = anInstance;
        this.mEngineHttpObject = mEngineObject;
        this.mRequestId = requestId;
    }

    /**
     * Returns 0 after a completed read, -1 when the read was cancelled by interruption, or
     * AUTH_FAIL. Any other non-200 status is only logged, so its headers and body are still read
     * and delivered.
     */
    public synchronized int execute(int aRequestInt, HttpResponse response, HttpClientConnectionManager aConnector)
            throws IllegalStateException, IOException, DataCBException {
        if (response == null) {

            throw new IllegalStateException("Error occured while parsing the response");

        } else {

            // The status is stored before any other check, so getResponseCode reflects it even if
            // a later step throws.
            mResponseCode = response.getStatusLine().getStatusCode();

            if (mResponseCode != HttpStatusCode.HTTP_RESPONSE_SUCCESS) {

                EasLog.d(LOG_TAG, "ERROR Response : " + mResponseCode);
                long requestTime = System.currentTimeMillis();
                if (HttpUtils.isAuthError(response.getStatusLine().getStatusCode())
                        && aConnector.hasDetectedUnsatisfiedCertReq(requestTime)) {
                    return HttpStatusCode.AUTH_FAIL;

                }

            } else {
                EasLog.d(LOG_TAG, "SC_OK Response : " + mResponseCode);
            }

            Header[] responseHeader = response.getAllHeaders();
            if (responseHeader == null) {
                EasLog.d(LOG_TAG, "header is null");
                throw new IllegalStateException("Incorrect header information");
            } else {
                StringBuilder sb = new StringBuilder();
                for (Header h : responseHeader) {
                    // Locale.ENGLISH keeps lower-casing independent of the device locale; e.g.
                    // "Content-Type: text/xml" becomes "content-type: text/xml\r\n".
                    sb.append(h.getName().toLowerCase(Locale.ENGLISH)).append(": ").append(h.getValue()).append("\r\n");
                }
                mResponseHeaders = sb.toString();
            }

            HttpEntity entity = response.getEntity();
            // getInputStream throws when there is no entity and may return null when opening the
            // content fails; null is turned into an IOException here.
            InputStream inputStream = getInputStream(response, entity);
            if (inputStream == null) {
                throw new IOException();
            } else {
                try {
                    // An unknown length comes back as -1, which is non-zero, so the stream is
                    // still read.
                    int length = (int) entity.getContentLength();
                    EasLog.d(LOG_TAG, "Response length = " + length);

                    if (length != 0) {
                        mResponseLength = readResponseChunked(mRequestId, inputStream, length);
                    }

                    // -1 means readResponseChunked stopped on interruption; returning here still
                    // runs the finally block.
                    if (mResponseLength == -1) {
                        return -1;
                    }
                } catch (IllegalStateException e) {
                } catch (DataCBException e) {
                    throw e;
                } catch (IOException e) {
                    throw e;
                } finally {
                    // After a cancel, the stream is not closed and the entity is not consumed;
                    // after a finished or failed read, both are released.
                    if (mResponseLength != -1) {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (entity != null) {
                            entity.consumeContent();
                        }
                    } else {
                        EasLog.d(LOG_TAG, "Download has been cancelled - Keep-alive has EXPIRED");
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Wraps the body in a GZIPInputStream when Content-Encoding is "gzip" in any case, so callers
     * see decompressed bytes; other encodings are returned as they are. The result is null when
     * getContent throws or returns null, or when a gzip header is not valid.
     */
    public InputStream getInputStream(HttpResponse response, HttpEntity entity) {
        if (entity == null) {
            throw new IllegalStateException("Can't get input stream without entity");
        }

        InputStream inputStream = null;
        try {
            inputStream = entity.getContent();

            Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
            if (contentEncodingHeader != null) {
                String contentEncoding = contentEncodingHeader.getValue();
                if (contentEncoding.toLowerCase().equals("gzip")) {
                    inputStream = new GZIPInputStream(inputStream, HttpConnOptions.BUFFER_SIZE);
                }
            }
        } catch (IllegalStateException e) {
        } catch (EOFException e) {
            // An empty body holds no gzip header and is read as empty.
        } catch (IOException e) {
            inputStream = null;
        }

        return inputStream;
    }

    /**
     * Returns the total bytes read, or -1 when the thread was interrupted; aDataLength never
     * limits the read and is only compared for a log line. Example with full 16,384-byte reads:
     * for a 1,200,000-byte body, dataCB fires after 524,288 bytes (32 reads) and again at
     * 1,048,576, and the last 151,424 bytes go in the end-of-stream call.
     */
    public int readResponseChunked(int aRequestInt, InputStream inputStream, int aDataLength) throws IOException,
            DataCBException {

        byte[] tempChunk = new byte[HttpConnOptions.CHUNK_SIZE];
        int chunkSize = 0;
        int returnStatus = 0;
        // Bytes buffered since the last dataCB; it is set back to 0 after each hand-off, while
        // totalSize keeps the running total for progress and the return value.
        int totalMemoryRead = 0;
        int totalSize = 0;
        // Start of the current progress interval; progressCB fires once more than 1000 ms have
        // passed since it.
        long currentInterval = System.currentTimeMillis();
        ByteArrayOutputStream truncatedData;
        truncatedData = new ByteArrayOutputStream(HttpConnOptions.BUFFER_SIZE);

        EasLog.d(LOG_TAG, "Pre-Attachment length: " + aDataLength);

        // Interruption is checked only between reads, so a read that blocks delays the cancel
        // until it returns.
        while (!Thread.currentThread().isInterrupted()) {

            chunkSize = inputStream.read(tempChunk, 0, HttpConnOptions.CHUNK_SIZE);
            if (chunkSize < 0) {
                // The end-of-stream dataCB always happens, even when nothing is buffered, in which
                // case totalMemoryRead is 0.
                if (truncatedData != null) {
                    //return data to native when InputStream reached the last segment of the data
                    returnStatus = jni.dataCB(aRequestInt, truncatedData.toByteArray(), totalMemoryRead,
                            mEngineHttpObject);
                    truncatedData.flush();
                    // A dataCB status of MEMORY_FAIL_UNKOWN (0) or MEMORY_FULL_ERR (2) aborts the
                    // download with a DataCBException carrying that code.
                    if (returnStatus == HttpStatusCode.MEMORY_FAIL_UNKOWN) {
                        throw new DataCBException(
                                "Memory allocation failed while downloading attachment", HttpStatusCode.MEMORY_FAIL_UNKOWN);
                    } else if (returnStatus == HttpStatusCode.MEMORY_FULL_ERR) {
                        throw new DataCBException(
                                "Memory reached limit while downloading attachment", HttpStatusCode.MEMORY_FULL_ERR);
                    }

                }
                // The final progress report follows the last data call, so native code gets the
                // data before the full total.
                jni.progressCB(aRequestInt, HttpStatusCode.HTTP_STATUS_CHUNKED_CONTENT, totalSize, mEngineHttpObject);
                EasLog.d(LOG_TAG, "Attachment load reached EOF, totalRead: " + totalSize);
                break;
            } else {
                if (truncatedData != null) {
                    // write byte array to be sent to native
                    try {
                        // If a write throws, it is only logged and its bytes are not counted.
                        truncatedData.write(tempChunk, 0, chunkSize);

                        totalSize += chunkSize;
                        totalMemoryRead += chunkSize;

                    } catch (Exception e) {
                        EasLog.e(LOG_TAG, "Data writing has been failed");
                    }
                }
                long nextInterval = System.currentTimeMillis();
                if ((nextInterval - currentInterval) > 1000) {

                    jni.progressCB(aRequestInt, HttpStatusCode.HTTP_STATUS_CHUNKED_CONTENT, totalSize, mEngineHttpObject);
                    currentInterval = nextInterval;
                }

                // Hand the buffered data to native once it reaches the buffer size
                if (totalMemoryRead >= HttpConnOptions.BUFFER_SIZE) {
                    if (truncatedData != null) {

                        // The batch can exceed BUFFER_SIZE by up to CHUNK_SIZE - 1 bytes, because
                        // the check runs only after a whole read is appended; its real length is
                        // passed as totalMemoryRead.
                        returnStatus = jni.dataCB(aRequestInt, truncatedData.toByteArray(), totalMemoryRead,
                                mEngineHttpObject);
                    }
                    if (truncatedData != null) {
                        try {
                            truncatedData.flush();
                            // reset empties the buffer for the next batch and keeps its capacity;
                            // flush on a ByteArrayOutputStream does nothing.
                            truncatedData.reset();
                        } catch (Exception e) {
                            EasLog.e(LOG_TAG, "Data CallBack has been failed");
                        }
                    }
                    totalMemoryRead = 0;
                    // The status is checked only after the buffer has been cleared, so a thrown
                    // DataCBException leaves no batch waiting.
                    switch (returnStatus) {
                        case HttpStatusCode.MEMORY_FAIL_UNKOWN:
                            throw new DataCBException(
                                    "Memory allocation failed while downloading attachment", HttpStatusCode.MEMORY_FAIL_UNKOWN);

                        case HttpStatusCode.MEMORY_FULL_ERR:
                            throw new DataCBException(
                                    "Memory reached limit while downloading attachment", HttpStatusCode.MEMORY_FULL_ERR);

                        default:
                            break;
                    }
                }

            }

        }

        // isInterrupted does not clear the flag, so callers higher up can still see the cancel.
        if (Thread.currentThread().isInterrupted()) {
            EasLog.d(LOG_TAG, "Download has been cancelled - START");
            if (truncatedData != null) {
                try {
                    truncatedData.flush();
                } catch (Exception e) {
                    EasLog.e(LOG_TAG, "Exception while flusing truncated data : ", e);
                } finally {
                    truncatedData.close();
                }

            }

            EasLog.d(LOG_TAG, "Download has been cancelled - IN PROGRESS");
            return -1;
        } else {
            if (truncatedData != null) {
                truncatedData.close();
            }
            // A body longer than the declared length is only logged; with an unknown length of -1,
            // any non-empty body triggers this log.
            if (totalSize > aDataLength) {
                EasLog.d(LOG_TAG, "Read more than expected: " + totalSize);
            }
        }

        return totalSize;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int mResponseCode) {
        this.mResponseCode = mResponseCode;
    }

    public String getResponseHeaders() {
        return mResponseHeaders;
    }

    public void setResponseHeaders(String mResponseHeaders) {
        this.mResponseHeaders = mResponseHeaders;
    }

    public int getResponseLength() {
        return mResponseLength;
    }

    public void setResponseLength(int mResponseLength) {
        this.mResponseLength = mResponseLength;
    }
}
