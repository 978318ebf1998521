package cydarex.taglib;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * The attributes of a directory entry, one row per attribute with its id and its values.
 */
public class AttributeTable extends Table {
    public String   ID;
    public Object[] Values;

    public AttributeTable () {
        super();
        addColumn("ID");
        addColumn("Values");
    }

    public void populate(Attributes attrs) throws NamingException {
        NamingEnumeration all = attrs.getAll();
        try {
            for (int i=0; all.hasMore(); i++) {
                Attribute a = (Attribute)all.next();
                Object values[] = new Object[a.size()];
                for (int j=0; j < values.length; j++) {
                    values[j] = a.get(j);
                }
                // i counts the rows added so far, so it is the index of the row just added.
                addRows(1);
                setField(i,0,a.getID());
                setField(i,1,values);
            }
        } finally {
            // Close failures are dropped so they cannot replace an exception thrown by the loop.
            try { all.close(); } catch (Exception e2) { }
        }
    }

    public boolean next () {
        boolean retval = super.next();
        // Columns are read from 1 here, while populate writes them from 0, so column 1 is the ID.
        ID = retval ? (String)getObject(1) : null;
        Values = retval ? (Object[])getObject(2) : null;
        return retval;
    }
}
