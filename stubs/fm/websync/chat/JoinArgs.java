// Stand-in for the outside package fm.websync.chat: a request to join channels as a chat user.
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.BaseInputArgs;
import fm.websync.Client;

public class JoinArgs extends BaseInputArgs
{
	String[] __channels;
	String __tag;
	String __userId;
	String __userNickname;
	SingleAction<JoinSuccessArgs> __onSuccess;
	SingleAction<JoinFailureArgs> __onFailure;
	SingleAction<JoinReceiveArgs> __onReceive;
	SingleAction<UserJoinArgs> __onUserJoin;
	SingleAction<UserLeaveArgs> __onUserLeave;
	// The client that joined, set by the server.
	Client __client;

	public JoinArgs(String[] channels, String tag)
	{
		__channels = channels;
		__tag = tag;
	}

	public void setOnFailure(SingleAction<JoinFailureArgs> value)
	{
		__onFailure = value;
	}

	public void setOnReceive(SingleAction<JoinReceiveArgs> value)
	{
		__onReceive = value;
	}

	public void setOnSuccess(SingleAction<JoinSuccessArgs> value)
	{
		__onSuccess = value;
	}

	public void setOnUserJoin(SingleAction<UserJoinArgs> value)
	{
		__onUserJoin = value;
	}

	public void setOnUserLeave(SingleAction<UserLeaveArgs> value)
	{
		__onUserLeave = value;
	}

	public void setUserId(String value)
	{
		__userId = value;
	}

	public void setUserNickname(String value)
	{
		__userNickname = value;
	}
}
