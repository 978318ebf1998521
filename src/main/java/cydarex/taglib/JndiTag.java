/*
 * Queries a naming or directory service from a JSP tag and stores the result as a page attribute.
 * Setters collect the action, name, factory, URL and optional search attributes. doStartTag builds
 * an environment from them, opens a context and runs one of four actions, wrapping list-like
 * results in table objects stored under the tag id and scope. release runs after every doStartTag,
 * so each use needs its setters applied again.
 */
package cydarex.taglib;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.servlet.jsp.JspTagException;

/**
 * Binding via Java Naming and Directory Interface API.
 */
public class JndiTag extends GenericTag {

    /**
     * True when java.util.Map can be loaded; it gates the Map branch of setAttributes.
     */
    private static boolean jdk12;

    static {
        try {
            Class.forName("java.util.Map");
            jdk12 = true;
        } catch(Exception e) {
            jdk12 = false;
        }
    }

    private String name;
    private String action;
    private String provider = "cydarex.jrun.ContextFactory";
    private String url;
    private Attributes attributes;
    private Context ctx;

    public void setAction(String action) {
        this.action = action;
    }

    public void setName(Object name) {
        this.name = name.toString();
    }

    public void setProvider(Object provider) {
        this.provider = provider.toString();
    }

    public void setUrl(Object url) {
        this.url = url.toString();
    }

    /**
     * Converts the given collection into directory attributes keyed by each key's toString, for
     * use by the search action.
     */
    public void setAttributes(Object attributes) {
        // Dictionary is tested before Map, so a Hashtable, which is both, takes this branch. Any
        // other type throws IllegalArgumentException, and so does null, since it fails every
        // instanceof test.
        if(attributes instanceof Dictionary) {
            Dictionary hash = (Dictionary)attributes;
            Enumeration keys = hash.keys();
            this.attributes = new BasicAttributes();
            while(keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = hash.get(key);
                this.attributes.put(key.toString(), value);
            }
        } else if(jdk12 && attributes instanceof Map) {
            Map hash = (Map)attributes;
            Iterator iter = hash.keySet().iterator();
            this.attributes = new BasicAttributes();
            while(iter.hasNext()) {
                Object key = iter.next();
                Object value = hash.get(key);
                this.attributes.put(key.toString(), value);
            }
        } else if(attributes instanceof Attributes) {
            this.attributes = (Attributes)attributes;
        } else {
            throw new IllegalArgumentException("attributes supports java.util.Dictionary, java.util.Map and javax.naming.Attributes.");
        }
    }

    /**
     * Restores the defaults and closes the context. Any failure while closing is swallowed,
     * including when no context was opened, and ctx is cleared either way.
     */
    public void release() {
        action = null;
        name = null;
        provider = "cydarex.jrun.ContextFactory";
        url = null;
        attributes = null;
        try {
            ctx.close();
        } catch (Exception ignore) {
            // ignore
        } finally {
            ctx = null;
        }
    }

    public int doStartTag() throws JspTagException {
        try {

            // The environment starts from a copy of the system properties, so the factory and URL
            // set on the tag override same-named system properties.
            Hashtable env = new Hashtable(System.getProperties());
            if(provider != null)
                 env.put(Context.INITIAL_CONTEXT_FACTORY, provider);
            if(url != null)
                env.put(Context.PROVIDER_URL, url);
            if("lookup".equals(action)) {
                ctx = new InitialContext(env);
                // Lookup alone tolerates failure: if it throws, the attribute is removed from the
                // scope instead of the tag failing.
                try {
                    Object entry = ctx.lookup(name);
                    pageContext.setAttribute(getId(),entry,getScope());
                } catch (Exception e) {
                    pageContext.removeAttribute(getId(),getScope());
                }
            }
            else if("list".equals(action)) {
                ctx = new InitialContext(env);
                NamingEnumeration list = ctx.list(name);
                // expand
                NameTable out = new NameTable();
                out.populate(list);
                pageContext.setAttribute(getId(),out,getScope());
            }
            else if("search".equals(action)) {
                // Search and attribute need a DirContext, so they open an InitialDirContext;
                // search matches entries under name against the attributes set earlier.
                ctx = new InitialDirContext(env);
                NamingEnumeration list = ((DirContext)ctx)
                            .search(name,attributes);
                // expand
                DirSearchTable out = new DirSearchTable();
                out.populate(list);
                pageContext.setAttribute(getId(),out,getScope());
            }
            else if("attribute".equals(action)) {
                ctx = new InitialDirContext(env);
                Attributes out1 = ((DirContext)ctx).getAttributes(name);
                // expand
                AttributeTable out2 = new AttributeTable();
                out2.populate(out1);
                pageContext.setAttribute(getId(),out2,getScope());
            }
            else {
                // The outer handler below also catches this, releases the tag and rethrows a new
                // JspTagException carrying only the message.
                throw new JspTagException("Action " + action + " not supported.");
            }
        } catch(Exception e) {
            release();
            throw new JspTagException(e.getMessage());
        }
        // Release happens on success too, so the context is closed before the body is evaluated;
        // the stored result must not depend on an open context.
        release();
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspTagException {
        return EVAL_PAGE;
    }

}
