/*
 * Downloads an XML document from a URL and turns its repeated elements into a list of maps, one
 * map per record, using a pull parser. Both methods walk the events the same way. A name start tag
 * opens a fresh map, text inside known tags fills it, and the closing tag of the record's last
 * field appends the map to the list. The image variant reports failures through the handler, while
 * the item variant returns null.
 */
package com.zalmeVio.gunSound.utils;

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
	 * Each record gets its name and a picture address built from a fixed base, the name and
	 * ".jpg"; FileSum text is stored as given. On failure the handler gets a message with what set
	 * to 3. The list returned is null if the document start was never reached, or partly filled
	 * otherwise.
	 */
	public static LinkedList<Map<String, Object>> parserXmlImage(
			String xmlimage, Handler handler, String inputEncoding) {
		LinkedList<Map<String, Object>> mList = null;
		try {
			URL url = new URL(xmlimage);
			// 关键对象，逐个读取xml的pull
			XmlPullParserFactory mPullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser mPullParser = mPullParserFactory.newPullParser();
			mPullParser.setInput(url.openStream(), inputEncoding);

			int event = mPullParser.getEventType();
			// 当前标签名
			String currentTag = null;
			Map<String, Object> map = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The list exists only once the parser reports the document start, so a stream
					// that fails before that leaves the result null.
					mList = new LinkedList<Map<String, Object>>();
					break;
				case XmlPullParser.START_TAG:
					currentTag = mPullParser.getName();
					// A name element starts a record, so it must come before the record's other
					// fields in the XML.
					if ("name".equals(currentTag)) {
						map = new HashMap<String, Object>();
					}

					break;
				case XmlPullParser.END_TAG:
					currentTag = mPullParser.getName();
					// FileSum closes the record: its map is added and then dropped, so text from
					// the next record cannot leak into it.
					if ("FileSum".equals(currentTag)) {
						mList.add(map);
						map = null;
					}

					// Clearing the tag makes whitespace between elements fall outside any known
					// field, so it is skipped.
					currentTag = null;
					break;
				case XmlPullParser.TEXT:
					if (currentTag != null) {
						if ("name".equals(currentTag)) {
							map.put("picUrl", "http://www.tonehost.example/ringtone_lib2/"
									+ mPullParser.getText() + ".jpg");
							map.put("name", mPullParser.getText());
						} else if ("FileSum".equals(currentTag)) {
							map.put("FileSum", mPullParser.getText());
						}
					}
					break;

				default:
					break;
				}
				event = mPullParser.next();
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
	 * Each record carries a title, the extension as datname, and a download address made of the
	 * fixed base, folderName, the platform separator and the full name. It also carries filesize
	 * and totaldown, taken from FileSize and Duration. Any failure returns null instead of a
	 * partial list.
	 */
	public static ArrayList<Map<String, Object>> parserXmlItem(String xmlitem,
			String folderName, Handler handler, String inputEncoding) {
		ArrayList<Map<String, Object>> mList = null;
		try {
			URL url = new URL(xmlitem);
			// 关键对象，逐个读取xml的pull
			XmlPullParserFactory mPullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser mPullParser = mPullParserFactory.newPullParser();
			mPullParser.setInput(url.openStream(), inputEncoding);

			int event = mPullParser.getEventType();
			// 当前标签名
			String currentTag = null;
			Map<String, Object> map = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					mList = new ArrayList<Map<String, Object>>();
					break;
				case XmlPullParser.START_TAG:
					currentTag = mPullParser.getName();
					if ("name".equals(currentTag)) {
						map = new HashMap<String, Object>();
					}

					break;
				case XmlPullParser.END_TAG:
					currentTag = mPullParser.getName();
					// Duration ends the record here, so a record lacking it is never added.
					if ("Duration".equals(currentTag)) {
						mList.add(map);
						map = null;
					}

					currentTag = null;
					break;
				case XmlPullParser.TEXT:
					if (currentTag != null) {
						if ("name".equals(currentTag)) {
							// The title is the name cut at its last dot, so "song.v2.mp3" gives
							// "song.v2". A name with no dot is all title.
							int dot = mPullParser.getText().lastIndexOf(".");
							map.put("title", dot < 0 ? mPullParser.getText()
									: mPullParser.getText().substring(0, dot));
							// The extension starts after that last dot, so "song.v2.mp3" gives
							// "mp3"; a name with no dot has an empty one.
							map.put("datname", dot < 0 ? "" : mPullParser.getText()
									.substring(dot + 1));
							map.put("downurl",
									"http://www.tonehost.example/ringtone_lib2/"
											+ folderName + File.separator
											+ mPullParser.getText());

						} else if ("FileSize".equals(currentTag)) {
							map.put("filesize", mPullParser.getText());
						} else if ("Duration".equals(currentTag)) {
							map.put("totaldown", mPullParser.getText());
						}
					}
					break;

				default:
					break;
				}
				event = mPullParser.next();
			}

		} catch (MalformedURLException e) {
			mList = null;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			mList = null;
			e.printStackTrace();
		} catch (IOException e) {
			mList = null;
			e.printStackTrace();
		}

		return mList;
	}
}
