/*
 * Robolectric tests for captcha validation and barcode input. For EMS China parcels, PacketList
 * and PacketInfo start ValidateDialog for a result; the dialog loads a captcha from StubServer,
 * and the typed code is handed back so that the status update can finish. The dialog's zoom bar,
 * refresh, empty code, failed fetch and error reply are also checked on their own. PacketCompile
 * fills the number or the note from an external scanner's SCAN_RESULT, or from CaptureActivity,
 * which here reads generated NV21 preview frames from the shadowed camera. Each test starts its
 * own StubServer and closes it afterwards unless the test has already closed it.
 */
package net.dallafen.packetracerfree;

import static net.dallafen.testutil.AppSteps.store;
import static net.dallafen.testutil.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.utils.PacketHelper;
import net.dallafen.scan.CaptureActivity;
import net.dallafen.testutil.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Captcha validation from PacketList and PacketInfo with the tracking stand-in; barcode scans in PacketCompile. */
@RunWith(RobolectricTestRunner.class)
public class ValidateScanTest {
	/**
	 * Tracking numbers used both as stored parcel numbers and as scan results.
	 */
	static final String EMS = "EA123456789CN", UPS = "1Z999AA10123456784";
	private StubServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		// validateDialogRules closes the server itself and sets the field to null, so tearDown
		// closes it only when it is still open.
		if (server != null)
			server.close();
	}

	private static ListView rows(PacketList list) {
		ListView rows = (ListView) list.findViewById(R.id.id_list);
		shadowOf(rows).populateItems();
		return rows;
	}

	/** Long-presses the first row of PacketList and picks an item of its menu (dialog 45). */
	private static void longPress(PacketList list, int item) {
		// performLongClick returns true only if a listener handled the press. The long-press menu
		// is then taken from the latest alert dialog, and the item is clicked by its index.
		assertTrue(rows(list).getChildAt(0).performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Waits for the screen to start ValidateDialog (request 503). */
	private static IntentForResult awaitValidate(Activity from) throws Exception {
		// peek leaves the start recorded, so polling can continue until a start with request code
		// 503 appears; only then does get take it.
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null
				&& shadowOf(from).peekNextStartedActivityForResult().requestCode == 503);
		IntentForResult v = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(ValidateDialog.class.getName(), v.intent.getComponent().getClassName());
		return v;
	}

	/** Opens ValidateDialog and waits for its captcha. */
	private static ValidateDialog loaded(Intent intent) throws Exception {
		// Builds the dialog from the intent the screen recorded, then waits until its progress
		// dialog hides, which means the captcha fetch has ended.
		ValidateDialog dialog = Robolectric.buildActivity(ValidateDialog.class, intent).setup().get();
		waitFor(() -> !dialog.mProgressDialog.isShowing());
		return dialog;
	}

	/** Types the code, presses OK and hands the result back to the screen that asked. */
	private static void answer(Activity from, IntentForResult v, ValidateDialog dialog, String code) {
		dialog.code.setText(code);
		dialog.findViewById(R.id.id_validate_btn_ok).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// Robolectric does not deliver results between activities, so the dialog's result intent
		// is passed to the asking screen by hand.
		shadowOf(from).receiveResult(v.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
	}

	@Test
	public void packetListAsksTheCaptchaAndGetsTheStatus() throws Exception {
		long rsid = store(Company.EMSChina, EMS, "Tea");
		PacketList list = Robolectric.buildActivity(PacketList.class).setup().get();
		longPress(list, 0); // update this parcel
		IntentForResult v = awaitValidate(list);
		// The intent already carries captcha content with a session, which PacketList put there
		// before starting the dialog.
		assertTrue(v.intent.getStringExtra(ValidateDialog.KEY_CONTENT).contains("<session>"));
		ValidateDialog dialog = loaded(v.intent);
		assertNotNull(((ImageView) dialog.findViewById(R.id.id_validate_captchaimage)).getDrawable());
		assertTrue(dialog.sb.isEnabled());
		// StubServer supplies the right code for the dialog's session. The status is then polled
		// until it reaches 206, with the server's last status text.
		answer(list, v, dialog, server.captchaCode(dialog.validation.getSesssion()));
		waitFor(() -> PacketHelper.getPacket(app, rsid).getStatus() == 206);
		assertEquals("Held at customs", PacketHelper.getPacket(app, rsid).getLastStatus());
	}

	@Test
	public void packetInfoAsksTheCaptchaAndAWrongCodeFails() throws Exception {
		long rsid = store(Company.EMSChina, EMS, "Tea");
		PacketList list = Robolectric.buildActivity(PacketList.class).setup().get();
		// Opens PacketInfo from the row's click and waits until its packet is loaded before the
		// update button is pressed.
		rows(list).getChildAt(0).performClick();
		PacketInfo info = Robolectric.buildActivity(PacketInfo.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> info.packet != null);
		info.findViewById(R.id.btn_updatestatus).performClick();
		IntentForResult v = awaitValidate(info);
		ValidateDialog dialog = loaded(v.intent);
		// A wrong code must end with the CaptchaFail toast, and the stored status must stay at
		// 200.
		answer(info, v, dialog, "x");
		waitFor(() -> info.getString(R.string.message_status_CaptchaFail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(200, PacketHelper.getPacket(app, rsid).getStatus());
	}

	@Test
	public void validateDialogRules() throws Exception {
		Bundle extras = new Bundle();
		extras.putInt("KEY_COMPANY", Company.EMSChina);
		extras.putLong("KEY_RSID", 1);
		// without content it fetches a captcha itself (gv); the zoom bar scales the image
		ValidateDialog dialog = loaded(new Intent(app, ValidateDialog.class).putExtras(extras));
		String first = dialog.validation.getSesssion();
		ImageView image = (ImageView) dialog.findViewById(R.id.id_validate_captchaimage);
		int width = image.getDrawable().getIntrinsicWidth();
		// Progress 3 triples the drawable's intrinsic width. Progress 0 reads back as 1, so the
		// zoom never drops below 1×.
		dialog.sb.setProgress(3);
		assertEquals(3 * width, image.getDrawable().getIntrinsicWidth());
		dialog.sb.setProgress(0);
		assertEquals(1, dialog.sb.getProgress());
		// OK with no code is refused
		dialog.findViewById(R.id.id_validate_btn_ok).performClick();
		waitFor(() -> true);
		assertEquals(dialog.getString(R.string.message_validate_fillcode), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
		// refresh brings a new session
		dialog.findViewById(R.id.id_validate_btn_refresh).performClick();
		waitFor(() -> !dialog.mProgressDialog.isShowing());
		assertNotEquals(first, dialog.validation.getSesssion());
		// no answer: the code field is off and OK asks for a refresh
		server.close();
		server = null;
		dialog.findViewById(R.id.id_validate_btn_refresh).performClick();
		waitFor(() -> !dialog.mProgressDialog.isShowing());
		assertEquals(dialog.getString(R.string.message_status_FailedtoGetCaptcha), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.code.isEnabled());
		dialog.code.setText("1234");
		dialog.findViewById(R.id.id_validate_btn_ok).performClick();
		waitFor(() -> true);
		assertEquals(dialog.getString(R.string.message_validate_plzrefresh), ShadowToast.getTextOfLatestToast());
		// a reply with code 107 (invalid api key); cancel returns nothing
		extras.putString(ValidateDialog.KEY_CONTENT, "<valid><code>107</code><type>0</type><image></image>"
				+ "<session>s</session><p0></p0><p1></p1><p2></p2><p3></p3></valid>");
		ValidateDialog key = loaded(new Intent(app, ValidateDialog.class).putExtras(extras));
		assertEquals(key.getString(R.string.message_status_InvalidApiKey), ShadowToast.getTextOfLatestToast());
		// An error code in the reply turns the code field off as well.
		assertFalse(key.code.isEnabled());
		key.findViewById(R.id.id_validate_btn_cancel).performClick();
		assertTrue(key.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(key).getResultCode());
	}

	@Test
	public void zoomBarIsOffWhileARefreshedCaptchaLoads() throws Exception {
		Bundle extras = new Bundle();
		extras.putInt("KEY_COMPANY", Company.EMSChina);
		ValidateDialog dialog = loaded(new Intent(app, ValidateDialog.class).putExtras(extras));
		assertTrue(dialog.sb.isEnabled());
		// While a refreshed captcha loads, the zoom bar is off; it comes back on once the progress
		// dialog hides, and setProgress after that must not throw.
		dialog.findViewById(R.id.id_validate_btn_refresh).performClick();
		assertFalse(dialog.sb.isEnabled());
		waitFor(() -> !dialog.mProgressDialog.isShowing());
		assertTrue(dialog.sb.isEnabled());
		dialog.sb.setProgress(3);
	}

	@Test
	public void updateAllSkipsTheCaptchaParcel() throws Exception {
		long rsid = store(Company.EMSChina, EMS, "Tea");
		PacketList list = Robolectric.buildActivity(PacketList.class).setup().get();
		// update all asks without captcha (Validation_Ignore): the stand-in answers 298
		shadowOf(list).clickMenuItem(R.id.doSynchronize);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast names the parcel's note. No ValidateDialog is started, and the stored status
		// stays at 200.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Tea"));
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		assertEquals(200, PacketHelper.getPacket(app, rsid).getStatus());
	}

	/** A 640x480 NV21 preview frame (ShadowCamera's default size) showing a Code 128 barcode. */
	static byte[] frame(String text) throws Exception {
		// The barcode is drawn 560×160 and placed at x offset 40 and y offset 160, which centres
		// it in the frame: 40 + 560 + 40 = 640 and 160 + 160 + 160 = 480.
		BitMatrix bars = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 560, 160);
		// NV21 stores a 640×480 luma plane followed by interleaved chroma at half that size, so
		// 640 × 480 × 3 / 2 = 460800 bytes; only the luma plane is written below.
		byte[] yuv = new byte[640 * 480 * 3 / 2];
		// Every byte starts as the background value. Each set module of the matrix writes the
		// other value into the luma plane at row y + 160, column x + 40.
		Arrays.fill(yuv, (byte) 0xEB);
		for (int y = 0; y < bars.getHeight(); y++)
			for (int x = 0; x < bars.getWidth(); x++)
				if (bars.get(x, y))
					yuv[(y + 160) * 640 + x + 40] = 0x10;
		return yuv;
	}

	private static PacketCompile editFirst(PacketList list) {
		// Item 1 of the long-press menu starts PacketCompile for a result, and the activity is
		// built from that intent.
		longPress(list, 1); // edit
		IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		return Robolectric.buildActivity(PacketCompile.class, edit.intent).setup().get();
	}

	/** The preview surface comes up (Robolectric's holder only records the callbacks). */
	private static void showSurface(CaptureActivity capture) {
		// The content view's first child is the preview SurfaceView. Calling surfaceCreated on
		// each registered callback is what lets CaptureActivity start its preview here.
		SurfaceView view = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
	}

	@Test
	public void compileTakesScannerResultsAndDecodesCameraFrames() throws Exception {
		store(Company.EMSChina, "old", "Tea");
		PacketList list = Robolectric.buildActivity(PacketList.class).setup().get();
		PacketCompile compile = editFirst(list);
		TextView number = (TextView) compile.findViewById(R.id.id_compile_number);
		// the number's scan button asks another app
		compile.findViewById(R.id.id_compile_btn_barcodescan).performClick();
		IntentForResult scan = shadowOf(compile).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// The SCAN_RESULT extra in the other app's result fills the number field.
		shadowOf(compile).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", UPS));
		assertEquals(UPS, number.getText().toString());
		// the text scan opens the own CaptureActivity, which reads the camera's frames
		shadowOf(compile).clickMenuItem(56);
		IntentForResult capture = shadowOf(compile).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
		// The camera permission is granted before the activity is built, so it takes the path that
		// opens the camera.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, capture.intent).setup();
		CaptureActivity capturing = controller.get();
		showSurface(capturing);
		// The activity's private camera field is read by reflection so that its shadow can feed
		// preview frames.
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(capturing, "camera"));
		assertTrue(camera.isPreviewing());
		camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]); // nothing to read yet
		assertFalse(capturing.isFinishing());
		// A frame carrying the EMS barcode finishes the activity. Pausing must then release the
		// camera, and the returned result fills the number field.
		camera.invokePreviewCallback(frame(EMS));
		assertTrue(capturing.isFinishing());
		controller.pause();
		assertTrue(camera.isReleased());
		shadowOf(compile).receiveResult(capture.intent, shadowOf(capturing).getResultCode(), shadowOf(capturing).getResultIntent());
		assertEquals(EMS, number.getText().toString());
	}

	@Test
	public void scanBranches() throws Exception {
		store(Company.UPS, UPS, "Shoes");
		PacketCompile compile = editFirst(Robolectric.buildActivity(PacketList.class).setup().get());
		EditText note = (EditText) compile.findViewById(R.id.id_compile_note);
		// the note's scan button (612) fills the note; empty, missing and cancelled results leave it
		compile.findViewById(R.id.id_compile_btn_notescan).performClick();
		IntentForResult scan = shadowOf(compile).getNextStartedActivityForResult();
		assertEquals(612, scan.requestCode);
		// Four results arrive for the same request. Only the first, with a non-empty SCAN_RESULT,
		// may change the note, and the number field stays untouched.
		shadowOf(compile).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Boots"));
		shadowOf(compile).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ""));
		shadowOf(compile).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());
		shadowOf(compile).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Boots", note.getText().toString());
		assertEquals(UPS, ((TextView) compile.findViewById(R.id.id_compile_number)).getText().toString());
		// CaptureActivity without the camera permission asks for it, opens no camera and leaves on refusal
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity capturing = controller.get();
		// Without CAMERA granted, the activity requests it and opens no camera even after the
		// surface comes up; a denial then finishes it with RESULT_CANCELED.
		assertEquals(Manifest.permission.CAMERA, shadowOf(capturing).getLastRequestedPermission().requestedPermissions[0]);
		showSurface(capturing);
		assertNull(ReflectionHelpers.getField(capturing, "camera"));
		capturing.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(capturing.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capturing).getResultCode());
	}
}
