// Stand-in for ksoap2-android (not served by any registry): only the members that the app uses.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
