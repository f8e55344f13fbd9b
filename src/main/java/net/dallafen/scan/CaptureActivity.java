/*
 * Scans barcodes from the camera preview with ZXing: each preview frame is decoded, and the first
 * frame that yields a result ends the activity with its text and format. Opening the camera needs
 * both the CAMERA permission and a created preview surface, so onResume and surfaceCreated both
 * try startCamera, and only the call that finds both conditions met opens it. onPause stops and
 * releases the camera, and a later resume opens it again.
 */
package net.dallafen.scan;

import java.io.IOException;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Shows the camera preview and decodes its frames until a barcode is found, then finishes with
 * RESULT_OK and the extras SCAN_RESULT and SCAN_RESULT_FORMAT; Back leaves RESULT_CANCELED.
 * The camera starts once the CAMERA permission is granted (asked for on the first start; a
 * refusal finishes) and the preview surface exists.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private SurfaceView preview;
	private Camera camera;
	private boolean hasSurface;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
		// Set first so that any finish without a barcode, whether from Back, a refused permission
		// or a camera failure, reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array means the request was interrupted, and either way the screen
		// closes. Granting starts nothing here: the activity resumes after the dialog, and
		// onResume then opens the camera.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	private void startCamera() {
		// The camera != null check keeps a second caller from opening the camera twice.
		if (camera != null || !hasSurface
				|| checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(preview.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("SCAN_RESULT", result.getText());
			intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no barcode in this frame: wait for the next one
		} finally {
			// Resets the reader after every frame, whether it decoded or not.
			reader.reset();
		}
	}
}
