/*
 * Parses one SELECT-style statement into a SelectStmt holding the column names, the table name and
 * an optional where clause, using one method per grammar rule. SQLJmsSelect keeps the where clause
 * as raw text. SQLMailSelect builds the where clause into a tree of JavaMail SearchTerm objects;
 * OR binds loosest, then AND, then a NOT prefix, with parentheses recursing back to the top rule.
 * Every rule method reads tokens through a shared linked token chain, the cached next-token kind
 * jj_ntk and the generation counter jj_gen. When no alternative matches, the jj_la1 stamps and bit
 * masks let generateParseException report the token kinds that were expected. main parses each
 * line of a file with a fresh parser and prints the result.
 */
package cydarex.taglib;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.DateTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.FromTerm;
import javax.mail.search.IntegerComparisonTerm;
import javax.mail.search.MessageIDTerm;
import javax.mail.search.MessageNumberTerm;
import javax.mail.search.NotTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.RecipientStringTerm;
import javax.mail.search.RecipientTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;
import javax.mail.search.SizeTerm;
import javax.mail.search.SubjectTerm;

public class SqlSelectParser implements SqlSelectParserConstants {

    /**
     * Expects a file path in args[0] and a grammar selector in args[1]; each input line is parsed
     * on its own by a new parser, so a statement cannot span lines.
     */
    public static void main (String args[])
        throws Exception
    {
        BufferedReader br = new BufferedReader
            (new InputStreamReader(new FileInputStream(args[0])));

        String line;
        while ( (line = br.readLine()) != null)
        {
            SqlSelectParser parser = new SqlSelectParser
                (new StringReader(line));

            SelectStmt stmt = null;
            // The comparison is exact and case-sensitive; any other value, including an
            // absent-looking variant such as "Mail", selects the JMS grammar.
            if (args[1].equals("mail"))
            {
                stmt = parser.SQLMailSelect();
            }
            else
            {
                stmt = parser.SQLJmsSelect();
            }

            // Output is whatever SelectStmt's toString produces; a parse failure on any line ends
            // the whole run with the exception.
            System.out.println(stmt);
        }

        br.close();
    }


    // Strips the enclosing quotes and collapses doubled single quotes
    // into one.
    private String removeDoubleEscaping(String str)
    {
        if(str == null || str.length() == 0)
        {
            return str;
        }

        // A two-character image is only the pair of enclosing quotes, so the result is empty
        // without entering the loop.
        if(str.length() == 2)
        {
            return new String();
        }

        // The first and last characters are dropped unconditionally, so callers must pass an image
        // that still carries its delimiting quotes.
        str = str.substring(1, str.length() - 1);


        int i = 0; 
        int strLength = str.length();
        StringBuffer buf = new StringBuffer(strLength);
        while(i < strLength)
        {
          char c = str.charAt(i);
          buf.append(c);
          
          // skip the second escaping character
          if(c == '\'')
          {
              // The quote itself is kept and the character after it is skipped. Example: 'it''s'
              // trims to it''s; i and t are appended, the first quote is appended, the second
              // quote is skipped, then s follows, giving it's.
              i += 2; 
          }
          else
          {
              i += 1; 
          }
        }

        return buf.toString();
    }


  /**
   * Accepts a kind-11 token, the column list, a kind-9 token and a table name, then an optional
   * where part kept as unparsed text.
   */
  final public SelectStmt SQLJmsSelect() throws ParseException {
    SelectStmt select = new SelectStmt();
    Token where;
    jj_consume_token(11);
    select.columns = SQLCols();
    jj_consume_token(9);
    select.table = SQLTable();
    // jj_ntk caches the kind of the next token without consuming it; the value -1 means the next
    // token has not been looked at yet, so jj_ntk() is called to fetch it.
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 12:
      jj_consume_token(12);
      // The switch to lexer state 1 must happen right after consuming kind 12 and before any
      // lookahead fetches another token. Otherwise that token would already have been cut in the
      // default state, and the remainder would not arrive as the single kind-49 token read next.
      token_source.SwitchTo(1);
      where = jj_consume_token(49);
                   // The where clause is stored exactly as the token image, without any
                   // interpretation.
                   select.where = where.image;
      break;
    default:
      // Stamping this choice point with the current generation lets generateParseException list
      // the kinds this switch accepts if the next consume fails.
      jj_la1[0] = jj_gen;
      ;
    }
{if (true) return select;}
    // Unreachable, because the if (true) return above always exits first. The throw only satisfies
    // Java's rule that every path must return or throw; the same pattern ends every rule method
    // below.
    throw new Error("Missing return statement in function");
  }

  /**
   * Uses the same prefix as SQLJmsSelect, but here the where part stays in the default lexer state
   * and is parsed into a SearchTerm through SQLWhereExpr.
   */
  final public SelectStmt SQLMailSelect() throws ParseException {
    SelectStmt select = new SelectStmt();
    jj_consume_token(11);
    select.columns = SQLCols();
    jj_consume_token(9);
    select.table = SQLTable();
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 12:
      jj_consume_token(12);
      select.where = SQLWhereExpr();
      break;
    default:
      jj_la1[1] = jj_gen;
      ;
    }
{if (true) return select;}
    throw new Error("Missing return statement in function");
  }

  /**
   * Returns the image of one token whose kind is in the accepted set; any other kind records stamp
   * 2 and throws ParseException.
   */
  final public String SQLTermString() throws ParseException {
    Token n = null;
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 28:
      n = jj_consume_token(28);
      break;
    case 17:
      n = jj_consume_token(17);
      break;
    case 18:
      n = jj_consume_token(18);
      break;
    case 19:
      n = jj_consume_token(19);
      break;
    case 20:
      n = jj_consume_token(20);
      break;
    case 21:
      n = jj_consume_token(21);
      break;
    case 22:
      n = jj_consume_token(22);
      break;
    case 23:
      n = jj_consume_token(23);
      break;
    case 24:
      n = jj_consume_token(24);
      break;
    case 25:
      n = jj_consume_token(25);
      break;
    case 26:
      n = jj_consume_token(26);
      break;
    default:
      jj_la1[2] = jj_gen;
      // Consuming kind -1 adds nothing to the expected list, because generateParseException only
      // adds jj_kind when it is zero or above. The expected kinds come from the jj_la1 stamp set
      // just before.
      jj_consume_token(-1);
      throw new ParseException();
    }
{if (true) return n.image;}
    throw new Error("Missing return statement in function");
  }

  /**
   * Returns the column names in input order, or null when the list is the single kind-50 token.
   * Callers must therefore treat a null columns field as that case rather than as a missing value.
   */
  final public String[] SQLCols() throws ParseException {
    Vector cols = new Vector();
    String col = null;
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 28:
      col = SQLTermString();
                        cols.addElement(col);
      // Each kind-51 separator must be followed by another term, so a list such as a, b, c yields
      // a three-element array; a trailing separator throws ParseException.
      label_1:
      while (true) {
        switch (jj_ntk==-1?jj_ntk():jj_ntk) {
        case 51:
          ;
          break;
        default:
          jj_la1[3] = jj_gen;
          break label_1;
        }
        jj_consume_token(51);
        col = SQLTermString();
                       cols.addElement(col);
      }
      // The Vector is copied into a String array sized to its element count, so the array is never
      // empty on this path.
      String[] rets = new String[cols.size()];
      cols.copyInto(rets);
      {if (true) return rets;}
      break;
    case 50:
      jj_consume_token(50);
{if (true) return null;}
      break;
    default:
      jj_la1[4] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    throw new Error("Missing return statement in function");
  }

  final public String SQLTable() throws ParseException {
    Token n = null;
    n = jj_consume_token(46);
{if (true) return n.image;}
    throw new Error("Missing return statement in function");
  }

  /**
   * Top rule for mail where clauses: one or more AND expressions joined by kind-14 tokens,
   * combined into a single OrTerm.
   */
  final public SearchTerm SQLWhereExpr() throws ParseException {
    SearchTerm term = null;
    Vector terms = new Vector();
    term = SQLAndExpr();
                    terms.addElement(term);
    label_2:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 14:
        ;
        break;
      default:
        jj_la1[5] = jj_gen;
        break label_2;
      }
      jj_consume_token(14);
      term = SQLAndExpr();
                       terms.addElement(term);
    }
        // A lone operand is returned unwrapped, so an OrTerm is only built for two or more
        // operands; the same rule holds for AndTerm in SQLAndExpr.
        if (terms.size() == 1)
        {
            {if (true) return (SearchTerm) terms.elementAt(0);}
        }

        SearchTerm[] searchTerms = new SearchTerm[terms.size()];
        terms.copyInto(searchTerms);

        {if (true) return new OrTerm(searchTerms);}
    throw new Error("Missing return statement in function");
  }

  /**
   * Collects NOT expressions separated by kind-13 tokens, so AND binds tighter than OR. Example: a
   * OR b AND c becomes OrTerm(a, AndTerm(b, c)).
   */
  final public SearchTerm SQLAndExpr() throws ParseException {
    SearchTerm term = null;
    Vector terms = new Vector();
    term = SQLNotExpr();
                   terms.addElement(term);
    label_3:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 13:
        ;
        break;
      default:
        jj_la1[6] = jj_gen;
        break label_3;
      }
      jj_consume_token(13);
      term = SQLNotExpr();
                       terms.addElement(term);
    }
        if (terms.size() == 1)
        {
            {if (true) return (SearchTerm) terms.elementAt(0);}
        }

        SearchTerm[] searchTerms = new SearchTerm[terms.size()];
        terms.copyInto(searchTerms);

        {if (true) return new AndTerm(searchTerms);}
    throw new Error("Missing return statement in function");
  }

  /**
   * At most one kind-15 prefix is accepted and it covers exactly one search expression. A doubled
   * prefix is not accepted here, but a parenthesised group may start with its own prefix.
   */
  final public SearchTerm SQLNotExpr() throws ParseException {
    SearchTerm term = null;
    boolean shouldNegate = false;
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 15:
      jj_consume_token(15);
                 shouldNegate = true;
      break;
    default:
      jj_la1[7] = jj_gen;
      ;
    }
        // The term is parsed first and only then wrapped, so the NotTerm holds the complete
        // operand, including a whole parenthesised group.
        term = SQLSearchExpr();

        if (shouldNegate)
        {
            {if (true) return new NotTerm(term);}
        }
        {if (true) return term;}
    throw new Error("Missing return statement in function");
  }

  /**
   * The outer switch accepts any field-name kind and the inner one picks the term builder for it.
   * The two switches read the same cached jj_ntk, so no token is consumed between them.
   */
  final public SearchTerm SQLSearchExpr() throws ParseException {
    SearchTerm term = null;
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 17:
      case 19:
      case 28:
        term = SQLContainsTerm();
        break;
      case 18:
        term = SQLFlagTerm();
        break;
      case 20:
        term = SQLMessageNumberTerm();
        break;
      case 21:
      case 26:
        term = SQLDateTerm();
        break;
      case 22:
      case 23:
      case 24:
      case 25:
        term = SQLAddressTerm();
        break;
      case 27:
        term = SQLSizeTerm();
        break;
      default:
        jj_la1[8] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    // A kind-42 token opens a group that recurses into SQLWhereExpr and must be closed by a
    // kind-43 token, letting OR appear inside an AND operand.
    case 42:
      jj_consume_token(42);
        term = SQLWhereExpr();
      jj_consume_token(43);
      break;
    default:
      jj_la1[9] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
        {if (true) return term;}
    throw new Error("Missing return statement in function");
  }

  /**
   * Builds a sender or recipient condition. A kind-40 operator requires a whole address parsed by
   * InternetAddress, while a kind-16 operator gives a string-matching term on the same field.
   */
  final public SearchTerm SQLAddressTerm() throws ParseException {
    Token n1=null, n3=null;
    boolean strTerm = false;

    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 22:
      n1 = jj_consume_token(22);
      break;
    case 23:
      n1 = jj_consume_token(23);
      break;
    case 24:
      n1 = jj_consume_token(24);
      break;
    case 25:
      n1 = jj_consume_token(25);
      break;
    default:
      jj_la1[10] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    // strTerm records which operator was used, because the field token was already consumed and
    // only its image remains for choosing the term class.
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 40:
      jj_consume_token(40);
      break;
    case 16:
      jj_consume_token(16);
        strTerm = true;
      break;
    default:
      jj_la1[11] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    n3 = jj_consume_token(45);
                        // The quoted value is unescaped in place on the token, so later code reads
                        // the plain text from n3.image.
                        n3.image = removeDoubleEscaping(n3.image);

        // The term class is chosen by comparing the field token's image with Sender, Recipient, Cc
        // and Bcc; Recipient maps to the TO recipient type.
        if (strTerm)
        {
            if ("Sender".equals(n1.image))
            {
                {if (true) return new FromStringTerm(n3.image);}
            }
            else if ("Recipient".equals(n1.image))
            {
                {if (true) return new RecipientStringTerm(Message.RecipientType.TO,
                                             n3.image);}
            }
            else if ("Cc".equals(n1.image))
            {
                {if (true) return new RecipientStringTerm(Message.RecipientType.CC,
                                             n3.image);}
            }
            else if ("Bcc".equals(n1.image))
            {
                {if (true) return new RecipientStringTerm(Message.RecipientType.BCC,
                                             n3.image);}
            }
        }
        else
        {
            // InternetAddress rejects a malformed address by throwing, and any exception in this
            // block is turned into a ParseException carrying the same message.
            try
            {
                if ("Sender".equals(n1.image))
                {
                    {if (true) return new FromTerm(new InternetAddress(n3.image));}
                }
                else if ("Recipient".equals(n1.image))
                {
                    {if (true) return new RecipientTerm(Message.RecipientType.TO, new InternetAddress(n3.image));}
                }
                else if ("Cc".equals(n1.image))
                {
                    {if (true) return new RecipientTerm(Message.RecipientType.CC, new InternetAddress(n3.image));}
                }
                else if ("Bcc".equals(n1.image))
                {
                    {if (true) return new RecipientTerm(Message.RecipientType.BCC, new InternetAddress(n3.image));}
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The stack trace is printed before rethrowing, so a bad address appears on
                // standard error as well as in the thrown exception.
                throw new ParseException(e.getMessage());
            }
        }
    throw new Error("Missing return statement in function");
  }

  /**
   * Requires a field token, a kind-16 operator and a quoted value; the field image Body, MessageID
   * or Subject selects the JavaMail term that matches messages by that text.
   */
  final public SearchTerm SQLContainsTerm() throws ParseException {
    Token n1=null, n2;

    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 19:
      n1 = jj_consume_token(19);
      break;
    case 28:
      n1 = jj_consume_token(28);
      break;
    case 17:
      n1 = jj_consume_token(17);
      break;
    default:
      jj_la1[12] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    jj_consume_token(16);
    n2 = jj_consume_token(45);

                         n2.image = removeDoubleEscaping(n2.image);

        // Image comparisons are case-sensitive and depend only on the field token's text, not on
        // its kind.
        if ("Body".equals(n1.image))
        {
            {if (true) return new BodyTerm(n2.image);}
        }
        else if ("MessageID".equals(n1.image))
        {
            {if (true) return new MessageIDTerm(n2.image);}
        }
        else if ("Subject".equals(n1.image))
        {
            {if (true) return new SubjectTerm(n2.image);}
        }
    throw new Error("Missing return statement in function");
  }

  /**
   * A kind-21 field sets received so a ReceivedDateTerm is built; a kind-26 field gives a
   * SentDateTerm. The operator then fixes the comparison constant.
   */
  final public SearchTerm SQLDateTerm() throws ParseException {
    Token n2;
    int cmp = 0;
    boolean received = false;
    // Date values must be in this pattern. HH is the 24-hour field, and no AM/PM marker is read.
    SimpleDateFormat formatter =
        new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss");

    // Parsing through a ParsePosition makes SimpleDateFormat return null on failure instead of
    // throwing, which the null check below depends on.
    ParsePosition pos = new ParsePosition(0);

    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 21:
      jj_consume_token(21);
        received = true;
      break;
    case 26:
      jj_consume_token(26);
      break;
    default:
      jj_la1[13] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    // Operator kinds map to DateTerm comparisons: 40 equal, 36 less, 37 less or equal, 38 greater,
    // 39 greater or equal, 41 not equal. Each operator must be followed by a quoted value of kind
    // 45.
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 40:
      jj_consume_token(40);
        cmp = DateTerm.EQ;
      n2 = jj_consume_token(45);
      break;
    case 36:
      jj_consume_token(36);
        cmp = DateTerm.LT;
      n2 = jj_consume_token(45);
      break;
    case 37:
      jj_consume_token(37);
        cmp = DateTerm.LE;
      n2 = jj_consume_token(45);
      break;
    case 38:
      jj_consume_token(38);
        cmp = DateTerm.GT;
      n2 = jj_consume_token(45);
      break;
    case 39:
      jj_consume_token(39);
        cmp = DateTerm.GE;
      n2 = jj_consume_token(45);
      break;
    case 41:
      jj_consume_token(41);
        cmp = DateTerm.NE;
      n2 = jj_consume_token(45);
      break;
    default:
      jj_la1[14] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
                         n2.image = removeDoubleEscaping(n2.image);

        // Only a null result is rejected, and SimpleDateFormat is lenient by default, so
        // out-of-range fields roll over into the next unit instead of failing.
        java.util.Date date = formatter.parse(n2.image, pos);
        if (date == null)
        {
            throw new ParseException("Unparseable date: " + n2.image);
        }
        if (received)
        {
            {if (true) return new ReceivedDateTerm(cmp, date);}
        }
        {if (true) return new SentDateTerm(cmp, date);}
    throw new Error("Missing return statement in function");
  }

  /**
   * Only equality is supported for message numbers: the field token must be followed by kind 40
   * and an integer token of kind 44.
   */
  final public SearchTerm SQLMessageNumberTerm() throws ParseException {
    Token n2;

    jj_consume_token(20);
    jj_consume_token(40);
    n2 = jj_consume_token(44);

        int num = 0;
        try
        {
            // Integer.parseInt throws for values outside the int range, for example 3000000000;
            // that failure becomes a ParseException with the same message.
            num = Integer.parseInt(n2.image);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ParseException(e.getMessage());
        }
        {if (true) return new MessageNumberTerm(num);}
    throw new Error("Missing return statement in function");
  }

  /**
   * Uses the same six operator kinds as SQLDateTerm, mapped to IntegerComparisonTerm constants.
   * The operand must be an integer token rather than a quoted string.
   */
  final public SearchTerm SQLSizeTerm() throws ParseException {
    Token n2;
    int cmp = 0;

    jj_consume_token(27);
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 40:
      jj_consume_token(40);
        cmp = IntegerComparisonTerm.EQ;
      n2 = jj_consume_token(44);
      break;
    case 36:
      jj_consume_token(36);
        cmp = IntegerComparisonTerm.LT;
      n2 = jj_consume_token(44);
      break;
    case 37:
      jj_consume_token(37);
        cmp = IntegerComparisonTerm.LE;
      n2 = jj_consume_token(44);
      break;
    case 38:
      jj_consume_token(38);
        cmp = IntegerComparisonTerm.GT;
      n2 = jj_consume_token(44);
      break;
    case 39:
      jj_consume_token(39);
        cmp = IntegerComparisonTerm.GE;
      n2 = jj_consume_token(44);
      break;
    case 41:
      jj_consume_token(41);
        cmp = IntegerComparisonTerm.NE;
      n2 = jj_consume_token(44);
      break;
    default:
      jj_la1[15] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }

        int num = 0;
        try
        {
            num = Integer.parseInt(n2.image);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ParseException(e.getMessage());
        }
        {if (true) return new SizeTerm(cmp, num);}
    throw new Error("Missing return statement in function");
  }

  /**
   * A kind-40 operator matches messages that have the flag set and kind 41 those that do not; the
   * named flag is wrapped in a one-flag Flags set for FlagTerm.
   */
  final public SearchTerm SQLFlagTerm() throws ParseException {
    Flags.Flag flag = null;
    boolean set = true;

    jj_consume_token(18);
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 40:
      jj_consume_token(40);
        set = true;
      break;
    case 41:
      jj_consume_token(41);
        set = false;
      break;
    default:
      jj_la1[16] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    // Token kinds 29 to 35 select the system flags ANSWERED, DELETED, DRAFT, FLAGGED, RECENT, SEEN
    // and USER in that order.
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 29:
      jj_consume_token(29);
        flag = Flags.Flag.ANSWERED;
      break;
    case 30:
      jj_consume_token(30);
        flag = Flags.Flag.DELETED;
      break;
    case 31:
      jj_consume_token(31);
        flag = Flags.Flag.DRAFT;
      break;
    case 32:
      jj_consume_token(32);
        flag = Flags.Flag.FLAGGED;
      break;
    case 33:
      jj_consume_token(33);
        flag = Flags.Flag.RECENT;
      break;
    case 34:
      jj_consume_token(34);
        flag = Flags.Flag.SEEN;
      break;
    case 35:
      jj_consume_token(35);
        flag = Flags.Flag.USER;
      break;
    default:
      jj_la1[17] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
        {if (true) return new FlagTerm(new Flags(flag), set);}
    throw new Error("Missing return statement in function");
  }

  /**
   * The lexer that supplies tokens on demand; its lexical state can be switched mid-parse, as
   * SQLJmsSelect does.
   */
  public SqlSelectParserTokenManager token_source;
  ASCII_CharStream jj_input_stream;
  /**
   * token is the last consumed token, and its next links form a chain of tokens already fetched by
   * lookahead, which consuming reuses before asking the lexer.
   */
  public Token token, jj_nt;
  /**
   * Cached kind of the token after token, or -1 when it must be fetched again; every advance
   * resets it to -1.
   */
  private int jj_ntk;
  /**
   * Counts consumed tokens. A choice point whose stamp equals the current count failed at the
   * present position.
   */
  private int jj_gen;
  /**
   * One stamp per choice point, 18 in all, set to jj_gen when that choice point took its default
   * branch.
   */
  private final int[] jj_la1 = new int[18];
  /**
   * Bit j of entry i marks token kind j as accepted by choice point i; this array covers kinds 0
   * to 31.
   */
  private final int[] jj_la1_0 = {0x1000,0x1000,0x17fe0000,0x0,0x17fe0000,0x4000,0x2000,0x8000,0x1ffe0000,0x1ffe0000,0x3c00000,0x10000,0x100a0000,0x4200000,0x0,0x0,0x0,0xe0000000,};
  /**
   * Same layout as jj_la1_0 for kinds 32 and above, so bit j here stands for kind 32 + j.
   */
  private final int[] jj_la1_1 = {0x0,0x0,0x0,0x80000,0x40000,0x0,0x0,0x0,0x0,0x400,0x0,0x100,0x0,0x0,0x3f0,0x3f0,0x300,0xf,};
  public SqlSelectParser(InputStream stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new SqlSelectParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  /**
   * Reuses the existing character stream and lexer with new input, and resets the token chain,
   * lookahead cache, generation and stamps as the constructor does.
   */
  public void ReInit(InputStream stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  public SqlSelectParser(Reader stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new SqlSelectParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  public void ReInit(Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  /**
   * Uses a supplied lexer directly; jj_input_stream is left unset on this path.
   */
  public SqlSelectParser(SqlSelectParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  public void ReInit(SqlSelectParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  /**
   * Advances one token, reusing a looked-ahead token when present. On a kind mismatch the previous
   * token is restored and the wanted kind is saved in jj_kind before the exception is built.
   */
  private final Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    // Linking the fetched token into token.next keeps the chain intact, so getToken and jj_ntk see
    // the same tokens.
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      jj_gen++;
      return token;
    }
    // Restoring the old token means the failure report shows the position before the unexpected
    // token.
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  /**
   * Advances one token unconditionally, with no kind check, and bumps jj_gen as a successful
   * consume does.
   */
  public final Token getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

  /**
   * Looks ahead without moving token: index 0 returns the current token and index 2 the second one
   * after it. Missing tokens are fetched and linked into the chain.
   */
  public final Token getToken(int index) {
    Token t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /**
   * Peeks at the next token's kind, fetching it into token.next if needed and storing the kind in
   * the jj_ntk cache.
   */
  private final int jj_ntk() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  /**
   * Reused buffer of single-kind expected sequences, cleared at the start of each error report.
   */
  private java.util.Vector jj_expentries = new java.util.Vector();
  private int[] jj_expentry;
  /**
   * Kind wanted by the last failed consume, or -1 when there is none; it is reset after being
   * reported.
   */
  private int jj_kind = -1;

  /**
   * Gathers every token kind that could have come next into a boolean array sized for the 52
   * kinds. It returns a ParseException holding the current token and one single-kind sequence per
   * expected kind, in ascending kind order.
   */
  public final ParseException generateParseException() {
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[52];
    for (int i = 0; i < 52; i++) {
      la1tokens[i] = false;
    }
    // Adds the kind from a failed consume, then clears it so a later report does not repeat it.
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    // Only choice points stamped with the current generation failed at this exact position. Their
    // masks are merged, with the low array mapping to kinds 0 to 31 and the high array to kinds 32
    // and above.
    for (int i = 0; i < 18; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 52; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.addElement(jj_expentry);
      }
    }
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = (int[])jj_expentries.elementAt(i);
    }
    // tokenImage is referenced unqualified here and supplies the display text for each kind in the
    // exception.
    return new ParseException(token, exptokseq, tokenImage);
  }

  /**
   * Both tracing methods have empty bodies, so calling them changes nothing.
   */
  final public void enable_tracing() {
  }

  final public void disable_tracing() {
  }

}
