/*
 * Downloads the body of a URL into a private app file on an AsyncTask that starts when the object
 * is constructed. The outcome goes to an optional listener, together with the caller's request id
 * and file name. The task's download method issues a GET through Apache HttpClient and streams the
 * body in 4096-byte chunks. It calls the listener from the background thread, not the UI thread.
 */
package de.jaltavik.mobile.android.base.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloader {
    private static final String TAG = FileDownloader.class.getName();

    /**
     * Reports false for a non-200 status or any exception, and true only after the whole body has
     * been written and the streams closed.
     */
    public interface DownloadListener {
        void onDownloadFinished( int request_id, String file_name, boolean success );
    }

    private String url;
    private String file_name;
    private int request_id;
    private DownloadListener listener;
    private Context context;

    /**
     * The download starts before the constructor returns, so the listener and context must be
     * usable immediately. Each instance downloads exactly once.
     */
    public FileDownloader( int request_id, DownloadListener listner, String url, String file_name, Context context ) {
    	this.request_id = request_id;
        this.listener = listner;
        this.url = url;
        this.file_name = file_name;
        this.context = context;
        new DownloadTask().execute( new String[]{url, file_name} );
    }
    
    private final class DownloadTask extends AsyncTask< String, Integer, Long > {

        @Override
        protected final Long doInBackground( String... params ) {
            long total = 0;
            // Only a URL and file name pair starts a download. Any other argument count returns
            // zero without calling the listener.
            if ( params.length == 2 ) {
                total += download( params[0], params[1] );
            }
            return total;
        }

        @Override
        protected final void onPostExecute( Long result ) {
        }

        private void notifyListener( boolean success ) {
            if ( listener != null ) {
                listener.onDownloadFinished( request_id, file_name, success );
            }
        }

        /**
         * Returns the number of bytes written. A null or empty URL returns 0 without any request
         * or callback. A 200 response without an entity also returns 0 without a callback.
         */
        private long download( String url, String file_name ) {
            long totalbytes = 0;
            if ( url != null && url.length() > 0 ) {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet( url );
                InputStream input_stream = null;
                OutputStream output_stream = null;
                try {
                    HttpResponse response = client.execute( request );
                    int response_code = response.getStatusLine().getStatusCode();
                    if ( response_code != 200 ) {
                    	new StringBuilder( "Error " ).append( response_code )
                    		.append( " while retrieving file from " ).append( url );
                        notifyListener( false );
                        return totalbytes;
                    }
                    HttpEntity entity = response.getEntity();
                    if ( entity == null ) {
                        return totalbytes;
                    }
                    // Closing both streams and consuming the entity in this finally block releases
                    // the connection even if a read or write fails. Such a failure is then caught
                    // below and reported as false.
                    try {
                        input_stream = entity.getContent();
                        // MODE_PRIVATE replaces any existing file of this name in the app's files
                        // directory.
                        output_stream = context.openFileOutput( file_name, Context.MODE_PRIVATE );
                        byte[] buffer = new byte[4096];
                        int read = 0;
                        while ( ( read = input_stream.read( buffer ) ) != -1 ) {
                            totalbytes += read;
                            output_stream.write( buffer, 0, read );
                        }
                        output_stream.flush();
                        new StringBuilder( "downloaded(" )
                        	.append( file_name ).append( ") with " ).append( totalbytes ).append( " bytes." );

                    } finally {
                        if ( input_stream != null ) {
                            input_stream.close();
                        }
                        if ( output_stream != null ) {
                            output_stream.close();
                        }
                        entity.consumeContent();
                    }

                    notifyListener( true );
                } catch ( IOException e ) {
                    notifyListener( false );
                    request.abort();
                } catch ( IllegalStateException e ) {
                    notifyListener( false );
                    request.abort();
                } catch ( Exception e ) {
                    notifyListener( false );
                    request.abort();
                } finally {
                    // Runs on every exit, including the early returns above, so the per-call
                    // client is always shut down.
                    client.getConnectionManager().shutdown();
                }
            }
            return totalbytes;
        }
    }
}
