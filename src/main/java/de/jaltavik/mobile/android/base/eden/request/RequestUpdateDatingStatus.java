/*
 * Decodes a per-user status update whose last int is a bit mask, and turns the mask into the list
 * of set bit positions before forwarding. The constructor reads a UTF name, an int id, a signed
 * short status, a packed flag byte and the mask. handle passes the name, id, status, both flag
 * parts and the list to onDatingStatusChanged.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;
import java.util.ArrayList;

public class RequestUpdateDatingStatus extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestUpdateDatingStatus.class.getName ();
	
	private int id;
	private int flags;
	private int protectType;
	private String own;
	private int bits;
	private int status;
	
	private ArrayList<Integer> bitIds;

	public RequestUpdateDatingStatus(final DataInputStream dis) throws Exception {

		this.own = dis.readUTF();
		this.id = dis.readInt();
		this.status = dis.readShort();
		
		// The low nibble goes into flags and bits 4-5 into protectType; for example, 0xF3 gives
		// flags 3 and protectType 3.
		int flag = dis.read();
		this.flags = (flag & 0x0F);
		this.protectType = ((flag >> 4) & 0x03);
		this.bits = dis.readInt();

		// collect the indices of all set bits
		this.bitIds = new ArrayList<Integer>(5);
		// Bits are tested from 0 up to 31, so the list is ascending, and bit 31 works because 1 <<
		// 31 is the sign bit. For example, mask 0x12 yields [1, 4] and mask 0 yields an empty
		// list. The capacity of 5 is only a starting size.
		for (int i = 0; i < 32; ++i) {
			if (((1 << i) & this.bits) != 0) {
				this.bitIds.add(i);
			}
		}
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestUpdateDatingStatus" + nextId();
		beginRequest (operationName);

		new StringBuilder("received update dating status for user(").append(this.own).append(")");
		
		listener.onDatingStatusChanged (this.own, this.id, this.status, this.flags, this.protectType, this.bitIds);

		endRequest (operationName);
		beginRequest ("");
	}

}
