// Stand-in for the outside package fm.websync: a pub/sub client of the in-process server (see
// fm.websync.chat.ClientExtensions); clients made with the same request URL share one server.
package fm.websync;

import java.util.HashMap;
import java.util.UUID;

public class Client
{
	private HashMap<String, Record> _boundRecords = new HashMap<String, Record>();
	public HashMap<String, Record> getBoundRecords()
	{
		return _boundRecords;
	}

	// Given by the server when the client connects.
	private UUID _clientId = UUID.randomUUID();
	public UUID getClientId()
	{
		return _clientId;
	}

	private HashMap<String, Object> __dynamicValues = new HashMap<String, Object>();
	public Object getDynamicValue(String key)
	{
		return __dynamicValues.get(key);
	}

	// Made by the client.
	private UUID _instanceId = UUID.randomUUID();
	public UUID getInstanceId()
	{
		return _instanceId;
	}

	private String _requestUrl;
	public String getRequestUrl()
	{
		return _requestUrl;
	}

	public Client(String requestUrl)
	{
		_requestUrl = requestUrl;
	}

	public Client publish(PublishArgs args)
	{
		fm.websync.chat.ClientExtensions.deliver(this, args);
		return this;
	}

	public void setDynamicValue(String key, Object value)
	{
		__dynamicValues.put(key, value);
	}

	public boolean unsetDynamicValue(String key)
	{
		return __dynamicValues.remove(key) != null;
	}
}
