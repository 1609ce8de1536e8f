// Stand-in for the outside package fm.icelink: a list of connections; subclasses hear of each
// successful add and remove.
package fm.icelink;

import java.util.ArrayList;

public class ConnectionCollection
{
	private ArrayList<Connection> __connections = new ArrayList<Connection>();

	/**
	 * Adds the connection unless it is in already.
	 */
	public boolean add(Connection value)
	{
		if (__connections.contains(value))
		{
			return false;
		}
		__connections.add(value);
		addSuccess(value);
		return true;
	}

	protected void addSuccess(Connection value)
	{
	}

	/**
	 * Returns the first connection with the id, or null.
	 */
	public Connection getById(String id)
	{
		for (Connection connection : __connections)
		{
			if (Global.equals(connection.getId(), id))
			{
				return connection;
			}
		}
		return null;
	}

	public Connection[] getValues()
	{
		return __connections.toArray(new Connection[0]);
	}

	public boolean remove(Connection value)
	{
		if (!__connections.remove(value))
		{
			return false;
		}
		removeSuccess(value);
		return true;
	}

	protected void removeSuccess(Connection value)
	{
	}
}
