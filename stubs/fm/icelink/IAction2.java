// Stand-in for the outside package fm.icelink: a callback that takes two values.
package fm.icelink;

public interface IAction2<T1, T2>
{
	void invoke(T1 value1, T2 value2);
}
