package fm.icelink.websync4;

import fm.websync.BaseSuccessArgs;

/**
 * Arguments for a successful conference leave.
 */
public class LeaveConferenceSuccessArgs extends BaseSuccessArgs
{
	String __conferenceChannel;
	public String getConferenceChannel()
	{
		return __conferenceChannel;
	}
}
