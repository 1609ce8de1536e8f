// Stand-in for the outside package fm.icelink: string helpers.
package fm.icelink;

public class StringExtensions
{
	public static String concat(String... values)
	{
		return String.join("", values);
	}

	/**
	 * Replaces each placeholder {0}, {1}, ... with the value at that index.
	 */
	public static String format(String format, Object... values)
	{
		for (int i = 0; i < values.length; i++)
		{
			format = format.replace("{" + i + "}", String.valueOf(values[i]));
		}
		return format;
	}

	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}
}
