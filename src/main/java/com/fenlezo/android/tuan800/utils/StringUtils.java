/*
 * Hex and percent-encoding helpers for URL text, plus null-tolerant string checks. urlEncode walks
 * the string one char at a time, escaping a fixed set of ASCII characters itself and sending
 * non-ASCII through toUTF8 or its own four-byte branch, both of which format each byte with
 * toHexString.
 */
package com.fenlezo.android.tuan800.utils;

public class StringUtils {
    public static String toHexString(byte b) {
		String s = null;
		try {
			// & binds tighter than |, so the byte's low eight bits are ORed into 0xffffff00,
			// giving eight hex digits of which the last two are kept: byte 0x0a yields "ffffff0a",
			// then "0a".
			s = Integer.toHexString(b & 0xff | 0xffffff00).substring(6);
		} catch (Exception e) {
		}
		return s;
	}
	public static String defaultString(String str){
		return  str==null ? "" : str;
	}

    public static boolean isEmpty(final String str){
        boolean result = false;
        // The literal text "null" in any letter case also counts as empty, so "NULL" returns true.
        if( str==null || str.length() == 0 || str.equalsIgnoreCase("null") )
            result = true;
        return result;
    }

    public static String toUTF8(char c) {
		StringBuffer sb = new StringBuffer();

		// Emits one, two or three UTF-8 bytes as lowercase %xx: 'é' (0xE9) gives %c3%a9 and '中'
		// (0x4E2D) gives %e4%b8%ad, while ASCII is appended as is.
		if (c < 128) {
			sb.append(c);
		} else if (c < 2048) {
			sb.append("%" + toHexString((byte) (0xc0 | (c >> 6))));
			sb.append("%" + toHexString((byte) (0x80 | (c & 0x3f))));
		} else {
			sb.append("%" + toHexString((byte) (0xe0 | (c >> 12))));
			sb.append("%" + toHexString((byte) (0x80 | ((c >> 6) & 0x3f))));
			sb.append("%" + toHexString((byte) (0x80 | (c & 0x3f))));

		}

		return sb.toString();
	}
	/**
	 * Null gives "". The listed ASCII characters are escaped, '/' and '.' included, so a whole URL
	 * becomes a single encoded component. Other ASCII passes through, a surrogate pair becomes four
	 * UTF-8 bytes, and other non-ASCII goes through toUTF8.
	 */
	public static String urlEncode(String sUrl){
        if(sUrl==null){
            return "";
        }
        StringBuffer StrUrl=new StringBuffer();
        for(int i=0;i<sUrl.length();i++){
            char c=sUrl.charAt(i);
            switch(c){
            case ' ':
                StrUrl.append("%20");
                break;
            case '[':
                StrUrl.append("%5b");
                break;
            case ']':
                StrUrl.append("%5d");
                break;
            case '<':
                StrUrl.append("%3c");
                break;
            case '>':
                StrUrl.append("%3e");
                break;
            case '\\':
                StrUrl.append("%5c");
                break;
            case '\'':
                StrUrl.append("%27");
                break;
            case '^':
                StrUrl.append("%5e");
                break;
            case '#':
                StrUrl.append("%23");
                break;
            case '%':
                StrUrl.append("%25");
                break;
            case '&':
                StrUrl.append("%26");
                break;
            case '~':
                StrUrl.append("%7E");
                break;
            case '{':
                StrUrl.append("%7b");
                break;
            case '}':
                StrUrl.append("%7d");
                break;
            case '+':
                StrUrl.append("%2b");
                break;
            case '.':
                StrUrl.append("%2E");
                break;
            case '/':
                StrUrl.append("%2F");
                break;
            default:
                // ASCII outside the cases above, such as letters, digits and '=', is copied
                // unchanged.
                if(c<128){
                    StrUrl.append(sUrl.charAt(i));
                }else if(Character.isHighSurrogate(c) && i+1<sUrl.length() && Character.isLowSurrogate(sUrl.charAt(i+1))){
                    // The pair is combined into one code point and ++i consumes the low surrogate;
                    // U+1F600 gives %f0%9f%98%80.
                    int cp=Character.toCodePoint(c, sUrl.charAt(++i));
                    StrUrl.append("%" + toHexString((byte) (0xf0 | (cp >> 18))));
                    StrUrl.append("%" + toHexString((byte) (0x80 | ((cp >> 12) & 0x3f))));
                    StrUrl.append("%" + toHexString((byte) (0x80 | ((cp >> 6) & 0x3f))));
                    StrUrl.append("%" + toHexString((byte) (0x80 | (cp & 0x3f))));
                }else{
                    StrUrl.append(toUTF8(c));
                }
            }
        }
        return StrUrl.toString();
    }
}
