package cydarex.jrun.db.util;

import java.util.StringTokenizer;

/**
 * Static string helpers; every method that takes a String throws NullPointerException when given
 * null, except replaceStringDelimiters.
 */
public class UtilStringFunctions {
    private static String footprint = "$Revision:   1.7  $";

    public UtilStringFunctions() {
    }

    /**
    * CompareStrings
    *
    * This method compares two strings character by character,
    * ignoring case, and returns which of the two strings would
    * be sorted first. Characters that are not letters or digits
    * sort before letters and digits.
    *
    * The return value is as follows:
    *
    *    match    : 0
    *    str1 > str2 : 1
    *    str1 < str2 : -1
    **/

    public static int CompareStrings(String str1, String str2)
    {
       int    str1len, str2len, index;
       char   c1, c2, c1Upper, c2Upper;
       boolean    c1IsAlphaNumeric, c2IsAlphaNumeric;

        // Non-ASCII letters count as non-alphanumeric, so they sort before ASCII letters and
        // digits. For example, comparing "a-b" with "aB" gives -1 because '-' sorts before 'B'.
        str1len = str1.length();
        str2len = str2.length();
        for (index = 0; index < str1len && index < str2len; index += 1)
        {
           c1 = str1.charAt(index);
           c2 = str2.charAt(index);
           if( c1 == c2 )continue;
           c1Upper = Character.toUpperCase(c1);
           c2Upper = Character.toUpperCase(c2);
           // Characters that are equal once uppercased never decide the order, so "abc" and "ABC"
           // return 0.
           if( c1Upper == c2Upper )continue;

           c1IsAlphaNumeric = UtilStringFunctions.isAlphaNumeric(c1);
           c2IsAlphaNumeric = UtilStringFunctions.isAlphaNumeric(c2);

           if( c1IsAlphaNumeric == false && c2IsAlphaNumeric == true ){
              return -1;
           }
           else if( c1IsAlphaNumeric == true && c2IsAlphaNumeric == false ){
              return 1;
           }
           else if( (c1Upper - c2Upper) > 0 ){
              return 1;
           }
           else{
              return -1;
           }
        }
        // When one string is a prefix of the other, the shorter one sorts first. "ab" against
        // "ABC" returns -1.
        if (str1len == str2len)
            return 0;
        else if (str1len < str2len)
            return -1;
        else
            return 1;
    }

    /**
    * getNextToken
    *
    * This method searches starting at the position indicated
    * in sourceStr and returns everything up to the specifed
    * delimeter (or the end of the sourceStr). If the character
    * at the starting position is the delimeter then the delimeter
    * itself is returned. If the starting position is past the end
    * of sourceStr, null is returned.
    **/
    public static String getNextToken(String sourceStr, int i, char c)
    {
       // A null value means no character has been read yet. It stays null when i is at or past the
       // end, and that null is what the method returns.
       String retVal = null;

       while( i < sourceStr.length() ){
          char    theChar = sourceStr.charAt(i );
          if( theChar == c ){
             // The delimiter is returned on its own only when it is the first character seen. ",x"
             // from 0 gives ",", while "ab,c" from 0 gives "ab".
             if( retVal == null ){
                char    x[] = new char[1];
                x[0] = c;
                retVal = new String(x );
             }
             break;
          }

          if( retVal == null ){
             retVal = new String();
          }
          i += 1;
          retVal = new StringBuffer(retVal ).append(theChar ).toString();
       }

       return retVal;
    }

    /**
    * isAlphaNumeric
    *
    * This methods returns "true" if the character passed in is
    * a number or letter (without any regard to case).
    **/

    static public boolean isAlphaNumeric(char c)
    {
       if( (c >= 'a' && c <= 'z')
           || (c >= 'A' && c <= 'Z')
           || (c >= '0' && c <= '9') ){
          return true;
       }
       else{
          return false;
       }
    }

    /**
    * numWhiteSpaces
    *
    * This method looks through sourceStr (starting at the character
    * specified by i) and return the number of consecutive white
    * space characters that it sees.
    **/
    public static int numWhiteSpaces(String sourceStr, int i)
    {
       int    rval = 0;

       while( i < sourceStr.length() && Character.isWhitespace(sourceStr.charAt(i ))){
          i += 1;
          rval += 1;
       }

       return rval;
    }

    /**
    * replaceStringDelimeters
    *
    * This procedure appends sourceStr to sb (the string buffer) and
    * replaces occurences of params[0] with "values." The values
    * used for replacement are the strings contained in params[1]
    * to the last element of params array.
    **/
    public static void replaceStringDelimiters(String sourceStr,
                                 String params[],
                                 StringBuffer sb,
                                 boolean useQuotes)
    {
       StringBuffer   tempBuffer = null;
       StringTokenizer   st;
       int         count, len;
       String      token;
       String      tempStr = null;

       // A null sourceStr appends nothing to sb. A null params appends sourceStr unchanged.
       if( sourceStr == null || params == null ){
          tempStr = sourceStr;
       }
       else{
          // Every character of params[0] acts as a delimiter, and each delimiter takes the next
          // value. For example, "a?b?" with params {"?","1","2"} gives "a1b2".
          st = new StringTokenizer(sourceStr, params[0], true );
          count = 1;

          while( st.hasMoreTokens() && count < params.length ){
             token = st.nextToken();

             if( tempBuffer == null ){
                tempBuffer = new StringBuffer();
             }

             // Delimiters come back as tokens of their own; any other token is copied as it is.
             if( params[0].indexOf(token.charAt(0)) < 0 ){
                tempBuffer.append(token );
                continue;
             }

             len = tempBuffer.length();
             if( useQuotes )
                tempBuffer.insert(len, new StringBuffer("'").append(params[count]).append("'").toString());
             else
                tempBuffer.insert(len, params[count]);

             count += 1;
          }
          if( tempBuffer != null )
             tempStr = tempBuffer.toString();

          // Once the values run out, only one more token is appended, and any tokens after it are
          // dropped.
          if( st.hasMoreTokens() ){
             tempStr = new StringBuffer(tempStr == null ? "" : tempStr).append(st.nextToken()).toString();
          }
       }
       if( tempStr != null )
          sb.append(tempStr);
    }

    /**
    * searchStringCi
    *
    * This method does a case-insensitive character-by-character
    * match to find an occurrence of a character-string in another
    * character string.
    *
    */

    public static int searchStringCi(String sourceString, String stringToFind )
    {
       final int    numChars = stringToFind.length();

       // An empty search string returns -1 rather than 0.
       if (numChars == 0)
          return(-1);

       for (int i = 0, len = sourceString.length(); i < len; i += 1)
       {
          // regionMatches returns false when fewer than numChars characters remain, so scanning up
          // to len cannot go out of bounds.
          if (sourceString.regionMatches(true, i, stringToFind, 0, numChars) ){
             return(i);
          }
       }

       return(-1);
    }

}
