// Stand-in for the outside package fm.icelink: logs exceptions that an application handler threw.
package fm.icelink;

public class Unhandled
{
	public static void logException(Exception exception, String location)
	{
		Log.error("Unhandled exception in " + location + ":", exception);
	}
}
