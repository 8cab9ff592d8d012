package com.calririx.navigo;

import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Links the web addresses, e-mail addresses and phone numbers in a TextView's text, handing on to
 * the platform's Linkify.
 */
public class GLinkify {

	public static final boolean addLinks(TextView text, int mask) {
		return Linkify.addLinks(text, mask & (Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS));
	}
}
