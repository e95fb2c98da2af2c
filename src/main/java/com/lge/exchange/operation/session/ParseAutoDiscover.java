/*
 * Reads an Autodiscover XML response and extracts the host of the ActiveSync server URL, plus any
 * redirect address. parseAutodiscover checks the root element and then descends through Response,
 * Action, Settings and Server, one method per level. Each level loops over events until its own
 * closing tag or the end of the document and hands nested elements to the next level. The host
 * goes into a shared HostAuth, and the redirect into mRedirectAddress, which stays readable
 * through getRedirectAddress even when no host is found.
 */
package com.lge.exchange.operation.session;

import android.net.Uri;

import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.exchange.http.EasResponse;
import com.lge.exchange.log.EasLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseAutoDiscover {
    private static final String TAG = "AUTO";

    private static final String ELEMENT_NAME_AUTODISCOVER = "Autodiscover";

    private static final String ELEMENT_NAME_RESPONSE = "Response";

    private static final String ELEMENT_NAME_ACTION = "Action";

    private static final String ELEMENT_NAME_SETTINGS = "Settings";

    private static final String ELEMENT_NAME_SERVER = "Server";

    private static final String ELEMENT_NAME_TYPE = "Type";

    private static final String ELEMENT_NAME_URL = "Url";

    private static final String ELEMENT_NAME_MOBILE_SYNC = "MobileSync";

    private static final String ELEMENT_NAME_ERROR = "Error";

    private static final String ELEMENT_NAME_REDIRECT = "Redirect";

    /**
     * Source of the XML; parseAutodiscover reads its input stream once as UTF-8.
     */
    public EasResponse mResponse;

    /**
     * Set from the text of a Redirect element inside Action; the last one seen wins, and it stays
     * null if none appears.
     */
    public String mRedirectAddress;

    public ParseAutoDiscover(EasResponse response) {
        mResponse = response;
    }

    public String getRedirectAddress() {
        return mRedirectAddress;
    }

    /**
     * Only a Url that comes after a Type of MobileSync within the same Server is used; a Url
     * listed before the Type, or under another type, is ignored. Only the host part of the URL is
     * kept, and a later matching Url overwrites it.
     */
    private void parseServer(XmlPullParser parser, HostAuth hostAuth)
            throws XmlPullParserException, IOException {
        String url = null;
        // Once this Server's Type reads MobileSync, the flag stays set for the rest of the
        // element.
        boolean easresponse = false;

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            int event = parser.next();
            // Stops at this Server's closing tag so the caller's loop continues with the next
            // sibling.
            if (event == XmlPullParser.END_TAG && parser.getName().equals(
                    ELEMENT_NAME_SERVER)) {
                break;
            }

            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals(ELEMENT_NAME_TYPE)) {
                    String type = parser.nextText();

                    if (type.equals(ELEMENT_NAME_MOBILE_SYNC)) {
                        easresponse = true;
                    }
                } else if (easresponse && name.equals(ELEMENT_NAME_URL)) {
                    url = parser.nextText();

                    if (url != null) {
                        EasLog.d(TAG, "Autodiscover URL: %s", url);

                        Uri longUrl = Uri.parse(url);
                        hostAuth.mAddress = longUrl.getHost();
                    }
                }
            }
        }
    }

    private void parseSettings(XmlPullParser parser,
            HostAuth hostAuth) throws XmlPullParserException, IOException {
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            int event = parser.next();

            if (event == XmlPullParser.END_TAG && parser.getName().equals(
                    ELEMENT_NAME_SETTINGS)) {
                break;
            }

            // Several Server elements can appear; each is parsed in turn against the same
            // HostAuth.
            if (event == XmlPullParser.START_TAG && parser.getName().equals(
                    ELEMENT_NAME_SERVER)) {
                parseServer(parser, hostAuth);
            }
        }
    }

    private void parseAction(XmlPullParser parser,
            HostAuth hostAuth) throws XmlPullParserException, IOException {
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG && parser.getName().equals(
                    ELEMENT_NAME_ACTION)) {
                break;
            }

            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // Error elements are skipped, but the loop keeps reading, so their nested elements
                // are still seen at this level and a Redirect inside an Error would still be
                // recorded.
                if (name.equals(ELEMENT_NAME_ERROR)) {
                    continue;
                } else if (name.equals(ELEMENT_NAME_REDIRECT)) {
                    mRedirectAddress = parser.nextText();
                    EasLog.d(TAG, "parse redirect address" + mRedirectAddress);
                } else if (name.equals(ELEMENT_NAME_SETTINGS)) {
                    parseSettings(parser, hostAuth);
                }
            }
        }
    }

    private void parseResponse(XmlPullParser parser,
            HostAuth hostAuth) throws XmlPullParserException, IOException {
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG && parser.getName().equals(
                    ELEMENT_NAME_RESPONSE)) {
                break;
            }

            if (event == XmlPullParser.START_TAG && parser.getName().equals(
                    ELEMENT_NAME_ACTION)) {
                parseAction(parser, hostAuth);
            }
        }
    }

    public HostAuth parseAutodiscover() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns local names, so elements match with or
            // without a prefix.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(mResponse.getInputStream(), "UTF-8");
            int event = parser.getEventType();

            // The root must be the first start tag read and must be named Autodiscover; otherwise
            // null is returned.
            if (event != XmlPullParser.START_DOCUMENT) {
                EasLog.d(TAG, "Failed to locate Autodiscover xml elements [START DOC]");
                return null;
            } else {
                event = parser.next();
                if (event != XmlPullParser.START_TAG) {
                    EasLog.d(TAG, "Failed to locate Autodiscover xml elements [START]");
                    return null;
                } else {
                    if (!parser.getName().equals(
                            ELEMENT_NAME_AUTODISCOVER)) {
                        EasLog.d(TAG, "Failed to locate Autodiscover xml elements [AUTODISCOVER]");
                        return null;
                    } else {
                        HostAuth hostAuth = new HostAuth();

                        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                            // nextTag skips whitespace but throws on other text, which lands in
                            // the XmlPullParserException handler and a null result.
                            event = parser.nextTag();

                            if (event == XmlPullParser.END_TAG && parser.getName().equals(
                                    ELEMENT_NAME_AUTODISCOVER)) {
                                EasLog.d(TAG, "End of XML for autodiscover");
                                break;
                            }

                            if (event == XmlPullParser.START_TAG && parser.getName().equals(
                                    ELEMENT_NAME_RESPONSE)) {
                                parseResponse(parser, hostAuth);

                                // The first Response that yields a host ends parsing; a Response
                                // without a usable Url lets the loop go on to later elements.
                                if (hostAuth.mAddress != null) {
                                    EasLog.d(TAG, "HostAuth: " + hostAuth.mAddress);
                                    return hostAuth;
                                }
                            } else {
                                EasLog.d(TAG, "Not able to recognize elements");
                            }
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // Parse and read errors both return null; any redirect seen before the failure is
            // still available from getRedirectAddress.
            EasLog.e(TAG, "Failed to locate Autodiscover xml elements [PARSER] : ", e);
        } catch (IOException e) {
            EasLog.e(TAG, "Failed to locate Autodiscover xml elements [IOEXCEPTION] : ", e);
        }
        EasLog.d(TAG, "Failed to locate Autodiscover xml elements");

        return null;
    }
}
