/*
 * A form tag exposes this contract to its nested field tags: they ask it to emit particular
 * client-side check helpers, set a JavaScript function, and register radio button names and query
 * whether a name is already registered.
 */
package cydarex.taglib;

public interface Form
{
	public void setJavascriptFunction (String c);
	
	public void useOnError ();

	public void useHasValue ();

	public void useCheckNumber ();

	public void useCheckRange ();

	public void useCheckDate ();

	public void useCheckDay ();

	public void useCheckInteger ();

	public void useCheckTime ();

	public void useCheckEuroDate ();

	public void useCheckPhone ();

	public void useCheckZip ();

	public void useCheckCreditCard ();
	
	public void useCheckSSC ();		
	
	public void registerRadioButton (String radio);
	public boolean radioButtonExists (String radio);
}
