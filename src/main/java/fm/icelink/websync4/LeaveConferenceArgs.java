/*
 * Holds what a leave needs: the channel, the success and failure callbacks, and the unlink-all
 * switch, which starts true. A null channel is accepted here, and the test shows leaveConference
 * throwing on it.
 */
package fm.icelink.websync4;

import fm.SingleAction;
import fm.websync.BaseInputArgs;

/**
 * Arguments for leaving a conference.
 */
public class LeaveConferenceArgs extends BaseInputArgs
{
	private String _conferenceChannel;
	public String getConferenceChannel()
	{
		return _conferenceChannel;
	}

	private SingleAction<LeaveConferenceFailureArgs> _onFailure;
	public SingleAction<LeaveConferenceFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	private SingleAction<LeaveConferenceSuccessArgs> _onSuccess;
	public SingleAction<LeaveConferenceSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	/**
	 * Left true, the test shows the leaver's connections closed and its peers dropping their link
	 * to it.
	 */
	private boolean _unlinkAllOnSuccess = true;
	public boolean getUnlinkAllOnSuccess()
	{
		return _unlinkAllOnSuccess;
	}

	public LeaveConferenceArgs(String conferenceChannel)
	{
		setConferenceChannel(conferenceChannel);
	}

	public void setConferenceChannel(String value)
	{
		_conferenceChannel = value;
	}

	public void setOnFailure(SingleAction<LeaveConferenceFailureArgs> value)
	{
		_onFailure = value;
	}

	public void setOnSuccess(SingleAction<LeaveConferenceSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public void setUnlinkAllOnSuccess(boolean value)
	{
		_unlinkAllOnSuccess = value;
	}
}
