/*
 * Lets the signed-in user manage ten gallery picture slots and one review picture, all kept on a
 * remote image server. onCreate binds the slot buttons and three alternative layouts, and onResume
 * fills the occupied slots by loading each number listed in the user's friendIds from the server.
 * Tapping a slot opens either a source dialog (camera, device gallery, album picker) or a
 * replace/delete dialog. The chosen picture comes back through onActivityResult, which uploads it
 * on a worker thread with writeUploadBody and then confirms it. The user card, selectedIndex and
 * pendingBitmap are shared between the UI thread and those worker threads, and selectedIndex must
 * be set before the source dialog opens.
 */
package de.jaltavik.mobile.android.base.modifycard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectAlbumFromFacebookActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Permissions;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Implements VolumeListener so refreshImage can redraw a single slot while this activity is
 * registered in onStart.
 */
public class ManageImagesActivity extends Activity implements EventDispatcher.VolumeListener
{
  static final String TAG = ManageImagesActivity.class.getName();

  /**
   * Name of the camera output file in the app's external files directory; launchCamera points the
   * camera at it, and loadRotatedBitmap reads it and then deletes it.
   */
  private final static String FILENAME_PHOTO="PhotoFile.jpg";
  private Uri photoUri;
  /**
   * Request codes for startActivityForResult, told apart in onActivityResult: device gallery, the
   * album picker activity and camera.
   */
  private static final int IMAGE_SELECT=100,IMAGE_FACEBOOK=200,IMAGE_TAKE=300;
  /**
   * Request code matched in onRequestPermissionsResult to launch the camera after a grant.
   */
  private static final int PERMISSIONS_REQUEST_CAMERA_PROFILE=9103;
  /**
   * Picture waiting to be uploaded. onActivityResult sets it on the UI thread, or the worker
   * thread sets it when the picture must be downloaded first, and that worker then reads it.
   */
  private Bitmap pendingBitmap;
  /**
   * Slot the next upload targets: 0 to 9 for the gallery buttons, or 99 for the review picture set
   * by uploadReviewImage.
   */
  int selectedIndex;
  ProgressDialog progressDialog;
  /**
   * Set to 1 while an upload runs and back to 0 when it ends or fails; only onResume reads it, for
   * logging.
   */
  private int uploadStep;
  private String uploadBoundary;

  private LinearLayout mainLayout;
  private LinearLayout uploadLayout;
  private LinearLayout uploadedLayout;

  /**
   * Ten slot buttons; the array position equals the slot number sent to the server as num.
   */
  final ImageButton[] imageButtons = new ImageButton[10];

  /**
   * The own user's record; its friendIds list is used throughout as the set of occupied slot
   * numbers.
   */
  User card;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.manage_images);
    card = DataManager.getInstance().getUserByName(DataManager.getInstance().ownUsername);
    // Without the own user or its slot list, the activity finishes here and binds no views.
    if ( card==null || card.friendIds==null )
    {
      finish();
    }
    else
    {
      imageButtons[0] = (ImageButton) findViewById(R.id.manage_images_imageButton0);
      imageButtons[1] = (ImageButton) findViewById(R.id.manage_images_imageButton1);
      imageButtons[2] = (ImageButton) findViewById(R.id.manage_images_imageButton2);
      imageButtons[3] = (ImageButton) findViewById(R.id.manage_images_imageButton3);
      imageButtons[4] = (ImageButton) findViewById(R.id.manage_images_imageButton4);
      imageButtons[5] = (ImageButton) findViewById(R.id.manage_images_imageButton5);
      imageButtons[6] = (ImageButton) findViewById(R.id.manage_images_imageButton6);
      imageButtons[7] = (ImageButton) findViewById(R.id.manage_images_imageButton7);
      imageButtons[8] = (ImageButton) findViewById(R.id.manage_images_imageButton8);
      imageButtons[9] = (ImageButton) findViewById(R.id.manage_images_imageButton9);
      mainLayout = (LinearLayout) findViewById(R.id.manage_images_main_Layout);
      uploadLayout = (LinearLayout) findViewById(R.id.manage_images_upload_Layout);
      uploadedLayout = (LinearLayout) findViewById(R.id.manage_images_uploaded_Layout);
      // Starts on the slot grid; the upload and review layouts stay hidden until showReviewView or
      // showMainView switches them.
      showMainView();
    }
  }

  @Override
  protected void onResume()
  {
    // Registers as the current activity before the checks below, which may log out or open another
    // screen.
    DataManager.getInstance().setCurrentActivity(this);
    if (ConnectionService.getConnection().isDisconnected())
    {
      DataManager.getInstance().logout();
    }
    else if (DataManager.getInstance().hasOpenInvites())
    {
      DataManager.getInstance().showPaymentActivity(this);
    }
    else
    {
      Log.d(TAG, "uploadStep is " + uploadStep);
      // Only the normal path refreshes the slot pictures; after logout or the payment redirect the
      // grid is left as it is.
      loadImages();
    }
    // This local shadows the field: it is the root layout linearLayout1 that gets the backdrop, on
    // every resume, whichever branch ran.
    LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.linearLayout1);
    Drawable backdrop = DataManager.getInstance().getBackdropDrawable(getResources(), this);
    mainLayout.setBackgroundDrawable(backdrop);
    super.onResume();
  }

  /**
   * Click handler for all ten slot buttons; the View argument is matched against imageButtons to
   * find the slot.
   */
  public void buttonClicked(final View view)
  {
    // find the index of the clicked image button
    int buttonIndex = 0;
    // If the view is none of the ten buttons, buttonIndex stays 0 and slot 0 is handled.
    for (int i = 0; i < imageButtons.length; i++)
    {
      if (view == imageButtons[i])
      {
        buttonIndex = i;
        break;
      }
    }
    boolean isset = false;

    // A slot is occupied when its number appears in friendIds; for example, friendIds [0, 3] makes
    // slots 0 and 3 occupied.
    for (int index : card.friendIds)
    {
      if (index == buttonIndex)
      {
        isset = true;
        break;
      }
    }

    // Stored before any dialog opens, because the dialog handlers and onActivityResult read
    // selectedIndex later rather than buttonIndex.
    selectedIndex = buttonIndex;
    if (!isset)
    {
      // Filling an empty slot needs at least one online buddy; otherwise only a toast is shown.
      if (DataManager.getInstance().hasOnlineBuddies())
      {
        showPictureSourceDialog(true);
      }
      else
      {
        Toast.makeText(this, R.string.no_crew_online, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      // For an occupied slot, offers replace, delete or cancel in a custom dialog built from
      // select_picture_action_dialog.
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      final View javaArena = getLayoutInflater().inflate(R.layout.select_picture_action_dialog,null);
      builder.setCancelable(true);
      final AlertDialog dialog = builder.create();

      ((Button) javaArena.findViewById(R.id.select_picture_action_dialog_replace)).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(final View v)
        {
          if (DataManager.getInstance().hasOnlineBuddies())
          {
            // Copied into a final local so the network thread checks the slot that was tapped,
            // even if selectedIndex changes meanwhile.
            final int index = selectedIndex;
            (new Thread(new Runnable()
            {
              @Override
              public final void run()
              {
                // Stays false if the request throws, so any network failure ends in the
                // not-deletable toast.
                boolean doIt = false;
                try {
                  String s = null;
                  StringBuilder sb = new StringBuilder(256);
                  sb.append("http://images")
                          .append('.')
                          .append("example")
                          .append("/upload/skins/get_image_status.php");
                  // The query carries the gallery name, the lower-cased and URL-encoded own user
                  // name, the android flag and the slot number.
                  sb.append("?gallery=");
                  sb.append("eden");
                  sb.append("&user_name=");
                  sb.append(DataManager.getInstance().urlEncode((DataManager.getInstance().ownUsername) .toLowerCase(Locale.GERMANY)));
                  sb.append("&android=1");
                  sb.append("&num=");
                  sb.append(index);

                  URL Url = new URL(sb.toString());
                  URLConnection UrlCon = Url.openConnection();
                  UrlCon.setUseCaches(false);
                  UrlCon.setRequestProperty("Content-Type", "text/html");
                  BufferedReader in = new BufferedReader(new InputStreamReader(UrlCon.getInputStream()), 128);
                  s = in.readLine();
                  s = (s == null) ? "" : s.trim();
                  Log.d(TAG,"isPictureIndexDeletable: " + sb.toString() + ", result: " + s);
                  UrlCon.getInputStream().close();
                  // A reply of yesuser (case ignored) forbids replacing; any other first line,
                  // including an empty reply, allows it.
                  doIt = !s.equalsIgnoreCase("yesuser");
                } catch (Exception e) {
                  Log.w(TAG," isPictureIndexDeletable exception: ", e);
                }
                if (doIt)
                {
                  // Dialogs and toasts must be created on the UI thread, so the outcome is posted
                  // back with runOnUiThread.
                  ManageImagesActivity.this.runOnUiThread(new Runnable()
                  {
                    @Override
                    public final void run()
                    {
                      try
                      {
                        // Replacing reuses the normal source dialog; with selectedIndex unchanged,
                        // the new picture overwrites the slot through the usual upload path.
                        showPictureSourceDialog(true);
                      }
                      catch (Exception e) { }
                    }
                  });
                }
                else
                {
                  ManageImagesActivity.this.runOnUiThread(new Runnable()
                  {
                    @Override
                    public final void run()
                    {
                      try
                      {
                        Toast.makeText(ManageImagesActivity.this, R.string.image_not_deleteable, Toast.LENGTH_SHORT).show();
                      }
                      catch (Exception e) { }
                    }
                  });
                }
              }
            })).start();
          }
          else
          {
            ManageImagesActivity.this.runOnUiThread(new Runnable()
            {
              @Override
              public final void run()
              {
                try
                {
                  Toast.makeText(ManageImagesActivity.this, R.string.no_crew_online, Toast.LENGTH_LONG).show();
                }
                catch (Exception e) { }
              }
            });
          }
          // Closes the action dialog at once; the status check carries on in its own thread.
          dialog.cancel();
        }
      });
      ((Button) javaArena.findViewById(R.id.select_picture_action_dialog_delete)).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(final View v)
        {
          (new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              ManageImagesActivity.this.runOnUiThread(new Runnable()
              {
                @Override
                public final void run()
                {
                  try
                  {
                    // Asks the server connection to delete the slot, then shows the placeholder
                    // and drops the slot from friendIds, so a later tap treats the slot as empty.
                    ConnectionService.getConnection().heartbeat.deletePictureInGallery(selectedIndex);
                    imageButtons[selectedIndex].setImageResource(R.drawable.app_icon_fotodummy);
                    for (int i = 0; i < card.friendIds.size(); i++)
                    {
                      if (card.friendIds.get(i) == selectedIndex)
                      {
                        // remove(i) takes the list position i here, so exactly the first entry
                        // equal to selectedIndex is removed.
                        card.friendIds.remove(i);
                        break;
                      }
                    }
                  }
                  catch (Exception e) { }
                }
              });
            }
          })).start();
          dialog.cancel();
        }
      });
      ((Button) javaArena.findViewById(R.id.select_picture_action_dialog_cancel)).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(final View v)
        {
          dialog.cancel();
        }
      });
      // Attaches the custom view with zero padding; show is skipped when the activity is already
      // finishing.
      dialog.setView(javaArena, 0, 0, 0, 0);
      if (!this.isFinishing())
      {
        dialog.show();
      }
    }
  }
  /**
   * Offers camera, device gallery, album picker and cancel; passing false for allowUrl hides the
   * album picker, as done for the review picture.
   */
  private void showPictureSourceDialog(final boolean allowUrl)
  {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final View javaArena = getLayoutInflater().inflate(R.layout.select_picture_selection_dialog,null);
    builder.setCancelable(true);
    final AlertDialog dialog = builder.create();

    ((Button) javaArena.findViewById(R.id.select_picture_selection_dialog_take_picture)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(final View v)
      {
        // Without camera permission, the permission is requested instead; a grant arrives in
        // onRequestPermissionsResult, which then calls launchCamera.
        if (Permissions.hasCameraPermission(ManageImagesActivity.this))
        {
          launchCamera();
        }
        else
        {
          Permissions.requestCameraPermissionDefault(ManageImagesActivity.this);
        }
        dialog.cancel();
      }
    });

    ((Button) javaArena.findViewById(R.id.select_picture_selection_dialog_local_images)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(final View v)
      {
        final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picker starts only when a resolving activity exists and is exported; otherwise the
        // dialog just closes and no result follows.
        if ( pickIntent.resolveActivity(getPackageManager()) != null )
        {
          final ActivityInfo activity = pickIntent.resolveActivityInfo(getPackageManager(), pickIntent.getFlags());
          if ( activity.exported == true )
          {
            // Called before each startActivityForResult in this class.
            MainApplication.requestSkipNextParkConnection();
            startActivityForResult(pickIntent, ManageImagesActivity.IMAGE_SELECT);
          }
        }
        dialog.cancel();
      }
    });

    final Button facebookButton = (Button) javaArena.findViewById(R.id.select_picture_selection_dialog_facebook_images);
    facebookButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(final View v)
      {
        final Intent pickIntent = new Intent(ManageImagesActivity.this,SelectAlbumFromFacebookActivity.class);
        MainApplication.requestSkipNextParkConnection();
        startActivityForResult(pickIntent, IMAGE_FACEBOOK);
        dialog.cancel();
      }
    });
    facebookButton.setVisibility(allowUrl ? View.VISIBLE : View.GONE);

    ((Button) javaArena.findViewById(R.id.select_picture_selection_dialog_cancel)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(final View v)
      {
        dialog.cancel();
      }
    });
    dialog.setView(javaArena, 0, 0, 0, 0);
    if (!this.isFinishing())
    {
      dialog.show();
    }
  }
  /**
   * Creates the target file and passes its Uri from DataManager.getUriForFile as EXTRA_OUTPUT, so
   * the camera writes the full picture there. It starts the camera under the same
   * exported-activity check as the gallery picker, and does nothing if the file is null.
   */
  private void launchCamera()
  {
    final File photo = createPhotoFile();
    if ( photo != null )
    {
      final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      photoUri = DataManager.getInstance().getUriForFile(photo);
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
      if ( takePictureIntent.resolveActivity(getPackageManager()) != null )
      {
        final ActivityInfo activity = takePictureIntent.resolveActivityInfo(getPackageManager(), takePictureIntent.getFlags());
        if ( activity.exported == true )
        {
          MainApplication.requestSkipNextParkConnection();
          startActivityForResult(takePictureIntent, ManageImagesActivity.IMAGE_TAKE);
        }
      }
    }
  }
  /**
   * Turns each result into either pendingBitmap or an album image URL, then uploads on a worker
   * thread while a progress dialog is shown. Cancelled results set pendingBitmap to null and start
   * nothing.
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG,"onActivityResult: " + requestCode + ", resultCode: " + resultCode);
    String facebookImageUrl = null;
    switch (requestCode)
    {
      case IMAGE_SELECT :
        if (resultCode == Activity.RESULT_OK)
        {
          pendingBitmap = loadBitmapFromUri(data.getData());
        }
        else
        {
          Log.d(TAG,"onActivityResult: SELECT_IMAGE: resultCode("+resultCode+")");
          pendingBitmap = null;
        }
      break;
      case IMAGE_FACEBOOK :
        if (resultCode == Activity.RESULT_OK)
        {
          // the image is downloaded on the upload thread
          facebookImageUrl = data.getStringExtra("image");
          pendingBitmap = null;
        }
        else
        {
          Log.d(TAG,"onActivityResult: SELECT_FACEBOOK_IMAGE: resultCode("+resultCode+")");
          pendingBitmap = null;
        }
      break;
      case IMAGE_TAKE:
        if (resultCode == Activity.RESULT_OK)
        {
          // The camera result carries no bitmap in the Intent; the picture is read back from the
          // file named in launchCamera.
          pendingBitmap = loadRotatedBitmap(FILENAME_PHOTO);
        }
        else
        {
          Log.d(TAG,"onActivityResult: TAKE_IMAGE: resultCode("+resultCode+")");
          pendingBitmap = null;
        }
      break;
      default:
      break;
    }
    // An upload starts only when there is a local bitmap or a URL to download.
    if ( pendingBitmap != null || facebookImageUrl != null )
    {
      final String imageUrl = facebookImageUrl;
      progressDialog = ProgressDialog.show(this,"",getString(R.string.loading),true);
      new Thread(new Runnable()
      {
        @Override
        public final void run()
        {
          if ( imageUrl != null )
          {
            try
            {
              final ImageLoader loader = new ImageLoader();
              // Downloaded off the UI thread; a failed or empty download closes the progress
              // dialog and ends the thread without uploading.
              pendingBitmap = loader.downloadBitmap(imageUrl);
            }
            catch (Exception e)
            {
              Log.w(TAG, "facebook image download exception: ", e);
              pendingBitmap = null;
            }
            if ( pendingBitmap == null )
            {
              ManageImagesActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                  dismissProgressDialog();
                }});
              return;
            }
          }
          uploadBoundary = "====================" + System.currentTimeMillis();
          uploadStep = 1;
          final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
          // Encoded as JPEG at quality 100 into memory, so the whole file is in binary before the
          // request starts.
          pendingBitmap.compress(Bitmap.CompressFormat.JPEG,100,byteBuffer);
          final byte[] binary = byteBuffer.toByteArray();
          // index 99 is reserved for the review image
          final int index = selectedIndex;
          final String filename = index + ".jpg";
          String result = null;
          HttpURLConnection connection = null;
          try
          {
            Log.d(TAG," uploading new picture (size=" + binary.length + ")");
            StringBuilder sb = new StringBuilder(256);
            // One boundary serves both the upload request and the confirm request: twenty equals
            // signs followed by the current time in hex.
            String boundary = "====================" + Long.toString(System.currentTimeMillis(), 16);
            URL url = new URL("http", "images" + '.' + "example", 80, "/upload/skins/upload_image.php");

            connection = ((HttpURLConnection) url.openConnection());
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");

            // Sends the multipart body with the image part; the response is read only after
            // writeUploadBody has closed the body stream.
            writeUploadBody(connection,boundary,binary,index,filename);

            sb.delete(0, sb.length());
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8192);
            result = in.readLine();
            if (result == null) result = "";
            connection.getInputStream().close();
            Log.d(TAG,"upload response(" + result + ")");
            // Only a first line of ok (case ignored) counts as success; anything else resets
            // uploadStep and skips the confirmation.
            if (result.equalsIgnoreCase("ok"))
            {
              // so lets do the confirmation
              if (index != 99)
              {
                // A gallery slot needs a second POST to the confirm script with the same form
                // fields but no file part. The review picture (99) skips this and keeps the ok
                // from the upload.
                connection = ((HttpURLConnection) (url = new URL("http", "images" + '.' + "example", 80, "/upload/skins/confirm_image.php")).openConnection());
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");

                writeUploadBody(connection,boundary,null,index,null);

                sb.delete(0,sb.length());
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8192);
                result = in.readLine();
                if (result == null) result = "";
                connection.getInputStream().close();
                Log.d(TAG,"confirm response(" + result + ")");
              }
              // For a gallery slot, result now holds the confirm reply; only ok there updates the
              // grid.
              if (result.equalsIgnoreCase("ok"))
              {
                if (index != 99 )
                {
                  // friendIds is changed on the UI thread, the same thread that reads it in
                  // buttonClicked, and only if the slot is not listed yet, so replacing a picture
                  // adds no duplicate.
                  ManageImagesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                      boolean addCard = true;
                      for (int cardIndex : card.friendIds)
                      {
                        if (cardIndex == index)
                        {
                          addCard = false;
                          break;
                        }
                      }
                      if (addCard) card.friendIds.add(index);
                    }});
                  sb.append("http://images")
                          .append('.')
                          .append("example")
                          .append("/upload/skins/get_image.php");
                  sb.append("?gallery=");
                  sb.append("eden");
                  sb.append("&android=1");
                  sb.append("&user_name=");
                  sb.append(DataManager.getInstance().urlEncode(card.name));
                  sb.append("&num=");
                  sb.append(index);
                  sb.append("&language=");
                  sb.append(DataManager.getInstance().getLocale());
                  sb.append("&mobile=");
                  sb.append("yes");
                  sb.append("&random=");
                  // A fresh random number makes each request URL for the same slot different.
                  sb.append(Math.abs(DataManager.getInstance().random.nextInt()));
                  // Loads the confirmed picture from the server into the slot button, rather than
                  // showing the local bitmap.
                  final ImageLoader loader = new ImageLoader(imageButtons[index],ManageImagesActivity.this);
                  loader.load(sb.toString());
                }
                else
                {
                  // show review mode!
                  // scale the image to the GET STANDARD (no density)
                  final int maxSize = 300;
                  // Scales so the longer side is at most 300 px: 1200x900 gives a scale of 0.25
                  // and a 300x225 result, while 200x150 gives 1.5 and is kept as it is.
                  final int size = Math.max(pendingBitmap.getWidth(), pendingBitmap.getHeight());
                  final double scale = maxSize / (double)size;
                  if ( scale < 1.0D )
                  {
                    pendingBitmap = Bitmap.createScaledBitmap(pendingBitmap,(int)(pendingBitmap.getWidth() * scale),(int)(pendingBitmap.getHeight() * scale),true);
                    Log.d(TAG,"local review image scaled from max " + size + " to " + maxSize);
                  }
                  // Handed over through DataManager, where showReviewView reads it.
                  DataManager.getInstance().pictureBitmap = pendingBitmap;
                  ManageImagesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                      try {
                        ManageImagesActivity.this.showReviewView(null);
                      } catch (Exception e) { }
                    }});
                }
                uploadStep = 0;
              }
            }
            else
            {
              uploadStep = 0;
            }
          }
          catch ( Exception e )
          {
            e.printStackTrace();
            if ( connection != null ) connection.disconnect();
            uploadStep = 0;
          }
          // Runs after every path except the failed download, which returns earlier and dismisses
          // the dialog there.
          ManageImagesActivity.this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
              // hide busy spinner
              dismissProgressDialog();
            }});
        }
      }).start();
    }
  }
  /**
   * Position in the current file part while it is written in chunks.
   */
  private int writeOffset;
  /**
   * Writes a multipart/form-data body and closes the stream. The parts are user_name, sess_id,
   * gallery, skin, num and download, then an optional inhabitant field, the file part only when
   * body is non-null, and finally the closing boundary. The boundary must match the one in the
   * Content-Type header.
   */
  private void writeUploadBody(final HttpURLConnection connection, final String boundary, final byte[] body, final int index, final String filename) throws Exception
  {
    final DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

    dos.writeBytes("--" + boundary + "\r\n");
    dos.writeBytes("Content-Disposition: form-data; name=\"user_name\"" + "\r\n\r\n");
    dos.writeBytes(DataManager.getInstance().urlEncode((DataManager.getInstance().ownUsername) .toLowerCase(Locale.GERMANY)));
    dos.writeBytes("\r\n");

    dos.writeBytes("--" + boundary + "\r\n");
    dos.writeBytes("Content-Disposition: form-data; name=\"sess_id\"" + "\r\n\r\n");
    dos.writeBytes(Integer.toString(DataManager.getInstance().sessionId));
    dos.writeBytes("\r\n");

    dos.writeBytes("--" + boundary + "\r\n");
    dos.writeBytes("Content-Disposition: form-data; name=\"gallery\"" + "\r\n\r\n" + "eden" + "\r\n");

    dos.writeBytes("--" + boundary + "\r\n");
    dos.writeBytes("Content-Disposition: form-data; name=\"skin\"" + "\r\n\r\n" + "eden_new_layout" + "\r\n");

    dos.writeBytes("--" + boundary + "\r\n");
    dos.writeBytes("Content-Disposition: form-data; name=\"num\"" + "\r\n\r\n");
    dos.writeBytes(Integer.toString(index));
    dos.writeBytes("\r\n");

    dos.writeBytes("--" + boundary + "\r\n");
    dos.writeBytes("Content-Disposition: form-data; name=\"download\"" + "\r\n\r\n");
    dos.writeBytes("yes");
    dos.writeBytes("\r\n");

    // inhabitant is 1 when the user is invisible, otherwise 2 when premium; with neither, the
    // field is left out.
    if (DataManager.getInstance().isInvisible())
    {
      dos.writeBytes("--" + boundary + "\r\n");
      dos.writeBytes("Content-Disposition: form-data; name=\"inhabitant\"" + "\r\n\r\n");
      dos.writeBytes("1");
      dos.writeBytes("\r\n");
    }
    else
    {
      if (DataManager.getInstance().isPremiumStatus())
      {
        dos.writeBytes("--" + boundary + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"inhabitant\"" + "\r\n\r\n");
        dos.writeBytes("2");
        dos.writeBytes("\r\n");
      }
    }

    // The confirm call passes null, so only the form fields are sent.
    if (body != null)
    {
      dos.writeBytes("--" + boundary + "\r\n");
      dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\"" + filename + "\"" + "\r\n");
      dos.writeBytes("\r\n");
      // write the data in chunks
      writeOffset = 0;
      // Writes 4096-byte chunks with a shorter last one; for example, 10000 bytes go out as 4096,
      // 4096 and 1808.
      while (writeOffset < body.length)
      {
        int separationSize = 4096;
        if (writeOffset + 4096 > body.length) separationSize = body.length - writeOffset;
        dos.write(body, writeOffset, separationSize);
        writeOffset = separationSize + writeOffset;
      }
      // A CRLF ends the file part before the closing delimiter.
      dos.writeBytes("\r\n");
    }

    // The two trailing dashes mark the final boundary.
    dos.writeBytes("--" + boundary + "--" + "\r\n");

    dos.close();
  }

  @Override
  protected void onStart()
  {
    MainApplication application = (MainApplication) getApplication();
    application.trackScreen("ManageImagesActivity");
    // While started, this activity is the chat state manager's volume listener; onStop clears it
    // again.
    DataManager.getInstance().chatStateManager.volumeListener = this;
    super.onStart();
  }

  @Override
  protected void onStop()
  {
    // Drops the slot bitmaps while hidden; loadImages in onResume resets the placeholders and
    // loads the pictures again.
    for (int i = 0; i < imageButtons.length; i++) imageButtons[i].setImageBitmap(null);
    DataManager.getInstance().chatStateManager.volumeListener = null;
    super.onStop();
  }

  /**
   * Resets all ten buttons to the placeholder, then requests one image per slot listed in
   * friendIds; slots not in the list keep the placeholder.
   */
  private void loadImages()
  {
    for ( int i = 0; i < 10; i++ )
    {
      imageButtons[i].setImageResource(R.drawable.app_icon_fotodummy);
    }
    StringBuilder sb = new StringBuilder(256);
    sb.append("http://images");
    sb.append('.');
    sb.append("example");
    sb.append("/upload/skins/get_image.php");
    sb.append("?gallery=");
    sb.append("eden");
    sb.append("&android=1");
    sb.append("&user_name=");
    sb.append(DataManager.getInstance().urlEncode(card.name));
    sb.append("&num=");
    // Length of the shared prefix; each loop pass cuts the builder back to it and appends that
    // slot's parameters, so one builder serves every slot.
    int length = sb.length();
    for (final int index : card.friendIds)
    {
      sb.delete(length,sb.length());
      sb.append(index);
      sb.append("&language=");
      sb.append(DataManager.getInstance().getLocale());
      sb.append("&mobile=");
      sb.append("yes");
      sb.append("&random=");
      sb.append(Math.abs(DataManager.getInstance().random.nextInt()));
      final ImageLoader loader = new ImageLoader(imageButtons[index],this);
      loader.load(sb.toString());
    }
  }

  /**
   * Redraws one slot: a valid index reloads it from the server with a fresh random value, and an
   * invalid one shows the placeholder. Numbers outside 0 to 9, such as the review slot 99, are
   * ignored.
   */
  @Override
  public final void refreshImage(final int index, final boolean valid)
  {
    if ( (index >= 0) && (index < 10) )
    {
      if (valid)
      {
        StringBuilder sb = new StringBuilder(256);
        sb.append("http://images");
        sb.append('.');
        sb.append("example");
        sb.append("/upload/skins/get_image.php");
        sb.append("?gallery=");
        sb.append("eden");
        sb.append("&android=1");
        sb.append("&user_name=");
        sb.append(DataManager.getInstance().urlEncode(card.name));
        sb.append("&num=");
        sb.append(index);
        sb.append("&language=");
        sb.append(DataManager.getInstance().getLocale());
        sb.append("&mobile=");
        sb.append("yes");
        sb.append("&random=");
        sb.append(Math.abs(DataManager.getInstance().random.nextInt()));
        final ImageLoader loader = new ImageLoader(imageButtons[index],this);
        loader.load(sb.toString());
      }
      else
      {
        imageButtons[index].setImageResource(R.drawable.app_icon_fotodummy);
      }
    }
  }

  /**
   * Only one of the three layouts is visible at a time; this call picks the slot grid.
   */
  private void showMainView()
  {
    mainLayout.setVisibility(View.VISIBLE);
    uploadLayout.setVisibility(View.GONE);
    uploadedLayout.setVisibility(View.GONE);
  }
  /**
   * Shows the uploaded review picture if DataManager holds one, otherwise the upload layout; its
   * View parameter fits the click-handler signature and is not read.
   */
  public void showReviewView(final View dummy)
  {
    final Bitmap picture = DataManager.getInstance().pictureBitmap;
    if ( picture == null )
    {
      // if there is no picture, we show the upload view
      mainLayout.setVisibility(View.GONE);
      uploadLayout.setVisibility(View.VISIBLE);
      uploadedLayout.setVisibility(View.GONE);
    }
    else
    {
      // if there is a picture, we show it
      ((ImageView) findViewById(R.id.manage_images_uploaded_ImageView)).setImageBitmap(picture);
      mainLayout.setVisibility(View.GONE);
      uploadLayout.setVisibility(View.GONE);
      uploadedLayout.setVisibility(View.VISIBLE);
    }
  }

  public void uploadReviewImage(final View view)
  {
    // uploads picture as review
    selectedIndex = 99;
    showPictureSourceDialog(false);
  }
  public void backToMainView(final View view)
  {
    // sets the main view
    showMainView();
  }

  @Override
  protected void onDestroy()
  {
    // Closes a progress dialog that an upload still running may have left open.
    dismissProgressDialog();
    super.onDestroy();
  }

  /**
   * Called from worker completions and onDestroy. Any exception from dismiss is swallowed and the
   * field is cleared either way, so a second call does nothing.
   */
  private void dismissProgressDialog()
  {
    try
    {
      if ( progressDialog != null )
      {
        progressDialog.dismiss();
        progressDialog = null;
      }
    } catch (Exception e) { progressDialog = null; }
  }
  /**
   * Returns null only if building the File throws; the file itself is not created here.
   */
  private File createPhotoFile()
  {
    File photoFile = null;
    try
    {
      photoFile = new File(getExternalFilesDir(null), FILENAME_PHOTO);
    }
    catch (Exception e) {}
    return photoFile;
  }
  /**
   * Decodes the picked image, reads the MediaStore orientation column for the same Uri and rotates
   * the image by that many degrees; with no cursor or row, the angle stays 0. On any exception it
   * returns whatever was decoded so far, which may be unrotated or null.
   */
  private Bitmap loadBitmapFromUri(final Uri uri)
  {
    Bitmap bitmap = null;
    try
    {
      InputStream input = getContentResolver().openInputStream(uri);
      bitmap = BitmapFactory.decodeStream(input);
      input.close();
      // now compute the rotation of the image, if any!
      int rotate = 0;
      ContentResolver contentResolver = this.getContentResolver();
      Cursor cursor = contentResolver.query(uri, new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
      if (cursor != null)
      {
        try
        {
          if (cursor.moveToFirst())
          {
            rotate = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
          }
        }
        finally
        {
          cursor.close();
        }
      }
      Matrix matrix = new Matrix();
      // Setting post rotate
      matrix.postRotate(rotate);
      // createBitmap with the rotation matrix returns a new bitmap whose width and height swap for
      // 90 or 270 degrees.
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    catch (Exception e) {}
    return bitmap;
  }
  /**
   * Decodes the camera file, rotates it by its EXIF orientation and deletes the file after a
   * successful rotation. If decoding fails, bitmap is null, so createBitmap throws and the
   * exception is swallowed; null is returned and no upload starts.
   */
  private Bitmap loadRotatedBitmap(final String filepath)
  {
    Bitmap bitmap = BitmapFactory.decodeFile(this.getExternalFilesDir(null) + "/" + filepath);
    try
    {
      ExifInterface exif = new ExifInterface(this.getExternalFilesDir(null) + "/" + filepath);
      // Returns -1 when the tag is missing, which falls to the default case and leaves the angle
      // at 0.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
      int angle = 0;
      switch (orientation)
      {
        case ExifInterface.ORIENTATION_ROTATE_90 :
        // Transposed and transverse images are only rotated here, not mirrored; flip-horizontal
        // gets no rotation at all.
        case ExifInterface.ORIENTATION_TRANSPOSE :
          angle = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180 :
        case ExifInterface.ORIENTATION_FLIP_VERTICAL :
          angle = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270 :
        case ExifInterface.ORIENTATION_TRANSVERSE :
          angle = 270;
          break;
        default:
          break;
      }
      Log.d(TAG,"rotateBitmapFromString: angle is " + angle + ", orientation is " + orientation);

      Matrix matrix = new Matrix();
      // Setting post rotate
      matrix.postRotate(angle);
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      // The file is deleted only when no exception occurred up to this point; an exception leaves
      // it in place.
      File fdele = new File(this.getExternalFilesDir(null)+"/"+filepath);
      if( fdele.delete()) Log.d(TAG,"rotateBitmapFromString: deleted("+filepath+")");
    }
    catch (Exception e) {}
    return bitmap;
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions,final int[] grantResults)
  {
    switch (requestCode)
    {
      case PERMISSIONS_REQUEST_CAMERA_PROFILE:
        // If any permission is denied, the denial message is shown instead of launching the
        // camera.
        if ( Permissions.allGranted(grantResults) )
        {
          launchCamera();
        }
        else
        {
          Permissions.showCameraDenied(this);
        }
        break;
      default:
        break;
    }
  }
}
