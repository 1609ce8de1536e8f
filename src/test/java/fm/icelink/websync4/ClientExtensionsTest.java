/*
 * Drives ClientExtensions.joinConference and leaveConference against an in-process server. It
 * checks the results through two records: the _events list, filled by the handlers that args() and
 * leaveArgs() attach, and maps filled by links(), which keep each Connection under the peer's
 * instance id. Because the server answers at once, each join, publish and leave has finished when
 * its call returns, so the assertions follow straight after. state() reads the State stored on the
 * client to reach the join's own connection collection.
 */
package fm.icelink.websync4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.SingleAction;
import fm.icelink.Candidate;
import fm.icelink.Connection;
import fm.icelink.ConnectionState;
import fm.icelink.Future;
import fm.icelink.IAction2;
import fm.icelink.IFunction1;
import fm.icelink.SessionDescription;
import fm.websync.Client;
import fm.websync.PublishArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;

public class ClientExtensionsTest
{
	// Each test has a server of its own.
	private String _url = "inprocess://" + UUID.randomUUID();
	// What reached the handlers, in order.
	private ArrayList<String> _events = new ArrayList<String>();

	/**
	 * Each event line names its source, so an assertion can compare the whole ordered list; a
	 * receive line holds the receiving client's id, the data and the publisher's id.
	 */
	private JoinConferenceArgs args(IFunction1<PeerClient, Connection> onRemoteClient)
	{
		JoinConferenceArgs args = new JoinConferenceArgs("/conference", onRemoteClient);
		args.setOnReceive(new SingleAction<JoinConferenceReceiveArgs>()
		{
			public void invoke(JoinConferenceReceiveArgs e)
			{
				_events.add(id(e.getClient()) + " got " + e.getDataJson() + " from " + e.getPublishingPeer().getInstanceId());
			}
		});
		args.setOnSuccess(new SingleAction<JoinConferenceSuccessArgs>()
		{
			public void invoke(JoinConferenceSuccessArgs e)
			{
				_events.add("joined " + e.getConferenceChannel() + " with " + e.getUsers().length);
			}
		});
		args.setOnFailure(new SingleAction<JoinConferenceFailureArgs>()
		{
			public void invoke(JoinConferenceFailureArgs e)
			{
				_events.add("join failed");
			}
		});
		return args;
	}

	/**
	 * The string form of the instance id is the key for peers: PeerClient ids, Connection ids and
	 * the links maps all use it.
	 */
	private static String id(Client client)
	{
		return client.getInstanceId().toString();
	}

	private Client join(IFunction1<PeerClient, Connection> onRemoteClient)
	{
		Client client = new Client(_url);
		ClientExtensions.joinConference(client, args(onRemoteClient));
		return client;
	}

	private LeaveConferenceArgs leaveArgs()
	{
		LeaveConferenceArgs args = new LeaveConferenceArgs("/conference");
		args.setOnSuccess(new SingleAction<LeaveConferenceSuccessArgs>()
		{
			public void invoke(LeaveConferenceSuccessArgs e)
			{
				_events.add("left");
			}
		});
		args.setOnFailure(new SingleAction<LeaveConferenceFailureArgs>()
		{
			public void invoke(LeaveConferenceFailureArgs e)
			{
				_events.add("leave failed");
			}
		});
		return args;
	}

	/**
	 * Makes a connection for each peer and keeps it under the peer's id.
	 */
	private static IFunction1<PeerClient, Connection> links(final HashMap<String, Connection> links)
	{
		return new IFunction1<PeerClient, Connection>()
		{
			public Connection invoke(PeerClient peer)
			{
				Connection connection = new Connection();
				links.put(peer.getInstanceId(), connection);
				return connection;
			}
		};
	}

	/**
	 * Null when the client has not joined "/conference" or has left it.
	 */
	private static State state(Client client)
	{
		return (State)client.getDynamicValue("/conference");
	}

	@Test
	public void joinGivesTheConferenceChannelAndTheUsersPresent()
	{
		// Each join's users count is the number of users already present: 0, then 1, then 2.
		join(links(new HashMap<String, Connection>()));
		join(links(new HashMap<String, Connection>()));
		join(links(new HashMap<String, Connection>()));
		assertEquals(Arrays.asList("joined /conference with 0", "joined /conference with 1", "joined /conference with 2"), _events);
	}

	@Test
	public void everyPairIsConnectedUnderThePeersId()
	{
		ArrayList<HashMap<String, Connection>> links = new ArrayList<HashMap<String, Connection>>();
		ArrayList<Client> clients = new ArrayList<Client>();
		for (int i = 0; i < 3; i++)
		{
			links.add(new HashMap<String, Connection>());
			clients.add(join(links(links.get(i))));
		}
		for (int i = 0; i < 3; i++)
		{
			assertEquals(2, links.get(i).size());
			for (Client peer : clients)
			{
				Connection connection = links.get(i).get(id(peer));
				// The client's own id has no entry in its map, so the left side of the or guards
				// the null connection. Each other peer's connection must be Connected and carry
				// that peer's id.
				assertTrue(peer == clients.get(i) || connection.getState() == ConnectionState.Connected && connection.getId().equals(id(peer)));
			}
		}
	}

	/**
	 * The answerer's connection records the order of remote signalling: the candidate arrives
	 * before the offer, and both sides still reach Connected.
	 */
	@Test
	public void aCandidateBeforeTheOfferMakesTheConnection()
	{
		final ArrayList<String> remote = new ArrayList<String>();
		HashMap<String, Connection> links = new HashMap<String, Connection>();
		Client offerer = join(links(links));
		Client answerer = join(new IFunction1<PeerClient, Connection>()
		{
			public Connection invoke(PeerClient peer)
			{
				return new Connection()
				{
					public Future<Candidate> addRemoteCandidate(Candidate value)
					{
						remote.add("candidate");
						return super.addRemoteCandidate(value);
					}

					public Future<SessionDescription> setRemoteDescription(SessionDescription value)
					{
						remote.add("offer");
						return super.setRemoteDescription(value);
					}
				};
			}
		});
		assertEquals(Arrays.asList("candidate", "offer"), remote);
		assertEquals(ConnectionState.Connected, state(answerer).getConnections().getById(id(offerer)).getState());
		assertEquals(ConnectionState.Connected, links.get(id(answerer)).getState());
	}

	@Test
	public void onlyMessagesReachOnReceive()
	{
		Client a = join(links(new HashMap<String, Connection>()));
		Client b = join(links(new HashMap<String, Connection>()));
		_events.clear();
		a.publish(new PublishArgs("/conference", "1", null));
		// A message on b's instance channel, with a value that is not one of the signalling ones,
		// still reaches b's OnReceive. The conference message reaches both a and b, and a hears
		// its own.
		a.publish(new PublishArgs("/fm.icelink.websync.instance/conference/" + id(b), "2", "other"));
		assertEquals(Arrays.asList(id(a) + " got 1 from " + id(a), id(b) + " got 1 from " + id(a), id(b) + " got 2 from " + id(a)), _events);
	}

	@Test
	public void aPeerThatLeavesIsUnlinkedAndLinkedAgainWhenItComesBack()
	{
		HashMap<String, Connection> links = new HashMap<String, Connection>();
		HashMap<String, Connection> answererLinks = new HashMap<String, Connection>();
		// A peer that sends no candidates: its offer comes first and makes the connection.
		Client quiet = join(new IFunction1<PeerClient, Connection>()
		{
			public Connection invoke(PeerClient peer)
			{
				return new Connection()
				{
					public void addOnLocalCandidate(IAction2<Connection, Candidate> value)
					{
					}
				};
			}
		});
		Client offerer = join(links(links));
		// Closing the link to quiet takes it out of offerer's collection at once, before quiet
		// leaves.
		links.get(id(quiet)).close();
		assertEquals(0, state(offerer).getConnections().getValues().length);
		ClientExtensions.leaveConference(quiet, leaveArgs());

		Client answerer = join(links(answererLinks));
		Connection old = answererLinks.get(id(offerer));
		// When offerer leaves, answerer's link to it is closed and taken out of answerer's
		// collection.
		ClientExtensions.leaveConference(offerer, leaveArgs());
		assertEquals(ConnectionState.Closed, old.getState());
		assertEquals(0, state(answerer).getConnections().getValues().length);

		// The same client joins again with a new args object, and both maps get a new connection
		// under the same key. Answerer then holds one link, not the old one as well.
		ClientExtensions.joinConference(offerer, args(links(links)));
		assertEquals(ConnectionState.Connected, links.get(id(answerer)).getState());
		assertEquals(ConnectionState.Connected, answererLinks.get(id(offerer)).getState());
		assertEquals(1, state(answerer).getConnections().getValues().length);
	}

	@Test
	public void leaveClosesEveryConnectionAndASecondLeaveSucceedsAtOnce()
	{
		HashMap<String, Connection> links = new HashMap<String, Connection>();
		Client a = join(links(links));
		Client b = join(links(new HashMap<String, Connection>()));
		_events.clear();
		ClientExtensions.leaveConference(a, leaveArgs());
		// The second leave finds no State and still reports success, so "left" is recorded twice.
		ClientExtensions.leaveConference(a, leaveArgs());
		assertEquals(Arrays.asList("left", "left"), _events);
		assertEquals(ConnectionState.Closed, links.get(id(b)).getState());
		assertNull(state(a));
	}

	@Test
	public void emptyChannelsThrowAndRefusalsReachOnFailure()
	{
		Client client = new Client(_url);
		for (Runnable call : Arrays.asList(new Runnable()
		{
			public void run()
			{
				ClientExtensions.joinConference(client, new JoinConferenceArgs("", null));
			}
		}, new Runnable()
		{
			public void run()
			{
				ClientExtensions.leaveConference(client, new LeaveConferenceArgs(null));
			}
		}))
		{
			try
			{
				call.run();
				// AssertionError is not a RuntimeException, so it escapes the catch below and
				// fails the test when a call does not throw.
				throw new AssertionError("no exception");
			}
			catch (RuntimeException exception)
			{
			}
		}

		JoinConferenceArgs refused = args(null);
		refused.setConferenceChannel("conference");
		// A channel without a leading slash is not thrown on but refused through OnFailure, and
		// nothing is stored on the client under it.
		ClientExtensions.joinConference(client, refused);
		assertNull(client.getDynamicValue("conference"));
		// A planted State keeps the leave from succeeding at once as in the double-leave test;
		// this client never joined, and the leave ends in OnFailure.
		client.setDynamicValue("/conference", new State());
		ClientExtensions.leaveConference(client, leaveArgs());
		assertEquals(Arrays.asList("join failed", "leave failed"), _events);
	}

	@Test
	public void signallingThatCannotBeUsedIsDropped()
	{
		// b's function returns null and c's throws, so neither gets a connection. a then sends b
		// an unreadable offer or answer, an unreadable candidate and an answer to no offer, and
		// none of them reaches OnReceive or makes a connection.
		Client a = join(links(new HashMap<String, Connection>()));
		Client b = join(new IFunction1<PeerClient, Connection>()
		{
			public Connection invoke(PeerClient peer)
			{
				return null;
			}
		});
		Client c = join(new IFunction1<PeerClient, Connection>()
		{
			public Connection invoke(PeerClient peer)
			{
				throw new RuntimeException("refused");
			}
		});
		_events.clear();
		String answer = new SessionDescription(false, "sdp").toJson();
		for (String[] message : new String[][] { { "x", "fm.icelink.websync.offeranswer" }, { "x", "fm.icelink.websync.candidate" }, { answer, "fm.icelink.websync.offeranswer" } })
		{
			a.publish(new PublishArgs("/fm.icelink.websync.instance/conference/" + id(b), message[0], message[1]));
		}
		assertEquals(0, _events.size());
		assertEquals(0, state(b).getConnections().getValues().length + state(c).getConnections().getValues().length);
	}
}
