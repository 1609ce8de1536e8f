// Stand-in for the outside package fm.websync: what every request carries. The in-process server
// always answers at once, on the client's own request URL.
package fm.websync;

public abstract class BaseInputArgs extends Extensible
{
	private String _requestUrl;
	public String getRequestUrl()
	{
		return _requestUrl;
	}

	private Boolean _synchronous;
	public Boolean getSynchronous()
	{
		return _synchronous;
	}

	public void setRequestUrl(String value)
	{
		_requestUrl = value;
	}

	public void setSynchronous(Boolean value)
	{
		_synchronous = value;
	}
}
