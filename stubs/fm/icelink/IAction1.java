// Stand-in for the outside package fm.icelink: a callback that takes one value.
package fm.icelink;

public interface IAction1<T>
{
	void invoke(T value);
}
