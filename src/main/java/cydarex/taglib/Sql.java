package cydarex.taglib;

/**
 * Sql interface: the tag that runs a statement takes the values of
 * its nested sqlparam tags through this, in the order of their "?".
 *
 * @see SqlTag
 * @see SqlParamTag
 */
public interface Sql {
	/**
	 * Adds an IN parameter; -1 leaves sqltype or scale unset.
	 */
	public void setSqlParam(Object value, int sqltype, int scale);
}
