// Stand-in for the outside package fm.websync: what every answer or event carries.
package fm.websync;

import java.util.Date;

public abstract class BaseOutputArgs extends Extensible
{
	private Client _client;
	public Client getClient()
	{
		return _client;
	}

	private Date _timestamp = new Date();
	public Date getTimestamp()
	{
		return _timestamp;
	}

	public void setClient(Client value)
	{
		_client = value;
	}

	public void setTimestamp(Date value)
	{
		_timestamp = value;
	}
}
