// Stand-in for the outside package fm.websync: the answer to a request that failed.
package fm.websync;

public abstract class BaseFailureArgs extends BaseOutputArgs
{
	private Exception _exception;
	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}
}
