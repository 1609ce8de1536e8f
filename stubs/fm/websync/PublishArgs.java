// Stand-in for the outside package fm.websync: a message to publish on a channel.
package fm.websync;

import fm.SingleAction;

public class PublishArgs extends BaseInputArgs
{
	private String _channel;
	public String getChannel()
	{
		return _channel;
	}

	private String _dataJson;
	public String getDataJson()
	{
		return _dataJson;
	}

	private SingleAction<PublishFailureArgs> _onFailure;
	public SingleAction<PublishFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	private String _tag;
	public String getTag()
	{
		return _tag;
	}

	public PublishArgs(String channel, String dataJson, String tag)
	{
		_channel = channel;
		_dataJson = dataJson;
		_tag = tag;
	}

	public void setOnFailure(SingleAction<PublishFailureArgs> value)
	{
		_onFailure = value;
	}
}
