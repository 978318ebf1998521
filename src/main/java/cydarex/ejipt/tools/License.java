/*
 * Reports the license state of the runtime from the command line, or writes a license request
 * form. main builds the tool from its arguments, which may set a request mode, then _generate
 * picks one of four outcomes: evaluation build, request form, licensed, or unlicensed. The process
 * exits with status 0 on success, or 1 if any exception escapes.
 */
package cydarex.ejipt.tools;

import cydarex.ejipt._Constants;
import cydarex.ejipt._Runtime;
import cydarex.ejipt._util.RB;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

final public class License implements _Constants {

  public static void main(String args[]) {
    try {
      new License(args)._generate();
      System.exit(0);
    }
    catch (Exception e) {
      System.exit(1);
    }
  }

  /**
   * Only a single "-request" or "-requestByName" argument is accepted; any other input goes to the
   * usage error. With no arguments, _request stays null.
   */
  private License(String args[]) {
    if (args.length > 0) {
      if (args.length > 1 || 
        (!"-request".equals(args[0]) && !"-requestByName".equals(args[0]))) 
      {
        _Runtime._logErrorAndQuit(RB.getString(this, "License.usage"));
      } 
      _request = args[0];
    }
  }

  private void _generate() {
    Class cls = null;
    // runtimeClass is static, so the class lookup happens once and later calls reuse it.
    if (runtimeClass != null) {
      cls = runtimeClass;
    }
    else {
      runtimeClass = classForName("cydarex.ejipt._Runtime");
      cls = runtimeClass;
    }
    Package pkg = cls.getPackage();

    // This check comes first, so an evaluation build never writes a request file, even when a
    // request argument was given.
    if ("Ejipt Evaluation".equals(pkg.getImplementationTitle())) {
      _Runtime._logMessage(RB.getString(this, "License.notRequired",
        pkg.getImplementationTitle(), pkg.getImplementationVersion()));
    }
    else if (_request != null) {
      String lineSep = System.getProperty("line.separator", "\n");
      try {
        InetAddress addr = InetAddress.getLocalHost();
        // "-request" puts the numeric IP address in the form; "-requestByName" puts the host name.
        String hostName = "-request".equals(_request)? 
          addr.getHostAddress(): addr.getHostName();
        String text = RB.getString(this, "License.text", lineSep);
        String form = RB.getString(this, "License.form", lineSep,
            pkg.getImplementationTitle(), pkg.getImplementationVersion(), hostName);
        _Runtime._logMessage(text + form);
        // Only the form, without the explanatory text, goes to a file named "request" in the
        // runtime home directory, overwriting any earlier one.
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
          new File(_Runtime._getHomeDir(), "request"))));
        try {
          out.println(form);
        }
        finally { out.close(); }
      }
      catch (UnknownHostException ex) {
        _Runtime._logError(RB.getString(this, 
          "_License.failedToDetermineHostAddress"));
      }
      catch (IOException ex) {
        _Runtime._logError(RB.getString(this, 
          "_License.failedToWriteRequestFile"));
      }
    }
    else if (_Runtime._maxCallers >= 0) {
      _Runtime._logMessage(RB.getString(this, "License.licensed", 
        pkg.getImplementationTitle(), pkg.getImplementationVersion()));
    }
    else {
      _Runtime._logMessage(RB.getString(this, "License.noLicense"));
    }
  }

  /**
   * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
   */
  static Class classForName(String name) {
    Class ret = null;
    try {
      ret = Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return ret;
  }

  private String _request;
  static Class runtimeClass;

}
