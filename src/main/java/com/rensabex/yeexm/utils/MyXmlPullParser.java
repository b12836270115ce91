/*
 * Downloads an XML document from a URL and turns its records into a list of string maps using a
 * pull parser. Both methods run the same event loop: a "name" start tag opens a fresh map, and
 * text events fill keys according to the tag just opened. A chosen end tag then appends the map to
 * the list created at START_DOCUMENT. parserXmlImage closes a record on FileSum and reports
 * failures through a Handler; parserXmlItem closes a record on Duration and answers failures with
 * null.
 */
package com.rensabex.yeexm.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyXmlPullParser {

	/**
	 * Returns one map per record with keys picUrl, name and FileSum, in document order. The list
	 * exists only once START_DOCUMENT has been seen, so a failure while opening the URL returns
	 * null, and a failure during parsing returns the records already added. Each failure sends a
	 * Message with what set to 3 to handler, so handler must be non-null.
	 */
	public static LinkedList<Map<String, Object>> parserXmlImage(String categoryUrl, Handler handler,String inputEncoding) {
		// 初始化实例
		LinkedList<Map<String, Object>> mList = null;
		try {
			// 创建网络地址
			URL url = new URL(categoryUrl);
			// 创建解析工厂
			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
			// 创建解析器
			XmlPullParser xpp = xppf.newPullParser();
			// 设置数据源，即设置解析地址网络地址
			xpp.setInput(url.openStream(), inputEncoding);
			// 取出第一个事件
			int eventType = xpp.getEventType();
			// 注意——循环判断当前是够达到文档末尾，挨个找到所有标签
			String tagName = null;
			Map<String, Object> itemMap = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					mList = new LinkedList<Map<String, Object>>();
					break;
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("name".equals(tagName)) {
						itemMap = new HashMap<String, Object>();
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xpp.getName();
					if ("FileSum".equals(tagName)) {
						mList.add(itemMap);
						itemMap = null;
					}
					// Clearing tagName here keeps whitespace text between tags from being stored
					// under the tag that just closed.
					tagName = null;
					break;
				case XmlPullParser.TEXT:
					// tagName keeps the last start tag name until its end tag, so text is stored
					// only inside "name" or "FileSum".
					if (tagName != null) {
						if ("name".equals(tagName)) {
							// picUrl is the fixed base address followed by the name text and
							// ".jpg", so a name "x" gives an address ending in "/x.jpg".
							itemMap.put("picUrl", "http://www.bellhost.example/ringtone_lib2/" + xpp.getText() + ".jpg");
							itemMap.put("name", xpp.getText());
						} else if ("FileSum".equals(tagName)) {
							itemMap.put("FileSum", xpp.getText());
						}
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (MalformedURLException e) {
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
			e.printStackTrace();
		} catch (IOException e) {
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * Returns one map per record, begun by a "name" tag and stored when its Duration tag closes,
	 * with keys title, datname, downurl, filesize and totaldown. Unlike parserXmlImage, handler is
	 * never used, and any failure returns null rather than a partial list.
	 */
	public static ArrayList<Map<String, Object>> parserXmlItem(String categoryUrl, String itemName, Handler handler,String inputEncoding) {
		// 初始化实例
		ArrayList<Map<String, Object>> mList = null;
		try {
			// 创建网络地址
			URL url = new URL(categoryUrl);
			// 创建解析工厂
			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
			// 创建解析器
			XmlPullParser xpp = xppf.newPullParser();
			// 设置数据源，即设置解析地址网络地址
			xpp.setInput(url.openStream(), inputEncoding);
			// 取出第一个事件
			int eventType = xpp.getEventType();
			// 初始化变量
			String tagName = null;
			Map<String, Object> itemMap = null;
			// 注意——循环判断当前是够达到文档末尾，挨个找到所有标签
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					mList = new ArrayList<Map<String, Object>>();
					break;
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if ("name".equals(tagName)) {
						itemMap = new HashMap<String, Object>();
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xpp.getName();
					if ("Duration".equals(tagName)) {
						mList.add(itemMap);
						itemMap = null;
					}
					tagName = null;
					break;
				case XmlPullParser.TEXT:
					if (tagName != null) {
						if ("name".equals(tagName)) {
							// title is the text before the last dot and datname is the text after
							// it; for example, "a.b.mp3" gives title "a.b" and datname "mp3". Text
							// with no dot is all title, with an empty datname.
							int dot = xpp.getText().lastIndexOf(".");
							itemMap.put("title", dot < 0 ? xpp.getText() : xpp.getText().substring(0, dot));
							itemMap.put("datname", dot < 0 ? "" : xpp.getText().substring(dot + 1));
							// downurl joins the fixed base address, itemName, the platform file
							// separator and the full name text, so itemName "pop" and text "a.mp3"
							// end in "pop/a.mp3" where the separator is "/".
							itemMap.put("downurl", "http://www.bellhost.example/ringtone_lib2/" + itemName + File.separator + xpp.getText());
						} else if ("FileSize".equals(tagName)) {
							itemMap.put("filesize", xpp.getText());
						} else if ("Duration".equals(tagName)) {
							// The Duration text is stored under totaldown, and the END_TAG of the
							// same Duration element then adds the map to the list.
							itemMap.put("totaldown", xpp.getText());
						}
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			mList = null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			mList = null;
		} catch (IOException e) {
			e.printStackTrace();
			mList = null;
		}
		return mList;
	}

}
