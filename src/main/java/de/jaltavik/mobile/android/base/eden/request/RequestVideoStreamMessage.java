/*
 * Decodes a video stream notification whose first int selects its kind, and turns it into a
 * ProfileInfo for the listener. The constructor reads a type int, a location string, a
 * length-prefixed raw text and a display name. Depending on the type, it then reads an avatar
 * string and builds a localized text through DataManager's context. handle skips type 3 and
 * otherwise reports the profile, adding a second callback for type 4.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.ProfileInfo;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamMessage  extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamMessage.class.getName ();
	
	/**
	 * Its age field holds the message type code, and its location is put in front of each
	 * localized notification.
	 */
	private ProfileInfo pi = new ProfileInfo();
	/**
	 * Set only for type 4, and read by handle to decide on the extra callback.
	 */
	private boolean acceptedInvitation = false;  // indicates if this is a accepted video dialog invitation
	
	public RequestVideoStreamMessage(final DataInputStream dis) throws Exception {
		
		this.pi.age = dis.readInt();
		this.pi.location = dis.readUTF();

	    // The text is read as an unsigned 16-bit length plus raw bytes decoded as standard UTF-8,
	    // rather than through readUTF, which expects modified UTF-8. The length ranges from 0 to
	    // 65535; for example, count 5 reads exactly 5 bytes, and readFully throws EOFException on
	    // fewer.
	    int count = dis.readUnsignedShort();
	    byte[] data = new byte[count];
	    dis.readFully(data, 0, count);
	    String msgText = new String(data, 0, count, "UTF-8");
	    new StringBuilder("msgText(").append(msgText).append("), count(").append(count).append(")");
	    this.pi.bio = msgText;
	    
		this.pi.displayName = dis.readUTF();
		
		// Types 1 and 4 carry an extra avatar string, so the number of fields read depends on the
		// type; the other types end after displayName. For types 1, 3, 4, 5 and 6, bio is replaced
		// by the location, a space and a localized text, so "X" with "joined" gives "X joined".
		// Any other type keeps the decoded text.
		if (this.pi.age == 1) { // 1 = message received
			this.pi.avatar = dis.readUTF();
			this.pi.bio = this.pi.location + " " + DataManager.getInstance().getContext().getString(R.string.video_stream_message_received_notification);
			this.pi.online = true;
		}
		else if (this.pi.age == 3) { // 3 = User joins chat
			this.pi.bio = this.pi.location + " " + DataManager.getInstance().getContext().getString(R.string.video_stream_viewer_joined_notification);
		}
		else if (this.pi.age == 4) { // 4 = User accepted the video dialog invitation
			this.pi.avatar = dis.readUTF();
			this.pi.bio = this.pi.location + " " + DataManager.getInstance().getContext().getString(R.string.video_stream_accepted_video_dialog_invitation);
			acceptedInvitation = true;
		}
		else if (this.pi.age == 5) { // 5 = User has rejected the video dialog
			this.pi.bio = this.pi.location + " " + DataManager.getInstance().getContext().getString(R.string.video_stream_rejected_video_dialog_invitation);
		}
		else if (this.pi.age == 6) { // 6 = video dialog invitation failed
			this.pi.bio = this.pi.location + " " + DataManager.getInstance().getContext().getString(R.string.video_stream_video_dialog_invitation_failed);
		}
	}

	@Override
	public final void handle(final ConnectionListener listener) {			
		
		final String operationName = "RequestVideoStreamMessage" + nextId();
		beginRequest (operationName);
		
		// Type 3 produces no callback at all. Every other type reports the profile, and only an
		// accepted invitation also calls onVideoKnockerShown with avatar and location.
		if (this.pi.age != 3) {  // 3 = User joins to chat
			listener.onVideoStreamMessageReceived(this.pi);
			if (acceptedInvitation)
				listener.onVideoKnockerShown (this.pi.avatar, this.pi.location);
		}

		endRequest (operationName);
		beginRequest ("");
		
	}

}
