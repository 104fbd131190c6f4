package com.obvelor.util;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

public class HtmlUtils
{
	public static final int ENCODE = 1;
	private static final String OPEN_BRACE_BRACE_ENC = "%7B%7B";
	private static final String CLOSE_BRACE_BRACE_ENC = "%7D%7D";
	public static final int DECODE = 0;
	public static final String DEF_ENC = "ISO-8859-1";
    public static final String EQUALS="%3D";


        /**
         * Only spaces change, each to '+'. Null and space-free input are returned as they are, and
         * other reserved characters are left untouched.
         */
        public static String encodeForPOST(String postBuffer) {
           if ( null == postBuffer ) return postBuffer;
           if ( postBuffer.indexOf(' ') == -1 ) return postBuffer;
           String s = postBuffer.replace(' ', '+');
           return s;
        }

	/**
	 * Decodes as UTF-8, so both '+' and "%20" become spaces. Null and empty input come back
	 * unchanged. An invalid escape such as "%zz" makes URLDecoder throw IllegalArgumentException,
	 * which propagates.
	 */
	public static String decodeFromPOST(String postBuffer) {
	   if ( null == postBuffer ) return postBuffer;
	   if ( postBuffer.length() == 0 ) return postBuffer;
	   try
	   {
		    String s = java.net.URLDecoder.decode(postBuffer,"UTF-8");
		    return s;
	   }
	   catch (UnsupportedEncodingException ex) { }
	   return postBuffer;
	}

	/**
	 * As decodeFromPOST(String), in the given charset; an empty charset means UTF-8.
	 */
	public static String decodeFromPOST(String postBuffer, String charset) {
	   if ( StrUtil.isEmpty(charset) ) return decodeFromPOST(postBuffer);
	   if ( null == postBuffer || postBuffer.length() == 0 ) return postBuffer;
	   try
	   {
		    return java.net.URLDecoder.decode(postBuffer, charset);
	   }
	   catch (UnsupportedEncodingException ex) { }
	   return postBuffer;
	}

        /**
         * Null gives "". For example, "a b&c" becomes "a+b|c".
         */
        public static String encodeUrlTokenSwitch( String input ) {
           if ( null == input ) return "";
           String s = input.replace(' ','+');
           String t = s.replace('&', '|');
           return t;
        }

        /**
         * Reverses encodeUrlTokenSwitch, but a '+' or '|' already in the original text comes back
         * as a space or '&'.
         */
        public static String decodeUrlTokenSwitch( String input ) {
           if ( null == input ) return "";
           String s = input.replace('+',' ');
           String t = s.replace('|', '&');
           return t;
        }

	/**
	 * Escapes only '<', e.g. "a<b" becomes "a&lt;b". Null yields a single space.
	 */
	public static String cleanHTMLProps(String s) {
	    char sOld = '<';
	    String sNew = "&lt;";

	    if (s == null)
		return " ";

	    int z = s.indexOf(sOld);
	    if (z < 0)
		return s;

	    StringBuffer sb = new StringBuffer();
	    char[] ch = s.toCharArray();

	    for (int i = 0; i < s.length(); i++) {
		if (ch[i] == sOld)
		    sb.append(sNew);
		else
		    sb.append(ch[i]);
	    }

	    return sb.toString();
	}

	private static int earliest(int a, int b)
	{
		if (a == -1)
			return b;
		if (b == -1)
			return a;
		return Math.min(a, b);
	}
	
	/**
	 * Makes two passes. The first drops each opening anchor tag from its start to the next '>',
	 * and the second drops "</a" closing tags the same way. Text between the tags is kept, so "x<a
	 * href='u'>y</a>z" becomes "xyz". Matching is case-sensitive and covers only the listed
	 * spellings. content must not be null.
	 */
	public static String removeHrefs(String content)
	{
		StringBuffer muff=new StringBuffer();
		
		String propval="";
		
		int len=content.length();
		
		int left=0,pos=0,right=0;
		
		for (int i=1;i<3;i++)
		{
			if(i==2)
			{
				//reset len to new content (dehrefed)
				content=muff.toString();
				len=content.length();
				pos=0;
				muff.setLength(0);  //empty/reset buffer for repurposing			
			}
						
			while ( pos < len )			
			{
				if (i==1)
				{
					// scan for opening anchor tags and trim by explicit substring copy
					// many many many variations
					left =content.indexOf("<A HREF",pos);
					left = earliest(left, content.indexOf("<a href",pos));
					left = earliest(left, content.indexOf("<A href",pos));
					left = earliest(left, content.indexOf("<A Href",pos));
					left = earliest(left, content.indexOf("< a href",pos));
					left = earliest(left, content.indexOf("< A HREF",pos));
					left = earliest(left, content.indexOf("< a Href",pos));
					left = earliest(left, content.indexOf("< A HRef",pos));
					left = earliest(left, content.indexOf("< a HRef",pos));
					left = earliest(left, content.indexOf("<A HRef",pos));
					left = earliest(left, content.indexOf("<a HRef",pos));
					left = earliest(left, content.indexOf("<a CLASS",pos));
					left = earliest(left, content.indexOf("<a class",pos));
					left = earliest(left, content.indexOf("<a Class",pos));
					left = earliest(left, content.indexOf("<A CLASS",pos));
					left = earliest(left, content.indexOf("<A class",pos));
					left = earliest(left, content.indexOf("<A Class",pos));
					
				}
				else
				{
					//finding closing tag </A ...> 
					left = earliest(content.indexOf("</A",pos), content.indexOf("</a",pos));
					
					if (left==-1)
						left =content.indexOf("</a",pos);	
				}
							
		
				if (left==-1) // no matches remaining
				{
					muff.append(content.substring(pos)); // copy unscanned remainder as-is
					break;
				}
						
				right=content.indexOf(">",left);
							
				// A tag with no '>' after it ends the pass, and the rest is kept unchanged.
				if (right==-1) // unclosed tag
				{
					muff.append(content.substring(pos)); // copy unscanned remainder as-is
					break;
				}
							
			
			
				muff.append((content.substring(pos,left)));
				muff.append(propval);	 
				pos=right+1; // move pointer ahead of last closing tag			
				
			}  //end while
		} //end for
			
			
		return muff.toString();
		
	}

	/**
	 * encode or decode the components of a URL.
	 * 
	 * @param url
	 *          the url to cook
	 * @param mode
	 *          ENCODE for encoding, and DECODE for decoding.
	 * @return the url with all the components encoded/decoded.
	 */
	public static String encodeDecodeURLString(String url, int mode)
	{
		// encode the path parameters, if there are any.
		YouRL l = new YouRL(url);
		ParameterList pl = l.getPathParameterList();
		if (pl != null)
			encodeDecodeParams(pl, mode);
		l.applyPathParameterList(pl);

		// encode the query parameters.
		pl = l.getQueryParameterList();
		encodeDecodeParams(pl, mode);
		l.applyQueryParameterList(pl);

		String rv = l.toString();
		return rv;
	}

	/**
	 * Encode or decodes a {@link ParameterList}. In either case the passed in
	 * ParameterList is mutated.
	 * 
	 * @param pl
	 *          the list of name-value pieces.
	 * @param mode
	 *          the type of encoding to apply.
	 */
	public static void encodeDecodeParams(ParameterList pl, int mode)
	{
		// The list is changed in place. Terms whose isSingle() is true keep their value.
		Enumeration enumeration = pl.terms();
		while (enumeration.hasMoreElements())
		{
			Parameter p = (Parameter) enumeration.nextElement();
			if (p.isSingle())
				continue;
			String s = p.getValue();
			s = encodeDecodeString(s, mode);
			p.setValue(s);
		}
	}

	/**
	 * Encodes or decodes a String
	 * 
	 * @param s
	 *          the String to convert
	 * @param mode
	 *          the type of action to take.
	 * @return the converted string.
	 */
	public static String encodeDecodeString(String s, int mode)
	{
		return encodeDecodeString(s, mode, null);
	}

	public static String encodeDecodeString(String s, int mode, String enc)
	{
		try
		{
			if (mode == HtmlUtils.ENCODE)
			{
				// A null or empty enc falls back to ISO-8859-1, whereas decodeFromPOST uses UTF-8.
				if(StrUtil.isEmpty(enc))
					s = java.net.URLEncoder.encode(s, DEF_ENC);
				else
                    s = java.net.URLEncoder.encode(s, enc);

				// Restore any encoded brace/braces
				s = StrUtil.replaceString(s, "%7B%7B%7C%7D%7D", "{{|}}");
				// "{{|}}" is restored first. Once "%7B%7B" and "%7D%7D" have been replaced alone,
				// it would stay as "{{%7C}}".
				s = StrUtil.replaceString(s,OPEN_BRACE_BRACE_ENC,"{{");
            	s = StrUtil.replaceString(s,CLOSE_BRACE_BRACE_ENC,"}}");
			}
			else{
				if(StrUtil.isEmpty(enc))
					s = java.net.URLDecoder.decode(s, DEF_ENC);
				else
                   s = java.net.URLDecoder.decode(s, enc);
			}
		}
		catch (Exception e)
		{
			// On any failure the trace is printed and s is returned unconverted.
			e.printStackTrace();
		}
		return s;
	}

}
