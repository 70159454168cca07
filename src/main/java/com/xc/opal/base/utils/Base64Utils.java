/*
 * A single stateless helper that turns Base64 text into a string.
 */
package com.xc.opal.base.utils;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

public class Base64Utils {

	/**
	 * Decodes Base64 text and reads the bytes in the given charset.
	 * */
	public static String decode(String content, String charset) throws UnsupportedEncodingException
	{
		// The MIME decoder skips line breaks and other non-alphabet characters, and an unknown
		// charset name throws UnsupportedEncodingException.
		return new String(Base64.getMimeDecoder().decode(content), charset);
	}
}
