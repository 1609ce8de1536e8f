// Stand-in for the outside package fm.websync: the answer to a request that succeeded.
package fm.websync;

public abstract class BaseSuccessArgs extends BaseOutputArgs
{
}
