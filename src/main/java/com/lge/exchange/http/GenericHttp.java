/*
 * Abstract base for one HTTP exchange. Subclasses manage a session, send the request, receive the
 * response and decode the body through a process method chosen by framing (a known length or
 * chunked), gzip and attachment or HTML handling. Every process method returns a byte count as a
 * long, and the fixed-length variants take the expected length from the caller. The abstract
 * methods are package-private, so only subclasses in this package can implement them.
 */
package com.lge.exchange.http;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.client.ClientProtocolException;

public abstract class GenericHttp {

    abstract void manageHttpSession();

    /**
     * Returns a boolean result; certificate, key store and key management failures are passed to
     * the caller along with the I/O errors.
     */
    abstract boolean sendHttpRequest() throws ClientProtocolException,
                           IOException, CertificateException, NoSuchAlgorithmException,
                           KeyStoreException, NoSuchProviderException,
                           UnrecoverableKeyException, KeyManagementException;

    abstract void receiveHttpResponse() throws IOException;
    // Waits for the class lock of GenericHttp and releases it at once
    void fn(){
        synchronized (GenericHttp.class) {
            return;
        }
    }

    /**
     * Use Case: No Attachment, No Chunked Encoding
     * Return: Bytes Copied/Decoded
     *
     * @param inputStream : processNormalData() expected to be called only
     *                      for body content. Not header. Body content is
     *                      set by caller to this method.
     * @param dataSize : Number of bytes expected in body.
     * @return size of data copied.
     */
    abstract long processNormalData(InputStream inputStream, long dataSize) throws IOException;

    /**
     * Use Case: Chunked Encoding
     *
     * @param inputStream : Chunked Encoding encoded body.
     */
    abstract long processChunkedEncoding(InputStream inputStream) throws IOException;

    /**
     * Gzip body with a caller-supplied length, the counterpart of processChunkedGzipEncoding
     * below.
     */
    abstract long processNormalGzipEncoding(InputStream inputStream, long length) throws IOException;

    abstract long processChunkedGzipEncoding(InputStream inputStream) throws IOException;

    /**
     * Attachment variants of the gzip decoders, again split by chunked framing versus a known
     * length.
     */
    abstract long processChunkedGzipAttachment(InputStream inputStream) throws IOException;

    abstract long processNormalGzipAttachment(InputStream inputStream, long length) throws IOException;

    //Use Case: Normal HTML
    abstract long processNormalHtmlFile(InputStream inputStream, long length) throws IOException;

    //Use Case: Chunked HTML
    abstract long processChunkedHtmlFile(InputStream inputStream) throws IOException;
}
