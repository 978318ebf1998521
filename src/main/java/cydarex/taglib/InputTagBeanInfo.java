package cydarex.taglib;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info of InputTag: its properties as introspection finds them, except that the HTML
 * attribute "class" is set through setClass(Object), where introspection sees only
 * Object.getClass().
 */
public class InputTagBeanInfo extends SimpleBeanInfo
{
	private Class
		tag;

public InputTagBeanInfo ()
{
	this (InputTag.class);
}

InputTagBeanInfo (Class tag)
{
	this.tag = tag;
}

public PropertyDescriptor[] getPropertyDescriptors ()
{
	try
	{
		// IGNORE_ALL_BEANINFO keeps the introspector from coming back to this class and recursing.
		PropertyDescriptor[]
			pd = Introspector.getBeanInfo (tag, Introspector.IGNORE_ALL_BEANINFO).getPropertyDescriptors ();
		
		for (int i = 0; i < pd.length; i++)
			if (pd[i].getName ().equals ("class"))
				pd[i] = new PropertyDescriptor ("class", null, tag.getMethod ("setClass", Object.class));
		
		return pd;
	} catch (Exception e)
	{
		// A null result makes the introspector fall back to its own analysis.
		return null;
	}
}
}
