/*
 * Carries one scanned lexeme: its characters, length, token, parse token, and the line and column
 * where it starts. Constructors can snapshot a consumer's current lexeme, cut it at a mark with
 * the token from a final state, or wrap a literal string. The setters let later stages rewrite any
 * field.
 */
package cydarex.jrun.db.jdbc.vprt;

public class SSLexLexeme
{

    public  int         m_line;
    public  int         m_token;
    public  int         m_length;  
    public  int         m_offset;  
    public  int			m_parseToken;
    public  char[]      m_lexeme;


    /**
     * m_lexeme stays null here until setLexeme is called.
     */
    public SSLexLexeme()
    {
        m_line = 0;
        m_token = 0;
        m_length = 0; 
        m_offset = 0;
    }


    /**
     * The token stays 0 here; the caller sets it later with setToken.
     */
    public SSLexLexeme(SSLexConsumer q_consumer) 
    {
        m_token = 0;
        m_line = q_consumer.line();
        m_offset = q_consumer.offset();
        m_length = q_consumer.lexemeLength();

        m_lexeme = q_consumer.lexemeBuffer();
    }


    public SSLexLexeme(SSLexConsumer q_consumer, SSLexFinalState q_final, SSLexMark q_mark) 
    {
        m_token = q_final.token();
        m_line = q_consumer.line();
        m_offset = q_consumer.offset();

        // Length and text come from the mark, not from m_index, so any characters scanned past the
        // mark are left out.
        m_lexeme = q_consumer.lexemeBuffer(q_mark);
        m_length = q_consumer.lexemeLength(q_mark);
    }



    public SSLexLexeme(String q_lexeme, int q_token)
    {
        // Line and offset are 0 because this text did not come from a consumer.
        m_line = 0;
        m_token = q_token;
        m_offset = 0;
		m_parseToken = 0;
        m_length = q_lexeme.length();
        m_lexeme = q_lexeme.toCharArray();
    }


    public int length() {return m_length;}
    public char[] lexeme() {return m_lexeme;}
    public int line() {return m_line;}
    public int offset() {return m_offset;}
	public int parseToken() {return m_parseToken;}


    public void setLength(int q_length){ m_length = q_length;}
    public void setLexeme(char[] q_lexeme){ m_lexeme = q_lexeme;}
    public void setLine(int q_line){ m_line = q_line;}
    public void setOffset(int q_offset){ m_offset = q_offset;}
    public void setToken(int q_token){ m_token = q_token;}
	public void setparseToken(int q_parseToken){ m_parseToken = q_parseToken;}


    public int token() { return m_token; }

}
