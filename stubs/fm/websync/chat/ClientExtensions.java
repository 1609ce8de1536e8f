// Stand-in for the outside package fm.websync.chat, and for the server behind it: an in-process
// server, one per request URL, with no network. A join subscribes the client to every channel as
// a chat user; a publish reaches every subscriber of the channel; a leave unsubscribes. Members
// hear of users that join or leave their channels. Handlers may join, leave or publish while they
// are called.
package fm.websync.chat;

import com.google.gson.Gson;
import fm.SingleAction;
import fm.websync.BaseFailureArgs;
import fm.websync.BaseInputArgs;
import fm.websync.BaseOutputArgs;
import fm.websync.Client;
import fm.websync.PublishArgs;
import fm.websync.PublishFailureArgs;
import fm.websync.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class ClientExtensions
{
	// For each request URL, each channel's members, by the join that subscribed them.
	private static HashMap<String, HashMap<String, ArrayList<JoinArgs>>> __servers = new HashMap<String, HashMap<String, ArrayList<JoinArgs>>>();

	/**
	 * The server's side of Client.publish: the message reaches every subscriber of the channel.
	 */
	public static void deliver(Client client, PublishArgs args)
	{
		HashMap<String, ArrayList<JoinArgs>> server = server(client);
		if (!args.getChannel().startsWith("/"))
		{
			fail(args.getOnFailure(), new PublishFailureArgs(), client, args, "Invalid channel: " + args.getChannel());
			return;
		}
		ChatUser publishingUser = null;
		for (ArrayList<JoinArgs> members : server.values())
		{
			for (JoinArgs member : members)
			{
				if (member.__client == client)
				{
					publishingUser = user(member);
				}
			}
		}
		ArrayList<JoinArgs> members = members(server, args.getChannel());
		for (JoinArgs member : new ArrayList<JoinArgs>(members))
		{
			if (member.__onReceive != null && members.contains(member))
			{
				member.__onReceive.invoke(output(new JoinReceiveArgs(args.getChannel(), args.getDataJson(), args.getTag(), publishingUser, client), member.__client, member));
			}
		}
	}

	private static <T extends BaseFailureArgs> void fail(SingleAction<T> onFailure, T e, Client client, BaseInputArgs args, String message)
	{
		output(e, client, args).setException(new Exception(message));
		if (onFailure != null)
		{
			onFailure.invoke(e);
		}
	}

	/**
	 * Fails for a channel that does not start with "/"; otherwise answers with the users already
	 * there, then tells the other members.
	 */
	public static Client join(Client client, JoinArgs args)
	{
		HashMap<String, ArrayList<JoinArgs>> server = server(client);
		for (String channel : args.__channels)
		{
			if (!channel.startsWith("/"))
			{
				fail(args.__onFailure, new JoinFailureArgs(), client, args, "Invalid channel: " + channel);
				return client;
			}
		}
		client.getBoundRecords().put("userId", new Record("userId", new Gson().toJson(args.__userId)));
		client.getBoundRecords().put("userNickname", new Record("userNickname", new Gson().toJson(args.__userNickname)));
		args.__client = client;
		LinkedHashMap<String, ChatUser> users = new LinkedHashMap<String, ChatUser>();
		for (String channel : args.__channels)
		{
			for (JoinArgs member : members(server, channel))
			{
				users.put(member.__userId, user(member));
			}
			members(server, channel).add(args);
		}
		if (args.__onSuccess != null)
		{
			args.__onSuccess.invoke(output(new JoinSuccessArgs(users.values().toArray(new ChatUser[0])), client, args));
		}
		for (String channel : args.__channels)
		{
			for (JoinArgs member : new ArrayList<JoinArgs>(members(server, channel)))
			{
				if (member != args && member.__onUserJoin != null)
				{
					member.__onUserJoin.invoke(output(new UserJoinArgs(user(args)), member.__client, member));
				}
			}
		}
		return client;
	}

	/**
	 * Fails for a channel the client has not joined; otherwise unsubscribes, answers, then tells
	 * the remaining members.
	 */
	public static Client leave(Client client, LeaveArgs args)
	{
		HashMap<String, ArrayList<JoinArgs>> server = server(client);
		JoinArgs[] left = new JoinArgs[args.__channels.length];
		for (int i = 0; i < left.length; i++)
		{
			for (JoinArgs member : members(server, args.__channels[i]))
			{
				if (member.__client == client)
				{
					left[i] = member;
				}
			}
			if (left[i] == null)
			{
				fail(args.__onFailure, new LeaveFailureArgs(), client, args, "Not joined: " + args.__channels[i]);
				return client;
			}
		}
		for (int i = 0; i < left.length; i++)
		{
			members(server, args.__channels[i]).remove(left[i]);
		}
		if (args.__onSuccess != null)
		{
			args.__onSuccess.invoke(output(new LeaveSuccessArgs(), client, args));
		}
		for (int i = 0; i < left.length; i++)
		{
			for (JoinArgs member : new ArrayList<JoinArgs>(members(server, args.__channels[i])))
			{
				if (member.__onUserLeave != null)
				{
					member.__onUserLeave.invoke(output(new UserLeaveArgs(user(left[i])), member.__client, member));
				}
			}
		}
		return client;
	}

	private static ArrayList<JoinArgs> members(HashMap<String, ArrayList<JoinArgs>> server, String channel)
	{
		if (!server.containsKey(channel))
		{
			server.put(channel, new ArrayList<JoinArgs>());
		}
		return server.get(channel);
	}

	private static <T extends BaseOutputArgs> T output(T e, Client client, BaseInputArgs args)
	{
		e.setClient(client);
		e.setDynamicProperties(args.getDynamicProperties());
		e.copyExtensions(args);
		return e;
	}

	private static HashMap<String, ArrayList<JoinArgs>> server(Client client)
	{
		if (!__servers.containsKey(client.getRequestUrl()))
		{
			__servers.put(client.getRequestUrl(), new HashMap<String, ArrayList<JoinArgs>>());
		}
		return __servers.get(client.getRequestUrl());
	}

	private static ChatUser user(JoinArgs member)
	{
		return new ChatUser(member.__userId, member.__userNickname, member.__client.getBoundRecords());
	}
}
