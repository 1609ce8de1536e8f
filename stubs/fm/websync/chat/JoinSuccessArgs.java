// Stand-in for the outside package fm.websync.chat: the answer to a join, with the users present.
package fm.websync.chat;

import fm.websync.BaseSuccessArgs;

public class JoinSuccessArgs extends BaseSuccessArgs
{
	private ChatUser[] _users;
	public ChatUser[] getUsers()
	{
		return _users;
	}

	public JoinSuccessArgs(ChatUser[] users)
	{
		_users = users;
	}
}
