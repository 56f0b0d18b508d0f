package de.jaltavik.mobile.android.base.videostreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.BecomeInhabitantFragmentActivity;
import de.jaltavik.mobile.android.base.DialogActivity;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.MessageListFragment;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.UserListFragment;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.videochat.TwilioVideoClientActivity;
import de.jaltavik.mobile.android.base.videochat.TwilioVideoDatingActivity;
import de.jaltavik.mobile.android.base.videochat.VideoDatingFragment;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs J82-J96: video chat, video dating and live streams. */
public class VideoJobsTest extends AppTestSupport {

	/** Another user on a bare socket (PacketSender's framing): sends String and int fields; a thread keeps what the server sends. */
	static final class Peer {
		final DataOutputStream out;
		final List<Object[]> received = new Vector<>();

		Peer(String name) throws Exception {
			Socket socket = new Socket("chatserver.example", 6152);
			out = bare(socket, name, name + "1");
			DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						in.readUnsignedShort();
						int type = in.readShort();
						in.readShort();
						byte[] payload = new byte[in.readInt() - 10];
						in.readFully(payload);
						received.add(new Object[] { type, new String(payload, StandardCharsets.UTF_8) });
					}
				} catch (Exception e) {
					// the test has ended
				}
			});
			reader.setDaemon(true);
			reader.start();
			out.flush();
		}

		Peer send(int id, Object... fields) throws Exception {
			out.writeShort(0x4149);
			out.writeShort(id);
			for (Object f : fields) {
				if (f instanceof String) {
					out.writeUTF((String) f);
				} else {
					out.writeInt((Integer) f);
				}
			}
			out.flush();
			return this;
		}

		/** A video-chat message (kind 47) of that class to anna (PacketSender.sendMessage) */
		Peer videoChat(int status) throws Exception {
			return send(13005, -1, "anna", 47, -1, 1, "Videochat", status);
		}

		/** The payload of the first packet of that type (as text to search in), waiting while the app runs. */
		String await(int type) {
			Object[][] found = new Object[1][];
			waitUntil(() -> {
				for (Object[] p : received.toArray(new Object[0][])) {
					if (p[0].equals(type)) {
						found[0] = p;
						return received.remove(p);
					}
				}
				return false;
			});
			return (String) found[0][1];
		}
	}

	/** The peer joins a video room as the stand-in video service allows (token = identity). */
	static Room join(String name, String room) {
		return Video.connect(RuntimeEnvironment.getApplication(), new ConnectOptions.Builder(name).roomName(room).build(), listener());
	}

	static Room.Listener listener() {
		return new Room.Listener() {
			public void onConnected(Room r) {}
			public void onConnectFailure(Room r, TwilioException e) {}
			public void onDisconnected(Room r, TwilioException e) {}
			public void onParticipantConnected(Room r, com.twilio.video.Participant p) {}
			public void onParticipantDisconnected(Room r, com.twilio.video.Participant p) {}
			public void onRecordingStarted(Room r) {}
			public void onRecordingStopped(Room r) {}
		};
	}

	@Before
	public void camera() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	@Test
	public void j86_videoDating() throws Exception {
		Peer bernd = new Peer("bernd").send(13201, 0, 30, 1);
		MainDrawerActivity main = logOn("anna", "anna1");
		clickRow(main.findViewById(R.id.left_drawer), "Video-Dating");
		waitUntil(() -> main.currentFragment instanceof VideoDatingFragment);
		main.findViewById(R.id.video_dating_enter_button).performClick();
		TwilioVideoDatingActivity dating = nextScreen(TwilioVideoDatingActivity.class);
		String room = bernd.await(13204);
		join("bernd", room.substring(2, 2 + room.charAt(1)));
		TextView partner = dating.findViewById(R.id.videodating_partnerName);
		waitUntil(() -> partner.getText().toString().equals("bernd") && dating.findViewById(R.id.videodating_partnerContainer).isShown());
		dating.findViewById(R.id.videodating_nextButton).performClick();
		bernd.await(13205);
		bernd.send(13202, 0, 30, 1);
		waitUntil(() -> partner.getText().toString().equals("bernd"));
		dating.findViewById(R.id.videodating_ignore_button).performClick();
		waitUntil(() -> server.video.state("anna").contains("reports [anna: bernd]"));
		assertTrue(dating.isFinishing());
	}

	@Test
	public void j88_startStream() throws Exception {
		server.makeInhabitant("anna");
		MainDrawerActivity main = logOn("anna", "anna1");
		waitUntil(() -> main.currentFragment instanceof UserListFragment);
		main.findViewById(R.id.userlist_select1).performClick();
		main.findViewById(R.id.userlist_start_streaming_button).performClick();
		TwilioVideoStreamingServerActivity stream = nextScreen(TwilioVideoStreamingServerActivity.class);
		waitUntil(() -> server.video.state("anna").startsWith("live with preview"));
	}

	@Test
	public void j89_runStream() throws Exception {
		server.makeInhabitant("anna");
		MainDrawerActivity main = logOn("anna", "anna1");
		waitUntil(() -> main.currentFragment instanceof UserListFragment);
		main.findViewById(R.id.userlist_select1).performClick();
		main.findViewById(R.id.userlist_start_streaming_button).performClick();
		TwilioVideoStreamingServerActivity stream = nextScreen(TwilioVideoStreamingServerActivity.class);
		waitUntil(() -> server.video.state("anna").startsWith("live"));
		Peer bernd = new Peer("bernd").send(13231, "stream-anna");
		waitUntil(() -> server.video.state("anna").contains("viewers [bernd]"));
		bernd.send(13217, "stream-anna", "Hallo Anna");
		ListView chat = stream.findViewById(android.R.id.list);
		waitUntil(() -> chat.getCount() == 1);
		List<String> row = texts(chat.getAdapter().getView(0, null, chat), new ArrayList<>());
		assertTrue(row.contains("Hallo Anna") && !row.contains("Annehmen") && !row.contains("Ablehnen"));
		bernd.await(13218); // his own line comes back to him too
		stream.findViewById(R.id.video_stream_write_message_button).performClick();
		type(stream, R.id.video_stream_message_edit, "Willkommen");
		clickText(stream, "Senden");
		assertTrue(bernd.await(13218).contains("Willkommen"));
	}

	/** bernd streams (an inhabitant); anna, no inhabitant, logs on and opens the stream list. */
	private static ListView streams(Peer[] owner) throws Exception {
		server.makeInhabitant("bernd");
		owner[0] = new Peer("bernd").send(13211).send(13213, "stream-bernd");
		waitUntil(() -> server.video.state("bernd").startsWith("live"));
		MainDrawerActivity main = logOn("anna", "anna1");
		waitUntil(() -> main.currentFragment instanceof UserListFragment);
		main.findViewById(R.id.userlist_select1).performClick();
		ListView list = main.findViewById(android.R.id.list);
		waitUntil(() -> list.getCount() == 1 && DataManager.getInstance().loginAttempts > 0);
		return list;
	}

	/** anna taps bernd's stream and watches it. */
	private static TwilioVideoStreamingClientActivity watch(Peer[] owner) throws Exception {
		ListView list = streams(owner);
		list.getAdapter().getView(0, null, list).performClick();
		TwilioVideoStreamingClientActivity viewer = nextScreen(TwilioVideoStreamingClientActivity.class);
		owner[0].await(13241);
		return viewer;
	}

	@Test
	public void j87_browseStreams() throws Exception {
		ListView list = streams(new Peer[1]);
		assertTrue(texts(list.getAdapter().getView(0, null, list), new ArrayList<>()).contains("bernd"));
	}

	@Test
	public void j91_watchStream() throws Exception {
		TwilioVideoStreamingClientActivity viewer = watch(new Peer[1]);
		assertTrue(server.video.state("bernd").contains("viewers [anna]"));
		assertTrue(shows(viewer, "bernd"));
	}

	@Test
	public void j92_chatWhileWatching() throws Exception {
		Peer[] owner = new Peer[1];
		TwilioVideoStreamingClientActivity viewer = watch(owner);
		viewer.findViewById(R.id.video_stream_write_message_button).performClick();
		type(viewer, R.id.video_stream_message_edit, "Hallo Bernd");
		clickText(viewer, "Senden");
		assertTrue(owner[0].await(13218).contains("Hallo Bernd"));
		owner[0].send(13217, "stream-bernd", "Hallo Anna");
		ListView chat = viewer.findViewById(android.R.id.list);
		waitUntil(() -> chat.getCount() == 2);
		List<String> row = texts(chat.getAdapter().getView(1, null, chat), new ArrayList<>());
		assertTrue(row.contains("Hallo Anna") && !row.contains("Annehmen") && !row.contains("Ablehnen"));
	}

	@Test
	public void j93_rateStream() throws Exception {
		TwilioVideoStreamingClientActivity viewer = watch(new Peer[1]);
		// bernd's camera reaches the stream's room: the viewer may rate what is shown
		Room camera = Video.connect(RuntimeEnvironment.getApplication(), new ConnectOptions.Builder("bernd").roomName("stream-bernd")
				.videoTracks(Arrays.asList(LocalVideoTrack.create(RuntimeEnvironment.getApplication(), true,
						new CameraCapturer(RuntimeEnvironment.getApplication(), CameraCapturer.CameraSource.FRONT_CAMERA)))).build(), listener());
		View up = viewer.findViewById(R.id.video_stream_write_thumb_up_button);
		waitUntil(up::isShown);
		up.performClick();
		waitUntil(() -> server.video.state("bernd").contains("rating +1 -0"));
		camera.disconnect();
	}

	@Test
	public void j95_acceptStreamersInvitation() throws Exception {
		Peer[] owner = new Peer[1];
		TwilioVideoStreamingClientActivity viewer = watch(owner);
		owner[0].send(13216, "stream-bernd", "anna", 1);
		ListView chat = viewer.findViewById(android.R.id.list);
		waitUntil(() -> chat.getCount() == 1);
		View row = chat.getAdapter().getView(0, null, chat);
		assertTrue(texts(row, new ArrayList<>()).containsAll(Arrays.asList("Annehmen", "Ablehnen")));
		row.findViewById(R.id.video_stream_video_dialog_accept_button).performClick();
		assertTrue(owner[0].await(13218).contains("video-bernd-anna"));
		assertEquals("video-bernd-anna", nextStarted(10000).getStringExtra("room_name"));
	}

	/** The status and sender at the end of a kind-47 message (13006) as its payload text holds them */
	static String status(int status, String from) {
		return "\u0000\u0000\u0000" + (char) status + "\u0000" + (char) from.length() + from;
	}

	/** anna logs on, bernd invites her to a video chat, she opens the dialog from the inbox. */
	static DialogActivity invited(Peer bernd) throws Exception {
		MainDrawerActivity main = logOn("anna", "anna1");
		bernd.videoChat(10);
		return dialog(main);
	}

	/** anna opens her dialog with bernd from the inbox. */
	static DialogActivity dialog(MainDrawerActivity main) throws Exception {
		clickRow(main.findViewById(R.id.left_drawer), "Nachrichten");
		waitUntil(() -> main.currentFragment instanceof MessageListFragment && ((ListView) main.findViewById(android.R.id.list)).getCount() > 0);
		ListView list = main.findViewById(android.R.id.list);
		list.getAdapter().getView(0, null, list).performClick();
		DialogActivity dialog = nextScreen(DialogActivity.class);
		waitUntil(() -> html(dialog).contains("</html>"));
		return dialog;
	}

	static String html(DialogActivity dialog) {
		WebView web = dialog.findViewById(R.id.dialog_webview);
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Taps the invitation's accept or reject button in the dialog's page. */
	static void answer(DialogActivity dialog, String command) {
		waitUntil(() -> html(dialog).contains(command + "('"));
		Matcher m = Pattern.compile(command + "\\('(\\d+)'").matcher(html(dialog));
		assertTrue(m.find());
		WebView web = dialog.findViewById(R.id.dialog_webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "btn://" + command + "/" + m.group(1));
	}

	/** anna, an inhabitant, streams; bernd watches; anna shows the viewer list. */
	static TwilioVideoStreamingServerActivity viewers(Peer bernd) throws Exception {
		server.makeInhabitant("anna");
		MainDrawerActivity main = logOn("anna", "anna1");
		waitUntil(() -> main.currentFragment instanceof UserListFragment);
		main.findViewById(R.id.userlist_select1).performClick();
		main.findViewById(R.id.userlist_start_streaming_button).performClick();
		TwilioVideoStreamingServerActivity stream = nextScreen(TwilioVideoStreamingServerActivity.class);
		waitUntil(() -> server.video.state("anna").startsWith("live"));
		bernd.send(13231, "stream-anna");
		ListView list = stream.findViewById(android.R.id.list);
		for (int i = 0; i < 3; i++) {
			stream.findViewById(R.id.video_stream_toggle_chat_button).performClick();
		}
		waitUntil(() -> list.getAdapter().getCount() == 1);
		return stream;
	}

	/** anna accepts bernd's video chat invitation; the chat screen once bernd's picture shows. */
	static TwilioVideoClientActivity videoChat(Peer bernd) throws Exception {
		answer(invited(bernd), "acceptVideoChat");
		TwilioVideoClientActivity chat = (TwilioVideoClientActivity) open(nextStarted(10000));
		join("bernd", "video-anna-bernd");
		waitUntil(() -> chat.findViewById(R.id.videochat_partnerContainer).isShown());
		return chat;
	}

	/** A screen that finishes is paused, as the system does (Robolectric does not on its own). */
	static void finished(Activity screen) {
		waitUntil(screen::isFinishing);
		new Instrumentation().callActivityOnPause(screen);
	}

	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void j82_inviteToVideoChat() throws Exception {
		server.makeInhabitant("anna");
		Peer bernd = new Peer("bernd");
		MainDrawerActivity main = logOn("anna", "anna1");
		// anna taps bernd's picture in the user list, reads his card (it tells his app's version) and writes him
		View[] row = new View[1];
		waitUntil(() -> {
			ListView list = main.currentFragment instanceof UserListFragment ? main.findViewById(android.R.id.list) : null;
			for (int i = 0; list != null && i < list.getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				row[0] = texts(v, new ArrayList<>()).contains("bernd") ? v : row[0];
			}
			return row[0] != null;
		});
		row[0].findViewById(R.id.userlist_entry_image).performClick();
		ReadCardActivity card = nextScreen(ReadCardActivity.class);
		waitUntil(() -> shows(card, "Muenchen"));
		clickText(card, "Nachricht");
		DialogActivity dialog = nextScreen(DialogActivity.class);
		View invite = dialog.findViewById(R.id.dialog_invite_to_video_dialog_button);
		waitUntil(invite::isEnabled);
		invite.performClick();
		assertTrue(bernd.await(13006).contains(status(10, "anna")));
		bernd.videoChat(20);
		Intent chat = nextStarted(10000);
		assertEquals(TwilioVideoClientActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("video-anna-bernd", chat.getStringExtra("room_name"));
		// a member's chat runs until his membership ends, without the guest countdown
		assertNull(chat.getStringExtra("with_countdown"));
	}

	@Test
	public void j83_acceptInvitationInDialog() throws Exception {
		Peer bernd = new Peer("bernd");
		DialogActivity dialog = invited(bernd);
		answer(dialog, "acceptVideoChat");
		assertEquals("video-anna-bernd", nextStarted(10000).getStringExtra("room_name"));
		assertTrue(bernd.await(13006).contains(status(20, "anna")));
	}

	@Test
	public void j83_rejectInvitationInDialog() throws Exception {
		Peer bernd = new Peer("bernd");
		answer(invited(bernd), "rejectVideoChat");
		assertTrue(bernd.await(13006).contains(status(30, "anna")));
	}

	@Test
	public void j84_acceptInvitationPopup() throws Exception {
		Peer bernd = new Peer("bernd");
		TwilioVideoStreamingServerActivity stream = viewers(bernd);
		ListView list = stream.findViewById(android.R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.video_stream_participants_list_entry_invite_button).performClick();
		bernd.await(13218);
		bernd.send(13216, "stream-anna", "anna", 4);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(AlertDialog.BUTTON_POSITIVE);
		finished(stream);
		Intent chat = nextStarted(10000);
		assertEquals("video-anna-bernd", chat.getStringExtra("room_name"));
		assertEquals("bernd", chat.getStringExtra("partner_name"));
	}

	@Test
	public void j85_holdVideoChat() throws Exception {
		Peer bernd = new Peer("bernd");
		TwilioVideoClientActivity chat = videoChat(bernd);
		chat.findViewById(R.id.videochat_mute_button).performClick();
		clickText(chat, "Abbrechen");
		assertTrue(chat.isFinishing());
		bernd.await(13006);
		assertTrue(bernd.await(13006).contains(status(40, "anna")));
	}

	@Test
	public void j85_ignoreThePartnerInAVideoChat() throws Exception {
		Peer bernd = new Peer("bernd");
		TwilioVideoClientActivity chat = videoChat(bernd);
		chat.findViewById(R.id.videochat_ignore_button).performClick();
		assertTrue(!chat.isFinishing());
		click(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> chat.isFinishing() && server.ignores("anna", "bernd"));
	}

	@Test
	public void j90_inviteAndKickViewer() throws Exception {
		Peer bernd = new Peer("bernd");
		TwilioVideoStreamingServerActivity stream = viewers(bernd);
		ListView list = stream.findViewById(android.R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.video_stream_participants_list_entry_invite_button).performClick();
		assertTrue(bernd.await(13218).contains("video-anna-bernd"));
		row.findViewById(R.id.video_stream_participants_list_entry_terminate_button).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> server.video.state("anna").contains("viewers []") && list.getAdapter().getCount() == 0);
		bernd.await(13219);
		waitUntil(() -> server.ignores("anna", "bernd"));
	}

	@Test
	public void j94_ignoreAndReportStreamer() throws Exception {
		TwilioVideoStreamingClientActivity viewer = watch(new Peer[1]);
		viewer.findViewById(R.id.video_stream_ignore_button).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		finished(viewer);
		waitUntil(() -> server.video.state("bernd").contains("viewers [] rating +0 -0 chat [] reports [anna: bernd]") && server.ignores("anna", "bernd"));
	}

	@Test
	public void j96_becomeInhabitantFromStream() throws Exception {
		server.video.freeTime("anna", 1);
		TwilioVideoStreamingClientActivity viewer = watch(new Peer[1]);
		waitUntil(viewer.findViewById(R.id.video_stream_become_inhabitant_layout)::isShown);
		clickText(viewer, "Einwohner werden");
		nextScreen(BecomeInhabitantFragmentActivity.class);
	}
}
