package fm.icelink.websync4;

import fm.websync.BaseSuccessArgs;
import fm.websync.chat.ChatUser;

/**
 * Arguments for a successful conference join, with the users present.
 */
public class JoinConferenceSuccessArgs extends BaseSuccessArgs
{
	String __conferenceChannel;
	public String getConferenceChannel()
	{
		return __conferenceChannel;
	}

	ChatUser[] __users;
	public ChatUser[] getUsers()
	{
		return __users;
	}
}
