/*
 * Holds a peer's instance id and its map of bound records keyed by string, set through the
 * constructor or setters; the map is kept by reference, not copied.
 */
package fm.icelink.websync4;

import fm.websync.Record;

import java.util.HashMap;

public class PeerClient
{
	private HashMap<String, Record> _boundRecords;
	public HashMap<String, Record> getBoundRecords()
	{
		return _boundRecords;
	}

	private String _instanceId;
	public String getInstanceId()
	{
		return _instanceId;
	}

	public PeerClient(String instanceId, HashMap<String, Record> boundRecords)
	{
		setInstanceId(instanceId);
		setBoundRecords(boundRecords);
	}

	public void setBoundRecords(HashMap<String, Record> value)
	{
		_boundRecords = value;
	}

	public void setInstanceId(String value)
	{
		_instanceId = value;
	}
}
