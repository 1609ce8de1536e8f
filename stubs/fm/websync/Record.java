// Stand-in for the outside package fm.websync: a key and a JSON value bound to a client.
package fm.websync;

public class Record
{
	private String _key;
	private String _valueJson;

	public Record(String key, String valueJson)
	{
		_key = key;
		_valueJson = valueJson;
	}
}
