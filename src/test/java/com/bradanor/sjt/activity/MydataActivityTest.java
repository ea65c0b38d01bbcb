/*
 * Exercises the profile screen and the screens it opens, checking that edits reach both the
 * server's user record and the Sjt preferences. Saving goes through the title bar's right button
 * via save. Each test waits for the editing screen to finish before reading the user JSON through
 * user. The avatar tests register the Gallery provider under the gallery authority, so the picked
 * content Uri resolves to a file path the test controls. The class runs in native graphics mode so
 * drawn pixels can be read back.
 */
package com.bradanor.sjt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.SjtApplication;
import com.bradanor.sjt.ui.LoginActivityTest;
import com.bradanor.sjt.util.TipUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MydataActivityTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	/** Clicks the title bar's right button (save). */
	static void save(Activity a) {
		((ViewGroup) a.findViewById(R.id.title_bar)).getChildAt(1).performClick();
	}

	/** The Activity the screen started, set up. */
	static <T extends Activity> T next(Activity a, Class<T> type) {
		// Takes the Intent the screen last started and builds that Activity through its whole
		// setup lifecycle.
		return Robolectric.buildActivity(type, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	static JSONObject user(String mobile) throws Exception {
		// Parses the body Server.get returns for the user path as JSON, so tests can read fields
		// such as nickName, image or whatsUp.
		return new JSONObject(Server.get("user/" + mobile));
	}

	@Test
	public void editProfileSavesOnServerAndInPrefs() throws Exception {
		LoginActivityTest.login("13800000001", "abc123");
		MydataActivity a = Robolectric.setupActivity(MydataActivity.class);
		EditText nick = a.findViewById(R.id.t_name);
		// An empty nickname is refused with a toast.
		nick.setText("");
		save(a);
		assertEquals(a.getString(R.string.enter_nickname), ShadowToast.getTextOfLatestToast());

		nick.setText("小明");
		// Selects the female radio button, which is saved as gender F.
		a.findViewById(R.id.rg_ragroup_f).performClick();
		// Calling the click handler with a null View opens the date dialog directly.
		a.showDateDialog(null);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 6 is stored as 07.
		d.updateDate(1995, 6, 8);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted to the main looper, so the date is in the form
		// before saving.
		shadowOf(Looper.getMainLooper()).idle();
		save(a);
		// The screen finishes only after a successful save, so the server and prefs are read after
		// that.
		Server.await(a::isFinishing);
		JSONObject u = user("13800000001");
		assertEquals("小明 F 1995-07-08", u.getString("nickName") + " " + u.getString("gender") + " " + u.getString("birthday"));
		SharedPreferences prefs = a.getSharedPreferences("Sjt", 0);
		assertEquals("小明 F 1995-07-08", prefs.getString("nickName", "") + " " + prefs.getString("gender", "") + " "
				+ prefs.getString("birthday", ""));
		// The in-memory nickname in SjtApplication is updated as well.
		assertEquals("小明", SjtApplication.currentUserNick);
	}

	/** The gallery: one picture file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared by every Gallery instance. Tests set it before registering the provider, and null
		 * makes query return an empty cursor.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Answers any query with a single _data column, the MediaStore column that holds a
			// file path.
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			if (path != null) {
				c.addRow(new Object[] {path});
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static Bitmap solid(int color, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Fills every pixel with one colour, so any sampled pixel shows which bitmap it came from.
		b.eraseColor(color);
		return b;
	}

	@Test
	public void avatarFromGalleryUploadsTheCropAndIsLoadedBack() throws Exception {
		LoginActivityTest.login("13800000001", "abc123");
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The gallery photo is blue and the crop result red, so a red pixel later proves that
			// the crop, not the original, was uploaded.
			solid(Color.BLUE, 400, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = photo.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		MydataActivity a = Robolectric.setupActivity(MydataActivity.class);
		a.headImageEvent(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_choose_photo_type_gallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// Feeds back the pick result; the screen must then start a crop Intent with the camera
		// crop action.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", solid(Color.RED, 300, 300)));
		// Waits for the progress dialogs to close, which marks the end of the upload, before
		// saving.
		Server.await(() -> TipUtil.progressDialogCount == 0);
		save(a);
		Server.await(a::isFinishing);

		String image = user("13800000001").getString("image");
		assertEquals(image, a.getSharedPreferences("Sjt", 0).getString("image", ""));
		// Downloads the picture by its stored image id and samples a point inside the 300x300
		// crop.
		Bitmap served = BitmapFactory.decodeStream(new URL("http://www.app.example/century/api/sys/picture/downloadBigPic/" + image).openStream());
		assertEquals(Color.RED, served.getPixel(128, 128));
		ImageView avatar = Robolectric.setupActivity(MydataActivity.class).findViewById(R.id.me_touxiang_image);
		Server.await(() -> avatar.getDrawable() != null);
		// A fresh profile screen loads the avatar. Its drawable is drawn onto a white bitmap of
		// the view's size, and the centre pixel must be red.
		Bitmap shown = solid(Color.WHITE, avatar.getWidth(), avatar.getHeight());
		avatar.getDrawable().draw(new Canvas(shown));
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void editSignatureSavesOnServerAndInPrefs() throws Exception {
		LoginActivityTest.login("13800000001", "abc123");
		// Keeps the controller so the profile screen can be taken from pause to resume after the
		// signature editor finishes.
		ActivityController<MydataActivity> c = Robolectric.buildActivity(MydataActivity.class).setup();
		MydataActivity a = c.get();
		EditText nick = a.findViewById(R.id.t_name);
		nick.setText("小明");
		a.findViewById(R.id.layout_gxqm).performClick();
		EditAutographActivity e = next(a, EditAutographActivity.class);
		((EditText) e.findViewById(R.id.et_publish_content)).setText("天天向上");
		save(e);
		Server.await(e::isFinishing);
		assertEquals("天天向上", user("13800000001").getString("whatsUp"));
		assertEquals("天天向上", e.getSharedPreferences("Sjt", 0).getString("whatsUp", ""));
		// 回到本页：未保存的昵称仍在，签名已更新
		c.pause().stop().restart().start().resume();
		assertEquals("小明", nick.getText().toString());
		assertEquals("天天向上", ((TextView) a.findViewById(R.id.tv_whatsup)).getText().toString());
	}

	@Test
	public void realNameShowsStoredNameAndMaskedIdCard() {
		LoginActivityTest.login("13800000002", "abc123");
		MydataActivity a = Robolectric.setupActivity(MydataActivity.class);
		assertEquals("李四", ((TextView) a.findViewById(R.id.t_dataname)).getText().toString());
		a.showIdentityInfo(null);
		IdentityInfoActivity i = next(a, IdentityInfoActivity.class);
		View name = i.findViewById(R.id.et_name);
		View idCard = i.findViewById(R.id.et_idcard);
		assertEquals("李四", ((EditText) name).getText().toString());
		// The id card is shown masked, keeping only its first four and last four characters.
		assertEquals("1101 ********* 1234", ((EditText) idCard).getText().toString());
		// Both fields are disabled once a real name is stored.
		assertFalse(name.isEnabled() || idCard.isEnabled());
	}

	@Test
	public void galleryPictureWithoutAFileIsRefused() {
		LoginActivityTest.login("13800000001", "abc123");
		// With no path the provider returns no rows, and the screen refuses the pick with a toast
		// instead of starting a crop.
		Gallery.path = null;
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		MydataActivity a = Robolectric.setupActivity(MydataActivity.class);
		a.headImageEvent(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_choose_photo_type_gallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		assertEquals(a.getString(R.string.error_cancel_sending), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void realNameCanBeEnteredBeforeVerification() {
		LoginActivityTest.login("13800000001", "abc123");
		IdentityInfoActivity i = Robolectric.setupActivity(IdentityInfoActivity.class);
		// A user with no stored real name gets editable fields and the hint text.
		assertTrue(i.findViewById(R.id.et_name).isEnabled() && i.findViewById(R.id.et_idcard).isEnabled());
		assertEquals(View.VISIBLE, i.findViewById(R.id.t_idtext).getVisibility());
	}
}
