/*
 * Reads a TV guide XML document with a namespace-aware pull parser, descending glf, listings,
 * Information and inf, and turns each inf element's attributes into a Program. Each reader expects
 * the parser on its own start tag and returns once it has consumed the matching end tag. Elements
 * it does not know are passed over by skip. The reader given to the constructor is not closed
 * here.
 */
package com.obrolix.singapore;

import com.obrolix.singapore.data.Program;
import com.obrolix.singapore.data.TVGuide;
import com.obrolix.singapore.datetime.DatetimeHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GuideParser {
	public final static String TAG = GuideParser.class.getSimpleName();
	public final static boolean DEBUG = false;

	private InputStreamReader is;
	private static final String ns = null;

	public GuideParser(InputStreamReader is) {
		this.is = is;
	}

	public TVGuide parse() throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(is);
		// Moves to the root start tag, past any whitespace or comments, so the require in readGlf
		// can match glf.
		xpp.nextTag();
		return readGlf(xpp);
	}

	public TVGuide readGlf(XmlPullParser xpp) throws XmlPullParserException,
			IOException {
		TVGuide tvGuide = new TVGuide();
		xpp.require(XmlPullParser.START_TAG, ns, "glf");
		while (xpp.next() != XmlPullParser.END_TAG) {
			if (xpp.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = xpp.getName();
			if (name.equals("listings")) {
				// If listings appears more than once, the last one's programs replace the earlier
				// ones.
				tvGuide.setPrograms(readListings(xpp));
			} else {
				skip(xpp);
			}
		}
		return tvGuide;
	}

	public ArrayList<Program> readListings(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		// Stays null when listings has no Information child, so null then reaches setPrograms.
		ArrayList<Program> result = null;
		xpp.require(XmlPullParser.START_TAG, ns, "listings");
		while (xpp.next() != XmlPullParser.END_TAG) {
			if (xpp.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = xpp.getName();
			if (name.equals("Information")) {
				result = readInformation(xpp);
			} else {
				skip(xpp);
			}
		}
		return result;
	}

	public ArrayList<Program> readInformation(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		ArrayList<Program> result = new ArrayList<Program>();
		xpp.require(XmlPullParser.START_TAG, ns, "Information");
		// Unlike the other readers, this loop stops on an end tag named Information, or at the
		// document end if that tag never comes.
		while (xpp.next() != XmlPullParser.END_DOCUMENT) {
			int eventType = xpp.getEventType();
			if ((eventType == XmlPullParser.END_TAG)
					&& (xpp.getName().equals("Information"))) {
				break;
			}
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			String name = xpp.getName();
			if (name.equals("inf")) {
				result.add(parseInf(xpp));
			} else {
				skip(xpp);
			}
		}
		return result;
	}

	public Program parseInf(XmlPullParser xpp) throws XmlPullParserException,
			IOException {
		Program program = new Program();
		xpp.require(XmlPullParser.START_TAG, ns, "inf");
		program.channel = xpp.getAttributeValue(null, "c");
		program.name = xpp.getAttributeValue(null, "pname");
		program.desc = xpp.getAttributeValue(null, "pdesc");
		// dur must be present and an integer; a missing or non-numeric value throws
		// NumberFormatException and aborts the whole parse.
		program.duration = Integer.parseInt(xpp.getAttributeValue(null, "dur"));
		program.timeStart = xpp.getAttributeValue(null, "s");
		program.episode = xpp.getAttributeValue(null, "episode");

		// Construct Unix timestamp
		Calendar cal = DatetimeHelper.getCalendar(program.timeStart);
		// Milliseconds are cut to whole seconds; for example, 90500 ms becomes 90.
		program.timeStartUnix = (cal.getTimeInMillis() / 1000l);
		
		return program;
	}

	private void skip(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Depth starts at 1 for the current start tag; each nested start adds one and each end
		// takes one away. For <a><b/></a> the steps are: b start gives 2, b end gives 1, a end
		// gives 0, and the loop stops on a's own end tag.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

}
