package cydarex.ejipt._util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The message texts of the container, its tools and its beans. Every key carries the name of the
 * class that uses it ("_Runtime.notFound"), so one bundle, cydarex/ejipt/messages.properties, serves
 * all packages; the source (an object or a class) names who asks. Texts are MessageFormat patterns
 * filled with the arguments.
 */
public final class RB
{

  private static final String
    _BUNDLE = "cydarex.ejipt.messages";

  private RB()
  {
  }

  public static String getString(Object source, String key, Object... args)
  {
    String
      text;

    try
    {
      // The bundle is looked up on every call, and the source plays no part in the lookup.
      text = ResourceBundle.getBundle(_BUNDLE).getString(key);
    }
    catch (MissingResourceException E)
    {
      // A missing text must not stop the job: the key and its arguments stand in for it.
      return args == null || args.length == 0 ? key : key + " " + Arrays.asList(args);
    }

    // Example: the pattern "x {0}" with the argument 5 gives "x 5".
    return MessageFormat.format(text, args);
  }

}
