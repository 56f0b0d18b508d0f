/*
 * Returns an identifier that persists per installation. The first call writes a random UUID string
 * to a file named "appid" in the app's private files directory. Later calls read that file, and
 * the value is cached in a static field for the life of the process.
 */
package de.jaltavik.mobile.android.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class AppIdProvider {
	private static String appId = null;
	private static final String TAG = AppIdProvider.class.getName();
	
	/**
	 * Synchronized on the class, so concurrent first calls cannot both create or read the file.
	 * Any I/O failure is rethrown as an unchecked exception.
	 */
	public static synchronized String getAppId( Context context ) {
		if ( appId == null ) {
			File installation = new File( context.getFilesDir(), "appid" );
			try {
				if ( !installation.exists() ) {
					final FileOutputStream out = new FileOutputStream( installation );
					byte[] udid_array = UUID.randomUUID().toString().getBytes();
					out.write( udid_array );
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
			    byte[] bytes = new byte[(int) f.length()];
			    f.readFully(bytes);
			    f.close();
			    appId = new String( bytes );
			    new StringBuilder( "readed udid: " ).append( appId );
			} catch ( Exception e ) {
				throw new RuntimeException( e );
			}
		}
		return appId;
	}
}
