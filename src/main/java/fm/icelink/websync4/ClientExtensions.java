/*
 * Uses a WebSync chat client to join a conference and carries IceLink peer-connection signalling
 * over WebSync publish/subscribe. joinConference builds a State that holds a ConnectionCollection
 * and the unlink flags. It stores that State on the client under the conference channel name, then
 * joins both the conference channel and a per-client instance channel. When another signalling
 * user joins, the OnRemoteClient callback supplies a Connection, whose ID is set to that user's
 * ID, and an offer is published to that user's instance channel. Offers, answers and candidates
 * arriving on this client's instance channel are matched to a connection by user ID.
 * leaveConference finds the stored State again, leaves both channels and, if asked, closes every
 * connection on success.
 */
package fm.icelink.websync4;

import fm.SingleAction;
import fm.icelink.Candidate;
import fm.icelink.Connection;
import fm.icelink.ConnectionState;
import fm.icelink.Future;
import fm.icelink.Global;
import fm.icelink.IAction1;
import fm.icelink.IAction2;
import fm.icelink.IFunction1;
import fm.icelink.Log;
import fm.icelink.SessionDescription;
import fm.icelink.StringExtensions;
import fm.icelink.Unhandled;
import fm.websync.BaseFailureArgs;
import fm.websync.BaseReceiveArgs;
import fm.websync.BaseSuccessArgs;
import fm.websync.Client;
import fm.websync.PublishArgs;
import fm.websync.PublishFailureArgs;
import fm.websync.Record;
import fm.websync.SubscribeReceiveArgs;
import fm.websync.chat.ChatUser;
import fm.websync.chat.JoinArgs;
import fm.websync.chat.JoinFailureArgs;
import fm.websync.chat.JoinReceiveArgs;
import fm.websync.chat.JoinSuccessArgs;
import fm.websync.chat.LeaveArgs;
import fm.websync.chat.LeaveFailureArgs;
import fm.websync.chat.LeaveSuccessArgs;
import fm.websync.chat.UserJoinArgs;
import fm.websync.chat.UserLeaveArgs;

import java.util.HashMap;

/// <summary>
/// Extension methods for the WebSync client.
/// </summary>
public abstract class ClientExtensions
{
    /**
     * Applies a remote answer to a connection that already sent its offer.
     * receiveRemoteDescription calls it only when the description is not an offer and a connection
     * for the sender exists.
     */
    private static void acceptAnswer(
        final Connection connection,
        SessionDescription remoteDescription)
    {
        // Set remote answer and log failures.
        connection.setRemoteDescription(remoteDescription).then(new IAction1<SessionDescription>()
        {
            @Override
            public void invoke(SessionDescription answer)
            {
                // No step follows a set answer; only a failure to set it is reported, by the
                // handler below.
                return;
            }
        }, new IAction1<Exception>() {
            @Override
            public void invoke(Exception ex) {
                Log.error("Could not set remote answer.", ex);
            }
        });
    }

    /**
     * Answering side of the exchange, as one promise chain: set the remote offer, create an
     * answer, set it as the local description, then publish it. Each then takes a success step and
     * an error handler, and each handler's message names the step before it. connectionId is the
     * remote user's ID, which is also the connection ID set in raiseJoinRemoteClient, so the
     * answer goes to that user's instance channel.
     */
    private static void acceptOfferCreateAnswerAndSend(
        final Connection connection,
        final Client client,
        SessionDescription remoteDescription,
        final boolean competingOffer,
        final String connectionId,
        final String channel)
    {
        // Set remote offer, create local answer, set local answer, and send local answer.
        connection.setRemoteDescription(remoteDescription).then(new IFunction1<SessionDescription, Future<SessionDescription>>()
        {
            @Override
            public Future<SessionDescription> invoke(SessionDescription offer)
            {
                // competingOffer is true when this connection had already set a local offer before
                // the remote offer arrived. Only the log differs; the answer is still created.
                if (competingOffer)
                {
                    // Competing offer detected. Switching to answering role...
                    Log.debug("Competing offer detected. Switching to answering role...");
                }
                return connection.createAnswer();
            }
        }, new IAction1<Exception>() {
            @Override
            public void invoke(Exception ex) {
                // For a competing offer a rejected remote offer is logged at debug level, because
                // the log text expects the peer to take the answering role. Otherwise it is logged
                // as an error.
                if (competingOffer)
                {
                    // Competing offer detected and ignored. Other side will switch to answering role.
                    Log.debug("Competing offer detected and ignored. Other side will switch to answering role.");
                }
                else
                {
                    // Could not set remote offer.
                    Log.error("Could not set remote offer.");
                }
            }
        }).then(new IFunction1<SessionDescription, Future<SessionDescription>>()
        {
            @Override
            public Future<SessionDescription> invoke(SessionDescription answer)
            {
                // The answer is set locally before it is published, so the description the peer
                // receives is the one this connection uses.
                return connection.setLocalDescription(answer);
            }
        }, new IAction1<Exception>() {
            @Override
            public void invoke(Exception ex) {
                // Could not create local answer.
                Log.error("Could not create local answer.", ex);
            }
        }).then(new IAction1<SessionDescription>()
        {
            @Override
            public void invoke(SessionDescription localDescription)
            {
                // Publishes with the tag that the OnReceive handler in doJoinConference routes to
                // receiveRemoteDescription on the other side.
                sendLocalDescription(client, channel, connectionId, localDescription);
            }
        }, new IAction1<Exception>() {
            @Override
            public void invoke(Exception ex) {
                // Could not set local answer.
                Log.error("Could not set local answer.", ex);
            }
        }).fail(new IAction1<Exception>() {
            // Logs a failure that reaches the end of the chain. Publish failures reported by the
            // server are logged separately by sendLocalDescription's own OnFailure handler.
            @Override
            public void invoke(Exception ex) {
                // Could not send local answer.
                Log.error("Could not send local answer.", ex);
            }
        });
    }

    /**
     * Adds a connection that leaves the collection again once it closes or fails.
     */
    private static void addConnection(
        final ConnectionCollection connections,
        Connection connection)
    {
        // Remove the connection from the list once it closes or fails.
        connection.addOnStateChange(new IAction1<Connection>()
        {   
            @Override
            public void invoke(Connection c)
            {
                // Closed and Failed both count as final here. Removing the connection means a
                // later getById for that user returns null, so a new offer or candidate from the
                // user creates a fresh connection.
                if (Global.equals(c.getState(), ConnectionState.Closed) || Global.equals(c.getState(), ConnectionState.Failed))
                {
                    connections.remove(c);
                }
            }
        });
        // The state handler is attached before the connection is added to the collection.
        connections.add(connection);
    }

    /**
     * Offering side of the exchange: create an offer, set it locally, then publish it to the
     * remote user's instance channel. Only the OnUserJoin handler calls it, so the client that is
     * already in the conference makes the offer and the newcomer answers.
     */
    private static void createAndSendOffer(
        final Connection connection,
        final Client client,
        final String channel,
        final String userId)
    {
        // Create local offer, set local offer, and send local offer.
        connection.createOffer().then(new IFunction1<SessionDescription, Future<SessionDescription>>()
        {
            @Override
            public Future<SessionDescription> invoke(SessionDescription offer)
            {
                // Setting the offer locally also makes getLocalDescription non-null.
                // receiveRemoteDescription relies on that to spot a competing offer from the same
                // user.
                return connection.setLocalDescription(offer);
            }
        }, new IAction1<Exception>() {
            @Override
            public void invoke(Exception ex) {
                // Could not create local offer.
                Log.error("Could not create local offer.", ex);
            }
        }).then(new IAction1<SessionDescription>()
        {
            @Override
            public void invoke(SessionDescription localDescription)
            {
                // userId is the remote user's ID, so the offer is published to that user's
                // instance channel.
                sendLocalDescription(client, channel, userId, localDescription);
            }
        }, new IAction1<Exception>() {
            @Override
            public void invoke(Exception ex) {
                // Could not set local offer.
                Log.error("Could not set local offer.", ex);
            }
        }).fail(new IAction1<Exception>() {
            @Override
            public void invoke(Exception ex) {
                // Could not send local offer.
                Log.error("Could not send local offer.", ex);
            }
        });
    }

    /**
     * Wires every chat join callback to the signalling logic and then starts the join. state is
     * the object made in joinConference; its connection collection is shared by all handlers
     * created here.
     */
    private static Client doJoinConference(
        final Client client,
        final JoinConferenceArgs args,
        final State state)
    {
        try
        {
            // Set up some values up front.
            final String clientId = client.getInstanceId().toString();
            // With conference channel "/room" and instance ID "abc", this yields
            // "/fm.icelink.websync.instance/room/abc". Other clients publish offers, answers and
            // candidates for this client there.
            final String instanceChannel = getInstanceChannel(args.getConferenceChannel(), clientId);

            // Wire up events that will be used to send ICE state.
            state.getConnections().addOnLocalCandidate(new IAction2<Connection, Candidate>()
            {   
                @Override
                public void invoke(Connection connection, Candidate localCandidate)
                {
                    // connection.getId() is the remote user's ID, so each local candidate is
                    // published to the instance channel of the peer that connection talks to.
                    sendLocalCandidate(client, args.getConferenceChannel(), connection.getId(), localCandidate);
                }
            });
            // Stores the State under the conference channel name so leaveConference can find it.
            // The join-failure and leave-success handlers remove it again. Joining the same
            // channel twice replaces the stored State.
            client.setDynamicValue(args.getConferenceChannel(), state);

            // Set join args.
            JoinArgs chatJoinArgs = new JoinArgs(
                new String[] { args.getConferenceChannel(), instanceChannel }, "fm.icelink.websync");
            // The user ID is the client instance ID, which is also the last segment of this
            // client's instance channel. Peers take this ID from join and publish events to
            // address that channel.
            chatJoinArgs.setUserId(clientId);
            // This nickname marks a user as a signalling participant. The receive, user-join and
            // user-leave handlers ignore users without it.
            chatJoinArgs.setUserNickname("fm.icelink.websync");
            chatJoinArgs.setRequestUrl(args.getRequestUrl());
            chatJoinArgs.setSynchronous(args.getSynchronous());
            chatJoinArgs.setDynamicProperties(args.getDynamicProperties());

            // Wire up join events.
            chatJoinArgs.setOnFailure(new SingleAction<JoinFailureArgs>()
            {   
                @Override
                public void invoke(JoinFailureArgs e)
                {
                    // Removing the State after a failed join means a later leaveConference finds
                    // none and reports success without contacting the server.
                    client.unsetDynamicValue(args.getConferenceChannel());
                    raiseJoinFailure(args, e, args.getConferenceChannel());
                }
            });
            chatJoinArgs.setOnSuccess(new SingleAction<JoinSuccessArgs>()
            {   
                @Override
                public void invoke(JoinSuccessArgs e)
                {
                    // The users already present are only passed on here; no connections are made
                    // for them. Each of them gets a user-join event for this client and sends the
                    // offer.
                    raiseJoinSuccess(args, e, args.getConferenceChannel(), e.getUsers());
                }
            });
            chatJoinArgs.setOnReceive(new SingleAction<JoinReceiveArgs>()
            {   
                @Override
                public void invoke(JoinReceiveArgs e)
                {
                    try
                    {
                        String remoteUserId = e.getPublishingUser().getUserId();
                        HashMap<String, Record> remoteBoundRecords = e.getPublishingClient().getBoundRecords();
                        // Messages on the conference channel always go to the application's
                        // OnReceive, whoever sent them.
                        if (Global.equals(e.getChannel(), args.getConferenceChannel()))
                        {
                            // On conference channel.
                            raiseJoinReceive(args, e, e.getChannel(), remoteUserId, remoteBoundRecords);
                        }
                        else if(Global.equals(e.getPublishingUser().getUserNickname(), "fm.icelink.websync"))
                        {
                            // On instance channel.
                            if (Global.equals(e.getTag(), "fm.icelink.websync.offeranswer"))
                            {
                                // Remote offer or answer.
                                if (!receiveRemoteDescription(e, state.getConnections(), remoteUserId, remoteBoundRecords, client, args.getConferenceChannel()))
                                {
                                    // A false result ends the handler. No code follows the
                                    // if-chain, so the message is dropped either way and never
                                    // reaches OnReceive.
                                    return;
                                }
                            }
                            else if (Global.equals(e.getTag(), "fm.icelink.websync.candidate"))
                            {
                                // Remote candidate.
                                if (!receiveRemoteCandidate(e, state.getConnections(), remoteUserId, remoteBoundRecords))
                                {
                                    // As above, an unparsable candidate, or one for which no
                                    // connection could be obtained, is dropped without reaching
                                    // OnReceive.
                                    return;
                                }
                            }
                            else
                            {
                                // Other.
                                raiseJoinReceive(args, e, e.getChannel(), remoteUserId, remoteBoundRecords);
                            }
                        }
                        else
                        {
                            // Other.
                            raiseJoinReceive(args, e, e.getChannel(), remoteUserId, remoteBoundRecords);
                        }
                    }
                    catch (Exception exception)
                    {
                        // Wraps any exception, including checked ones, so it can leave an invoke
                        // method that declares none.
                        throw new RuntimeException(exception);
                    }
                }
            });
            chatJoinArgs.setOnUserJoin(new SingleAction<UserJoinArgs>()
            {   
                @Override
                public void invoke(UserJoinArgs e)
                {
                    String userId = e.getJoinedUser().getUserId();
                    HashMap<String, Record> boundRecords = e.getJoinedUser().getBoundRecords();
                    // Only signalling users get a peer connection. Other chat users joining the
                    // conference are ignored.
                    if (Global.equals(e.getJoinedUser().getUserNickname(), "fm.icelink.websync"))
                    {
                        // Connections are keyed by the remote user's ID, so a repeated join by the
                        // same user finds the earlier connection.
                        Connection connection = state.getConnections().getById(userId);
                        // Without the unlink-existing flag an existing connection is kept, and no
                        // second offer is sent.
                        if (connection != null)
                        {
                            // Connection already exists. If we are unlinking...
                            if (state.getUnlinkExistingOnUserJoin())
                            {
                                // Close it first.
                                connection.close();
                            }
                            else
                            {
                                // Otherwise, do nothing and stop.
                                return;
                            }
                        }

                        // Create a new remote connection.
                        connection = raiseJoinRemoteClient(args, new PeerClient(userId, boundRecords), userId);
                        // The result is null when no OnRemoteClient callback is set, when the
                        // callback returns null, or when it throws. In each of these cases the
                        // user gets no connection and no offer.
                        if (connection != null)
                        {
                            addConnection(state.getConnections(), connection);

                            // Create and send offer.
                            createAndSendOffer(connection, client, args.getConferenceChannel(), userId);
                        }
                    }
                }
            });
            chatJoinArgs.setOnUserLeave(new SingleAction<UserLeaveArgs>()
            {   
                @Override
                public void invoke(UserLeaveArgs e)
                {
                    String userId = e.getLeftUser().getUserId();
                    // Both conditions must hold: the user that left is a signalling user, and the
                    // join asked for unlinking on leave.
                    if (Global.equals(e.getLeftUser().getUserNickname(), "fm.icelink.websync") &&
                        state.getUnlinkOnUserLeave())
                    {
                        // Closing the connection lets the state handler from addConnection remove
                        // it from the collection once it reports Closed.
                        Connection connection = state.getConnections().getById(userId);
                        if (connection != null)
                        {
                            // Close it.
                            connection.close();
                        }
                    }
                }
            });

            // Copy extensions and join.
            chatJoinArgs.copyExtensions(args);
            // The join runs through the chat extension; all the handlers above fire from its
            // events.
            fm.websync.chat.ClientExtensions.join(client, chatJoinArgs);

            // Returns the same client so calls can be chained.
            return client;
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Leaves both channels that doJoinConference joined. Stored state and connections are touched
     * only once the server confirms the leave.
     */
    private static Client doLeaveConference(
        final Client client,
        final LeaveConferenceArgs args,
        final State state)
    {
        try
        {
            // No State is stored for this channel when it was never joined, the join failed, or it
            // was already left. Success is then reported at once, without contacting the server.
            if (state == null)
            {
                LeaveSuccessArgs successArgs = new LeaveSuccessArgs();
                successArgs.setClient(client);
                successArgs.setDynamicProperties(args.getDynamicProperties());
                successArgs.copyExtensions(args);
                raiseLeaveSuccess(args, successArgs, args.getConferenceChannel());
                return client;
            }

            // Set leave unlink behavior.
            state.setUnlinkAllOnLeaveSuccess(args.getUnlinkAllOnSuccess());

            // Set up for leave.
            String clientId = client.getInstanceId().toString();
            // The leave derives the instance channel from getInstanceId, as the join did.
            String instanceChannel = getInstanceChannel(args.getConferenceChannel(), clientId);

            // Set leave args.
            LeaveArgs chatLeaveArgs = new LeaveArgs(
                new String[] { args.getConferenceChannel(), instanceChannel }, "fm.icelink.websync");
            chatLeaveArgs.setRequestUrl(args.getRequestUrl());
            chatLeaveArgs.setSynchronous(args.getSynchronous());
            chatLeaveArgs.setDynamicProperties(args.getDynamicProperties());
            chatLeaveArgs.setOnFailure(new SingleAction<LeaveFailureArgs>()
            {   
                @Override
                public void invoke(LeaveFailureArgs e)
                {
                    raiseLeaveFailure(args, e, args.getConferenceChannel());
                }
            });
            chatLeaveArgs.setOnSuccess(new SingleAction<LeaveSuccessArgs>()
            {   
                @Override
                public void invoke(LeaveSuccessArgs e)
                {
                    // State is removed only on success. After a failed leave it stays stored, so
                    // leaveConference can be called again.
                    client.unsetDynamicValue(args.getConferenceChannel());
                    if (state.getUnlinkAllOnLeaveSuccess())
                    {
                        // Each close may, through the handler from addConnection, remove entries
                        // from the collection. The loop walks the array from getValues rather than
                        // the collection itself.
                        Connection[] connections = state.getConnections().getValues();
                        for (Connection connection : connections)
                        {
                            connection.close();
                        }
                    }

                    // The application's OnSuccess runs after the connections have been closed.
                    raiseLeaveSuccess(args, e, args.getConferenceChannel());
                }
            });

            // Copy extensions and leave.
            chatLeaveArgs.copyExtensions(args);
            fm.websync.chat.ClientExtensions.leave(client, chatLeaveArgs);

            return client;
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Builds the per-client signalling channel by concatenating a fixed prefix, the conference
     * channel, a slash and the client ID. The conference channel is expected to start with "/" so
     * the result is a valid path.
     */
    private static String getInstanceChannel(String conferenceChannel, String clientId)
    {
        return StringExtensions.concat("/fm.icelink.websync.instance", conferenceChannel, "/", clientId);
    }

    ///
    /// Joins the conference.
    ///
    /// @return This WebSync client.
    ///
    public static Client joinConference(final Client client, JoinConferenceArgs args)
    {
        // Validate the input.
        if (StringExtensions.isNullOrEmpty(args.getConferenceChannel()))
        {
            // Rejects an empty channel as well as null, though the message mentions only null.
            throw new RuntimeException(new Exception("Conference channel cannot be null."));
        }

        // Join and return.
        final State state = new State();
        // The collection keeps the join arguments. receiveRemoteCandidate and
        // receiveRemoteDescription read them back with getJoinArgs to raise OnRemoteClient.
        state.setConnections(new ConnectionCollection(args));
        state.setUnlinkExistingOnUserJoin(args.getUnlinkExistingOnUserJoin());
        state.setUnlinkOnUserLeave(args.getUnlinkOnUserLeave());
        return doJoinConference(client, args, state);
    }

    ///
    /// Leaves the conference.
    ///
    /// @return This WebSync client.
    ///
    public static Client leaveConference(final Client client, LeaveConferenceArgs args)
    {
        // Validate the input.
        if (StringExtensions.isNullOrEmpty(args.getConferenceChannel()))
        {
            throw new RuntimeException(new Exception("Conference channel cannot be null."));
        }

        // Leave and return.
        State state = Global.tryCast(client.getDynamicValue(args.getConferenceChannel()), State.class);
        // state can be null here; doLeaveConference handles that case by reporting success
        // directly.
        return doLeaveConference(client, args, state);
    }

    /**
     * Converts the chat failure into a JoinConferenceFailureArgs and raises OnFailure. An
     * exception thrown by the application's callback is logged through Unhandled and not rethrown.
     */
    private static void raiseJoinFailure(
        JoinConferenceArgs args,
        BaseFailureArgs e,
        String conferenceChannel)
    {
        try
        {
            if (args.getOnFailure() != null)
            {
                JoinConferenceFailureArgs failureArgs = new JoinConferenceFailureArgs();
                // The channel is written straight into the field; the class offers no setter for
                // it.
                failureArgs.__conferenceChannel = conferenceChannel;
                failureArgs.setClient(e.getClient());
                failureArgs.setException(e.getException());
                failureArgs.setTimestamp(e.getTimestamp());
                failureArgs.setDynamicProperties(e.getDynamicProperties());
                failureArgs.copyExtensions(e);
                try
                {
                    args.getOnFailure().invoke(failureArgs);
                }
                catch (Exception unhandledException)
                {
                    Unhandled.logException(unhandledException, "Client -> JoinConference -> OnFailure");
                }
            }
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Unlike the other raise methods, an exception thrown by the application's OnReceive is not
     * logged through Unhandled. It is wrapped and rethrown from the chat receive handler.
     */
    private static void raiseJoinReceive(
        JoinConferenceArgs args,
        BaseReceiveArgs e,
        String channel,
        String remoteUserId,
        HashMap<String, Record> remoteBoundRecords)
    {
        try
        {
            if (args.getOnReceive() != null)
            {
                JoinConferenceReceiveArgs receiveArgs = new JoinConferenceReceiveArgs(channel, e.getDataJson(), e.getDataBytes(), e.getConnectionType(), e.getReconnectAfter());
                // The sender is given as a PeerClient built from the user ID and bound records
                // that the join receive handler read from the event.
                receiveArgs.__publishingPeer = new PeerClient(remoteUserId, remoteBoundRecords);
                receiveArgs.setClient(e.getClient());
                receiveArgs.setTimestamp(e.getTimestamp());
                receiveArgs.setDynamicProperties(e.getDynamicProperties());
                receiveArgs.copyExtensions(e);
                args.getOnReceive().invoke(receiveArgs);
            }
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Asks the application for a Connection for a remote user. A missing callback, a null return
     * or an exception in the callback all give null, and every caller treats null as "no
     * connection for this user".
     */
    private static Connection raiseJoinRemoteClient(
        JoinConferenceArgs args,
        PeerClient remoteClient,
        String userId)
    {
        if (args.getOnRemoteClient() != null)
        {
            Connection connection = null;
            try
            {
                connection = args.getOnRemoteClient().invoke(remoteClient);
            }
            catch (Exception unhandledException)
            {
                Unhandled.logException(unhandledException, "Client -> JoinConference -> OnRemoteClient");
            }
            if (connection != null)
            {
                // Setting the ID to the user ID links the connection to the sender, both for
                // getById lookups and for choosing the instance channel that signalling is
                // published to.
                connection.setId(userId);
            }
            return connection;
        }
        return null;
    }

    private static void raiseJoinSuccess(
        JoinConferenceArgs args,
        BaseSuccessArgs e,
        String conferenceChannel,
        ChatUser[] users)
    {
        try
        {
            if (args.getOnSuccess() != null)
            {
                JoinConferenceSuccessArgs successArgs = new JoinConferenceSuccessArgs();
                successArgs.__conferenceChannel = conferenceChannel;
                // Gives the application the list of users present at join time, taken from the
                // chat success event.
                successArgs.__users = users;
                successArgs.setClient(e.getClient());
                successArgs.setTimestamp(e.getTimestamp());
                successArgs.setDynamicProperties(e.getDynamicProperties());
                successArgs.copyExtensions(e);
                try
                {
                    args.getOnSuccess().invoke(successArgs);
                }
                catch (Exception unhandledException)
                {
                    Unhandled.logException(unhandledException, "Client -> JoinConference -> OnSuccess");
                }
            }
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Same conversion as raiseJoinFailure, for a failed leave. The stored State stays in place, so
     * the leave can be retried.
     */
    private static void raiseLeaveFailure(
        LeaveConferenceArgs args,
        BaseFailureArgs e,
        String conferenceChannel)
    {
        try
        {
            if (args.getOnFailure() != null)
            {
                LeaveConferenceFailureArgs failureArgs = new LeaveConferenceFailureArgs();
                failureArgs.__conferenceChannel = conferenceChannel;
                failureArgs.setClient(e.getClient());
                failureArgs.setException(e.getException());
                failureArgs.setTimestamp(e.getTimestamp());
                failureArgs.setDynamicProperties(e.getDynamicProperties());
                failureArgs.copyExtensions(e);
                try
                {
                    args.getOnFailure().invoke(failureArgs);
                }
                catch (Exception unhandledException)
                {
                    Unhandled.logException(unhandledException, "Client -> LeaveConference -> OnFailure");
                }
            }
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Called both after a server-confirmed leave and directly by doLeaveConference when no State
     * exists. In that second case e is a LeaveSuccessArgs built there without a timestamp.
     */
    private static void raiseLeaveSuccess(
        LeaveConferenceArgs args,
        BaseSuccessArgs e,
        String conferenceChannel)
    {
        try
        {
            if (args.getOnSuccess() != null)
            {
                LeaveConferenceSuccessArgs successArgs = new LeaveConferenceSuccessArgs();
                successArgs.__conferenceChannel = conferenceChannel;
                successArgs.setClient(e.getClient());
                successArgs.setTimestamp(e.getTimestamp());
                successArgs.setDynamicProperties(e.getDynamicProperties());
                successArgs.copyExtensions(e);
                try
                {
                    args.getOnSuccess().invoke(successArgs);
                }
                catch (Exception unhandledException)
                {
                    Unhandled.logException(unhandledException, "Client -> LeaveConference -> OnSuccess");
                }
            }
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Handles a candidate published to this client's instance channel. It returns false when the
     * JSON does not parse or when no connection can be obtained for the sender.
     */
    private static boolean receiveRemoteCandidate(
        SubscribeReceiveArgs e,
        ConnectionCollection connections,
        String userId,
        HashMap<String, Record> boundRecords)
    {
        Candidate remoteCandidate = Candidate.fromJson(e.getDataJson());
        if (remoteCandidate == null)
        {
            // Could not parse remote candidate.
            Log.error(StringExtensions.format("{0}: Could not parse remote candidate: {1}", userId, e.getDataJson()));
            return false;
        }

        // Get connection.
        Connection connection = connections.getById(userId);
        if (connection == null)
        {
            // A candidate can arrive before the sender's offer, so a connection is created here.
            // The later offer then finds it through getById, and since no local offer was set,
            // getLocalDescription is null and competingOffer is false.
            connection = raiseJoinRemoteClient(connections.getJoinArgs(), new PeerClient(userId, boundRecords), userId);
            if (connection == null)
            {
                return false;
            }

            addConnection(connections, connection);
        }

        // Add the remote candidate and log failures.
        connection.addRemoteCandidate(remoteCandidate).fail(new IAction1<Exception>() {
            @Override
            public void invoke(Exception ex) {
                Log.error("Could not add remote candidate.", ex);
            }
        });
        
        // Returns true once the candidate has been handed to the connection. Adding it finishes
        // later, and a failure is only logged.
        return true;
    }

    /**
     * Handles an offer or answer published to this client's instance channel. Offers and answers
     * share one tag, and getIsOffer tells them apart.
     */
    private static boolean receiveRemoteDescription(
        SubscribeReceiveArgs e,
        ConnectionCollection connections,
        String userId,
        HashMap<String, Record> boundRecords,
        Client client,
        String conferenceChannel)
    {
        SessionDescription remoteDescription = SessionDescription.fromJson(e.getDataJson());
        if (remoteDescription == null)
        {
            // Could not parse remote description.
            Log.error(StringExtensions.format("{0}: Could not parse remote description: {1}", userId, e.getDataJson()));
            return false;
        }

        // Get connection.
        Connection connection = connections.getById(userId);

        // An offer may create the connection. An answer never does, because it only makes sense
        // for a connection that sent an offer.
        if (remoteDescription.getIsOffer())
        {
            // We have a remote offer.
            if (connection == null)
            {
                // Connection doesn't exist yet but we have a remote offer, so create answering connection and set the remote offer.
                connection = raiseJoinRemoteClient(connections.getJoinArgs(), new PeerClient(userId, boundRecords), userId);
                if (connection == null)
                {
                    return false;
                }

                // Add connection.
                addConnection(connections, connection);
            }

            // Check for competing offer so we can switch to answerer.
            boolean competingOffer = connection.getLocalDescription() != null;

            // accept remote offer, create answer, and send local answer.
            acceptOfferCreateAnswerAndSend(connection, client, remoteDescription, competingOffer, userId, conferenceChannel);
        }
        else
        {
            // We have a remote answer.
            if (connection == null)
            {
                // We have remote answer, but no connection yet, so bail.
                Log.error(StringExtensions.format("{0}: Answer received, but connection does not exist: {1}", userId, e.getDataJson()));
                // An answer with no matching connection, for example one already removed after it
                // closed, is logged and dropped.
                return false;
            }

            // Connection exists so accept the answer.
            acceptAnswer(connection, remoteDescription);
        }

        return true;
    }

    /**
     * Publishes one local candidate to the instance channel of userId. The candidate tag makes the
     * receiver's OnReceive handler route it to receiveRemoteCandidate.
     */
    private static void sendLocalCandidate(
        Client client,
        final String conferenceChannel,
        String userId,
        Candidate localCandidate)
    {
        try
        {
            PublishArgs publishArgs = new PublishArgs(
                getInstanceChannel(conferenceChannel, userId), localCandidate.toJson(), "fm.icelink.websync.candidate");
            publishArgs.setOnFailure(new SingleAction<PublishFailureArgs>()
            {
                @Override
                public void invoke(PublishFailureArgs e)
                {
                    // The log names the conference channel, not the peer, because only the
                    // conference channel is captured in this handler.
                    Log.error(StringExtensions.format("{0}: Could not publish local candidate.", conferenceChannel), e.getException());
                }
            });
            client.publish(publishArgs);
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Publishes an offer or answer to the instance channel of userId. Both use the offeranswer
     * tag, and the receiver tells them apart with getIsOffer.
     */
    private static void sendLocalDescription(
        Client client,
        final String conferenceChannel,
        String userId,
        SessionDescription localDescription)
    {
        try
        {
            PublishArgs publishArgs = new PublishArgs(
                getInstanceChannel(conferenceChannel, userId), localDescription.toJson(), "fm.icelink.websync.offeranswer");
            publishArgs.setOnFailure(new SingleAction<PublishFailureArgs>()
            {
                @Override
                public void invoke(PublishFailureArgs e)
                {
                    Log.error(StringExtensions.format("{0}: Could not publish local description.", conferenceChannel), e.getException());
                }
            });
            // Only a failure the server reports reaches the OnFailure handler above. An exception
            // thrown while building or starting the publish is wrapped and rethrown below.
            client.publish(publishArgs);
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }
}
