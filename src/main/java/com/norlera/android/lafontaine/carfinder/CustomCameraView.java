package com.norlera.android.lafontaine.carfinder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**********************************************************************************
 * This class gives a customized view for taking the picture
 **********************************************************************************/

public class CustomCameraView extends SurfaceView  {

	SurfaceHolder previewHolder;
	Camera camera;

	public CustomCameraView(Context context) {
		super(context);
		
		
		previewHolder = getHolder();
		// Needed by older camera preview on push-buffer surfaces.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewHolder.addCallback(surfaceHolderListener);
	}
	
	/********************************************************
	 * Callback for getting the surface holder of the camera
	 ********************************************************/
	SurfaceHolder.Callback surfaceHolderListener = new SurfaceHolder.Callback() {
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Takes the camera exclusively; it has to be released in surfaceDestroyed or other
			// apps cannot open it.
			camera = Camera.open();
			// Null when the device has no back-facing camera; then there is no preview.
			if (camera == null)
				return;
			try {
				camera.setPreviewDisplay(previewHolder);
			} catch (IOException e) {
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder,
									 int format,
				 int width, int height) {

			if (camera == null)
				return;
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);
			// Sets the EXIF or output rotation of captured pictures to 90 degrees; the preview is
			// unchanged.
			parameters.set("rotation", 90);// rotate the image by 0 to 360
			camera.setParameters(parameters);
			camera.startPreview();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			destroyCameraObject();
		}
	};
	
	
	
	/********************************************
	 * releases the camera from the surface view 
	 ********************************************/
	public void destroyCameraObject(){
		// Preview has to stop before release; after this the camera field must not be used again.
		if (camera == null)
			return;
		camera.stopPreview();
		camera.release();
	}
	



}
