/*
 * A plain holder with no logic: a connection collection and three unlink switches, null or false
 * until set. The test reads it from the client with getDynamicValue("/conference"), finds each
 * peer's connection in it by instance id, and gets null after a leave.
 */
package fm.icelink.websync4;

/**
 * What a joined conference keeps: its connections and unlink settings. Stored on the client under
 * the conference channel.
 */
class State
{
	private ConnectionCollection _connections;
	public ConnectionCollection getConnections()
	{
		return _connections;
	}

	private boolean _unlinkAllOnLeaveSuccess;
	public boolean getUnlinkAllOnLeaveSuccess()
	{
		return _unlinkAllOnLeaveSuccess;
	}

	private boolean _unlinkExistingOnUserJoin;
	public boolean getUnlinkExistingOnUserJoin()
	{
		return _unlinkExistingOnUserJoin;
	}

	private boolean _unlinkOnUserLeave;
	public boolean getUnlinkOnUserLeave()
	{
		return _unlinkOnUserLeave;
	}

	public void setConnections(ConnectionCollection value)
	{
		_connections = value;
	}

	public void setUnlinkAllOnLeaveSuccess(boolean value)
	{
		_unlinkAllOnLeaveSuccess = value;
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
