// Stand-in for the outside package fm.websync.chat: the answer to a leave.
package fm.websync.chat;

import fm.websync.BaseSuccessArgs;

public class LeaveSuccessArgs extends BaseSuccessArgs
{
}
