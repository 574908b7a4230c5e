/*
 * Turns the RD service's XML replies into RdServiceResponse, DeviceInfo and PidData objects using
 * an XML pull parser. parseRdServiceInfo and parseDeviceInfo go through find, which walks a fresh
 * parser to the first start tag with the wanted name, so only that element's attributes are read
 * and later elements of the same name are ignored. parsePidData walks the whole document once
 * instead, filling one PidData from the Resp, Skey, Data and DeviceInfo start tags in the order
 * they appear.
 */
package aeps.sdk.core.app.rdservice;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/** Reads the RD service's XML replies; a reply that does not parse gives null. */
public class PidParser {

    /**
     * An attribute missing from the RDService element stays null in the response, because
     * getAttributeValue returns null for an absent attribute.
     */
    public RdServiceResponse parseRdServiceInfo(String xml) {
        XmlPullParser p = find(xml, "RDService");
        if (p == null) return null;
        RdServiceResponse response = new RdServiceResponse();
        response.status = p.getAttributeValue(null, "status");
        response.info = p.getAttributeValue(null, "info");
        return response;
    }

    /**
     * Only the first DeviceInfo element is read, and each missing attribute is left null.
     */
    public DeviceInfo parseDeviceInfo(String xml) {
        XmlPullParser p = find(xml, "DeviceInfo");
        if (p == null) return null;
        DeviceInfo info = new DeviceInfo();
        info.dpId = p.getAttributeValue(null, "dpId");
        info.rdsId = p.getAttributeValue(null, "rdsId");
        info.rdsVer = p.getAttributeValue(null, "rdsVer");
        info.dc = p.getAttributeValue(null, "dc");
        info.mi = p.getAttributeValue(null, "mi");
        info.mc = p.getAttributeValue(null, "mc");
        return info;
    }

    /**
     * A parse error anywhere discards what was gathered and returns null rather than a partly
     * filled PidData. An absent tag leaves its fields null, and a repeated tag overwrites the
     * earlier values.
     */
    public PidData parsePidData(String xml) {
        try {
            XmlPullParser p = parser(xml);
            PidData pid = new PidData();
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                switch (p.getName()) {
                    case "Resp":
                        pid.errCode = p.getAttributeValue(null, "errCode");
                        pid.errInfo = p.getAttributeValue(null, "errInfo");
                        break;
                    case "Skey":
                        pid.ci = p.getAttributeValue(null, "ci");
                        // nextText reads the element's text and leaves the parser on the Skey end
                        // tag, so the loop's next() carries on after it. Skey content that is not
                        // plain text makes nextText throw, and the whole parse then returns null.
                        pid.sessionKey = p.nextText();
                        break;
                    case "Data":
                        pid.dataType = p.getAttributeValue(null, "type");
                        break;
                    case "DeviceInfo":
                        pid.dpId = p.getAttributeValue(null, "dpId");
                        pid.rdsId = p.getAttributeValue(null, "rdsId");
                        pid.rdsVer = p.getAttributeValue(null, "rdsVer");
                        pid.dc = p.getAttributeValue(null, "dc");
                        pid.mi = p.getAttributeValue(null, "mi");
                        pid.mc = p.getAttributeValue(null, "mc");
                        break;
                }
            }
            return pid;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each call builds a new parser that starts reading the string from the beginning, so find and
     * parsePidData never share parser state. A null xml makes the StringReader throw, and both
     * callers catch that.
     */
    static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
        p.setInput(new StringReader(xml));
        return p;
    }

    /** The parser standing on the first element of that name, or null. */
    static XmlPullParser find(String xml, String name) {
        try {
            XmlPullParser p = parser(xml);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && name.equals(p.getName())) return p;
            }
        } catch (Exception e) {
            // A failure is printed and ends in the same null as a document without the element, so
            // callers can't tell the two cases apart.
            e.printStackTrace();
        }
        return null;
    }
}
