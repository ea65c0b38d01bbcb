/*
 * Checks the QR codes the app draws and reads, using ZXing in both directions. decodeShown decodes
 * the bitmap an ImageView shows, and the scan test encodes a code into a synthetic camera preview
 * frame. Native graphics mode keeps the drawn bitmaps' pixels real so they can be decoded.
 */
package com.bradanor.sjt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.ui.LoginActivityTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	static String decodeShown(Activity a) throws Exception {
		return decodeShown(a, R.id.mqrrimage);
	}

	static String decodeShown(Activity a, int id) throws Exception {
		// The view must hold a BitmapDrawable or the cast fails. Its ARGB pixels are copied row by
		// row into an int array for ZXing's luminance source.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		// HybridBinarizer turns luminance into black and white. decode throws when no QR code is
		// found, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void myQRCodeAddsMeAndShopQRCodeOpensTheShop() throws Exception {
		LoginActivityTest.login("13800000002", "abc123");
		MydataActivity m = Robolectric.setupActivity(MydataActivity.class);
		m.findViewById(R.id.layout_ewmnumber).performClick();
		// Logged in as the second user, the personal code carries an add-friend payload with that
		// user's id.
		assertEquals("addfriend:10002", decodeShown(MydataActivityTest.next(m, MyQRRecordActivity.class)));

		m.getSharedPreferences("Sjt", 0).edit().clear().commit(); // 退出登录
		LoginActivityTest.login("13800000003", "abc123");
		// The merchant login sets isShop to 1, and the shop code screen then encodes the shop id.
		assertEquals("1", m.getSharedPreferences("Sjt", 0).getString("isShop", ""));
		assertEquals("shopId:1", decodeShown(Robolectric.setupActivity(ShopQRRecordActivity.class)));
	}

	@Test
	public void scannerReturnsTheTextOfTheQRCodeInThePreview() throws Exception {
		Intent scan = new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		QRRecordCodeScanActivity a = Robolectric.buildActivity(QRRecordCodeScanActivity.class, scan).setup().get();
		// Reads the scanner's camera from its private field to learn the preview size the callback
		// frames must match.
		Camera camera = ReflectionHelpers.getField(a, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 预览帧：白底，左上角一个二维码
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// A copy is delivered so later edits leave the first frame unchanged; a frame with no code
		// must leave the scanner open.
		shadowOf(camera).invokePreviewCallback(frame.clone());
		assertFalse(a.isFinishing());
		BitMatrix qr = new QRCodeWriter().encode("addfriend:10001", BarcodeFormat.QR_CODE, 200, 200);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// Writes the 200x200 code into the luminance plane only, offset 20 pixels right
				// and down, as black 0 or white 255 bytes.
				frame[(y + 20) * size.width + x + 20] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A decoded frame finishes the scanner with RESULT_OK and puts the text in the result
		// extra.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("addfriend:10001", shadowOf(a).getResultIntent().getExtras().getString("result"));
	}
}
