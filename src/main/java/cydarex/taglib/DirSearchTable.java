package cydarex.taglib;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * The results of a directory search, one row per entry found.
 */
public class DirSearchTable extends Table {
    public String     Name;
    public String     ClassName;
    public Attributes Attributes;

    public DirSearchTable () {
        super();
        addColumn("Name");
        addColumn("ClassName");
        addColumn("Attributes");
    }

    /**
     * Reads every SearchResult; the enumeration is always closed.
     */
    public void populate(NamingEnumeration rs) throws NamingException {
        try {
            for (int i=0; rs.hasMore(); i++) {
                SearchResult r = (SearchResult)rs.next();
                // i counts the rows added so far, so it is the index of the row just added.
                addRows(1);
                setField(i,0,r.getName());
                setField(i,1,r.getClassName());
                setField(i,2,r.getAttributes());
            }
        } finally {
            // Close failures are dropped so they cannot replace an exception thrown by the loop.
            try { rs.close(); } catch (Exception e2) { }
        }
    }

    public boolean next () {
        boolean retval = super.next();
        // Columns are read from 1 here, while populate writes them from 0, so column 1 is the
        // name.
        Name = retval ? (String)getObject(1) : null;
        ClassName = retval ? (String)getObject(2) : null;
        Attributes = retval ? (Attributes)getObject(3) : null;
        return retval;
    }
}
