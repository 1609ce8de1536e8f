package fm.icelink.websync4;

import fm.websync.ConnectionType;
import fm.websync.SubscribeReceiveArgs;

/**
 * Arguments for a message received in a conference, with the peer that published it.
 */
public class JoinConferenceReceiveArgs extends SubscribeReceiveArgs
{
	PeerClient __publishingPeer;
	public PeerClient getPublishingPeer()
	{
		return __publishingPeer;
	}

	public JoinConferenceReceiveArgs(String channel, String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter)
	{
		super(channel, dataJson, dataBytes, connectionType, reconnectAfter);
	}
}
