// Stand-in for the outside package fm.icelink: a network candidate, carried as JSON.
package fm.icelink;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class Candidate
{
	// JSON field names.
	private String candidate;

	public Candidate(String value)
	{
		candidate = value;
	}

	/**
	 * Returns null for text that is not a candidate.
	 */
	public static Candidate fromJson(String json)
	{
		try
		{
			Candidate value = new Gson().fromJson(json, Candidate.class);
			return value == null || value.candidate == null ? null : value;
		}
		catch (JsonParseException exception)
		{
			return null;
		}
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}
}
