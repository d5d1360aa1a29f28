// Stand-in for ksoap2-android (not served by any registry): only the members that the app uses.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * SOAP 1.1 over HTTP: posts the envelope's bodyOut and parses the answer's body into bodyIn.
 */
public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Body>")
                .append("<n0:").append(request.getName()).append(" xmlns:n0=\"")
                .append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            xml.append('<').append(name).append('>').append(escape(String.valueOf(request.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        xml.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
        try (OutputStream os = connection.getOutputStream()) {
            os.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream is = connection.getInputStream()) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "utf-8");
            while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                    && SoapEnvelope.ENV.equals(parser.getNamespace()))) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("no SOAP body");
                }
            }
            parser.nextTag();
            envelope.bodyIn = read(parser, true);
        }
    }

    /** Reads the element at the parser: a SoapObject for the body element or one with children, else its text. */
    private static Object read(XmlPullParser parser, boolean body) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                object.addProperty(parser.getName(), read(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return body || object.getPropertyCount() > 0 ? object : text.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
