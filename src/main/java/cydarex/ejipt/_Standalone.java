/*
 * Runs the server as a console program. _run starts the server and exports it on the port from the
 * ejipt.serverPort property. It then reads commands from standard input, one line at a time, and
 * acts on the first character of each line. The _running flag records whether start and export
 * have happened since the last stop, so restart, stop and quit do not repeat them. The log methods
 * print their text and then print the prompt again, but only while the server is running.
 */
package cydarex.ejipt;

import cydarex.ejipt._util.RB;

import java.io.InputStreamReader;

final class _Standalone extends Ejipt {

  /**
   * True only between start plus export and unexport plus stop. It decides whether the r and s
   * commands act and whether log calls print the prompt again.
   */
  private boolean _running;

  _Standalone() throws Exception {
    super(true);
  }

  /**
   * Runs the server interactively, handling user commands to
   * start and stop the server, check memory usage, and manually
   * force garbage collection.
   */
  void _run() throws Exception {
    start();
    
    // When ejipt.serverPort is unset the port is 0. A non-numeric value makes parseInt throw
    // NumberFormatException out of _run before the command loop begins.
    export(Integer.parseInt(_Runtime._getProperties().
                                          getProperty("ejipt.serverPort", "0")));
    _running = true;
    
    System.out.println(RB.getString(this, "_Standalone.run"));
    InputStreamReader in = new InputStreamReader(System.in);

    while (true) {
      // Passing true prints the prompt even when the server is stopped, so the user can still type
      // commands.
      _printPrompt(true);
      int ch = in.read();

      // At the end of standard input no more commands come: the loop ends and the server goes on
      // serving, kept alive by its exported objects, until the process is ended.
      if (ch == -1) return;

      // only the first character of the line is the command
      int c = ch;
      while (c != '\n' && c != -1) c = in.read();

      // The switch acts on the first character read; an empty line ('\n') just shows the prompt
      // again.
      switch (ch) {
        case '\n':
          break;
        case 'h':
          _help();
          break;
        case 'v':
          _version();
          break;
        case 'g':
          _gc();
          break;
        case 'm':
          _memory();
          break;
        case 'l':
          reload();
          break;
        case 'r':
          // Restarting a running server only prints the running message; it does not start or
          // export a second time.
          if (_running) {
            System.out.println(RB.getString(this, "_Standalone.running"));
          }
          else {
            start();
            export(Integer.parseInt(_Runtime._getProperties().
                                          getProperty("ejipt.serverPort", "0")));
            _running = true;

            System.out.println(RB.getString(this, "_Standalone.running"));
          }
          break;
        case 's':
          if (_running) {
            // The flag is cleared before unexport and stop, so log calls made during shutdown no
            // longer print a prompt.
            _running = false;
            
            unexport();
            stop();
          }
          else {
            System.out.println(RB.getString(this, "_Standalone.stopped"));
          }
          break;
        case 'q':
          if (_running) {
            _running = false;
            
            unexport();
            stop();
          }

          // Quit stops the server first if it is running, then ends the process with status 0.
          System.exit(0);
          break;
        default:
          // The unknown command character is shown back to the user in the localized message.
          System.out.println(RB.getString(this, "_Standalone.invalid",
                                          new Character((char)ch)));
      }
    }
  }

  /**
   * The log methods are synchronized, so one message and the prompt that follows it finish before
   * the next message begins.
   */
  public synchronized void logMessage(String msg) {
    System.out.println(msg);
    _printPrompt(false);
  }

  public synchronized void logWarning(String msg) {
    System.err.println(RB.getString(this, "_Standalone.warning", msg));
    _printPrompt(false);
  }

  /**
   * The exception's toString serves as the message handed to _Runtime._recordException.
   */
  public synchronized void logException(Throwable ex) {
    _Runtime._recordException(ex.toString(), ex);
    _printPrompt(false);
  }

  public synchronized void logException(String msg, Throwable ex) {
    _Runtime._recordException(msg, ex);
    _printPrompt(false);
  }

  public synchronized void logError(String msg) {
    System.err.println(RB.getString(this, "_Standalone.error", msg));
    _printPrompt(false);
  }

  private void _help() {
    System.out.println("h[elp]:        " +
                                       RB.getString(this, "_Standalone.help"));
    System.out.println("v[ersion]:     " +
                                       RB.getString(this, "_Standalone.version"));
    System.out.println("m[emory]:      " +
                                       RB.getString(this, "_Standalone.memory"));
    System.out.println("g[c]:          " +
                                       RB.getString(this, "_Standalone.gc"));
    System.out.println("l[oad]:        " +
                                       RB.getString(this, "_Standalone.load"));
    System.out.println("s[top]:        " +
                                       RB.getString(this, "_Standalone.stop"));
    System.out.println("r[estart]:     " +
                                       RB.getString(this, "_Standalone.restart"));
    System.out.println("q[uit]:        " +
                                       RB.getString(this, "_Standalone.quit"));
  }

  private void _version() {
    Package p = getClass().getPackage();
    
    System.out.println(p.getImplementationTitle() + " " + p.getImplementationVersion());
  }

  private void _gc() {
    Runtime runtime = Runtime.getRuntime();
    long usedMemSt = runtime.totalMemory() - runtime.freeMemory();
    
    System.out.print(RB.getString(this, "_Standalone.runningGC"));
    runtime.gc();
    // Reports the drop in used memory (total minus free) across the gc call, divided by 1000. For
    // example, 5,000,000 bytes used before and 3,000,000 after gives 2000. The figure is negative
    // if usage grew.
    System.out.println(RB.getString(this, "_Standalone.memoryFreed",
                        new Long((usedMemSt-(runtime.totalMemory()-runtime.freeMemory()))/1000)));
  }

  private void _memory() {
    Runtime runtime = Runtime.getRuntime();
    // Free and total memory are each divided by 1000 before being shown.
    System.out.println(RB.getString(this, "_Standalone.memoryUsage",
                                    new Long(runtime.freeMemory()/1000),
                                    new Long(runtime.totalMemory()/1000)));
  }

  /**
   * A true checkFlag forces the prompt; false prints it only while the server is running.
   */
  private void _printPrompt(boolean checkFlag) {
    if (checkFlag || _running) {
      System.out.print(">");
      System.out.flush();
    }
  }
}
