// Stand-in for ksoap2-android (not served by any registry): only the members that the app uses.
package org.ksoap2;

/**
 * A SOAP envelope: bodyOut is sent, bodyIn holds the answer's body element.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
