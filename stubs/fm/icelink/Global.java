// Stand-in for the outside package fm.icelink: helpers for comparing, casting and finding delegates.
package fm.icelink;

import java.util.List;
import java.util.Objects;

public class Global
{
	public static boolean equals(Object value1, Object value2)
	{
		return Objects.equals(value1, value2);
	}

	/**
	 * Returns the first delegate in the list with the given id, or null.
	 */
	public static <T1, T2> IAction2<T1, T2> findIActionDelegate2WithId(List<IAction2<T1, T2>> actions, String id)
	{
		for (IAction2<T1, T2> action : actions)
		{
			if (action instanceof IActionDelegate2<?, ?> && Global.equals(((IActionDelegate2<?, ?>)action).getId(), id))
			{
				return action;
			}
		}
		return null;
	}

	/**
	 * Returns the value as the given type, or null when it is not one.
	 */
	public static <T> T tryCast(Object value, Class<T> type)
	{
		return type.isInstance(value) ? type.cast(value) : null;
	}
}
