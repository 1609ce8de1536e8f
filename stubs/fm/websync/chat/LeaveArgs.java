// Stand-in for the outside package fm.websync.chat: a request to leave channels.
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.BaseInputArgs;

public class LeaveArgs extends BaseInputArgs
{
	String[] __channels;
	String __tag;
	SingleAction<LeaveSuccessArgs> __onSuccess;
	SingleAction<LeaveFailureArgs> __onFailure;

	public LeaveArgs(String[] channels, String tag)
	{
		__channels = channels;
		__tag = tag;
	}

	public void setOnFailure(SingleAction<LeaveFailureArgs> value)
	{
		__onFailure = value;
	}

	public void setOnSuccess(SingleAction<LeaveSuccessArgs> value)
	{
		__onSuccess = value;
	}
}
