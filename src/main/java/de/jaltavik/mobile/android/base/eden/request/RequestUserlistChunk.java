/*
 * Reads one length-prefixed block of bytes and forwards its length and contents to
 * onUserListChunkReceived. The constructor reads an int size, then exactly that many bytes through
 * readBytes, which copies them in pieces of at most 8192 bytes.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RequestUserlistChunk extends Request {

	@SuppressWarnings("unused")
	private static final String TAG = RequestUserlistChunk.class.getName ();
	
	private int size;
	private byte[] buffer;

	public RequestUserlistChunk(final DataInputStream dis) throws Exception {

		
		this.size = dis.readInt();
		
		this.buffer = readBytes(dis, this.size);
		
		new StringBuilder("received ").append(this.size).append(" bytes in userlist-chunk");
	}

	/**
	 * A negative size raises IOException, and size 0 returns an empty array. For example, size
	 * 20000 is read as 8192, 8192 and 3616 bytes.
	 */
	private static byte[] readBytes(final DataInputStream dis, final int size) throws IOException {
		if (size < 0) {
			throw new IOException("invalid userlist-chunk size " + size);
		}
		final byte[] chunk = new byte[8192];
		// The output starts at no more than 8192 bytes and grows as data actually arrives, so a
		// large declared size does not reserve its full length up front.
		final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, chunk.length));
		int remaining = size;
		while (remaining > 0) {
			final int n = Math.min(remaining, chunk.length);
			// readFully waits until n bytes are in and throws EOFException if the stream ends
			// sooner, so a short stream never yields a partial array.
			dis.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestUserlistChunk" + nextId();
		beginRequest (operationName);
		
		listener.onUserListChunkReceived (this.size, this.buffer);

		endRequest (operationName);
		beginRequest ("");
	}

}
