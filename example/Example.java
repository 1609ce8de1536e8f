// Plays the caller's part: three clients on one in-process server join "/conference" and link to
// each other, one publishes a message, a join with an empty channel throws, and one leaves.
import fm.SingleAction;
import fm.icelink.Connection;
import fm.icelink.ConnectionState;
import fm.icelink.IAction1;
import fm.icelink.IFunction1;
import fm.icelink.websync4.ClientExtensions;
import fm.icelink.websync4.JoinConferenceArgs;
import fm.icelink.websync4.JoinConferenceReceiveArgs;
import fm.icelink.websync4.JoinConferenceSuccessArgs;
import fm.icelink.websync4.LeaveConferenceArgs;
import fm.icelink.websync4.LeaveConferenceSuccessArgs;
import fm.icelink.websync4.PeerClient;
import fm.websync.Client;
import fm.websync.PublishArgs;

public class Example
{
	public static void main(String[] args)
	{
		Client[] clients = new Client[3];
		for (int i = 0; i < clients.length; i++)
		{
			final String name = "client" + (i + 1);
			// All three clients use the same in-process URL, so they reach one server and see each
			// other in the conference.
			clients[i] = new Client("inprocess://example");
			// The join calls this function once for each peer to link, and returning a new
			// Connection links that pair.
			JoinConferenceArgs joinArgs = new JoinConferenceArgs("/conference", new IFunction1<PeerClient, Connection>()
			{
				public Connection invoke(PeerClient peer)
				{
					Connection connection = new Connection();
					connection.addOnStateChange(new IAction1<Connection>()
					{
						public void invoke(Connection c)
						{
							// Intermediate states such as Connecting are skipped; only the
							// Connected and Closed states are printed.
							if (c.getState() == ConnectionState.Connected || c.getState() == ConnectionState.Closed)
							{
								System.out.println(name + ": link to " + c.getId() + " " + c.getState());
							}
						}
					});
					return connection;
				}
			});
			joinArgs.setOnSuccess(new SingleAction<JoinConferenceSuccessArgs>()
			{
				public void invoke(JoinConferenceSuccessArgs e)
				{
					// The users count is those already present, so with the in-process server it
					// reads 0, 1 and 2 for the three joins in turn.
					System.out.println(name + " (" + e.getClient().getInstanceId() + ") joined " + e.getConferenceChannel() + "; users present: " + e.getUsers().length);
				}
			});
			joinArgs.setOnReceive(new SingleAction<JoinConferenceReceiveArgs>()
			{
				public void invoke(JoinConferenceReceiveArgs e)
				{
					// The publisher hears its own message too; only the others print it.
					if (!e.getPublishingPeer().getInstanceId().equals(e.getClient().getInstanceId().toString()))
					{
						System.out.println(name + ": received " + e.getDataJson() + " from " + e.getPublishingPeer().getInstanceId());
					}
				}
			});
			// The in-process server answers at once, so each join, and the links it makes with
			// earlier clients, has finished when this returns.
			ClientExtensions.joinConference(clients[i], joinArgs);
		}

		// The data is JSON, so the text needs its own quotes to be a JSON string.
		clients[0].publish(new PublishArgs("/conference", "\"hello from client1\"", null));

		try
		{
			// An empty channel makes the call throw rather than reach an OnFailure handler.
			ClientExtensions.joinConference(clients[0], new JoinConferenceArgs("", null));
		}
		catch (RuntimeException exception)
		{
			System.out.println("Join with an empty conference channel: " + exception.getCause().getMessage());
		}

		LeaveConferenceArgs leaveArgs = new LeaveConferenceArgs("/conference");
		leaveArgs.setOnSuccess(new SingleAction<LeaveConferenceSuccessArgs>()
		{
			public void invoke(LeaveConferenceSuccessArgs e)
			{
				System.out.println("client1 left " + e.getConferenceChannel());
			}
		});
		// With the default unlink setting, leaving closes client1's links, so the other clients
		// print Closed for their links to it.
		ClientExtensions.leaveConference(clients[0], leaveArgs);
	}
}
