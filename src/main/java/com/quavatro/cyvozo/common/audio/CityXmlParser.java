/*
 * Reads an XML list of key groups, each followed by an array of string entries, into per-group
 * lists of CityInfo. The constructor makes one pull-parser pass over the stream. The text of a key
 * becomes the current group, an array start opens a new list, and each string is split on ':' into
 * four fields. When the array ends, its list is filed under the current group. findKeyByCode makes
 * its own pass over a separate stream to map a dialling code back to an entry's first field.
 */
package com.quavatro.cyvozo.common.audio;

import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CityInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CityXmlParser {
    //类变量
    public ArrayList<String> keys = null;
    /**
     * This is the working list for the array being parsed; after parsing it holds the last array's
     * entries.
     */
    public ArrayList<CityInfo> cities = null;
    public HashMap<String, ArrayList<CityInfo>> citiesByKey = null;

    //构造函数
    public CityXmlParser(InputStream xmlStream) {
        // Holds the text of the latest key element. It is both the pinyin of the entries that
        // follow and the map key when the array closes.
        String mTemp = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            //设置输入流 并指明编码方式
            parser.setInput(xmlStream, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    String nodeName = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            keys = new ArrayList<String>();
                            citiesByKey = new HashMap<String, ArrayList<CityInfo>>();
                            break;
                        case XmlPullParser.START_TAG:
                            if (KEY_KEY.equals(nodeName)) {
                                // nextText moves the parser to the matching end tag, so that
                                // END_TAG event never reaches the switch.
                                mTemp = parser.nextText();
                                keys.add(mTemp);
                            } else if (KEY_ARRAY.equals(nodeName)) {
                                cities = new ArrayList<CityInfo>();
                            } else if (KEY_CITY.equals(nodeName)) {
                                CityInfo city = new CityInfo();
                                // An entry like "Name:12:a:b" gives name Name, code 12, info a and
                                // extra b. An entry with fewer than four fields throws
                                // ArrayIndexOutOfBoundsException, which is not caught here and
                                // leaves the constructor.
                                String[] temp = parser.nextText().split(":");
                                city.name = temp[0];
                                city.code = temp[1];
                                city.info = temp[2];
                                city.extra = temp[3];
                                // the country list and the withdraw screen read these names; the letter
                                // group is the sort key
                                city.countryName = city.name;
                                city.areaCode = city.code;
                                city.pinyin = mTemp;
                                cities.add(city);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (KEY_ARRAY.equals(nodeName)) {
                                // A second array under the same key text replaces the first list
                                // in the map, while keys lists that text twice.
                                citiesByKey.put(mTemp, cities);
                            }
                            break;

                        default:
                            break;
                    }
                    eventType = parser.next();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    public static String findKeyByCode(InputStream xmlStream, String countryCode) {
        // Only '+' characters are removed, so "+12" becomes "12", which must equal an entry's
        // second field exactly.
        String code = countryCode.replace("+", "");
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            //设置输入流 并指明编码方式
            parser.setInput(xmlStream, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    String nodeName = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (KEY_KEY.equals(nodeName)) {
                            } else if (KEY_ARRAY.equals(nodeName)) {
                            } else if (KEY_CITY.equals(nodeName)) {
                                String[] temp = parser.nextText().split(":");
                                // Returns the first field of the first matching entry; later
                                // entries are not read.
                                if (temp[1].equals(code)) {
                                    return temp[0];
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (KEY_ARRAY.equals(nodeName)) {
                            }
                            break;

                        default:
                            break;
                    }
                    eventType = parser.next();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return "";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        // The empty string is returned both when no entry matches and when reading fails.
        return "";
    }

    /**
     * These are compile-time constants, so the uses above can refer to them before this point.
     */
    private static final String KEY_CITY = "string";
    private static final String KEY_KEY = "key";
    private static final String KEY_ARRAY = "array";


}
