/*
 * Drives the app under Robolectric through the dating page, the party chat and the newspaper,
 * while Peer acts as a second user on its own socket to create the server state the app must then
 * show. Peer writes packets as a marker, a type and its fields, and reads framed answers until one
 * of the wanted type arrives, so tests chain send and await to let the server finish each step
 * before the app is checked. startDating, enterParty and openRubric log on, pick a drawer row and
 * wait for the target screen. waitUntil polls throughout because server answers reach the app
 * asynchronously.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import de.jaltavik.mobile.android.base.advantages.AdvantagesActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.newspaper.NewsPaperArticleListActivity;
import de.jaltavik.mobile.android.base.newspaper.NewsPaperEnterArticleActivity;
import de.jaltavik.mobile.android.base.party.PartyFragment;
import de.jaltavik.mobile.android.base.party.PartyUserActivity;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs J58-J69: dating, party chat and newspaper. */
public class DatingPartyNewsJobsTest extends AppTestSupport {

	/** Another user on a bare socket, in PacketSender's framing: logs on, sends packets (String and int fields), reads answers. */
	static final class Peer {
		/**
		 * Kept as a field so a test can close it and so end that user's session, as j66 does.
		 */
		final Socket socket;
		final DataOutputStream out;
		final DataInputStream in;

		Peer(String name, String password) throws Exception {
			socket = new Socket("chatserver.example", 6152);
			// A 10 second read timeout makes await throw SocketTimeoutException instead of
			// blocking for good when the expected packet never comes.
			socket.setSoTimeout(10000);
			out = bare(socket, name, password);
			in = new DataInputStream(socket.getInputStream());
			out.flush();
			// bare writes the logon into the stream and the flush sends it. Waiting for the first
			// type 10009 packet holds the constructor until the server has answered, so later
			// sends follow a completed logon. The payload can be anything, since every string
			// contains "".
			await(10009, "");
		}

		/**
		 * Outgoing packets carry no length field: the two-byte marker, the two-byte type, then
		 * each field in order. For example, send(18020, 0, 3) writes 2 + 2 + 4 + 4 = 12 bytes.
		 */
		Peer send(int id, Object... fields) throws Exception {
			out.writeShort(0x4149);
			out.writeShort(id);
			for (Object f : fields) {
				if (f instanceof String) {
					// writeUTF puts a two-byte length before the text, encoded in Java's modified
					// UTF-8.
					out.writeUTF((String) f);
				} else if (f instanceof byte[]) {
					// Byte arrays get the same two-byte length prefix, but their bytes go out
					// unchanged, so a caller can pass text it has encoded itself.
					out.writeShort(((byte[]) f).length);
					out.write((byte[]) f);
				} else {
					// Every other field must be an Integer and is written as four bytes; any other
					// type fails here with ClassCastException.
					out.writeInt((Integer) f);
				}
			}
			out.flush();
			return this;
		}

		/** The payload (as text) of the next server packet of that type (or of the other type, if given) holding the text. */
		String await(int type, String text, int... other) throws Exception {
			// Packets that don't match are still read in full and dropped, which keeps the stream
			// aligned on packet boundaries.
			while (true) {
				in.readUnsignedShort();
				// The type is read signed, so a negative type such as the -18001 passed in j69 can
				// match.
				int t = in.readShort();
				in.readShort();
				// The length counts the ten header bytes read here (2 + 2 + 2 + 4). A packet
				// announced as 25 bytes long therefore carries 15 payload bytes.
				byte[] payload = new byte[in.readInt() - 10];
				in.readFully(payload);
				// Binary fields decode into stray characters, so matching on text only works for
				// string fields in the payload.
				String s = new String(payload, StandardCharsets.UTF_8);
				// Only the first extra type is considered, and an empty text matches any payload
				// of a wanted type.
				if ((t == type || other.length > 0 && t == other[0]) && s.contains(text)) {
					return s;
				}
			}
		}
	}

	/** Logs on and opens the dating page; chooses the kind of dates if none is stored yet. */
	private static MainDrawerActivity startDating(String name, String password, String kind) throws Exception {
		MainDrawerActivity main = logOn(name, password);
		clickRow(main.findViewById(R.id.left_drawer), "Dating");
		// The first visit shows the choice page with its start button, and later visits go
		// straight to the main layout; waiting for either covers both cases. The choice is only
		// made when that page shows, so a stored kind wins over the argument.
		waitUntil(() -> main.currentFragment instanceof DatingFragment && (shows(main, "Los geht's") || main.findViewById(R.id.dating_main_Layout).isShown()));
		if (shows(main, "Los geht's")) {
			clickText(main, kind);
			clickText(main, "Los geht's");
		}
		return main;
	}

	private static String candidate(MainDrawerActivity main) {
		// Read afresh on each call so that waitUntil can poll it until the server's proposal
		// arrives.
		return ((TextView) main.findViewById(R.id.dating_main_username)).getText().toString();
	}

	@Test
	public void j58_chooseTheKindOfDatesAndStartDating() throws Exception {
		MainDrawerActivity main = startDating("bernd", "bernd1", "Frauen");
		waitUntil(() -> candidate(main).equals("anna"));
		assertTrue(shows(main, "Dating: Frauen"));
		// Choosing this kind must leave 0x10 in the bits under mask 0x30 of the stored setting
		// flags.
		assertEquals(0x10, DataManager.getInstance().ownSettingFlags & 0x30);
	}

	@Test
	public void j58_couplesMeetCouples() throws Exception {
		MainDrawerActivity main = startDating("bernd", "bernd1", "Paare");
		waitUntil(() -> candidate(main).equals("lisa_tom"));
	}

	@Test
	public void j62_whoIsNotVisibleAtDatingIsNotProposed() throws Exception {
		server.makeInhabitant("anna");
		MainDrawerActivity main = logOn("anna", "anna1");
		clickRow(main.findViewById(R.id.left_drawer), "Einstellungen");
		waitUntil(() -> main.currentFragment instanceof SettingsFragment && main.findViewById(R.id.settings_dating_checkBox).isShown());
		CheckBox visible = main.findViewById(R.id.settings_dating_checkBox);
		assertTrue(visible.isChecked());
		visible.performClick();
		// The test waits for the server's own record of the flags before another connection asks
		// for proposals.
		waitUntil(() -> server.settings("anna").startsWith("flags 0 "));
		// A second user asks the server directly with packet 18020 and fields 0 and 3, so the
		// check does not depend on the app's list.
		String proposed = new Peer("bernd", "bernd1").send(18020, 0, 3).await(18020, "");
		assertTrue(proposed.contains("clara") && !proposed.contains("anna"));
	}

	@Test
	public void j59_aNonMemberWhoAnswersGetsTheAdvantages() throws Exception {
		MainDrawerActivity main = startDating("anna", "anna1", "Männer");
		waitUntil(() -> candidate(main).equals("bernd"));
		main.findViewById(R.id.dating_date_button).performClick();
		// The extra holds the resource id as text.
		assertEquals(String.valueOf(R.string.Advantage_Dating), nextScreen(AdvantagesActivity.class).getIntent().getStringExtra("advantage"));
	}

	@Test
	public void j59_j60_j61_answerAnInvitingCandidateSeeTheDateAndDeleteIt() throws Exception {
		// bernd sends packet 18021 naming clara before she logs on. Awaiting the 18022 answer
		// makes sure the server has handled it first.
		new Peer("bernd", "bernd1").send(18021, "clara", 1).await(18022, "");
		server.makeInhabitant("clara");
		MainDrawerActivity main = startDating("clara", "clara1", "Männer");
		// The inviting marker is awaited along with the name because it depends on the invitation
		// sent above.
		waitUntil(() -> candidate(main).equals("bernd") && main.findViewById(R.id.dating_main_is_inviting_image).isShown());
		main.findViewById(R.id.dating_date_button).performClick();
		clickText(main, "Meine Dates");
		ListView dates = main.findViewById(R.id.dating_main_listView);
		waitUntil(() -> dates.getCount() == 1);
		// Only one date exists, so the first child is that date.
		dates.getChildAt(0).findViewById(R.id.userlist_entry_write_message_button).performClick();
		Activity card = nextScreen(ReadCardActivity.class);
		card.findViewById(R.id.readcard_deleteDateButton).performClick();
		// Deleting on the card screen must also update the list in the dating fragment behind it.
		waitUntil(() -> dates.getCount() == 0);
	}

	private static MainDrawerActivity enterParty(String name, String password) throws Exception {
		MainDrawerActivity main = logOn(name, password);
		clickRow(main.findViewById(R.id.left_drawer), "Party");
		// partyEntered is awaited as well as the fragment, because reading and sending need the
		// room entered.
		waitUntil(() -> main.currentFragment instanceof PartyFragment && DataManager.getInstance().partyEntered);
		return main;
	}

	private static String chat(MainDrawerActivity main) {
		// Robolectric's WebView shadow returns the last HTML passed to loadDataWithBaseURL, so
		// each call sees the whole chat page as last rendered.
		return shadowOf((WebView) main.findViewById(R.id.party_webview1)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void j63_j64_enterThePartyReadAndSendAndAGuestWaits() throws Exception {
		// bernd enters with packet 23201 and writes a line with 23203, passing the text as raw
		// UTF-8 bytes. The await makes sure the server has passed the line on before anna enters.
		Peer bernd = new Peer("bernd", "bernd1").send(23201, 4, "").send(23203, 4, "Hallo zusammen, er sagt \"ja\") :-)".getBytes(StandardCharsets.UTF_8), 2);
		bernd.await(23200, "Hallo zusammen");
		MainDrawerActivity main = enterParty("anna", "anna1");
		waitUntil(() -> chat(main).contains("Hallo zusammen"));
		// his line as text, a quote before ")" too, the smiley as the page's picture: no markup shows as text
		assertTrue(chat(main), chat(main).contains("<span style=\"word-wrap:break-word\">Hallo zusammen, er sagt &quot;ja&quot;) <img src=\"smiley1.gif\"></span>") && !chat(main).contains("&lt;"));
		type(main, R.id.party_message_edit, "Hallo bernd");
		clickText(main, "Senden");
		bernd.await(23200, "Hallo bernd");
		waitUntil(() -> chat(main).contains("Hallo bernd"));
		type(main, R.id.party_message_edit, "Noch mal");
		clickText(main, "Senden");
		// A second message sent straight after the first is refused locally with a countdown
		// toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nächste Nachricht in "));
	}

	@Test
	public void j65_sendAMacro() throws Exception {
		server.makeInhabitant("clara");
		MainDrawerActivity main = enterParty("clara", "clara1");
		main.findViewById(R.id.party_macro_button).performClick();
		clickRow(main.findViewById(R.id.macroView), "Begrüßen");
		// The macro only fills the edit field; sending it takes a separate click.
		assertEquals("/hi ", ((TextView) main.findViewById(R.id.party_message_edit)).getText().toString());
		clickText(main, "Senden");
		// The check only needs the sender's name followed by a space to appear in the chat.
		waitUntil(() -> chat(main).contains("clara "));
	}

	@Test
	public void j65_aNonMembersMacroOpensTheAdvantages() throws Exception {
		MainDrawerActivity main = enterParty("anna", "anna1");
		main.findViewById(R.id.party_macro_button).performClick();
		clickRow(main.findViewById(R.id.macroView), "Begrüßen");
		assertEquals(String.valueOf(R.string.Advantage_PartyMessages), nextScreen(AdvantagesActivity.class).getIntent().getStringExtra("advantage"));
	}

	@Test
	public void j66_seeWhoIsAtTheParty() throws Exception {
		Peer bernd = new Peer("bernd", "bernd1").send(23201, 4, "");
		// Waiting for a 23212 packet holds the test until the server has answered bernd's entry,
		// so the count below includes him.
		bernd.await(23212, "");
		MainDrawerActivity main = enterParty("anna", "anna1");
		main.findViewById(R.id.party_user_button).performClick();
		PartyUserActivity users = nextScreen(PartyUserActivity.class);
		ListView list = users.findViewById(R.id.party_user_listView);
		// Two members: bernd and anna herself.
		waitUntil(() -> list.getCount() == 2);
		assertTrue(shows(users, "bernd"));
		bernd.socket.close();
	}

	private static NewsPaperArticleListActivity openRubric(String name, String password, String rubric) throws Exception {
		MainDrawerActivity main = logOn(name, password);
		clickRow(main.findViewById(R.id.left_drawer), "Zeitung");
		waitUntil(() -> shows(main, "Eden-News"));
		// the user scrolls to the rubric and taps its row
		ListView rubrics = main.findViewById(android.R.id.list);
		// getView with a null convertView builds each row afresh, which reaches rows the ListView
		// would not lay out on screen. The loop does not stop at a match, so every matching row is
		// clicked. The click goes to the row view's own click handling, not to the list's
		// item-click callback.
		for (int i = 0; i < rubrics.getCount(); i++) {
			View row = rubrics.getAdapter().getView(i, null, rubrics);
			if (texts(row, new ArrayList<>()).contains(rubric)) {
				row.performClick();
			}
		}
		return nextScreen(NewsPaperArticleListActivity.class);
	}

	@Test
	public void j67_j68_browseRubricsReadArticlesPagewiseAndOpenTheAuthorsCard() throws Exception {
		Peer bernd = new Peer("bernd", "bernd1");
		for (int i = 1; i <= 25; i++) {
			// Twenty-five articles are one more page than the 20 loaded first, so the test can
			// reach the second page.
			bernd.send(18000, 3, "", "Witz " + i, "");
		}
		NewsPaperArticleListActivity list = openRubric("anna", "anna1", "Spiele-News");
		ListView articles = list.getListView();
		waitUntil(() -> articles.getCount() == 20);
		// Newest first: the last article posted heads the list, and its title is the row's third
		// text.
		assertEquals("Witz 25", texts(articles.getAdapter().getView(0, null, articles), new ArrayList<>()).get(2));
		// Building the view of the last loaded row, as scrolling would, makes the list fetch the
		// next page. The remaining 5 articles bring the count to 25.
		articles.getAdapter().getView(19, null, articles);
		waitUntil(() -> articles.getCount() == 25);
		clickText(list, "Witz 25");
		assertEquals("bernd", nextScreen(ReadCardActivity.class).getIntent().getStringExtra("username"));
	}

	@Test
	public void j69_writeAnArticle() throws Exception {
		server.makeInhabitant("clara");
		NewsPaperArticleListActivity list = openRubric("clara", "clara1", "Eden-News");
		clickText(list, "Anzeige aufgeben");
		NewsPaperEnterArticleActivity enter = nextScreen(NewsPaperEnterArticleActivity.class);
		clickText(enter, "Senden");
		// An empty article is refused, and the editor stays open.
		assertFalse(enter.isFinishing());
		type(enter, R.id.create_newspaper_edit, "Apfelkuchen mit Zimt");
		clickText(enter, "Senden");
		assertTrue(enter.isFinishing());
		waitUntil(() -> shows(list, "Apfelkuchen mit Zimt"));
		// the article travels on clara's connection, the question on anna's: ask until the server has it
		Peer anna = new Peer("anna", "anna1");
		// Each round sends packet 18001 with fields 1 and -1 and takes the first answer of type
		// 18002 or -18001. Fifty rounds with 100 ms pauses give the server about 5 seconds.
		for (int i = 0; !anna.send(18001, 1, -1).await(18002, "", -18001).contains("Apfelkuchen mit Zimt"); i++) {
			assertTrue(i < 50);
			Thread.sleep(100);
		}
		// the next article only after the stand-in's 3 days
		waitUntil(() -> DataManager.getInstance().newsPaperWriteRemainingDays == 3);
		clickText(list, "Anzeige aufgeben");
		// With 3 days remaining, the button shows this toast instead of opening the editor.
		assertEquals("Du kannst erst in 3 Tag(en) wieder schreiben.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j69_anArticleInAPaidRubricIsRefusedWithoutCredits() throws Exception {
		server.makeInhabitant("clara");
		NewsPaperArticleListActivity list = openRubric("clara", "clara1", "Verkäufe");
		clickText(list, "Anzeige aufgeben");
		NewsPaperEnterArticleActivity enter = nextScreen(NewsPaperEnterArticleActivity.class);
		// The paid rubric states its price and clara's count of free adverts before anything is
		// typed.
		assertTrue(shows(enter, "Eine Anzeige kostet 1,00 €. Freie Anzeigen: 0.\nBitte beachte die Chatiquette."));
		type(enter, R.id.create_newspaper_edit, "Fahrrad zu verkaufen");
		clickText(enter, "Senden");
		// the editor has closed: clara learns of the refusal wherever she is
		waitUntil(() -> "Dein Guthaben reicht nicht aus.".equals(ShadowToast.getTextOfLatestToast()));
		// A query from another connection, with fields 4 and -1, must not return the refused text.
		assertFalse(new Peer("anna", "anna1").send(18001, 4, -1).await(18002, "", -18001).contains("Fahrrad"));
	}

	@Test
	public void j69_aNonMemberIsSentToTheAdvantages() throws Exception {
		clickText(openRubric("anna", "anna1", "Eden-News"), "Anzeige aufgeben");
		// Not made an inhabitant, anna is sent to the advantages before any editor opens.
		assertEquals(String.valueOf(R.string.Advantage_NewsPaper), nextScreen(AdvantagesActivity.class).getIntent().getStringExtra("advantage"));
	}
}
