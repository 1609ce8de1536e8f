// Stand-in for the outside package fm.websync: a received message.
package fm.websync;

public abstract class BaseReceiveArgs extends BaseOutputArgs
{
	private String _dataJson;
	public String getDataJson()
	{
		return _dataJson;
	}

	private byte[] _dataBytes;
	public byte[] getDataBytes()
	{
		return _dataBytes;
	}

	private ConnectionType _connectionType;
	public ConnectionType getConnectionType()
	{
		return _connectionType;
	}

	private int _reconnectAfter;
	public int getReconnectAfter()
	{
		return _reconnectAfter;
	}

	public BaseReceiveArgs(String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter)
	{
		_dataJson = dataJson;
		_dataBytes = dataBytes;
		_connectionType = connectionType;
		_reconnectAfter = reconnectAfter;
	}
}
