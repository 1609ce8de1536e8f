// Stand-in for the outside package fm.icelink: the states of a Connection.
package fm.icelink;

public enum ConnectionState
{
	New, Connecting, Connected, Failed, Closed
}
