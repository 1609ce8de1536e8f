// Stand-in for the outside package fm.icelink: a promise of a value that resolves or fails with an
// exception. A failure goes to the next rejection handler of the chain only; what follows a handled
// failure does not run.
package fm.icelink;

import java.util.ArrayList;

public class Future<T>
{
	private boolean _done;
	private T _result;
	private Exception _exception;
	private ArrayList<Runnable> __callbacks = new ArrayList<Runnable>();

	public Future<T> fail(IAction1<Exception> reject)
	{
		return then((IAction1<T>)null, reject);
	}

	private void forward(final Future<T> next)
	{
		listen(new Runnable()
		{
			public void run()
			{
				next.settle(_result, _exception);
			}
		});
	}

	private void listen(Runnable callback)
	{
		if (_done)
		{
			callback.run();
		}
		else
		{
			__callbacks.add(callback);
		}
	}

	void reject(Exception exception)
	{
		settle(null, exception);
	}

	void resolve(T result)
	{
		settle(result, null);
	}

	private void settle(T result, Exception exception)
	{
		_done = true;
		_result = result;
		_exception = exception;
		for (Runnable callback : __callbacks)
		{
			callback.run();
		}
	}

	/**
	 * Runs resolve with the value, then passes on what its future gives.
	 */
	public <R> Future<R> then(final IFunction1<T, Future<R>> resolve, final IAction1<Exception> reject)
	{
		final Future<R> next = new Future<R>();
		listen(new Runnable()
		{
			public void run()
			{
				if (_exception == null)
				{
					try
					{
						resolve.invoke(_result).forward(next);
					}
					catch (Exception exception)
					{
						next.reject(exception);
					}
				}
				else if (reject == null)
				{
					next.reject(_exception);
				}
				else
				{
					// Handled: next never settles.
					reject.invoke(_exception);
				}
			}
		});
		return next;
	}

	/**
	 * Runs resolve (if any) with the value, then passes the same value on.
	 */
	public Future<T> then(final IAction1<T> resolve, IAction1<Exception> reject)
	{
		return then(new IFunction1<T, Future<T>>()
		{
			public Future<T> invoke(T result)
			{
				if (resolve != null)
				{
					resolve.invoke(result);
				}
				Future<T> future = new Future<T>();
				future.resolve(result);
				return future;
			}
		}, reject);
	}
}
