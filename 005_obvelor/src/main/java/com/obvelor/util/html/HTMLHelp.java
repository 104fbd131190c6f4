/*
 * Three static helpers that clean up URL-form-encoded text, with a main method that prints sample
 * strings through all three side by side. Each helper walks the input once, keeps letters and
 * digits and turns '+' into a space. decodeFormValue and makeFormValueSQLFriendly also read '%'
 * plus two decimal digits as an escape and differ only in what that escape becomes. No state is
 * shared, so the helpers can be called in any order.
 */
package com.obvelor.util.html;

public class HTMLHelp
{
  /**
   * Only letters, digits, '+' and %-escapes with two decimal digits survive; every other
   * character, including a lone '%', is dropped. An escape becomes a numeric reference, e.g. "%27"
   * gives 2*16+7 = 39, written "&#39".
   */
  public static String decodeFormValue(String sContent)
  {
    StringBuffer buffer = new StringBuffer();
    int nLength = sContent.length();

    for (int i = 0; i < nLength; i++)
    {
      char ch = sContent.charAt(i);
      if (Character.isLetterOrDigit(ch))
      {
        buffer.append(ch);
      }
      else if (ch == '+')
      {
        buffer.append(' ');
      }
      else
      {
        // The bounds test keeps both charAt calls inside the string, so a '%' among the last two
        // characters is simply dropped.
        if ((ch == '%') && (i < nLength - 2)
             && Character.isDigit(sContent.charAt(i + 1))
             && Character.isDigit(sContent.charAt(i + 2)))
        {
          int iFirstNum = Integer.parseInt(sContent.substring(i + 1, i + 2));
          int iSecondNum = Integer.parseInt(sContent.substring(i + 2, i + 3));

          int iDec = iFirstNum * 16 + iSecondNum;
          buffer.append("&#" + iDec);
          // Skipping the two digits here, plus the loop's own increment, moves past the whole
          // three-character escape.
          i = i + 2;
        }
      }
    }
    return buffer.toString();
  }

  /**
   * This one does not decode: it returns only the leading run of letters and digits after '+'
   * becomes a space, so "cron%27s+Disease" gives "cron" and input starting with punctuation gives
   * "".
   */
  public static String stripEncodingOfFormValue(String sContent)
  {
    sContent = sContent.replace('+',' ');
    StringBuffer sb = new StringBuffer(sContent);
    StringBuffer sNew = new StringBuffer();
    for (int i = 0; i < sb.length(); i++)
    {
      char ch = sb.charAt(i);
      // The first space, '%' or other symbol ends the copy, and nothing after it is looked at.
      if (! Character.isLetterOrDigit(ch))
        break;
      sNew.append(ch);
    }    
    return sNew.toString();
  }
  
  /**
   * Decodes like decodeFormValue but emits real characters: "%27" (2*16+7 = 39) becomes two single
   * quotes and any other escape becomes the character with that code, so "cron%27s+Disease" gives
   * "cron''s Disease" and "%20" (32) gives a space; other symbols are dropped.
   */
  public static String makeFormValueSQLFriendly(String sContent)
  {
    StringBuffer buffer = new StringBuffer();
    int nLength = sContent.length();

    for (int i = 0; i < nLength; i++)
    {
      char ch = sContent.charAt(i);
      if (Character.isLetterOrDigit(ch))
      {
        buffer.append(ch);
      }
      else if (ch == '+')
      {
        buffer.append(" ");
      }
      else
      {
        if ((ch == '%') && (i < nLength - 2)
             && Character.isDigit(sContent.charAt(i + 1))
             && Character.isDigit(sContent.charAt(i + 2)))
        {
          int iFirstNum = Integer.parseInt(sContent.substring(i + 1, i + 2));
          int iSecondNum = Integer.parseInt(sContent.substring(i + 2, i + 3));

          int iDec = iFirstNum * 16 + iSecondNum;
          
          if (iDec == 39)
            buffer.append("''");
          else
          {
            char b = (char)iDec;
            Character c = new Character(b);
            buffer.append(c.toString());
          }
          i = i + 2;
        }
      }
    }
    return buffer.toString();
  }

  public static void main(String[] args)
  {
    // The samples cover a raw quote, '+', escapes mid-word and at the end, and '%' without digits.
    String[] aS = {"cron's Disease", "cron%27s+Disease", "cron%27s Di%20se%41se%27", "cron%27s Di%se%ase%", "abcdefghijklmnopqrstuvwxyz"};
    System.out.println("Original\treEncodeFormValue\tstripEncodingOfFormValue\tSQLFriendly");
    System.out.println("========\t=================\t========================");
    for (int i = 0; i < aS.length; i++)
      System.out.println(aS[i] + "\t" + decodeFormValue(aS[i]) + "\t" + stripEncodingOfFormValue(aS[i]) + "\t" + makeFormValueSQLFriendly(aS[i]));
  }
  
}//end class
