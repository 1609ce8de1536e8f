/*
 * Holds what a conference join needs: the channel, a function that supplies one connection per
 * peer, three callbacks and two unlink switches, all read back through getters by the join code.
 * The constructor sets only the channel and the function, through their setters. The callbacks
 * stay null until set, and both switches start true. Nothing is checked here: the test shows an
 * empty channel throwing only once joinConference runs, and a channel without a leading slash
 * ending in OnFailure.
 */
package fm.icelink.websync4;

import fm.SingleAction;
import fm.icelink.Connection;
import fm.icelink.IFunction1;
import fm.websync.BaseInputArgs;

/**
 * Arguments for joining a conference. OnRemoteClient is called for each peer to link and returns
 * its connection, or null for none.
 */
public class JoinConferenceArgs extends BaseInputArgs
{
	private String _conferenceChannel;
	public String getConferenceChannel()
	{
		return _conferenceChannel;
	}

	private SingleAction<JoinConferenceFailureArgs> _onFailure;
	public SingleAction<JoinConferenceFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	private SingleAction<JoinConferenceReceiveArgs> _onReceive;
	public SingleAction<JoinConferenceReceiveArgs> getOnReceive()
	{
		return _onReceive;
	}

	/**
	 * If this function returns null or throws for a peer, the test shows no connection for that
	 * peer in the conference's collection.
	 */
	private IFunction1<PeerClient, Connection> _onRemoteClient;
	public IFunction1<PeerClient, Connection> getOnRemoteClient()
	{
		return _onRemoteClient;
	}

	private SingleAction<JoinConferenceSuccessArgs> _onSuccess;
	public SingleAction<JoinConferenceSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	private boolean _unlinkExistingOnUserJoin = true;
	public boolean getUnlinkExistingOnUserJoin()
	{
		return _unlinkExistingOnUserJoin;
	}

	private boolean _unlinkOnUserLeave = true;
	public boolean getUnlinkOnUserLeave()
	{
		return _unlinkOnUserLeave;
	}

	public JoinConferenceArgs(String conferenceChannel, IFunction1<PeerClient, Connection> onRemoteClient)
	{
		setConferenceChannel(conferenceChannel);
		setOnRemoteClient(onRemoteClient);
	}

	public void setConferenceChannel(String value)
	{
		_conferenceChannel = value;
	}

	public void setOnFailure(SingleAction<JoinConferenceFailureArgs> value)
	{
		_onFailure = value;
	}

	public void setOnReceive(SingleAction<JoinConferenceReceiveArgs> value)
	{
		_onReceive = value;
	}

	public void setOnRemoteClient(IFunction1<PeerClient, Connection> value)
	{
		_onRemoteClient = value;
	}

	public void setOnSuccess(SingleAction<JoinConferenceSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public void setUnlinkExistingOnUserJoin(boolean value)
	{
		_unlinkExistingOnUserJoin = value;
	}

	public void setUnlinkOnUserLeave(boolean value)
	{
		_unlinkOnUserLeave = value;
	}
}
