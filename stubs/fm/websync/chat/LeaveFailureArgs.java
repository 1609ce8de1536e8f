// Stand-in for the outside package fm.websync.chat: the answer to a leave that the server refused.
package fm.websync.chat;

import fm.websync.BaseFailureArgs;

public class LeaveFailureArgs extends BaseFailureArgs
{
}
