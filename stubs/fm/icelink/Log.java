// Stand-in for the outside package fm.icelink: writes log lines to standard error.
package fm.icelink;

public class Log
{
	public static void debug(String message)
	{
		System.err.println("DEBUG " + message);
	}

	public static void error(String message)
	{
		System.err.println("ERROR " + message);
	}

	public static void error(String message, Exception exception)
	{
		error(message + " " + exception);
	}
}
