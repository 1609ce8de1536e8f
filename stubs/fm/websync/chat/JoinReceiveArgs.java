// Stand-in for the outside package fm.websync.chat: a message published on a joined channel.
package fm.websync.chat;

import fm.websync.Client;
import fm.websync.ConnectionType;
import fm.websync.SubscribeReceiveArgs;

public class JoinReceiveArgs extends SubscribeReceiveArgs
{
	private Client _publishingClient;
	public Client getPublishingClient()
	{
		return _publishingClient;
	}

	private ChatUser _publishingUser;
	public ChatUser getPublishingUser()
	{
		return _publishingUser;
	}

	private String _tag;
	public String getTag()
	{
		return _tag;
	}

	public JoinReceiveArgs(String channel, String dataJson, String tag, ChatUser publishingUser, Client publishingClient)
	{
		super(channel, dataJson, null, ConnectionType.InProcess, 0);
		_tag = tag;
		_publishingUser = publishingUser;
		_publishingClient = publishingClient;
	}
}
