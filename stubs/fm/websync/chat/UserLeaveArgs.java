// Stand-in for the outside package fm.websync.chat: another user left a channel of this client.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;

public class UserLeaveArgs extends BaseOutputArgs
{
	private ChatUser _leftUser;
	public ChatUser getLeftUser()
	{
		return _leftUser;
	}

	public UserLeaveArgs(ChatUser leftUser)
	{
		_leftUser = leftUser;
	}
}
