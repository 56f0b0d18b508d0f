// Stand-in for com.twilio.video.Room (Twilio Video 1.x): rooms live in this process, found by name; the members of a
// room see each other connect and disconnect. No media flows.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Room
{
	public interface Listener
	{
		void onConnected(Room room);
		void onConnectFailure(Room room, TwilioException e);
		void onDisconnected(Room room, TwilioException e);
		void onParticipantConnected(Room room, Participant participant);
		void onParticipantDisconnected(Room room, Participant participant);
		void onRecordingStarted(Room room);
		void onRecordingStopped(Room room);
	}

	/** The connections of each room, by room name. */
	private static final Map<String, List<Room>> ROOMS = new HashMap<String, List<Room>>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String name;
	private final String identity;
	private final ConnectOptions options;
	private final Listener listener;
	/** The other members, as this connection sees them. */
	private final Map<Room, Participant> participants = new LinkedHashMap<Room, Participant>();

	Room(String identity, ConnectOptions options, Listener listener)
	{
		this.name = options.roomName;
		this.identity = identity;
		this.options = options;
		this.listener = listener;
	}

	public String getName()
	{
		return name;
	}

	public List<Participant> getParticipants()
	{
		synchronized (ROOMS)
		{
			return new ArrayList<Participant>(participants.values());
		}
	}

	void connect(boolean authorized)
	{
		// The connection is refused only when the caller passes authorized as false, and no token
		// is checked with a Twilio service as the real room does.
		if (!authorized)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onConnectFailure(Room.this, new TwilioException("Invalid Access Token"));
				}
			});
			return;
		}
		// Members are found through a map shared by every Room of this process, not through
		// Twilio's servers, so only connections made in the same process ever see each other.
		synchronized (ROOMS)
		{
			List<Room> members = ROOMS.get(name);
			if (members == null)
				ROOMS.put(name, members = new ArrayList<Room>());
			for (Room member : members)
			{
				participants.put(member, member.asParticipant());
				member.memberConnected(this);
			}
			members.add(this);
		}
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onConnected(Room.this);
			}
		});
	}

	public void disconnect()
	{
		synchronized (ROOMS)
		{
			List<Room> members = ROOMS.get(name);
			if (members == null || !members.remove(this))
				return;
			if (members.isEmpty())
				ROOMS.remove(name);
			for (Room member : members)
				member.memberDisconnected(this);
			participants.clear();
		}
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onDisconnected(Room.this, null);
			}
		});
	}

	private Participant asParticipant()
	{
		return new Participant(identity, options.audioTracks.size(), options.videoTracks.size());
	}

	private void memberConnected(Room member)
	{
		final Participant participant = member.asParticipant();
		participants.put(member, participant);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onParticipantConnected(Room.this, participant);
			}
		});
	}

	private void memberDisconnected(Room member)
	{
		final Participant participant = participants.remove(member);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onParticipantDisconnected(Room.this, participant);
			}
		});
	}
}
