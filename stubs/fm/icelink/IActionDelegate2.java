// Stand-in for the outside package fm.icelink: a two-value callback with an id, so that another
// instance with the same id can remove it.
package fm.icelink;

public interface IActionDelegate2<T1, T2> extends IAction2<T1, T2>
{
	String getId();
}
