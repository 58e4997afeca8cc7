/*
 * Streams an XML document into a list of DeviceInfo, one per devInfo element, reading each
 * element's fields from its attributes by position rather than by name. The list is created at the
 * start-document event, filled at each devInfo end tag and returned at the end of the document.
 */
package com.norviria.wlyxh100yjy.util;

import android.util.Xml;

import com.norviria.wlyxh100yjy.vo.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PullParseXML {

	public static List<DeviceInfo> getServerDevices(InputStream in)
			throws XmlPullParserException, IOException {

		List<DeviceInfo> devices = null;
		DeviceInfo devInfo = null;

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(in, "utf-8"); // 设置输入流 并指明编码方式

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				devices = new ArrayList<DeviceInfo>();
				break;
			case XmlPullParser.START_TAG:

				// Every start tag, not only devInfo, replaces devInfo, so a devInfo element with
				// child elements would have an unfilled object added at its end tag.
				devInfo = new DeviceInfo();

				if ("devInfo".equals(parser.getName())) {
					// Attributes are read by index, so their order in the element matters. Indexes
					// 3 and 4 must be decimal integers, otherwise NumberFormatException reaches
					// the caller.
					devInfo.setId(parser.getAttributeValue(1));
					devInfo.setDeviceName(parser.getAttributeValue(2));
					devInfo.setSubChn(Integer.parseInt(parser
							.getAttributeValue(3)));
					devInfo.setChnIndex(Integer.parseInt(parser
							.getAttributeValue(4)));
					devInfo.setChnName(parser.getAttributeValue(5));
					devInfo.setOpRight(parser.getAttributeValue(7));
				}

				break;
			case XmlPullParser.END_TAG:
				if ("devInfo".equals(parser.getName())) {
					devices.add(devInfo);
				}
				break;
			}
			eventType = parser.next();
		}

		return devices;
	}

}
