// Stand-in for the outside package fm: a callback that takes one value.
package fm;

public interface SingleAction<T>
{
	void invoke(T value);
}
