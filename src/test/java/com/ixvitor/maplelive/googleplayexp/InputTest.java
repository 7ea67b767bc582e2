/*
 * Robolectric tests of how the game activity hands input to the engine. Touches and keys become
 * OnEvent calls; an overlay shown by the view controller takes them instead; the engine-placed
 * text field and text box send what is typed. Each test starts from Game.startPlaying, so the
 * recorded native calls hold only what the test itself causes. The assertions read those calls
 * from ShadowNatives.
 */
package com.ixvitor.maplelive.googleplayexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.maplelive.views.ViewController;
import com.ixvitor.skyproject.fw.CMEditText;
import com.ixvitor.skyproject.jni.Natives;
import com.ixvitor.stubs.ShadowNatives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private MapleLiveActivity_G_EXP game;

	@Before
	public void startGame() {
		game = Game.startPlaying();
	}

	/**
	 * Pointer ids follow the argument order, so the first point is pointer 0 and the second is
	 * pointer 1.
	 */
	private static MotionEvent touch(int action, float[]... points) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. Precision is 1, and meta state, buttons, device,
		// edge flags, source and flags are all 0.
		return MotionEvent.obtain(now, now, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Each OnEvent call becomes its argument list as text, such as [2, 100, 50, 0], so whole
	 * sequences can be compared.
	 */
	private static List<String> events() {
		List<String> sent = new ArrayList<String>();
		for (Object[] args : ShadowNatives.calls("OnEvent"))
			sent.add(Arrays.toString(args));
		return sent;
	}

	@Test
	public void touchesReachTheEngineUnlessAnOverlayIsUp() {
		float[] a = { 100, 50 };
		float[] b = { 300, 200 };
		assertTrue(game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, a)));
		// The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so this is pointer 1 going
		// down.
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b));
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, a, b));
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b));
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, a));
		// Read from the expected list: down sends 2, move sends 4 once per pointer, and up sends
		// 3, each with x, y and the pointer id. Pointer 1, lifted first, is reported first.
		assertEquals(Arrays.asList("[2, 100, 50, 0]", "[2, 300, 200, 1]", "[4, 100, 50, 0]", "[4, 300, 200, 1]", "[3, 300, 200, 1]", "[3, 100, 50, 0]"), events());

		ShadowNatives.calls.clear();
		// An info overlay is opened. After idle, it takes the following touch, which returns true
		// but sends nothing to the engine.
		ViewController.GetInstens().SetOnInfo("en");
		Game.idle();
		assertTrue(game.onTouchEvent(touch(MotionEvent.ACTION_DOWN, a)));
		assertTrue(events().isEmpty());
	}

	@Test
	public void backGoesToTheEngineAndMenuTogglesTheDebugOverlayOnlyInDebugBuilds() {
		// Back becomes one OnEvent. Menu in a normal start leaves no debug view at all.
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList("[0, 21, 0, 0]"), events());
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals(null, game.mLive.mDebugView);

		// The debug flag is set before launch, so the new activity builds its debug view. The view
		// is then shown, and each menu press flips it between gone and visible.
		Game.newProcess();
		ShadowNatives.debugInfo = true;
		game = Game.launch().get();
		Game.closeProgressAndFade();
		assertEquals(View.VISIBLE, game.mLive.mDebugView.getVisibility());
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.GONE, game.mLive.mDebugView.getVisibility());
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, game.mLive.mDebugView.getVisibility());
	}

	@Test
	public void withAnOverlayUpBackClosesItAndOtherKeysAreSwallowed() {
		// The same checks run for each overlay kind: a volume key is consumed and leaves the
		// overlay up, and back closes it.
		for (String overlay : new String[] { "info", "help", "notice" }) {
			if (overlay.equals("info"))
				ViewController.GetInstens().SetOnInfo("ko");
			else if (overlay.equals("help"))
				Game.engine("OnOpenHelp", "ko");
			else
				Natives.addWebView("http://example.com/notice");
			Game.idle();
			assertTrue(ViewController.GetInstens().isView());
			assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			assertTrue(ViewController.GetInstens().isView());
			assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertFalse(overlay, ViewController.GetInstens().isView());
		}
		// Across all three overlays no key reached the engine, while closing the notice and
		// closing the help each reported once.
		assertTrue(events().isEmpty());
		assertEquals(1, ShadowNatives.calls("CloseWebView").size());
		assertEquals(1, ShadowNatives.calls("HelpCB").size());
	}

	@Test
	public void textFieldIsPlacedFromTheReferenceScreenAndSendsTypedText() {
		// The asserted margins show positions scaled by 1280/800 across and 720/480 down: x 100 →
		// 160, y 50 → 75, width 200 → 320, height 40 → 60.
		Natives.setTextField(100, 50, 200, 40, false, 20, 1, false);
		Game.idle();
		CMEditText field = (CMEditText) game.findViewById(R.id.IMEText);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) field.getLayoutParams();
		assertEquals(Arrays.asList(160, 75, 320, 60), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals(Gravity.CENTER, field.getGravity());
		assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());

		field.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] { 5, 5 }));
		field.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] { 5, 5 }));
		field.append("ab");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Expected order: the tap turns the keyboard on and appending sends the text; Done then
		// turns the keyboard off and sends the text again.
		assertEquals(Arrays.asList("IsUseKeyboard(true)", "SendTextFieldText(ab)", "IsUseKeyboard(false)", "SendTextFieldText(ab)"),
				names(ShadowNatives.calls));
		assertFalse(MapleLive.m_Ime.IsUseKeyboard);

		// Hiding only changes visibility. Removing also empties the text and sets the width to 0.
		Natives.hidingTextField(true);
		Game.idle();
		assertEquals(View.GONE, field.getVisibility());
		Natives.removeTextField();
		Game.idle();
		assertEquals(0, ((LinearLayout.LayoutParams) field.getLayoutParams()).width);
		assertEquals("", field.getText().toString());
	}

	private static List<String> names(List<ShadowNatives.Call> calls) {
		List<String> out = new ArrayList<String>();
		// Copies while holding the list's monitor, so a writer locking the same object cannot
		// change the list mid-copy.
		synchronized (calls) {
			for (ShadowNatives.Call c : calls)
				out.add(c.toString());
		}
		return out;
	}

	@Test
	public void textFieldKeepsTenBytesOrEightDigitsAndShowsTheMaxLengthDialog() {
		// The field is set again before each case, which resets its content. The limit counts
		// bytes, so ten Latin letters fit and the last two of twelve are dropped.
		Natives.setTextField(0, 0, 200, 40, false, 20, 0, false);
		Game.idle();
		TextView field = (TextView) game.findViewById(R.id.IMEText);
		field.append("abcdefghijkl");
		assertEquals("abcdefghij", field.getText().toString());

		Natives.setTextField(0, 0, 200, 40, false, 20, 0, false);
		Game.idle();
		// Each Hangul syllable takes three UTF-8 bytes, so three of them fill 9 of 10. A fourth
		// would need 12, so it is refused, and the dialog that follows reports 9/10.
		field.append("가나다");
		field.append("라");
		assertEquals("가나다", field.getText().toString());
		Game.idle();
		AlertDialog max = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(max.isShowing());
		assertEquals("you cannot input any more (9/10)", ((TextView) max.findViewById(android.R.id.message)).getText().toString());

		// With the number flag set, the input type becomes numeric and the cap is eight digits, so
		// 10 digits are cut to 8.
		Natives.setTextField(0, 0, 200, 40, true, 20, 0, false);
		Game.idle();
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
		field.append("1234567890");
		assertEquals("12345678", field.getText().toString());
	}

	@Test
	public void textViewCountsUtf8BytesAndSendsTypedText() {
		Natives.setTextView(100, 100, 400, 200, 20, 0);
		Game.idle();
		TextView box = (TextView) game.findViewById(R.id.IMEText2);
		TextView counter = (TextView) game.findViewById(R.id.TextLength);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("0/240", counter.getText().toString());

		// The counter shows UTF-8 bytes: 가 counts three and a counts one, giving 4. Typing b makes
		// 5.
		Natives.setTextViewText("가a");
		Game.idle();
		assertEquals("4/240", counter.getText().toString());

		box.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] { 5, 5 }));
		box.append("b");
		assertEquals("5/240", counter.getText().toString());
		// The first SendTextViewText carries the whole box text after typing, not only the typed
		// character.
		assertEquals("[가ab]", Arrays.toString(ShadowNatives.calls("SendTextViewText").get(0)));

		Natives.setLengthViewPos(900, 40, 100, 30);
		Game.idle();
		LinearLayout.LayoutParams label = (LinearLayout.LayoutParams) counter.getLayoutParams();
		// The same 800×480 to 1280×720 scale applies: 900 becomes 1440, minus 800 gives 640, and
		// 40 becomes 60.
		assertEquals(900 * 1280 / 800 - (160 + 640), label.leftMargin);
		assertEquals(40 * 720 / 480, label.topMargin);

		Natives.resignTextViewKeyboard();
		Game.idle();
		// The keyboard-off call is the next-to-last one recorded, because one more call is
		// recorded after it.
		assertEquals("IsUseKeyboard(false)", ShadowNatives.calls.get(ShadowNatives.calls.size() - 2).toString());
		Natives.removeTextView();
		Game.idle();
		// Removing the box resets the counter to 0 and hides it.
		assertEquals("0/240", counter.getText().toString());
		assertEquals(View.GONE, counter.getVisibility());
	}

	@Test
	public void nicknameCheckTellsGoodBadAndTooLong() {
		// Return codes: 0 for an accepted name; 1 for a space, a symbol or brackets; 2 for a name
		// that is too long, here five Hangul syllables.
		assertEquals(0, Natives.isNickNameRegularExpressionSearch("메이a1"));
		assertEquals(1, Natives.isNickNameRegularExpressionSearch("ab c"));
		assertEquals(1, Natives.isNickNameRegularExpressionSearch("ab!"));
		assertEquals(1, Natives.isNickNameRegularExpressionSearch("(GM)"));
		assertEquals(2, Natives.isNickNameRegularExpressionSearch("메이플메이"));
	}
}
