// Stand-in for the outside package fm.websync.chat: a user of the chat, with the records bound to
// its client.
package fm.websync.chat;

import fm.websync.Record;

import java.util.HashMap;

public class ChatUser
{
	private HashMap<String, Record> _boundRecords;
	public HashMap<String, Record> getBoundRecords()
	{
		return _boundRecords;
	}

	private String _userId;
	public String getUserId()
	{
		return _userId;
	}

	private String _userNickname;
	public String getUserNickname()
	{
		return _userNickname;
	}

	public ChatUser(String userId, String userNickname, HashMap<String, Record> boundRecords)
	{
		_userId = userId;
		_userNickname = userNickname;
		_boundRecords = boundRecords;
	}
}
