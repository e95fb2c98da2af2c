/*
 * Drives Exchange HTTP traffic through per-request EasHttp instances, each looked up by request
 * id. Autodiscover, redirect lookup and OPTIONS run on the caller's thread. They turn checked
 * security and socket failures into either a null result or a synthetic EasResponse status.
 * sendRequest instead builds the request and runs it on a new named thread tracked in mThreadMap,
 * so cancelRequest can interrupt that thread and abort the connection. An instance must already
 * exist for the id when any method is called, and several paths delete it once the exchange ends.
 */
package com.lge.exchange.http;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lge.exchange.http.HttpStandards.HttpStatusCode;
import com.lge.exchange.log.EasLog;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpController {
    private static final String LOG_TAG = "HTTP";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * controller to other threads.
     */
    private static volatile HttpController sInstance = null;

    private static Context sEasContext = null;
    
    /**
     * Maps request id to the worker thread running it. sendRequest adds the entry before starting
     * the thread, the thread removes it when done, and cancelRequest reads it to interrupt.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Thread> mThreadMap = new HashMap<Integer, Thread>();
    
    private HttpController(){        
    }

    /**
     * The first null check skips locking once the controller exists. The second check runs under
     * the class lock and stops two racing callers from each building an instance.
     */
    public static HttpController getInstance() {
        if (sInstance == null) {
          synchronized (HttpController.class) {
            if (sInstance == null) {
                sInstance = new HttpController();
            }
          }
        }
        return sInstance;
    }
    
    public Context getEasContext(){
        return sEasContext;
    }
    
    /**
     * Sends an autodiscover POST synchronously and wraps the raw response. Returns null when the
     * transport gives no response or when any of the listed security or socket exceptions is
     * caught.
     */
    public EasResponse sendAutodiscover(int reqId, HttpPost request, String account, boolean tryNTLM, String ntlmAuthKey) {
        HttpResponse baseHttpResponse;
        EasResponse easHttpResponse = null;
        EasHttp easHttp = EasHttp.getHttpInstanceByReqId(reqId);
        // Clears any discard flag left by an earlier cancel, so this response is kept.
        easHttp.setDiscardResponse(false);

        EasLog.d(LOG_TAG, "Prepare Autodiscover");
        try {
            baseHttpResponse = easHttp.sendAutoDiscover(request, account, tryNTLM, ntlmAuthKey);

            // A null response means the transport failed without throwing. On this path and on
            // every exception path the instance for reqId stays registered; it is deleted only
            // after a response is wrapped.
            if (baseHttpResponse == null) {
                EasLog.d(LOG_TAG, "Error has occured while sending autodiscover");
                return easHttpResponse;
            }
            
            easHttpResponse = new EasResponse(baseHttpResponse);
        } catch (UnrecoverableKeyException e) {
            EasLog.e(LOG_TAG, "UnrecoverableKeyException has occurred : ", e);
            return easHttpResponse;
        } catch (KeyManagementException e) {
            EasLog.e(LOG_TAG, "KeyManagementException has occurred : ", e);
            return easHttpResponse;
        } catch (CertificateException e) {
            EasLog.e(LOG_TAG, "CertificateException has occurred : ", e);
            return easHttpResponse;
        } catch (NoSuchAlgorithmException e) {
            EasLog.e(LOG_TAG, "NoSuchAlgorithmException has occurred : ", e);
            return easHttpResponse;
        } catch (KeyStoreException e) {
            EasLog.e(LOG_TAG, "KeyStoreException has occurred : ", e);
            return easHttpResponse;
        } catch (NoSuchProviderException e) {
            EasLog.e(LOG_TAG, "NoSuchProviderException has occurred : ", e);
            return easHttpResponse;
        } catch (SocketException e) {
            EasLog.e(LOG_TAG, "SocketException has occurred : ", e);
            return easHttpResponse;
        }

        EasLog.d(LOG_TAG, "Autodiscover response received");
        EasHttp.deleteHttpInstance(reqId);
        return easHttpResponse;
    }
    
    /**
     * Returns the redirect target the transport reports for the GET. Returns null if the transport
     * reports none or throws one of the listed exceptions.
     */
    public String getRedirectAddress(int reqId, HttpGet get, String account) {
        EasHttp easHttp = EasHttp.getHttpInstanceByReqId(reqId);
        EasLog.d(LOG_TAG, "Prepare for getting redirect address");

        try {
            String result = easHttp.getRedirectAddress(get, account);
            if(result != null) {
                return result;
            } 
            EasLog.d(LOG_TAG, "Error has occured while getting redirect address");
        } catch (UnrecoverableKeyException e) {
            EasLog.e(LOG_TAG, "UnrecoverableKeyException has occurred : ", e);
        } catch (KeyManagementException e) {
            EasLog.e(LOG_TAG, "KeyManagementException has occurred : ", e);
        } catch (CertificateException e) {
            EasLog.e(LOG_TAG, "CertificateException has occurred : ", e);
        } catch (NoSuchAlgorithmException e) {
            EasLog.e(LOG_TAG, "NoSuchAlgorithmException has occurred : ", e);
        } catch (KeyStoreException e) {
            EasLog.e(LOG_TAG, "KeyStoreException has occurred : ", e);
        } catch (NoSuchProviderException e) {
            EasLog.e(LOG_TAG, "NoSuchProviderException has occurred : ", e);
        } catch (SocketException e) {
            EasLog.e(LOG_TAG, "SocketException has occurred : ", e);
        } finally {
            // Runs on every exit, including the early successful return, so the instance for reqId
            // is released after any single lookup.
            EasHttp.deleteHttpInstance(reqId);
        }
        return null;
    }

    /**
     * Public entry for OPTIONS. It delegates to optionRequest and logs any checked exception that
     * escapes it, returning null in that case.
     */
    public EasResponse sendOptionRequest(int ReqId, HttpOptions httpOptions, String urlStr, int port, boolean isSsl, String alias, String encodedAlias, String encodedScheme) {
        EasHttp easHttp = EasHttp.getHttpInstanceByReqId(ReqId);
        EasResponse easHttpResponse = null;

        try {
            easHttpResponse = optionRequest(easHttp, httpOptions, urlStr, port, isSsl, alias, encodedAlias, encodedScheme);
        } catch (UnrecoverableKeyException e) {
            EasLog.e(LOG_TAG, "UnrecoverableKeyException has occurred : ", e);
        } catch (KeyManagementException e) {
            EasLog.e(LOG_TAG, "KeyManagementException has occurred : ", e);
        } catch (CertPathValidatorException e) {
            EasLog.e(LOG_TAG, "CertPathValidatorException has occurred : ", e);
        } catch (CertificateException e) {
            EasLog.e(LOG_TAG, "CertificateException has occurred : ", e);
        } catch (NoSuchAlgorithmException e) {
            EasLog.e(LOG_TAG, "NoSuchAlgorithmException has occurred : ", e);
        } catch (KeyStoreException e) {
            EasLog.e(LOG_TAG, "KeyStoreException has occurred : ", e);
        } catch (NoSuchProviderException e) {
            EasLog.e(LOG_TAG, "NoSuchProviderException has occurred : ", e);
        } catch (ClientProtocolException e) {
            EasLog.e(LOG_TAG, "ClientProtocolException has occurred : ", e);
        } catch (IOException e) {
            EasLog.e(LOG_TAG, "IOException has occurred : ", e);
        }

        // Logged whether or not a response was produced.
        EasLog.d(LOG_TAG, "Received option response");
        return easHttpResponse;
    }

    /**
     * Sends OPTIONS and stores any Set-Cookie headers for the URL before wrapping the response.
     * Network failures become synthetic statuses: 611 for an unknown host, 612 for socket errors
     * and for socket or connect timeouts, and 613 for a failed TLS handshake. Other SSL errors
     * leave the result null, and the remaining exceptions propagate to sendOptionRequest.
     */
    private EasResponse optionRequest(EasHttp easHttp, HttpOptions httpOptions,
            String urlStr, int port, boolean isSsl, String alias, String encodedAlias, String encodedScheme)
            throws UnrecoverableKeyException, KeyManagementException, CertPathValidatorException, CertificateException
            , NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, ClientProtocolException, IOException {
        HttpResponse httpResponse = null;
        EasResponse easHttpResponse = null;

        try {
            httpResponse = easHttp.sendOption(httpOptions, urlStr, port, isSsl, alias, encodedAlias, encodedScheme);
            if(httpResponse == null) {
                EasLog.d(LOG_TAG, "Error occurred during Options");
                return null;
            }

            // Cookies are recorded only when a real response arrives, keyed by the request URL
            // string.
            CookiesUtil.setCookieFromHeader(urlStr, httpResponse.getHeaders("Set-Cookie"));
            easHttpResponse = new EasResponse(httpResponse);

            EasLog.d(LOG_TAG, "Response status: " + easHttpResponse.getStatus());
        } catch (UnknownHostException e) {
            EasLog.e(LOG_TAG, "UnknownHostException has occured : ", e);
            easHttpResponse = new EasResponse(HttpStatusCode.CLIENT_ERROR_UNKNOWN_HOST);
        } catch (SocketException e) {
            EasLog.e(LOG_TAG, "SocketException has occured : ", e);
            easHttpResponse = new EasResponse(HttpStatusCode.CLIENT_ERROR_SOCKET_EXCEPTION);
        } catch (SocketTimeoutException e) {
            EasLog.e(LOG_TAG, "SocketTimeoutException has occured : ", e);
            easHttpResponse = new EasResponse(HttpStatusCode.CLIENT_ERROR_SOCKET_EXCEPTION);
        } catch (ConnectTimeoutException e) {
            EasLog.e(LOG_TAG, "ConnectTimeoutException has occured : ", e);
            easHttpResponse = new EasResponse(HttpStatusCode.CLIENT_ERROR_SOCKET_EXCEPTION);
        } catch(SSLHandshakeException sslHandlshakeException) {
            EasLog.e(LOG_TAG, "SSLHandshakeException has occured : ",sslHandlshakeException);
            easHttpResponse = new EasResponse(HttpStatusCode.REQUEST_FAIL_SSL_EXCEPTION);
        } catch(SSLException sslException) {
            EasLog.e(LOG_TAG,"SSLException has occured : ",sslException);
        }

        return easHttpResponse;
    }
    
    /**
     * Prepares the request on the existing instance for ReqId, runs it asynchronously and returns
     * once the thread is started. A positive pingInterval marks it as a ping with a one-hour
     * timeout (3600 * 1000 ms). Zero or negative gives a 90-second command timeout (90 * 1000 ms);
     * for example, pingInterval 0 names the thread "Command Thread:" plus the id.
     */
    public void sendRequest(int ReqId, int httpMethod, String httpUrl,String requestHeader, byte[] requestEntity,
            final int entityLength, int pingInterval, int entityAsFile, long httpObject, int accountId) {
        if(pingInterval != -1) {
            EasLog.d(LOG_TAG, "Ping Intervel : " + pingInterval);
        }
        
        EasLog.d(LOG_TAG, "sendRequest start for: " + ReqId +"accountId = "+accountId);
        
        final EasHttp easHttp = EasHttp.getHttpInstanceByReqId(ReqId);
        // Local Runnable that executes the prepared request on the worker thread and cleans up
        // afterwards. It reads the request set by createRequest, so it must not start before that
        // call.
        class CommandThread implements Runnable{
             private EasHttp mEasHttp;
             private int mReqId;
             private int mEntityAsFile;

             public CommandThread (final EasHttp easHttp, final int ReqId, int entityAsFile){				 
                mEasHttp = easHttp;
                mReqId = ReqId;
                mEntityAsFile = entityAsFile;
            }
             public void run(){
                Thread currentThread = Thread.currentThread();
                EasLog.d(LOG_TAG, "Current Thread = " + currentThread.getName() + " Priority = " + currentThread.getPriority() + 
                        " Socket Timeout = " + mEasHttp.getRequest().getCommandTimeOut() + "EntityAsFile = " + mEntityAsFile);
                mEasHttp.executeRequest();
                // DestroyCB is called only when the request carries a non-zero engine object,
                // which is the value passed in as httpObject.
                if(mEasHttp.getRequest().getEngineHttpObject() != 0) {
                    mEasHttp.DestroyCB(mReqId);
                }
                // Removes its own entry, so a later cancel of this id finds no thread to
                // interrupt.
                synchronized (mThreadMap) {
                    mThreadMap.remove(mReqId);
                }
            }
        }

         Thread thread = new Thread(new CommandThread(easHttp,ReqId, entityAsFile));
         thread.setPriority(Thread.NORM_PRIORITY);
         // Resets the discard flag in case an earlier cancel set it on this instance.
         easHttp.setDiscardResponse(false);
         
         int timeout = 0;
         if(pingInterval > 0) {
             thread.setName("Ping Thread Id:" + ReqId);
             EasLog.d(LOG_TAG,"Ping Thread ID: " + ReqId + " is created");
             easHttp.isPingThread = true;
             timeout = 3600 * 1000;
         } else {
             thread.setName("Command Thread:" + ReqId);
             EasLog.d(LOG_TAG, "Command Thread ID: " + ReqId + " is created");
             easHttp.isPingThread = false;
             timeout = 90 * 1000;
         }
         // Must run before thread.start, since run reads getRequest() both for its log line and to
         // execute it.
         easHttp.createRequest(httpMethod, httpUrl, requestHeader, requestEntity, entityLength, entityAsFile, timeout, httpObject, accountId);
         // Registered before start so that the thread's own remove in run cannot happen first and
         // leave a stale entry.
         synchronized (mThreadMap) {
             mThreadMap.put(ReqId, thread);
         }
         EasLog.d(LOG_TAG, "Run HTTP Thread >>");
         thread.start();
     }
    
    /**
     * Stops a request: interrupts its worker thread if one is tracked, marks the instance
     * cancelled and its response discarded, aborts the connection and deletes the instance.
     * Returns false only when no instance exists for ReqId. A NullPointerException during teardown
     * is logged and the result is still true.
     */
    public boolean cancelRequest(int ReqId) {
         boolean ret = true;
         EasLog.d(LOG_TAG, "Cancellation start for: " + ReqId);
         final EasHttp easHttp = EasHttp.findHttpInstanceByReqId(ReqId);
         Thread currentThread = null;
         if(easHttp == null) {
             EasLog.d(LOG_TAG, "Cancellation error! - httpObject is null.");
             ret = false;
         } else {
             synchronized (mThreadMap) {
                 if(mThreadMap.size() != 0) {
                     currentThread = mThreadMap.get(ReqId);
                 }
             }
             if(currentThread != null) {
                 currentThread.interrupt();
             }
             try{
                 // Cancel and discard are flagged before the connection is aborted, and the
                 // instance is deleted last.
                 easHttp.setCancelled();
                 easHttp.setDiscardResponse(true);
                 easHttp.abortConnection();
                 EasHttp.deleteHttpInstance(ReqId);
             } catch (NullPointerException npe) {
                 EasLog.e(LOG_TAG, "httpObject throws nullpointerexcetpion", npe);
             }
         }
         return ret;
     }
    
    /**
     * Delegates to EasHttp.shutdownConnection and always returns true.
     */
    public boolean connectionShutdown() {
        EasLog.d(LOG_TAG, "Shutdown Connection");
        EasHttp.shutdownConnection();
        return true;
    }
}
