/*
 * Declares the numeric token kinds of a SQL-style select grammar over message fields and flags,
 * plus tokenImage, which maps each kind to its printable spelling. Each kind constant is an index
 * into tokenImage.
 */
package cydarex.taglib;

public interface SqlSelectParserConstants {

  /**
   * EOF is 0 and matches tokenImage[0]. Kinds 1 to 4 are the space, newline, carriage return and
   * tab entries, which have no named constant.
   */
  int EOF = 0;
  int ASC = 5;
  int BETWEEN = 6;
  int BY = 7;
  int DESC = 8;
  int FROM = 9;
  int ORDER = 10;
  int SELECT = 11;
  int WHERE = 12;
  int AND = 13;
  int OR = 14;
  int NOT = 15;

  /**
   * Unlike the lowercase keywords above, kinds 16 to 35 are spelled in mixed or upper case in
   * tokenImage.
   */
  int CONTAINS = 16;
  int BODY = 17;
  int FLAG = 18;
  int MSGID = 19;
  int MSGNUM = 20;
  int RECVDATE = 21;
  int SENDER = 22;
  int RECIPIENT = 23;
  int CC = 24;
  int BCC = 25;
  int SENTDATE = 26;
  int SIZE = 27;
  int SUBJECT = 28;
  int ANSWERED = 29;
  int DELETED = 30;
  int DRAFT = 31;
  int FLAGGED = 32;
  int RECENT = 33;
  int SEEN = 34;
  int USER = 35;

  int LT = 36;
  int LE = 37;
  int GT = 38;
  int GE = 39;
  int EQ = 40;
  int NE = 41;
  int OPENPAREN = 42;
  int CLOSEPAREN = 43;
  int INTEGER_LITERAL = 44;
  int STRING_LITERAL = 45;
  int ID = 46;
  int LETTER = 47;
  int DIGIT = 48;
  int CDATA = 49;

  /**
   * DEFAULT and JMS use a separate numbering, so DEFAULT sharing 0 with EOF is no clash.
   */
  int DEFAULT = 0;
  int JMS = 1;

  /**
   * Indexed by kind: GE is 39, so tokenImage[GE] is the quoted ">=". Entries 50 and 51, "*" and
   * ",", have no named constant.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\t\"",
    "\"asc\"",
    "\"between\"",
    "\"by\"",
    "\"desc\"",
    "\"from\"",
    "\"order\"",
    "\"select\"",
    "\"where\"",
    "\"and\"",
    "\"or\"",
    "\"not\"",
    "\"contains\"",
    "\"Body\"",
    "\"Flag\"",
    "\"MessageID\"",
    "\"MessageNumber\"",
    "\"ReceivedDate\"",
    "\"Sender\"",
    "\"Recipient\"",
    "\"Cc\"",
    "\"Bcc\"",
    "\"SentDate\"",
    "\"Size\"",
    "\"Subject\"",
    "\"ANSWERED\"",
    "\"DELETED\"",
    "\"DRAFT\"",
    "\"FLAGGED\"",
    "\"RECENT\"",
    "\"SEEN\"",
    "\"USER\"",
    "\"<\"",
    "\"<=\"",
    "\">\"",
    "\">=\"",
    "\"=\"",
    "\"!=\"",
    "\"(\"",
    "\")\"",
    "<INTEGER_LITERAL>",
    "<STRING_LITERAL>",
    "<ID>",
    "<LETTER>",
    "<DIGIT>",
    "<CDATA>",
    "\"*\"",
    "\",\""
  };

}
