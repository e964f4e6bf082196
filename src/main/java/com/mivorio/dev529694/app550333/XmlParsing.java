/*
 * Helpers for XmlPullParser reads: element text with the parser left at a tag, and an attribute
 * looked up by name ignoring case, with an empty string standing for absent.
 */
package com.mivorio.dev529694.app550333;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParsing {

	public static String readText(final XmlPullParser parser) throws IOException, XmlPullParserException {
		final String text = parser.nextText();
		// nextText normally leaves the parser on the element's end tag; if it is anywhere else,
		// nextTag moves it to the next tag.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return text;
	}

	public static String getAttributeValue(final XmlPullParser parser, final String name) {
		// A null or empty name, or no match, gives an empty string rather than null; the first
		// attribute matching the name ignoring case wins.
		if ((name == null) || "".equals(name)) {
			return "";
		}
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			if (name.equalsIgnoreCase(parser.getAttributeName(i))) {
				String attributeValue = parser.getAttributeValue(i);
				return attributeValue;
			}
		}
		return "";
	}
}
