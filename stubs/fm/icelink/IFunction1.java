// Stand-in for the outside package fm.icelink: a function of one value.
package fm.icelink;

public interface IFunction1<T, R>
{
	R invoke(T value);
}
