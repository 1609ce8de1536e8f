// Stand-in for the outside package fm.websync: the answer to a publish that failed.
package fm.websync;

public class PublishFailureArgs extends BaseFailureArgs
{
}
