// Stand-in for com.twilio.video.CameraCapturer (Twilio Video 1.x): a camera without media; pictures are a plain frame.
package com.twilio.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

public class CameraCapturer
{
	public enum CameraSource { FRONT_CAMERA, BACK_CAMERA }

	public interface Listener
	{
		void onFirstFrameAvailable();
		void onCameraSwitched();
		void onError(int errorCode);
	}

	public interface PictureListener
	{
		void onShutter();
		void onPictureTaken(byte[] pictureData);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Listener listener;
	private CameraSource source;
	private boolean capturing;

	public CameraCapturer(Context context, CameraSource source)
	{
		this(context, source, null);
	}

	public CameraCapturer(Context context, CameraSource source, Listener listener)
	{
		this.source = source;
		this.listener = listener;
	}

	void startCapture()
	{
		if (capturing)
			return;
		capturing = true;
		firstFrame();
	}

	/**
	 * Reports a first frame although none is captured; Twilio's capturer calls this only once the
	 * camera has delivered one.
	 */
	private void firstFrame()
	{
		if (listener != null)
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onFirstFrameAvailable();
				}
			});
	}

	public void stopCapture()
	{
		capturing = false;
	}

	/** The other camera delivers its own first frame after the switch. */
	public void switchCamera()
	{
		source = source == CameraSource.FRONT_CAMERA ? CameraSource.BACK_CAMERA : CameraSource.FRONT_CAMERA;
		if (listener != null)
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onCameraSwitched();
				}
			});
		if (capturing)
			firstFrame();
	}

	/** Takes a JPEG picture of the current (plain) frame; false while not capturing. */
	public boolean takePicture(final PictureListener pictureListener)
	{
		if (!capturing)
			return false;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				pictureListener.onShutter();
				// Twilio's capturer hands over a photo from the camera, while this stub always
				// sends an all-black 640 by 480 JPEG.
				Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
				frame.eraseColor(Color.BLACK);
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
				pictureListener.onPictureTaken(jpeg.toByteArray());
			}
		});
		return true;
	}
}
