package de.jaltavik.mobile.android.base.application;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;

/**
 * 
 * App-permissions must be accepted by the user when running the app.
 * This class provides methods to check permissions, request permissions and 
 * display toasts to inform the user about missing permissions.
 * 
 * 1. Request the permission
 * Use the "requestX" methods e.g. method @link{requestRecordAudioPermission} for the
 * required permissions.
 * 2. Handle the response in the "onRequestPermissionsResult"-method
 * Check if all permissions are granted by using @link{allGranted}.
 * 3. Do the actions which require the permission
 * 4. Handle missing permissions & inform the user
 * Use the "showXDenied" methods e.g. @link{showRecordAudioDenied}
 * 
 */
public class Permissions {
    /**
     * Class.toString gives "class " followed by the name, unlike getName in the other classes.
     */
    private static final String TAG = Permissions.class.toString();

    /**
     * Checks if the "android.permission.RECORD_AUDIO" permission is granted.
     *
     * @param context the context
     * @return true, if it is granted otherwise false
     */
    public static boolean hasRecordAudioPermission(Context context) {
        // This reflects only the current grant state; the user can revoke it at any time, so check
        // again before each use.
        return hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Only fine location counts; a grant for coarse location alone yields false.
     */
    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * Both are required. Audio is checked first and camera is skipped when audio is missing.
     */
    public static boolean hasCameraAndAudioPermission(Context context) {
        return hasRecordAudioPermission(context) && hasCameraPermission(context);
    }

    private static boolean hasPermission(Context context, String permissionId) {
        // Any result other than PERMISSION_GRANTED counts as missing.
        return ContextCompat.checkSelfPermission(context, permissionId) == PackageManager.PERMISSION_GRANTED;
    }

	/**
	 * Show toast message to inform the user about the missing permission
	 * to record audio.
	 * 
	 * @param activity
	 */
	public static void showRecordAudioDenied(Activity activity) {
		Toast.makeText(activity,
				activity.getString(R.string.permission_record_audio),
				Toast.LENGTH_LONG).show();
	}

	public static void showCameraDenied(Activity activity) {
		Toast.makeText(activity,
				activity.getString(R.string.permission_camera), Toast.LENGTH_LONG)
				.show();
	}

	public static void showLocationDenied(Activity activity) {
		Toast.makeText(activity,
                activity.getString(R.string.permission_location),
				Toast.LENGTH_LONG)
				.show();
	}

	public static void showCameraAndAudioDenied(Activity activity) {
		Toast.makeText(activity,
                activity.getString(R.string.permission_camera_and_record_audio),
				Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Ask the user for permission to record audio.
	 * 
	 * @param parent
	 *            the activity which holds the permission callback.
	 */
	public static void requestRecordAudioPermission(Activity parent) {
		// The request code 105 is fixed here. onRequestPermissionsResult must compare against the
		// same value to recognise this answer.
		ActivityCompat.requestPermissions(parent, new String[] { Manifest.permission.RECORD_AUDIO },
				105);
	}

	/**
	 * Ask the user for permission for accessing the camera.
	 * 
	 * @param parent
	 *            the activity which holds the permission callback.
     * @param requestId the id for the request
	 */
	public static void requestCameraPermission(Activity parent, int requestId) {
		ActivityCompat.requestPermissions(parent, new String[] { Manifest.permission.CAMERA }, requestId);
	}

    public static void requestCameraPermissionDefault(Activity parent) {
        // The default request code is 9103; the result handler has to match it.
        requestCameraPermission(parent, 9103);
    }

	/**
	 * Ask the user for permission for recording audio and accessing the camera.
	 * 
	 * @param parent
	 *            the activity which holds the permission callback.
     * @param requestId the id for the request
	 */
	public static void requestCameraAndAudioPermission(Activity parent, int requestId) {
		// grantResults come back in this array order: audio first, then camera.
		ActivityCompat.requestPermissions(parent, new String[] {
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.CAMERA}, requestId);
	}

    public static void requestCameraAndAudioPermissionDefault(Activity parent) {
        // The default request code is 9105; the result handler has to match it.
        requestCameraAndAudioPermission(parent, 9105);
    }

    public static boolean allGranted(int[] grantResults) {
        // An empty result array, as delivered for an interrupted request, counts as not granted.
        if (grantResults.length <= 0) {
            return false;
        }
        // A single denial makes the whole request fail.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
