/*
 * Wraps either a ResultSet or a Table as a SAX InputSource, so QuerySAXParser can walk rows
 * instead of reading bytes. Each constructor sets its own source and leaves the other one null.
 */
package cydarex.taglib;

import java.sql.ResultSet;

import org.xml.sax.InputSource;

public class QueryInputSource extends InputSource {
    private ResultSet rs;
    private Table t;
    
    public QueryInputSource(ResultSet q) {
        super();
        
        //Set member variables.
        this.rs = q;
        this.t = null;
    }
    
    QueryInputSource(Table q) {
        super();
        
        //Set member variables.
        this.rs = null;
        this.t = q;
    }
    
    protected Table getTable() {
        return this.t;
    }
    
    protected ResultSet getResultSet() { 
        return this.rs;
    }
}
