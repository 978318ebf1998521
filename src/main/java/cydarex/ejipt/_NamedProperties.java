package cydarex.ejipt;

import java.util.Properties;

/**
 * One named layer of the property chain (Bean, Container, Runtime or Deploy, System, Ejipt); the
 * layer below it holds its defaults.
 */
public class _NamedProperties
extends Properties
{

  public final String
    _name;

  public _NamedProperties(String name)
  {
    // No layer below; a missing key yields null.
    this(name, null);
  }

  public _NamedProperties(String name, Properties defaults)
  {
    super(defaults);

    _name = name;
  }

  public Properties _getParent()
  {
    // The next layer down, null for the bottom one.
    return defaults;
  }

}
