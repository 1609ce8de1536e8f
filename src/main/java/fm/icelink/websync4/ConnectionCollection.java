/*
 * Keeps a list of local-candidate subscribers at the collection level and wires each connection to
 * it. When a connection is added, a listener is attached that forwards its local candidates
 * through processLocalCandidate to every subscriber. When a connection is removed, that listener
 * is detached by id and the connection is closed. The join arguments given to the constructor are
 * stored for callers to read.
 */
package fm.icelink.websync4;

import fm.icelink.Candidate;
import fm.icelink.Connection;
import fm.icelink.Global;
import fm.icelink.IAction2;
import fm.icelink.IActionDelegate2;

import java.util.ArrayList;
import java.util.List;

class ConnectionCollection extends fm.icelink.ConnectionCollection
{
	public void addOnLocalCandidate(IAction2<Connection, Candidate> value)
	{
		__onLocalCandidate.add(value);
	}
	private List<IAction2<Connection, Candidate>> __onLocalCandidate = new ArrayList<IAction2<Connection, Candidate>>();

	@Override
	protected void addSuccess(Connection value)
	{
		super.addSuccess(value);

		value.addOnLocalCandidate(new IActionDelegate2<Connection, Candidate>()
		{
			// This id must equal the one in removeSuccess, because the delegate built there is a
			// different object and can only be matched to this one by id.
			public String getId() { return "fm.icelink.websync4.ConnectionCollection.processLocalCandidate"; }
			public void invoke(Connection connection, Candidate candidate)
			{
				processLocalCandidate(connection, candidate);
			}
		});
	}

	public ConnectionCollection(JoinConferenceArgs joinArgs)
	{
		super();

		setJoinArgs(joinArgs);
	}

	private JoinConferenceArgs _joinArgs;
	public JoinConferenceArgs getJoinArgs()
	{
		return _joinArgs;
	}

	private void processLocalCandidate(Connection source, Candidate value)
	{
		IAction2<Connection, Candidate> onLocalCandidate = _onLocalCandidate;
		if (onLocalCandidate != null)
		{
			onLocalCandidate.invoke(source, value);
		}
	}
	private IAction2<Connection, Candidate> _onLocalCandidate = new IAction2<Connection, Candidate>()
	{ 
		public void invoke(Connection source, Candidate value)
		{
			// Iterating over a copy lets a handler add or remove subscribers during dispatch
			// without a ConcurrentModificationException.
			for (IAction2<Connection, Candidate> action : new ArrayList<IAction2<Connection, Candidate>>(__onLocalCandidate))
			{
				action.invoke(source, value);
			}
		}
	}; 

	public void removeOnLocalCandidate(IAction2<Connection, Candidate> value)
	{
		IAction2<Connection, Candidate> actionToRemove = value;
		if (value instanceof IActionDelegate2<?, ?>)
		{
			// A delegate passed here may be a new object that only shares an id with the stored
			// one, so the stored instance is looked up by id; if none is found, the value itself
			// is tried, and removing an absent item does nothing.
			actionToRemove = Global.findIActionDelegate2WithId(__onLocalCandidate, ((IActionDelegate2<?, ?>)value).getId());
			if (actionToRemove == null) actionToRemove = value;
		}
		__onLocalCandidate.remove(actionToRemove);
	}

	@Override
	protected void removeSuccess(Connection value)
	{
		super.removeSuccess(value);

		value.removeOnLocalCandidate(new IActionDelegate2<Connection, Candidate>()
		{
			public String getId() { return "fm.icelink.websync4.ConnectionCollection.processLocalCandidate"; }
			public void invoke(Connection connection, Candidate candidate)
			{
				processLocalCandidate(connection, candidate);
			}
		});

		// The connection is closed only after its listener is detached, so nothing it emits while
		// closing is forwarded.
		value.close();
	}

	private void setJoinArgs(JoinConferenceArgs value)
	{
		_joinArgs = value;
	}
}
