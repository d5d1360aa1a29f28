/*
 * Reads a flat XML reply into a Result object with a pull parser. A result start tag creates a new
 * Result, and message, token and code tags fill its fields from their text, while other tags and
 * events are passed over. The shared instance keeps the last Result in a field, so a document with
 * none of these tags returns the one from the previous call.
 */
package com.tellenia.androidapp.utils;

import android.util.Xml;

import com.tellenia.androidapp.bean.Result;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class PullParser {
    private Result result;
    static PullParser parser = null;

    /**
     * Creates the shared parser on the first call and returns that same one after that.
     */
    public static PullParser getInstance() {
        if(parser == null) {
            parser = new PullParser();
            return parser;
        } else {
            return parser;
        }
    }

    public Result getResultFromXml(String xml) throws Exception{

        XmlPullParser pullParser = Xml.newPullParser();
        InputStream is = new ByteArrayInputStream(xml.getBytes());
        pullParser.setInput(is,"utf-8");
        int type = pullParser.getEventType();
        while(type!= XmlPullParser.END_DOCUMENT){
            switch (type){
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = pullParser.getName();
                    if(name!=null){
                        // A later result tag replaces the object, so when several appear, the
                        // fields that follow the last one are returned.
                        if ( name.equals("result")){
                            result = new Result();
                        }else if (name.equals("message")){
                            // nextText leaves the parser on this element's end tag, and the next
                            // call to next moves past it, so the END_TAG case never sees these
                            // elements.
                            String message = pullParser.nextText();
                            result.setMessage(message);

                        }else if (name.equals("token")){
                            String token = pullParser.nextText();
                            result.setToken(token);
                        }else if (name.equals("code")){
                            String code = pullParser.nextText();
                            result.setCode(code);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            type = pullParser.next();
        }
        return result;
    }
}
