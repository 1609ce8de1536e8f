// Stand-in for the outside package fm.websync: how a message reached the client.
package fm.websync;

public enum ConnectionType
{
	InProcess
}
