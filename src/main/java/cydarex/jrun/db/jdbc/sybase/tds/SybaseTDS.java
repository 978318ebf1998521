package cydarex.jrun.db.jdbc.sybase.tds;

/******************************************************************************
 *
 *			       SybaseTDS.java
 *
 *  The SybaseTDS class is the root of the TDS 5.0 request classes.  The
 *  token and data type codes are written as literals where they are used.
 *
 ******************************************************************************/

public abstract class SybaseTDS
  {
      /**
       * Only the revision footprint is held here. Subclasses inherit no state or methods from this
       * class.
       */
      private static String footprint =
	  "$Revision:   1.0  $";
  }
