// Stand-in for the outside package fm.icelink: an offer or an answer, carried as JSON.
package fm.icelink;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class SessionDescription
{
	// JSON field names.
	private String type;
	private String sdp;

	public SessionDescription(boolean isOffer, String sdp)
	{
		type = isOffer ? "offer" : "answer";
		this.sdp = sdp;
	}

	/**
	 * Returns null for text that is not an offer or an answer.
	 */
	public static SessionDescription fromJson(String json)
	{
		try
		{
			SessionDescription value = new Gson().fromJson(json, SessionDescription.class);
			return value == null || value.sdp == null || !(value.getIsOffer() || "answer".equals(value.type)) ? null : value;
		}
		catch (JsonParseException exception)
		{
			return null;
		}
	}

	public boolean getIsOffer()
	{
		return "offer".equals(type);
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}
}
