// Stand-in for the outside package fm.websync: a message received on a subscribed channel.
package fm.websync;

public class SubscribeReceiveArgs extends BaseReceiveArgs
{
	private String _channel;
	public String getChannel()
	{
		return _channel;
	}

	public SubscribeReceiveArgs(String channel, String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter)
	{
		super(dataJson, dataBytes, connectionType, reconnectAfter);
		_channel = channel;
	}
}
