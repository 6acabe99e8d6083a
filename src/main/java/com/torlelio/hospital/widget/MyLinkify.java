package com.torlelio.hospital.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Like Linkify.addLinks for web URLs, but the links are MyUrlSpans (opened in WebActivity) and
 * the spans already in the text, such as face images, are kept.
 */
public class MyLinkify {

	/** Only Linkify.WEB_URLS is handled; other mask bits are ignored. */
	public static void addLinks(TextView text, int mask) {
		if ((mask & Linkify.WEB_URLS) == 0) {
			return;
		}
		SpannableString s = SpannableString.valueOf(text.getText());
		ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
		Matcher m = Patterns.WEB_URL.matcher(s);
		while (m.find()) {
			// A match right after '@' is the domain of an e-mail address, not a web link.
			if (m.start() > 0 && s.charAt(m.start() - 1) == '@') {
				continue;
			}
			LinkSpec spec = new LinkSpec();
			spec.url = makeUrl(m.group());
			spec.start = m.start();
			spec.end = m.end();
			links.add(spec);
		}
		if (links.isEmpty()) {
			return;
		}
		// Old URL spans are removed only when new links are found, and other span types always
		// stay.
		for (URLSpan old : s.getSpans(0, s.length(), URLSpan.class)) {
			s.removeSpan(old);
		}
		for (LinkSpec spec : links) {
			// Exclusive at both ends, so text typed next to a link does not join it.
			s.setSpan(new MyUrlSpan(spec.url), spec.start, spec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.setText(s);
		// Links are clickable only with LinkMovementMethod, and it is set only when the view
		// allows clickable links.
		if (!(text.getMovementMethod() instanceof LinkMovementMethod) && text.getLinksClickable()) {
			text.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/** Lower-cases a known scheme and adds "http://" when there is none. */
	private static String makeUrl(String url) {
		for (String scheme : new String[] { "http://", "https://", "rtsp://" }) {
			if (url.regionMatches(true, 0, scheme, 0, scheme.length())) {
				return scheme + url.substring(scheme.length());
			}
		}
		return "http://" + url;
	}
}
