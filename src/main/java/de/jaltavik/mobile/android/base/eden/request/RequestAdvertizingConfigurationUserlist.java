/*
 * Decodes a list of names from the input stream and hands it to the listener. The constructor
 * reads a signed 16-bit count and then that many UTF strings. It keeps them both as a Vector and
 * as one comma-joined string. handle later passes the Vector on inside a named begin/end bracket.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;
import java.util.Vector;

public class RequestAdvertizingConfigurationUserlist extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestAdvertizingConfigurationUserlist.class.getName ();

	/**
	 * Holds the names in wire order, duplicates included.
	 */
	private final Vector<String> adNames = new Vector<String>();
	/**
	 * Grows by one name per loop pass; for example, the names a, b and c build up to "a, b, c".
	 */
	private String names = "";
	
	public RequestAdvertizingConfigurationUserlist(final DataInputStream dis) throws Exception {
		
		// readShort is signed, so a count above 32767 arrives negative and the loop reads nothing.
		int size = dis.readShort();
		for(int i=0; i<size; ++i) {
			String adName = dis.readUTF();
			this.adNames.add(adName);
			if (names.length()==0) {
				names = adName;
			} else {
				names += ", " + adName;
			}
		}
		
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		// nextId gives the name a fresh suffix, and the same string is passed to both beginRequest
		// and endRequest.
		final String operationName = "RequestAdvertizingConfigurationUserlist" + nextId();
		beginRequest (operationName);
		
		new StringBuilder("RequestAdvertizingConfigurationUserlist: adNames(").append(names).append(")");
		
		listener.onAdvertizingConfigurationUserlist (this.adNames);

		endRequest (operationName);
		beginRequest ("");
	}

}
