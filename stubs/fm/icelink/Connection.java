// Stand-in for the outside package fm.icelink: a peer connection with no media or network stack.
// It trades descriptions and candidates and moves New -> Connecting -> Connected once both
// descriptions are set and a remote candidate is in; close() makes it Closed. A closed connection
// refuses what comes after.
package fm.icelink;

import java.util.ArrayList;
import java.util.UUID;

public class Connection
{
	private String _id;
	private ConnectionState _state = ConnectionState.New;
	private SessionDescription _localDescription;
	private SessionDescription _remoteDescription;
	private boolean _remoteCandidate;
	private ArrayList<IAction1<Connection>> __onStateChange = new ArrayList<IAction1<Connection>>();
	private ArrayList<IAction2<Connection, Candidate>> __onLocalCandidate = new ArrayList<IAction2<Connection, Candidate>>();

	public void addOnLocalCandidate(IAction2<Connection, Candidate> value)
	{
		__onLocalCandidate.add(value);
	}

	public void addOnStateChange(IAction1<Connection> value)
	{
		__onStateChange.add(value);
	}

	public Future<Candidate> addRemoteCandidate(Candidate value)
	{
		if (getState() != ConnectionState.Closed)
		{
			_remoteCandidate = true;
			update();
		}
		return result(value);
	}

	public void close()
	{
		setState(ConnectionState.Closed);
	}

	public Future<SessionDescription> createAnswer()
	{
		return _remoteDescription != null && _remoteDescription.getIsOffer() ? result(new SessionDescription(false, UUID.randomUUID().toString())) : failure("No remote offer to answer.");
	}

	public Future<SessionDescription> createOffer()
	{
		return result(new SessionDescription(true, UUID.randomUUID().toString()));
	}

	private <T> Future<T> failure(String message)
	{
		Future<T> future = new Future<T>();
		future.reject(new Exception(message));
		return future;
	}

	public String getId()
	{
		return _id;
	}

	public SessionDescription getLocalDescription()
	{
		return _localDescription;
	}

	public ConnectionState getState()
	{
		return _state;
	}

	public void removeOnLocalCandidate(IAction2<Connection, Candidate> value)
	{
		IAction2<Connection, Candidate> actionToRemove = value;
		if (value instanceof IActionDelegate2<?, ?>)
		{
			actionToRemove = Global.findIActionDelegate2WithId(__onLocalCandidate, ((IActionDelegate2<?, ?>)value).getId());
		}
		__onLocalCandidate.remove(actionToRemove);
	}

	/**
	 * Resolves with the value, or fails once the connection is closed.
	 */
	private <T> Future<T> result(T value)
	{
		if (getState() == ConnectionState.Closed)
		{
			return failure("Connection is closed.");
		}
		Future<T> future = new Future<T>();
		future.resolve(value);
		return future;
	}

	public void setId(String value)
	{
		_id = value;
	}

	/**
	 * Stores the description, then gathers: each local-candidate handler gets a candidate.
	 */
	public Future<SessionDescription> setLocalDescription(SessionDescription value)
	{
		if (getState() != ConnectionState.Closed)
		{
			_localDescription = value;
			update();
			// This stub raises one made-up candidate to each handler inside this call; IceLink's
			// connection gathers candidates from the network and raises them afterwards.
			Candidate candidate = new Candidate("candidate:" + UUID.randomUUID());
			for (IAction2<Connection, Candidate> action : new ArrayList<IAction2<Connection, Candidate>>(__onLocalCandidate))
			{
				action.invoke(this, candidate);
			}
		}
		return result(value);
	}

	public Future<SessionDescription> setRemoteDescription(SessionDescription value)
	{
		if (getState() != ConnectionState.Closed)
		{
			_remoteDescription = value;
			update();
		}
		return result(value);
	}

	private void setState(ConnectionState value)
	{
		if (_state != value && _state != ConnectionState.Closed)
		{
			_state = value;
			for (IAction1<Connection> action : new ArrayList<IAction1<Connection>>(__onStateChange))
			{
				action.invoke(this);
			}
		}
	}

	private void update()
	{
		// Here Connected needs only both descriptions and one remote candidate; IceLink's
		// connection reaches it only after connectivity checks succeed.
		setState(_localDescription != null && _remoteDescription != null && _remoteCandidate ? ConnectionState.Connected : ConnectionState.Connecting);
	}
}
