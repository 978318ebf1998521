package cydarex.taglib;

/**
 * Bean info of SelectTag: as for InputTag, the HTML attribute "class" is set through
 * setClass(Object).
 */
public class SelectTagBeanInfo extends InputTagBeanInfo
{
public SelectTagBeanInfo ()
{
	// The same descriptors, built from SelectTag's own methods, which must include
	// setClass(Object).
	super (SelectTag.class);
}
}
