/*
 * Parses a plist-style XML stream of letter groups into city entries. Each key element names a
 * group, and the array after it holds string elements of the form name:code:abbreviation:index.
 * The constructor walks the pull parser's events once, appending each key to keys and building a
 * fresh cityList for each array. When an array closes, that list is stored in cityMap under the
 * latest key. findCityName scans a stream the same way but only returns the first name whose code
 * matches.
 */
package com.quavatro.cyvozo.common.helper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CityInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CityXmlParser {

	/**
	 * Public results of the constructor; they stay null if parsing fails before the START_DOCUMENT
	 * event.
	 */
	public ArrayList<String> keys = null;
	public ArrayList<CityInfo> cityList = null;
	public HashMap<String, ArrayList<CityInfo>> cityMap = null;

	public CityXmlParser(InputStream is) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 从factory获取XmlPullParser对象
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType(); // 通过事件类型进行循环。
			String key = null;

			while (eventType != XmlPullParser.END_DOCUMENT) { // 不到文档最后。
				try {
					String tag = parser.getName(); // 开始或结束标签的名称。
					int event = eventType;
					
					switch (event) {
					case XmlPullParser.START_TAG:
						// nextText() moves past the key's text, so key stays set for the array
						// that follows it.
						if ("key".equals(tag)) {
							key = parser.nextText();
							keys.add(key);

						} else if ("array".equals(tag)) {
							// 实例化集合, 当检测到array节点时，判断是一个循环的节点，这个节点包含：string数组
							cityList = new ArrayList<CityInfo>();

						} else if ("string".equals(tag)) {
							// 获取当前位置的字串， 这里默认是string数据列表
							CityInfo cityInfo = new CityInfo();

							// A value such as "Name:86:AB:Z" splits into name "Name", code "86",
							// abbreviation "AB" and index "Z".
							String[] temp = parser.nextText().split(":");

							cityInfo.name = temp[0];
							cityInfo.code = temp[1];
							cityInfo.abbreviation = temp[2];
							cityInfo.index = temp[3];
							// the login and withdraw screens read these names; the letter group is the sort key
							cityInfo.countryName = cityInfo.name;
							cityInfo.areaCode = cityInfo.code;
							cityInfo.pinyin = key;

							cityList.add(cityInfo);
						}
						break;
					case XmlPullParser.END_TAG:
						// 当检测到array结束标签时，把循环出来的集合保存到Map中。
						if ("array".equals(tag)) {
							// A repeated key replaces the earlier list in cityMap, while keys then
							// lists that key twice.
							cityMap.put(key, cityList);
						}
						break;
					case XmlPullParser.START_DOCUMENT:
						// The collections are created here because START_DOCUMENT is the first
						// event, before any key or array arrives.
						keys = new ArrayList<String>();
						cityMap = new HashMap<String, ArrayList<CityInfo>>();
						break;
					default:
						break;
					}

					// 下一个事件类型。
					eventType = parser.next();
				} catch (NumberFormatException e) {
					ThrowableExtension.printStackTrace(e);
					// An I/O error stops parsing and keeps whatever groups were stored so far.
					return;
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
					return;
				}
			}
		} catch (XmlPullParserException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	//找出电话区域代码对应的区域名
	public static String findCityName(InputStream fileInputStream, String areacode) {
		//去掉+
		areacode = areacode.replace("+", "");
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 从factory获取XmlPullParser对象
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(fileInputStream, "UTF-8");
			int eventType = parser.getEventType(); // 通过事件类型进行循环。
			while (eventType != XmlPullParser.END_DOCUMENT) { // 不到文档最后。
				try {
					String tag = parser.getName(); // 开始或结束标签的名称。
					int event = eventType;
					switch (event) {
					case XmlPullParser.START_TAG:
						if ("key".equals(tag)) {
						} else if ("array".equals(tag)) {
						} else if ("string".equals(tag)) {
							// 获取当前位置的字串， 这里默认是string数据列表
							String[] temp = parser.nextText().split(":");
							// Example: "+86" has become "86" and matches the entry whose second
							// field is "86", returning its first field.
							if (temp[1].equals(areacode)) {
								return temp[0];
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("array".equals(tag)) {
						}
						break;
					case XmlPullParser.START_DOCUMENT:
						break;
					default:
						break;
					}

					// 下一个事件类型。
					eventType = parser.next();
				} catch (NumberFormatException e) {
					ThrowableExtension.printStackTrace(e);
					break;
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
					break;
				}
			}
		} catch (XmlPullParserException e) {
			ThrowableExtension.printStackTrace(e);
		}
		
		//未搜索到，返回空
		return "";
	}
}
