/*
 * Sends one SOAP 1.1 request per call and hands the response body to a callback on the main
 * thread. The request is built on the caller's thread, the blocking exchange runs on a shared pool
 * thread, and the handler posts the result back. Any exception yields a null result.
 */
package com.tellenia.androidapp.network;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls a SOAP web service off the main thread and answers its result there (null on failure).
 */
public class WebServiceUtils {
    /**
     * Serves as the request object's namespace and, with the method name appended, as the SOAP
     * action.
     */
    public static final String NAMESPACE = "http://ws.wbxt/";
    /**
     * Shared by all calls, so at most three exchanges run at once and the rest wait in the queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void callWebService(String url, final String methodName, Map<String, String> properties,
            final WebServiceCallBack webServiceCallBack) {
        final HttpTransportSE httpTransportSE = new HttpTransportSE(url);
        SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            soapObject.addProperty(entry.getKey(), entry.getValue());
        }
        final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.setOutputSoapObject(soapObject);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                SoapObject resultSoapObject = null;
                try {
                    httpTransportSE.call(NAMESPACE + methodName, soapEnvelope);
                    // Any exception here, including a body that is not a SoapObject, leaves the
                    // result null.
                    resultSoapObject = (SoapObject) soapEnvelope.bodyIn;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final SoapObject result = resultSoapObject;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webServiceCallBack.callBack(result);
                    }
                });
            }
        });
    }

    public interface WebServiceCallBack {
        void callBack(SoapObject result);
    }
}
