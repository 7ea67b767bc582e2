/*
 * Robolectric tests of the screens the engine opens through Natives and the view controller: the
 * progress bar and fade, info, help, network wait, dialogs, web pages, terms, notice, character
 * select and the debug overlay. Each test starts from Game.startPlaying. Engine calls go through
 * Game.engine or public Natives methods, after which the main looper is drained so the posted UI
 * work is done before the assertions. Callbacks to the engine are read back from ShadowNatives.
 */
package com.ixvitor.maplelive.googleplayexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitor.maplelive.views.GalleryNavigator;
import com.ixvitor.maplelive.views.GallerySelectCharacter;
import com.ixvitor.maplelive.views.ViewController;
import com.ixvitor.skyproject.jni.Natives;
import com.ixvitor.stubs.ShadowNatives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private MapleLiveActivity_G_EXP game;

	@Before
	public void startGame() {
		game = Game.startPlaying();
	}

	/**
	 * Calls the engine method and then drains the looper, for steps that don't need to see the
	 * state before the posted work runs.
	 */
	private static void engine(String method, Object... args) {
		Game.engine(method, args);
		Game.idle();
	}

	/**
	 * Returns the first argument of the latest recorded call of that name. It throws when no such
	 * call was recorded.
	 */
	private static Object last(String call) {
		java.util.List<Object[]> calls = ShadowNatives.calls(call);
		return calls.get(calls.size() - 1)[0];
	}

	private static void press(View v) {
		// Sends only a down event at (1,1) with no up, so the views under test must act on the
		// down alone.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static String messageOf(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void progressBarOpensCentredAndClosingRunsTheFade() {
		engine("OnOpenProgressbar", 400, 300);
		ProgressBar bar = (ProgressBar) game.findViewById(R.id.MainProgressbar);
		assertEquals(View.VISIBLE, game.findViewById(R.id.PbLayout).getVisibility());
		// The margins centre the bar on the given point: the left margin is x minus half the bar's
		// width, and the top margin is y minus half its height.
		assertEquals(400 - bar.getWidth() / 2, ((LinearLayout.LayoutParams) bar.getLayoutParams()).leftMargin);
		assertEquals(300 - bar.getHeight() / 2, ((LinearLayout.LayoutParams) bar.getLayoutParams()).topMargin);

		// The fade is set up before closing, so closing shows it. A second of looper time then
		// runs it out to gone.
		ViewController.GetInstens().SetOnFade();
		engine("OnCloseProgressbar");
		View fade = game.findViewById(ViewController.VIEWID_FADE);
		assertEquals(View.GONE, game.findViewById(R.id.PbLayout).getVisibility());
		assertEquals(View.VISIBLE, fade.getVisibility());
		Game.idleFor(1000);
		assertEquals(View.GONE, fade.getVisibility());
	}

	@Test
	public void infoShowsTheNationImageAndTheHiddenBuildInfo() {
		// The build values are set on the shadow before opening, because the info text is built
		// from them; the 7 in the expected text comes from here.
		ShadowNatives.buildVersion = 7;
		ShadowNatives.testServer = true;
		engine("OnOpenInfo", "ko");
		View info = game.findViewById(ViewController.VIEWID_INFO);
		assertEquals(R.drawable.infoko, shadowOf(info.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId());
		View block = info.findViewById(R.id.buildinfoLayout);
		// Tapping button1, button2, button1 leaves the build block hidden. One more button2 after
		// that sequence reveals it.
		for (int id : new int[] { R.id.button1, R.id.button2, R.id.button1 })
			press(info.findViewById(id));
		assertEquals(View.GONE, block.getVisibility());
		press(info.findViewById(R.id.button2));
		assertEquals(View.VISIBLE, block.getVisibility());
		assertEquals("--빌드정보--\n빌드버전 : 7\nG store\n테스트서버\n무료버전\n", ((TextView) info.findViewById(R.id.buildinfo)).getText().toString());

		// Tapping imageView2 removes the info view. Opening again with en shows the other nation
		// image.
		press(info.findViewById(R.id.imageView2));
		Game.idle();
		assertNull(game.findViewById(ViewController.VIEWID_INFO));
		engine("OnOpenInfo", "en");
		assertEquals(R.drawable.infoen, shadowOf(game.findViewById(ViewController.VIEWID_INFO).findViewById(R.id.imageView1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void helpShowsTheLoadingPopupThenTheGalleryAndCloseReportsToTheEngine() {
		Game.engine("OnOpenHelp", "ko");
		// runOneTask runs only the first posted task, so the loading popup can be seen before the
		// work that follows it closes it.
		Game.shadowMainLooper().runOneTask();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Loading...", shadowOf(loading).getMessage().toString());
		Game.idle();
		assertFalse(loading.isShowing());

		View help = game.findViewById(ViewController.VIEWID_HELP);
		Gallery pages = (Gallery) help.findViewById(R.id.helpgallery);
		// The ko help has 18 pages and the en help has 17.
		assertEquals(18, pages.getCount());
		pages.setSelection(3);
		Game.idle();
		assertEquals(3, ((GalleryNavigator) help.findViewById(R.id.helpnavi)).getPosition());
		press(help.findViewById(R.id.helpoutimage));
		Game.idle();
		assertNull(game.findViewById(ViewController.VIEWID_HELP));
		assertEquals(1, ShadowNatives.calls("HelpCB").size());
		// Closing reports HelpCB exactly once, with argument 1.
		assertEquals(1, ShadowNatives.calls("HelpCB").get(0)[0]);

		engine("OnOpenHelp", "en");
		assertEquals(17, ((Gallery) game.findViewById(ViewController.VIEWID_HELP).findViewById(R.id.helpgallery)).getCount());
	}

	@Test
	public void networkWaitPopupShowsOnceWithItsCaptionAndCloses() {
		engine("OnOpenNetConnect", "Connecting");
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Connecting", shadowOf(wait).getMessage().toString());
		// A second open while the popup is showing makes no new dialog: the same one stays the
		// latest.
		engine("OnOpenNetConnect", "Again");
		assertTrue(wait == ShadowDialog.getLatestDialog());
		engine("OnCloseNetConnect");
		assertFalse(wait.isShowing());
	}

	@Test
	public void engineDialogConfirmsOrOpensTheUpdateAddress() {
		Natives.callDialog("ko", "title", "new version", "example.com/update");
		Game.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("new version", messageOf(dialog));
		assertEquals("확인", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		Intent update = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("http://example.com/update", update.getDataString());
		assertEquals(2, ShadowNatives.calls("DialogCB").get(0)[0]);

		Natives.callDialog("en", "title", "hello", "https://example.com");
		Game.idle();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Confirm", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertEquals(1, ShadowNatives.calls("DialogCB").get(1)[0]);
		// getNextStartedActivity takes intents off a queue, so null here means the positive button
		// started nothing new.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void webPageOpensTheAddress() {
		Natives.callWebpage("http://example.com/event");
		Game.idle();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://example.com/event", page.getDataString());
	}

	@Test
	public void termsLoadTheirPageOnceAndRemovingReportsToTheEngine() throws Exception {
		// Id 0 loads the Korean first page, and ids 1 and 2 load the shared pages. Each path is
		// also opened from assets, so a missing file fails the test.
		String[] pages = { "html/ko/clause1.htm", "html/clause1.htm", "html/clause2.htm" };
		for (int id = 0; id < 3; id++) {
			Natives.setClauseView(id, 10, 20, 300, 200);
			Game.idle();
			View terms = game.findViewById(ViewController.VIEWID_CLAUSE);
			WebView page = (WebView) terms.findViewById(R.id.clausewebview);
			assertEquals("file:///android_asset/" + pages[id], shadowOf(page).getLastLoadedUrl());
			game.getAssets().open(pages[id]).close();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) page.getLayoutParams();
			// Only the sum is asserted: 530 matches the given numbers used without scaling.
			assertEquals(10 + 20 + 300 + 200, params.leftMargin + params.topMargin + params.width + params.height);

			terms.setVisibility(View.GONE);
			// Setting another id while the view exists reuses it and makes it visible again, but
			// keeps its first layout (leftMargin is still 10).
			Natives.setClauseView(2 - id, 0, 0, 1, 1);
			Game.idle();
			assertTrue(terms == game.findViewById(ViewController.VIEWID_CLAUSE));
			assertEquals(View.VISIBLE, terms.getVisibility());
			assertEquals(10, ((LinearLayout.LayoutParams) page.getLayoutParams()).leftMargin);

			Natives.removeClauseView(id);
			Game.idle();
			assertNull(game.findViewById(ViewController.VIEWID_CLAUSE));
		}
		// Each of the three removals reports ClosedClauseView once.
		assertEquals(3, ShadowNatives.calls("ClosedClauseView").size());
	}

	@Test
	public void noticeShowsTheTitledPageIsReusedAndCloseReportsToTheEngine() {
		Natives.addWebView("http://example.com/a");
		Game.idle();
		View notice = game.findViewById(ViewController.VIEWID_NOTICEWEBVIEW);
		assertEquals("Notice", ((TextView) notice.findViewById(R.id.webviewTextView)).getText().toString());
		Button back = (Button) notice.findViewById(R.id.webviewBtnReturn);
		Button close = (Button) notice.findViewById(R.id.webviewBtnClose);
		assertEquals("Back", back.getText().toString());
		// Sizes follow the asserted formulas: (1280−20)/10 = 126 wide and (720−20)/8 = 87 high,
		// with integer division.
		assertEquals((1280 - 20) / 10, close.getLayoutParams().width);
		assertEquals((720 - 20) / 8, close.getLayoutParams().height);
		WebView page = (WebView) notice.findViewById(R.id.noticewebview);
		assertEquals("http://example.com/a", shadowOf(page).getLastLoadedUrl());

		// A second address reloads the same notice view instead of adding another.
		Natives.addWebView("http://example.com/b");
		Game.idle();
		assertTrue(notice == game.findViewById(ViewController.VIEWID_NOTICEWEBVIEW));
		assertEquals("http://example.com/b", shadowOf(page).getLastLoadedUrl());

		close.performClick();
		// No idle is needed: the view is gone as soon as close is clicked.
		assertNull(game.findViewById(ViewController.VIEWID_NOTICEWEBVIEW));
		assertEquals(1, ShadowNatives.calls("CloseWebView").size());
	}

	@Test
	public void characterSelectReportsChoicesPlaysTheBuyAnimationAndHides() throws Exception {
		Natives.setCharacterList();
		Game.idle();
		View list = game.findViewById(ViewController.VIEWID_SELECTCHARACTER);
		GallerySelectCharacter gallery = (GallerySelectCharacter) list.findViewById(R.id.SelCharacterGallery);
		assertEquals(4, gallery.getCount());
		for (int i = 0; i < 4; i++)
			assertNotNull(((ImageView) gallery.getAdapter().getView(i, null, gallery)).getDrawable());

		gallery.setSelection(2);
		Game.idle();
		// Selecting reports the position through CurrentCharacterCB and moves the dots to it.
		assertEquals(2, last("CurrentCharacterCB"));
		assertEquals(2, ((GalleryNavigator) list.findViewById(R.id.navi)).getPosition());
		// The first click on an item that isn't selected only selects it. A second click on the
		// same item reports SelectCharacterCB with its position.
		gallery.performItemClick(null, 1, 1);
		assertEquals(1, ((GalleryNavigator) list.findViewById(R.id.navi)).getPosition());
		assertTrue(ShadowNatives.calls("SelectCharacterCB").isEmpty());
		gallery.performItemClick(null, 1, 1);
		assertEquals(1, ShadowNatives.calls("SelectCharacterCB").get(0)[0]);
		// After a choice the gallery refuses touches until SetEnableSelectCharacterView enables it
		// again.
		assertFalse(gallery.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		Natives.SetEnableSelectCharacterView();
		Game.idle();
		assertTrue(gallery.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

		Drawable before = ((ImageView) gallery.getAdapter().getView(1, null, gallery)).getDrawable();
		// After the flag update, item 1's view carries a new drawable object and the effect
		// animation is running.
		Natives.UpdateMainMenuCharaterListViewBuyFlag(new byte[] { 1, 0, 1, 1 }, 4);
		Game.idle();
		ImageView effect = (ImageView) list.findViewById(R.id.effImage);
		assertEquals(View.VISIBLE, effect.getVisibility());
		assertTrue(((AnimationDrawable) effect.getBackground()).isRunning());
		assertFalse(before == ((ImageView) gallery.getAdapter().getView(1, null, gallery)).getDrawable());
		// A real-time wait, not looper time, comes before the idle that hides the effect.
		Thread.sleep(900);
		Game.idle();
		assertEquals(View.INVISIBLE, effect.getVisibility());

		// Hide and show switch the list between gone and visible, and remove takes it out of the
		// activity.
		Natives.HidingCharacterListView(true);
		Game.idle();
		assertEquals(View.GONE, list.getVisibility());
		Natives.HidingCharacterListView(false);
		Game.idle();
		assertEquals(View.VISIBLE, list.getVisibility());
		Natives.RemoveCharacterListview();
		Game.idle();
		assertNull(game.findViewById(ViewController.VIEWID_SELECTCHARACTER));
	}

	@Test
	public void dialogsByIdShowGameOverAndUnsupportedLanguage() {
		ViewController.GetInstens().SetOnGameOverPopup();
		Game.idle();
		AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("종료 하시겠습니까?", messageOf(over));
		// Negative leaves the activity running.
		over.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertFalse(game.isFinishing());

		// With the ko qualifier, the language dialog shows its Korean message.
		RuntimeEnvironment.setQualifiers("+ko");
		ViewController.GetInstens().showUnsupportLangDialog();
		Game.idle();
		AlertDialog lang = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("공백 또는 특수문자는 입력할 수 없습니다.", messageOf(lang));

		ViewController.GetInstens().SetOnGameOverPopup();
		Game.idle();
		// The positive button of the first game-over dialog finishes the activity.
		over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertTrue(game.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void debugOverlayDrawsMemoryFiguresAndTheLoopRefreshesIt() {
		Game.newProcess();
		ShadowNatives.debugInfo = true;
		game = Game.launch().get();
		View debug = game.mLive.mDebugView;
		Bitmap drawn = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		debug.draw(new Canvas(drawn));
		// Something is drawn near the bottom left, while the pixel near the top stays fully
		// transparent.
		assertTrue(drawn.getPixel(5, 700) != 0);
		assertEquals(0, drawn.getPixel(5, 100));

		shadowOf(debug).clearWasInvalidated();
		// A changed memory figure makes UpdateDebugInfo invalidate the view. A second update with
		// the same figure does not.
		ShadowNatives.memory = 1234;
		ViewController.GetInstens().UpdateDebugInfo();
		Game.idle();
		assertTrue(shadowOf(debug).wasInvalidated());
		shadowOf(debug).clearWasInvalidated();
		ViewController.GetInstens().UpdateDebugInfo();
		Game.idle();
		assertFalse(shadowOf(debug).wasInvalidated());
	}
}
