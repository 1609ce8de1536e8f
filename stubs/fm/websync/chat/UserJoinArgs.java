// Stand-in for the outside package fm.websync.chat: another user joined a channel of this client.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;

public class UserJoinArgs extends BaseOutputArgs
{
	private ChatUser _joinedUser;
	public ChatUser getJoinedUser()
	{
		return _joinedUser;
	}

	public UserJoinArgs(ChatUser joinedUser)
	{
		_joinedUser = joinedUser;
	}
}
