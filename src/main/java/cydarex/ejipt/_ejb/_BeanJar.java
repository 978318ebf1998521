/*
 * Reads bean descriptions from a jar file into Properties sets, each built over a shared set of
 * container defaults. If the jar holds META-INF/ejb-jar.xml, a _Converter reading that descriptor
 * supplies the bean names and properties. Otherwise the defaults come from a default.properties
 * entry, and each bean comes from a manifest-listed .properties entry marked Enterprise-Bean true.
 * Every bean set goes through _Runtime._validate and then _verify. Sets that fail are logged and
 * left out of the result rather than thrown.
 */
package cydarex.ejipt._ejb;

import cydarex.ejipt._Constants;
import cydarex.ejipt._NamedProperties;
import cydarex.ejipt._Runtime;
import cydarex.ejipt._util.RB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class _BeanJar extends JarFile implements _Constants
{
  /**
   * Built over the given properties and passed as the parent of every bean set this jar produces.
   */
  private Properties  _defaults;
  /**
   * Null when the jar has no ejb-jar.xml; this choice decides how _getBeanProperties reads beans.
   */
  private final JarEntry _xml;

  public _BeanJar(File file) throws IOException
  {
    this(file, _Runtime._getProperties());
  }

  public _BeanJar(File file, Properties props) throws IOException
  {
    super(file);

    _defaults = new _NamedProperties("Container", props);

    // When the descriptor exists, default.properties is not read at all.
    _xml = getJarEntry("META-INF/ejb-jar.xml");

    if (_xml == null)
    {
      JarEntry entry = getJarEntry("default.properties");

      if (entry == null)
      {
        // A missing default.properties only logs a warning, and the defaults remain just the
        // container properties.
        _Runtime._logWarning(RB.getString(this, "_BeanJar.noFound",
          "default.properties", getName()));
      }
      else
      {
        InputStream  in = new BufferedInputStream(getInputStream(entry));

        _defaults.load(in);
        in.close();

        _Runtime._validate(_defaults);
      }
    }
  }

  public Properties _getDefaultProperties()
  {
    return _defaults;
  }

  public Collection _getBeanProperties() throws IOException
  {
    // The descriptor, when present, takes precedence over manifest-listed property files.
    return _xml == null ? _collectProperties() : _extractProperties();
  }

  //
  // Extract properties from ejb-jar.xml and default.props file.
  //
  private Collection _extractProperties() throws IOException
  {
    ArrayList  beans = new ArrayList();
    _Converter converter = 
      new _Converter(getInputStream(_xml));

    String[]  names = converter._getBeanNames();
    Properties beanProps;
    for (int i = 0; i != names.length; ++i)
    {
      String name = names[i];
      // Each bean gets a fresh set, so no property leaks from one bean to the next.
      beanProps = new _NamedProperties("Bean", _defaults);
      converter._extractBeanProperties(name, beanProps);
      _Runtime._validate(beanProps);
      // A bean that fails verification is skipped; _verify has already logged why.
      if (_verify(name, beanProps))
        beans.add(beanProps);
    }

    return beans;
  }

  //
  // Concatenate data from default.props and the bean prop file.
  //
  private Collection _collectProperties() throws IOException
  {
    ArrayList  beans = new ArrayList();
    Manifest    mf = getManifest();

    if (mf != null)
    {
      // Each manifest section is keyed by its entry name, with that entry's own attributes.
      Map        entries = mf.getEntries();
      Iterator   it = entries.keySet().iterator();
      InputStream in;
      JarEntry   ze;
      Properties   p;

      while (it.hasNext())
      {
        String path = (String)it.next();

        // The name is trimmed before the suffix check and before both the attribute lookup and the
        // jar lookup.
        path = path.trim();

        if (path.endsWith(".properties"))
        {
          Attributes   attrs = (Attributes)entries.get(path);
          String value =
            attrs == null ? null : attrs.getValue("Enterprise-Bean");

          // Only sections whose Enterprise-Bean value is "true" count, ignoring case and
          // surrounding spaces.
          if (value != null && "true".equalsIgnoreCase(value.trim()))
          {
            p = new _NamedProperties("Bean", _defaults);

            ze = getJarEntry(path);
            if (ze == null)
            {
              // A manifest-listed entry absent from the jar is logged and skipped, and the
              // remaining entries are still read.
              _Runtime._logError(RB.getString(this,
                                                "_BeanJar.entryNotFound", path, 
                                                getName()));
            }
            else
            {
              in = new BufferedInputStream(getInputStream(ze));
              p.load(in);
              in.close();

              _Runtime._validate(p);

              // ejb.beanHomeName is required here and names the bean in later error messages.
              value = p.getProperty("ejb.beanHomeName");

              if (value == null)
              {
                _Runtime._logError(RB.getString(this,
                                   "_BeanJar.noPropertyFoundIn", 
                                   "ejb.beanHomeName", path));
              }
              else if (_verify(value, p))
              {
                beans.add(p);
              }
            }
          }
        }
      }
    }

    return beans;
  }

  //
  // Verify default.props and bean prop file contents prior to concatenating.
  //
  private boolean _verify(String name, Properties p)
  {
    // Every check runs even after one fails, so all missing properties are logged, not just the
    // first.
    boolean flgValid = true;

    if (p.getProperty("ejb.homeInterfaceClassName") == null)
    {
      _Runtime._logError(RB.getString(this, 
                                      "_BeanJar.noPropertyFoundFor", 
                                      "ejb.homeInterfaceClassName", 
                                      name));
      flgValid = false;
    }

    if (p.getProperty("ejb.remoteInterfaceClassName") == null)
    {
      _Runtime._logError(RB.getString(this, 
                                      "_BeanJar.noPropertyFoundFor", 
                                      "ejb.remoteInterfaceClassName", 
                                      name));
      flgValid = false;
    }

    if (p.getProperty("ejb.enterpriseBeanClassName") == null)
    {
      _Runtime._logError(RB.getString(this, 
                                      "_BeanJar.noPropertyFoundFor", 
                                      "ejb.enterpriseBeanClassName", 
                                      name));
      flgValid = false;
    }

    // Without a state type, a primary key class is required. With one, it must be stateful_session
    // or stateless_session in any case: "Stateless_Session" passes, "entity" fails.
    String type = p.getProperty("ejb.stateManagementType");

    if (type == null)
    {
      if (p.getProperty("ejb.primaryKeyClassName") == null) 
      {
        _Runtime._logWarning(RB.getString(this,
                                            "_BeanJar.noStateManagementType", 
                                            "ejb.stateManagementType", 
                                            name));
        _Runtime._logError(RB.getString(this, 
                                        "_BeanJar.noPropertyFoundFor", 
                                        "ejb.primaryKeyClassName", name));
        flgValid = false;
      }
    }
    else if (! (type.equalsIgnoreCase("stateful_session") ||
               type.equalsIgnoreCase("stateless_session")))
    {
      // Only session bean types are accepted here
      _Runtime._logError(RB.getString(this, 
                                      "_BeanJar.invalidPropertyValue", 
                                      "ejb.stateManagementType", type));
      flgValid = false;
    }

    return flgValid;
  }
}
