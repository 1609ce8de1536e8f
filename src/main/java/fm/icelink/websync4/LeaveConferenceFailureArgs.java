package fm.icelink.websync4;

import fm.websync.BaseFailureArgs;

/**
 * Arguments for a failed conference leave.
 */
public class LeaveConferenceFailureArgs extends BaseFailureArgs
{
	String __conferenceChannel;
	public String getConferenceChannel()
	{
		return __conferenceChannel;
	}
}
