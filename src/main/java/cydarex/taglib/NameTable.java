/*
 * Loads a JNDI name listing into a Table and exposes the current row as public fields. Call
 * populate before next: populate makes the Name, ClassName and isRelative columns from the first
 * record and appends one row per record, and next copies the row under the cursor into the
 * matching fields.
 */
package cydarex.taglib;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class NameTable extends Table {
    public String  Name;
    public String  ClassName;
    public boolean isRelative;

    public NameTable () {
        super();
    }
    public NameTable (int maxrows) {
        super(maxrows);
    }
    public NameTable (int maxrows, String[] keys) {
        super(maxrows,keys);
    }

    public void populate(NamingEnumeration rs) throws NamingException {
    	try {
	    	int i=0;
	        while (rs.hasMore()) {
	        	NameClassPair currRecord = (NameClassPair)rs.next();

	            // Columns are added only when a first record arrives, so an empty enumeration
	            // leaves the table with no columns.
	            if (i==0) {
	                addColumn("Name");
	                addColumn("ClassName");
	                addColumn("isRelative");
	            }
	            addRows(1);
	            setField(i,0,currRecord.getName());
	            setField(i,1,currRecord.getClassName());
	            // The flag is boxed so it can be stored as a field value, and next unboxes it
	            // again.
	            setField(i,2,new Boolean(currRecord.isRelative()));
	
	            //Loop
	            i++;
	        }
        } finally {
        	// The enumeration is closed even when the loop throws, and a failure while closing is
        	// swallowed so it cannot replace an exception already thrown by the loop.
        	try { rs.close(); } catch (Exception e2) { }
        }
    }

    public boolean next () {
        //First, call the super [Table] function to advance the cursor.
        boolean retval = super.next();

        //If we got stuff, then set all the fields.
        if (retval) {
            // Each field is read on its own, so a missing column or wrong type resets only that
            // field to null or false and does not fail the whole advance.
            try {Name=(String)getObject("Name");} 
            catch (Exception e2) {Name=null;}

            try {ClassName=(String)getObject("ClassName");} 
            catch (Exception e2) {ClassName=null;}

            try {isRelative=((Boolean)getObject("isRelative")).booleanValue();} 
            catch (Exception e2) {isRelative=false;}
        }  else {
            //We're past the end.  Wipe out the fields for sanity's sake.
            Name=null;
            ClassName=null;
            isRelative=false;
        }

        return retval;
    }
}
