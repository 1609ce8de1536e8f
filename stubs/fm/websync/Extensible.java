// Stand-in for the outside package fm.websync: the base of every args type, with its extensions
// and dynamic properties.
package fm.websync;

import java.util.HashMap;

public abstract class Extensible
{
	private HashMap<String, Object> __extensions = new HashMap<String, Object>();

	private HashMap<String, Object> _dynamicProperties;
	public HashMap<String, Object> getDynamicProperties()
	{
		return _dynamicProperties;
	}

	public void copyExtensions(Extensible source)
	{
		__extensions.putAll(source.__extensions);
	}

	public void setDynamicProperties(HashMap<String, Object> value)
	{
		_dynamicProperties = value;
	}
}
