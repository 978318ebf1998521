/*
 * Runs a table-driven LR parse. parse fetches a lookahead, lookupAction records what the current
 * state does with its token, and the loop dispatches to the shift, reduce, conflict or error
 * handler until one returns true, abort is set, accept is reached or an unknown action appears.
 * The methods share state through fields: m_state, m_action, m_lookahead, the production fields,
 * and m_stack, whose elements keep the state each was pushed in. Conflicts are settled by a
 * lookahead DFA run over later tokens, which are buffered in m_lexemeCache and consumed before the
 * lexer is read again; errors are recovered through syncErr.
 */
package cydarex.jrun.db.jdbc.vprt;

public class SSYacc
{
    public SSYacc(SSYaccTable q_table, SSLex q_lex)
    {
        m_cache = 0;
        m_lex = q_lex;
        m_abort = false;
        m_error = false;
        m_table = q_table;
        m_endOfInput = false;

        m_endLexeme = new SSLexLexeme("eof",
                                      m_eofToken);

        m_endLexeme.setToken(m_eofToken);
        m_stack = new SSYaccStack(5, 5);
        m_lexemeCache = new SSYaccCache();

        m_element = stackElement();
        push();
    }

    /**
     * Gathers the top m_productionSize elements, left to right, as children of a new element, so
     * it must run inside reduce, before doReduce pops them.
     */
    public SSYaccStackElement addSubTree()
    {
        SSYaccStackElement z_ele;
        z_ele = stackElement();
        z_ele.createSubTree(m_productionSize);

        for (int i = 0; i < m_productionSize; i++) {
            z_ele.addSubTree(i, elementFromProduction(i));
        }
        return z_ele;
    }

    /**
     * Feeds the current lookahead, then each later lexeme from getLexemeCache, into the DFA chosen
     * by lookupAction, starting in state 0. getLexemeCache substitutes m_endLexeme for null, so
     * the loop ends either at the first final state, which selects a reduce or a shift, or at
     * state -1, which goes to doLarError.
     */
    public boolean doConflict()
    {
        int z_lar;
        SSLexFinalState z_final;
        SSYaccTableProd z_prod;

        // Resetting the index replays lexemes buffered by an earlier conflict before new ones are
        // read.
        m_cache = 0;
        z_lar = 0;
        z_lar = m_lexSubtable.lookup(z_lar, m_lookahead.token());

        while ((m_larLookahead = getLexemeCache()) != null)
        {
            z_lar = m_lexSubtable.lookup(z_lar, m_larLookahead.token());

            // invalid state
            if (z_lar == -1) {
                break;
            }
            z_final = m_lexSubtable.lookupFinal(z_lar);

            if (z_final.isFinal())
            {
                if (z_final.isReduce())
                {
                    m_production = z_final.token();

                    z_prod = m_table.lookupProd(m_production);
                    m_leftside = z_prod.leftside();
                    m_productionSize = z_prod.size();
                     return(doReduce());
                }
                else
                {
                    m_state = z_final.token();
                    return(doShift());
                }
            }
        }
        return (doLarError());
    }

    public boolean doError()
    {
        m_error = true;
        if (error(m_state, m_lookahead)) {
            return true;

        }
        return false;
    }

    /**
     * Cached lexemes come first, in the order they were read ahead, and each is offered to
     * larLookahead, which stops the parse by returning true; true from here always means stop.
     */
    public boolean doGetLexeme(boolean q_look)
    {
       if ((m_lookahead = m_lexemeCache.remove())
                                 != null) {
            if (larLookahead(m_lookahead)) {
                return true;
            }
            if (q_look) {
                lookupAction(m_state, m_lookahead.token());
            }
            return false;

        } else {
            return (getLexeme(q_look));
        }
    }

    public boolean doLarError()
    {
        m_error = true;
        if (larError(m_state, m_lookahead, m_larLookahead)) {
            return(true);
        }
        return(false);
    }

    /**
     * reduce runs while the children are still on the stack; pop then exposes the state below
     * them, which goTo needs. A null from reduce stops the parse.
     */
    public boolean doReduce()
    {
        m_element = reduce(m_production, m_productionSize);
        if (m_element == null) {
            return true;
        }
        pop(m_productionSize);
        if (goTo(m_leftside)) {
            return true;
        }
        return false;
    }

    /**
     * m_state already holds the shift target set by lookupAction, so the element records the state
     * it enters; fetching the next lexeme then refreshes m_action for parse.
     */
    public boolean doShift()
    {

            m_element  = shift(m_lookahead);

        if (m_element == null) {
            return true;
        }
        m_element.setLexeme(m_lookahead);
        m_element.setState(m_state);
        push();

        if (doGetLexeme(true)) {
            return true;
        }
        return false;
    }

    /**
     * With 5 elements and a production of 3, position 0 is index 2 and position 2 is index 4;
     * positions outside the stack give null.
     */
    public SSYaccStackElement elementFromProduction(int q_index)
    {
        int z_index;
        z_index = m_stack.getSize() - m_productionSize + q_index;
        if (z_index < 0 || z_index >= m_stack.getSize()) {
            return null;
        }
        SSYaccStackElement z_element =
            (SSYaccStackElement)m_stack.elementAt(z_index);

        return z_element;
    }

    public boolean error(int q_state, SSLexLexeme q_look)
    {

        return syncErr();
    }

    /**
     * The lexer's first null becomes m_endLexeme and sets m_endOfInput, so the end token is seen
     * once; any later call returns true, which callers read as stop.
     */
    public boolean getLexeme(boolean q_look)
    {
        // if end of input, no more lexing to do
        if (m_endOfInput) {
            return true;
        }
        m_lookahead = nextLexeme();
        if (m_lookahead == null)
        {
            m_endOfInput = true;
            m_lookahead = m_endLexeme;
        }
        if (q_look)
            lookupAction(m_state, m_lookahead.token());

        return false;
    }

    /**
     * While m_cache indexes the buffer, lexemes are replayed from it; past the end, m_cache
     * becomes -1 and every later call reads a fresh lexeme and appends it, so the buffer keeps all
     * lexemes seen ahead.
     */
    public SSLexLexeme getLexemeCache()
    {
        SSLexLexeme  z_lexeme = null;
        if (m_cache != SSYaccLexemeCacheMax) {
            if (m_lexemeCache.hasElements()
                && m_cache < m_lexemeCache.size()) {
                z_lexeme =
                       (SSLexLexeme)m_lexemeCache.
                                   elementAt(m_cache++);
            }
        }
        if (z_lexeme == null) {

            // finished traversing cache, get a new lexeme
            // and add to cache
            m_cache = SSYaccLexemeCacheMax;
            z_lexeme = nextLexeme();
            if (z_lexeme == null)
            {
                z_lexeme = m_endLexeme;
            }
            m_lexemeCache.addElement(z_lexeme);
        }
        return z_lexeme;
    }

    /**
     * Works from m_leftside and the state that pop exposed, and returns true when there is no goto
     * entry. The reduced element is pushed in the goto state, and the action is looked up again
     * for the same lookahead, since a reduce reads no input.
     */
    public boolean goTo(int q_goto)
    {
        if (lookupGoto(m_state, m_leftside)) {
            return true;
        }

        m_element.setState(m_state);
        push();
        lookupAction(m_state, m_lookahead.token());

        return false;
    }

    public boolean larError(int q_state,
                            SSLexLexeme q_look,
                            SSLexLexeme q_larLook)
    {
        return error(q_state, q_look);
    }

    public boolean larLookahead(SSLexLexeme q_lex)
    {
        // do nothing
        return (false);
    }

    /**
     * A missing entry becomes SSYaccActionError; accept and unknown codes set nothing beyond
     * m_action.
     */
    public void lookupAction(int q_state, int q_token)
    {
        SSYaccTableRow z_row = m_table.lookupRow(q_state);
        SSYaccTableRowEntry z_entry = z_row.lookupAction(q_token);

        if (z_entry == null)
        {
             m_action = SSYaccActionError;
        } else {

             m_action = z_entry.action();

             switch (m_action)
             {
             case SSYaccActionShift:
                m_state = z_entry.entry();
                break;

             case SSYaccActionConflict:
                m_lexSubtable = m_table.larTable(z_entry.entry());
                break;

             case SSYaccActionReduce:
             {
                SSYaccTableProd z_prod = m_table.lookupProd(z_entry.entry());
                m_production = z_entry.entry();
                m_leftside = z_prod.leftside();
                m_productionSize = z_prod.size();
                break;
             }
             default:
                break;
             }
        }
    }

    public boolean lookupGoto(int q_state, int q_token)
    {
        SSYaccTableRow z_row = m_table.lookupRow(q_state);
        SSYaccTableRowEntry z_entry = z_row.lookupGoto(q_token);
        if (z_entry == null) {
            return true;
        }
        m_state = z_entry.entry();
        return false;
    }

    // get next lexeme from the lexer
    public SSLexLexeme nextLexeme()
    {
        return (m_lex.next());
    }

    /**
     * Returns false only when accept is reached with no earlier error; every other exit, including
     * accept after recovery, returns true.
     */
    public boolean parse()
    {
        if (doGetLexeme(true)) {
            return true;
        }
        while (true)
        {
            if (m_abort) {
                return true;
            }
            switch (m_action)
            {
            case SSYaccActionShift:
                if (doShift()) {
                    return true;
                }
                break;
            case SSYaccActionError:
                if (doError()) {
                    return true;
                }
                break;
            case SSYaccActionReduce:
                if (doReduce()) {
                    return true;
                }
                break;
            case SSYaccActionAccept:
            {
                // m_element is the last element shifted or reduced.
                m_treeRoot = m_element;
                return m_error;
            }
            case SSYaccActionConflict:
                if (doConflict()) {
                    return true;
                }
                break;
            default:
                return(true);

            }
        }
    }

    /**
     * Pops q_pop elements and reloads m_state from the new top; at least one element must remain
     * for peek to succeed.
     */
    public boolean pop(int q_pop)
    {
        for (int i = 0; i < q_pop; i++) {
            m_stack.pop();
        }

        SSYaccStackElement z_element =
         (SSYaccStackElement)m_stack.peek();


        m_state = z_element.state();
        return false;
    }

    public boolean push()
    {
        m_stack.push(m_element);
        return true;
    }

    public boolean push(SSYaccStackElement q_element) {
        m_stack.push(q_element);
        return true;
    }

    /**
     * The default reduce and shift hooks build a bare element; an override that returns null stops
     * the parse.
     */
    public SSYaccStackElement reduce(int q_prod, int q_length)
    {
        return stackElement();
    }

    public void setAbort()
    {
        m_abort = true;
    }

    public SSYaccStackElement shift(SSLexLexeme q_lexeme)
    {
        return stackElement();
    }

    public SSYaccStackElement stackElement()
    {
        return new SSYaccStackElement();
    }

    /**
     * Recovers in three steps, returning false to resume and true to give up. It first unions
     * tokens from every stack state: all action tokens of sync-all rows, the flagged ones of sync
     * rows, and each entry token of the error state of rows with an error entry. It then skips
     * lookaheads until one is in that set, and finally pops states from the top until one can act
     * on it.
     */
    public boolean syncErr()
    {
        SSYaccSet z_set = new SSYaccSet();
        SSYaccTableRow z_error;
        SSYaccStackElement z_element;
        SSYaccTableRow z_row;
        int z_state;

        for (int i = 0; i < m_stack.getSize(); i++)
        {
            z_element =
             (SSYaccStackElement)m_stack.elementAt(i);
            z_state = z_element.state();
            z_row = m_table.lookupRow(z_state);

            if (z_row.hasSync() || z_row.hasSyncAll())
            {
                // union sync set
                for (int j = 0; j < z_row.action(); j++)
                {
                    SSYaccTableRowEntry z_entry = z_row.lookupEntry(j);
                    if (z_row.hasSyncAll() || z_entry.hasSync())
                    {
                        Integer z_add = new Integer(z_entry.token());
                        z_set.add(z_add);
                    }
                }
            }
            if (z_row.hasError())
            {
                SSYaccTableRowEntry z_entry;
                z_entry = z_row.lookupError();
                z_error = m_table.lookupRow(z_entry.entry());

                // union error set
                for (int j = 0; j < z_error.action(); j++)
                {
                    z_entry = z_error.lookupEntry(j);
                    Integer z_add = new Integer(z_entry.token());
                    z_set.add(z_add);
                }
            }
        }

        if (z_set.size() == 0) {
            return true;

        }
        // Skipping uses doGetLexeme(false), so no action is looked up; running out of input gives
        // up.
        while (!z_set.locate(m_lookahead.token()))
        {
            if (doGetLexeme(false)) {
                return true;
            }
        }

        // An error entry is tried first: if its error state acts on the lookahead, an element with
        // a synthetic %error lexeme carrying m_errorToken is pushed in that error state.
        while (true)
        {
            z_row = m_table.lookupRow(m_state);
            if (z_row.hasError())
            {
                // look for an action on the lookahead from the
                // error state; if there is one, push an error element
                lookupAction(z_row.lookupError().entry(),
                             m_lookahead.token());

                if (m_action != SSYaccActionError)
                {
                    SSLexLexeme z_lexeme;

                    z_lexeme = new SSLexLexeme("%error", m_errorToken);

                    m_element = stackElement();
                    m_element.setLexeme(z_lexeme);
                    m_element.setState(z_row.lookupError().entry());

                    push();
                    return false;

                }
            }
            if (z_row.hasSyncAll())
            {
                lookupAction(m_state, m_lookahead.token());
                if (m_action != SSYaccActionError) {
                    return false;
                }
            }
            else if (z_row.hasSync())
            {
                SSYaccTableRowEntry z_entry =
                    z_row.lookupAction(m_lookahead.token());
                if (z_entry != null)
                {
                    // found matching action, done
                    lookupAction(m_state, m_lookahead.token());
                    return false;
                }
            }
            // pop state off stack
            pop(1);
        }
    }

    public SSYaccStackElement treeRoot()
    {
        return m_treeRoot;
    }

    public boolean wasAborted()
    {
        return m_abort;
    }

    public boolean wasError()
    {
        return m_error;
    }

    public int m_cache;
    public int m_state;
    public SSLex m_lex;
    public int m_action;
    public int m_leftside;
    public boolean m_error;
    public boolean m_abort;
    public int m_production;
    public SSYaccStack m_stack;
    public SSYaccTable m_table;
    public int m_productionSize;
    public boolean m_endOfInput;

    public SSLexLexeme m_endLexeme;
    public SSLexLexeme m_lookahead;
    public SSLexLexeme m_larLookahead;
    public SSLexSubtable m_lexSubtable;

    public SSYaccStackElement m_element;
    public SSYaccStackElement m_treeRoot;

    public SSYaccCache m_lexemeCache;
    public final int m_eofToken = -1;
    public final int m_errorToken = -2;

    /**
     * Action codes are compared with SSYaccTableRowEntry.action() and must match the table's
     * encoding.
     */
    public final int SSYaccActionShift    = 0;
    public final int SSYaccActionError    = 1;
    public final int SSYaccActionReduce   = 2;
    public final int SSYaccActionAccept   = 3;
    public final int SSYaccActionConflict = 4;
    /**
     * The value of m_cache once getLexemeCache has passed the end of the buffer.
     */
    public final int SSYaccLexemeCacheMax = -1;
}
