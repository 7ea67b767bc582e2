/*
 * Exercises the game's platform services under Robolectric by calling the Natives entry points and
 * engine methods, then checking what Android and the engine receive. The areas covered are file
 * and asset loading, the save database, background HTTP fetches, device facts, sound and music,
 * text textures, the renderer and the frame loop. A fresh activity is started before every test.
 * The static state in ShadowNatives, the sound-pool and heap shadows, and the local HTTP server is
 * read directly by the asserts. The fetch and waitFor helpers poll with a ten-second limit, so a
 * stalled request fails an assert instead of hanging the run.
 */
package com.ixvitor.maplelive.googleplayexp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.skyproject.fw.CMHttpUrlConnection;
import com.ixvitor.skyproject.fw.CMThread;
import com.ixvitor.skyproject.opengl.OpenGLRenderer;
import com.ixvitor.skyproject.opengl.OpenGLSurfaceView;
import com.ixvitor.skyproject.opengl.font.TextTexture;
import com.ixvitor.skyproject.jni.Natives;
import com.ixvitor.stubs.ShadowNatives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The sound-pool, native-heap and airplane-mode shadows are registered for every test here, so the
 * Natives calls below reach them in place of Robolectric's stock shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ServicesTest.DeviceSoundPool.class, ServicesTest.SetNativeHeap.class, Game.AirplaneModeWifi.class })
public class ServicesTest {
	// The listedModels test replaces this activity after it changes the build model.
	private MapleLiveActivity_G_EXP game;

	@Before
	public void startGame() {
		// Runs before each test, so every test begins with an activity that has been fully set up
		// and an engine that has already had its Init call.
		game = Game.start().get();
	}

	// Creates the parent folders first, so nested paths such as MapleRes/res.bin under external
	// storage can be written. The stream is closed before the file is returned.
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	// Takes a byte[] that arrives typed as Object and turns it into UTF-8 text. A null passes
	// through unchanged, so a failed load can be checked with assertNull.
	private static String text(Object bytes) {
		return bytes == null ? null : new String((byte[]) bytes, StandardCharsets.UTF_8);
	}

	@Test
	public void filesAreSavedAndLoadedFromEachPlace() throws Exception {
		// Place 0 is the app's own storage. A saved file reads back as written, and an empty file
		// reads back as an empty array rather than null.
		Natives.OnSaveFile("save.dat", "saved".getBytes(StandardCharsets.UTF_8));
		assertEquals("saved", text(Natives.OnLoadFile("save.dat", 0)));
		Natives.OnSaveFile("empty.dat", new byte[0]);
		assertEquals("", text(Natives.OnLoadFile("empty.dat", 0)));
		// Place 1 reads packaged assets by their relative path.
		assertTrue(text(Natives.OnLoadFile("html/clause2.htm", 1)).contains("Privacy Policy"));
		// Place 2 returns a named image. Only its four-byte PNG signature is compared.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(Natives.OnLoadFile("icon", 2), 4));
		// Place 3 reads from the MapleRes folder on external storage, so the file is written there
		// before it is loaded.
		write(new File(Environment.getExternalStorageDirectory(), "MapleRes/res.bin"), "sd");
		assertEquals("sd", text(Natives.OnLoadFile("res.bin", 3)));
		// An unknown place such as 4 yields null, even for a name that was saved under place 0.
		// Missing names in places 0 and 1 also yield null.
		assertNull(Natives.OnLoadFile("save.dat", 4));
		assertNull(Natives.OnLoadFile("missing.dat", 0));
		assertNull(Natives.OnLoadFile("missing.htm", 1));

		// Asset lookups accept a leading slash, as the /html path shows.
		assertTrue((Boolean) Game.engine("existsInAsset", "/html/clause1.htm"));
		assertFalse((Boolean) Game.engine("existsInAsset", "html/none.htm"));
		// SD-card lookups resolve inside MapleRes, so /res.bin finds the file written above.
		assertTrue((Boolean) Game.engine("existsInSDCard", "/res.bin"));
		assertFalse((Boolean) Game.engine("existsInSDCard", "none.bin"));

		// The directory made here is the same one that game.getDir reaches, which lets the test
		// read back what SaveFileInDir wrote.
		Game.engine("MakeDir", "maps");
		Game.engine("SaveFileInDir", "maps", "m1.bin", "map".getBytes(StandardCharsets.UTF_8));
		assertEquals("map", text(java.nio.file.Files.readAllBytes(new File(game.getDir("maps", 0), "m1.bin").toPath())));

		// Registers 100 total blocks, 20 free blocks and 10 available blocks. The result must be
		// 10 times the block size, so a figure based on free blocks (20) would fail.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, Game.engine("OnGetAvailableSpace"));
	}

	@Test
	public void filesInDirListEachIndexFromFilesOrAssetsAndRemoveByPrefix() throws Exception {
		File files = game.getFilesDir();
		// A path becomes a flat file name: each / is swapped for ~ and ~index.dat is appended, so
		// this file is entry 0 of png/mainmenu.
		write(new File(files, "png~mainmenu~0.dat"), "0");
		// The array has one slot per index, three here. A slot is 0 when the files folder holds
		// that index and 1 when it does not, which is why adding index 2 turns {0,1,1} into
		// {0,1,0}.
		assertArrayEquals(new int[] { 0, 1, 1 }, (int[]) Game.engine("getFilesInDir", "png/mainmenu"));
		write(new File(files, "png~mainmenu~2.dat"), "2");
		assertArrayEquals(new int[] { 0, 1, 0 }, (int[]) Game.engine("getFilesInDir", "png/mainmenu"));
		// The html folder yields null.
		assertNull(Game.engine("getFilesInDir", "html"));

		// Deletes every entry in the files folder that carries the png~mainmenu~ prefix.
		// Afterwards the listing is null again.
		Game.engine("removeFileInDir", "png/mainmenu");
		assertFalse(new File(files, "png~mainmenu~0.dat").exists() || new File(files, "png~mainmenu~2.dat").exists());
		assertNull(Game.engine("getFilesInDir", "png/mainmenu"));
	}

	@Test
	public void saveDatabaseInsertsThenReplacesAndKeepsTablesApart() {
		// An empty save counts as no record, so FileExistsDB stays 0 after it. A non-empty save
		// makes it 1, and a later save replaces the bytes instead of adding to them.
		assertEquals(0, Natives.FileExistsDB("slot1"));
		Natives.FileSaveDB("slot1", new byte[0]);
		assertEquals(0, Natives.FileExistsDB("slot1"));
		Natives.FileSaveDB("slot1", new byte[] { 1, 2 });
		assertEquals(1, Natives.FileExistsDB("slot1"));
		Natives.FileSaveDB("slot1", new byte[] { 3 });
		assertArrayEquals(new byte[] { 3 }, Natives.FileLoadDB("slot1"));
		// Each name keeps its own record, so saving slot2 leaves the bytes of slot1 unchanged.
		assertEquals(0, Natives.FileExistsDB("slot2"));
		Natives.FileSaveDB("slot2", new byte[] { 9 });
		assertArrayEquals(new byte[] { 3 }, Natives.FileLoadDB("slot1"));
		assertArrayEquals(new byte[] { 9 }, Natives.FileLoadDB("slot2"));
	}

	// Starts the request, then reads GetHttpRequestState every 10 ms until it reports complete or
	// fail. After 10 seconds it stops and returns the last state it saw, so a stuck request fails
	// the caller's assert instead of hanging the test.
	private static int fetch(String url) throws InterruptedException {
		Natives.HttpConnection(url);
		long end = System.currentTimeMillis() + 10000;
		int state;
		do {
			Thread.sleep(10);
			state = Natives.GetHttpRequestState();
		} while (state != CMHttpUrlConnection.HTTPSTATE_COMPLETE && state != CMHttpUrlConnection.HTTPSTATE_FAIL && System.currentTimeMillis() < end);
		return state;
	}

	@Test
	public void httpFetchDeliversWholeBodiesAndReportsFailures() throws Exception {
		try (LocalHttp http = new LocalHttp()) {
			byte[] big = new byte[20000];
			Arrays.fill(big, (byte) 'x');
			// A 20000-byte body checks that the whole response is delivered, not just the first
			// buffer of it.
			http.answer("/big", 200, big);
			// An HTTP/1.0 status line with no Content-Length, so the body can only end when the
			// connection closes.
			http.answer("/nolength", "HTTP/1.0 200 OK", "streamed".getBytes(StandardCharsets.UTF_8));
			// Declares 100 bytes but sends fewer, which makes the body truncated.
			http.answer("/short", "HTTP/1.1 200 OK\r\nContent-Length: 100", "only this".getBytes(StandardCharsets.UTF_8));

			assertEquals(CMHttpUrlConnection.HTTPSTATE_COMPLETE, fetch(http.url("/big")));
			assertArrayEquals(big, Natives.GetHttpRequestRcvBuf());
			// A path with no registered answer still completes, but the receive buffer is null.
			assertEquals(CMHttpUrlConnection.HTTPSTATE_COMPLETE, fetch(http.url("/missing")));
			assertNull(Natives.GetHttpRequestRcvBuf());
			assertEquals(CMHttpUrlConnection.HTTPSTATE_COMPLETE, fetch(http.url("/nolength")));
			assertEquals("streamed", text(Natives.GetHttpRequestRcvBuf()));
			// A truncated body counts as a failure and leaves no buffer behind.
			assertEquals(CMHttpUrlConnection.HTTPSTATE_FAIL, fetch(http.url("/short")));
			assertNull(Natives.GetHttpRequestRcvBuf());

			http.answer("/latest", 200, "latest".getBytes(StandardCharsets.UTF_8));
			// This socket listens but never accepts, so the request started on it hangs. The
			// /latest fetch that follows must take its place.
			try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
				Natives.HttpConnection("http://127.0.0.1:" + silent.getLocalPort() + "/");
				assertEquals(CMHttpUrlConnection.HTTPSTATE_COMPLETE, fetch(http.url("/latest")));
			}
			// Gives any late outcome from the hung request time to overwrite the state. The
			// asserts below check that it did not.
			Thread.sleep(300);
			assertEquals(CMHttpUrlConnection.HTTPSTATE_COMPLETE, Natives.GetHttpRequestState());
			assertEquals("latest", text(Natives.GetHttpRequestRcvBuf()));
			// The server logged exactly one GET for /latest.
			assertEquals(1, http.requests.stream().filter(r -> r.startsWith("GET /latest ")).count());
		}
		// Binding a port and then closing it leaves a port with no listener. The connection is
		// refused, so the fetch ends in FAIL.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			int port = closed.getLocalPort();
			closed.close();
			assertEquals(CMHttpUrlConnection.HTTPSTATE_FAIL, fetch("http://127.0.0.1:" + port + "/"));
		}
	}

	// Waits until the server has logged the given number of requests, or 10 seconds pass. It then
	// sleeps another 200 ms so the app can finish handling the response before the asserts run.
	private static void waitFor(LocalHttp http, int requests) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (http.requests.size() < requests && System.currentTimeMillis() < end)
			Thread.sleep(10);
		Thread.sleep(200);
	}

	@Test
	public void cheatListReachesTheEngineOnHttp200Only() throws Exception {
		try (LocalHttp http = new LocalHttp()) {
			http.actAsProxy();
			http.answer("http://maplelive.example/cheat.txt", 200, "gold\nlevel:99\n".getBytes(StandardCharsets.UTF_8));
			Natives.callHttpCheatProcess();
			waitFor(http, 1);
			// There is a single SetHttpCheatProcess call, and its only argument is the flat array
			// gold, level, 99. The body is therefore split on both newlines and colons.
			assertEquals("[[gold, level, 99]]", Arrays.deepToString(ShadowNatives.calls("SetHttpCheatProcess").get(0)));

			http.answer("http://maplelive.example/cheat.txt", 500, "gold".getBytes(StandardCharsets.UTF_8));
			Natives.callHttpCheatProcess();
			waitFor(http, 2);
			// A 500 reply is not passed to the engine, so the call count stays at 1.
			assertEquals(1, ShadowNatives.calls("SetHttpCheatProcess").size());
		}
	}

	@Test
	public void installPingSendsTheMacCachedByTheStart() throws Exception {
		// Starting the game stores the device MAC in the default preferences under macaddress_id.
		// The ping must send that cached value.
		String mac = PreferenceManager.getDefaultSharedPreferences(game).getString("macaddress_id", null);
		assertEquals(MapleLive.GetRealDeviceMacAddress(), mac);
		try (LocalHttp http = new LocalHttp()) {
			http.actAsProxy();
			Natives.callAdenAppHttp();
			waitFor(http, 1);
			// The server sees the absolute request URL with the cached MAC appended as
			// mac_address.
			assertEquals("GET http://service.sponsorpay.com/installs?appid=YOUR_APP_ID&mac_address=" + mac + " HTTP/1.1", http.requests.get(0));
		}
	}

	@Test
	public void deviceFactsComeFromTheSystem() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Wi-Fi down but mobile connected the device counts as online. Dropping mobile as
		// well makes getNetState false.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Natives.getNetState());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Natives.getNetState());

		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		shadowOf(am).setTasks(Collections.singletonList(task));
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("proc.one", 1, null), new ActivityManager.RunningAppProcessInfo("proc.two", 2, null)));
		// The result lists the top-activity package of each running task, followed by the name of
		// each running process, in that order.
		assertEquals(Arrays.asList("com.other.app", "proc.one", "proc.two"), Arrays.asList(Natives.getRunProcessInfo()));

		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(wifi).setConnectionInfo(info);
		// Wi-Fi is off, yet the MAC still comes from the connection info, and the call must not
		// switch Wi-Fi back on.
		wifi.setWifiEnabled(false);
		assertEquals("aa:bb:cc:dd:ee:ff", Natives.GetRealDeviceMacAddress());
		assertFalse(wifi.isWifiEnabled());
		// Airplane mode gives the same answer.
		Game.AirplaneModeWifi.airplaneMode();
		assertEquals("aa:bb:cc:dd:ee:ff", Natives.GetRealDeviceMacAddress());
		// With editMacAddress set, a mac.txt file in MapleRes on external storage takes priority
		// over the system MAC.
		ShadowNatives.editMacAddress = true;
		write(new File(Environment.getExternalStorageDirectory(), "MapleRes/mac.txt"), "11:22:33:44:55:66");
		assertEquals("11:22:33:44:55:66", Natives.GetRealDeviceMacAddress());

		// The native heap size reaches the engine as an int. 123456789 fits in an int, so it
		// arrives unchanged.
		SetNativeHeap.allocated = 123456789L;
		assertEquals(123456789, Natives.getNativeAllocSize());
	}

	// Records every MediaPlayer created from this point on, in creation order. The listener is
	// global, so call this before the code that makes the players.
	private static List<MediaPlayer> players() {
		final List<MediaPlayer> made = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
		return made;
	}

	// Builds the relative path that the audio code hands to SoundPool and MediaPlayer. For
	// example, index 0 with .ogg gives data/data/<package>/files/sound~0.ogg.
	private String soundPath(int idx, String ext) {
		return "data/data/" + game.getPackageName() + "/files/sound~" + idx + ext;
	}

	/**
	 * Test-only: a SoundPool as a device has it. The game's relative paths resolve from the root,
	 * where data/data/<package>/files is the app's files folder; a file that is not there loads as
	 * 0; each play gives a new stream id; stop is recorded.
	 */
	@Implements(SoundPool.class)
	public static class DeviceSoundPool extends ShadowSoundPool {
		/**
		 * Stream ids handed out by _play, in order, starting at 100.
		 */
		final List<Integer> streams = new ArrayList<Integer>();
		/**
		 * Every id passed to stop, in call order. Duplicates are kept, so the asserts can compare
		 * this list with streams.
		 */
		final List<Integer> stopped = new ArrayList<Integer>();

		@Implementation
		protected int load(String path, int priority) {
			Context app = RuntimeEnvironment.getApplication();
			// Replaces the device-style prefix with the host's files folder only for the existence
			// check. The original path still goes to super, so path-based checks such as
			// wasPathPlayed match what the game passed.
			File file = new File(path.replace("data/data/" + app.getPackageName() + "/files", app.getFilesDir().getPath()));
			return file.exists() ? super.load(path, priority) : 0;
		}

		@Override
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
			// The stock shadow records the play first, so wasPathPlayed keeps working.
			super._play(soundId, left, right, priority, loop, rate);
			// Each play receives the next id in sequence: 100, 101, 102 and so on.
			streams.add(100 + streams.size());
			return streams.get(streams.size() - 1);
		}

		@Implementation
		protected void stop(int streamId) {
			// Only records the id. The stock behaviour is not called.
			stopped.add(streamId);
		}
	}

	/** Test-only: the native heap figure the test sets, where Robolectric's reads the JVM's moving heap. */
	@Implements(Debug.class)
	public static class SetNativeHeap extends ShadowDebug {
		/**
		 * The value that getNativeAllocSize reports. It is static so a test can set it without
		 * fetching the shadow instance.
		 */
		static long allocated;

		@Implementation
		protected static long getNativeHeapAllocatedSize() {
			return allocated;
		}
	}

	@Test
	public void poolModeLoadsOnceFallsBackToMp3StopsItsStreamsAndMusicLoopsInOnePlayer() throws Exception {
		// Index 0 has an ogg file, while index 1 has only an mp3, so index 1 must fall back to the
		// mp3 name.
		write(new File(game.getFilesDir(), "sound~0.ogg"), "ogg");
		write(new File(game.getFilesDir(), "sound~1.mp3"), "mp3");
		Game.engine("reloadSound");
		// reloadSound finds both indices, so the tag array has length 2.
		assertEquals(2, ((int[]) Game.get(MapleLive.m_AudioMgr, "soundTags")).length);

		// The first start only loads the sound. The play happens when the load completes, which
		// the test then fires by hand.
		Game.engine("startSound", 0, true, false);
		SoundPool pool = (SoundPool) Game.get(MapleLive.m_AudioMgr, "sounds");
		shadowOf(pool).notifyPathLoaded(soundPath(0, ".ogg"), true);
		assertTrue(shadowOf(pool).wasPathPlayed(soundPath(0, ".ogg")));
		shadowOf(pool).clearPlayed();
		// The second start plays straight from the sound already loaded, with no second load
		// notification.
		Game.engine("startSound", 0, true, false);
		assertTrue(shadowOf(pool).wasPathPlayed(soundPath(0, ".ogg")));
		Game.engine("startSound", 1, true, false);
		shadowOf(pool).notifyPathLoaded(soundPath(1, ".mp3"), true);
		assertTrue(shadowOf(pool).wasPathPlayed(soundPath(1, ".mp3")));
		// Three plays have produced three stream ids.
		DeviceSoundPool device = Shadow.extract(pool);
		assertEquals(3, device.streams.size());

		List<MediaPlayer> made = players();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(soundPath(1, ".mp3")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(soundPath(0, ".ogg")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Starting a second track ends the first player instead of reusing it. That leaves two
		// players: the first in END with the mp3 source, and the second started and looping.
		Game.engine("startMusic", 1, true, false);
		Game.engine("startMusic", 0, true, false);
		assertEquals(2, made.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(0)).getState());
		assertEquals(DataSource.toDataSource(soundPath(1, ".mp3")), shadowOf(made.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(made.get(1)).getState());
		assertTrue(made.get(1).isLooping());

		// stopSound ends the music player and stops all three streams, in the order they were
		// issued.
		Game.engine("stopSound");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(1)).getState());
		assertEquals(device.streams, device.stopped);
		// A second stopSound adds no further stops, so the count stays at 3.
		Game.engine("stopSound");
		assertEquals(3, device.stopped.size());
		Game.engine("playVibrate");
		assertEquals(500, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void listedModelsPlayEachSoundInItsOwnPlayerAndDropFinishedOnes() throws Exception {
		// This model uses one MediaPlayer per sound. The game is restarted so its audio manager is
		// created under the new model.
		ShadowBuild.setModel("SHW-M250S");
		game = Game.start().get();
		write(new File(game.getFilesDir(), "sound~3.mp3"), "mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(soundPath(3, ".mp3")), new ShadowMediaPlayer.MediaInfo(100, 0));
		List<MediaPlayer> made = players();
		Game.engine("startSound", 3, true, false);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(made.get(0)).getState());
		// After 200 ms of a 100 ms clip the player has completed, but it is kept.
		Game.idleFor(200);
		// Whether the player is released depends on the time passed in: the current time keeps the
		// completed player, and a time 1000 ms later ends it.
		MapleLive.m_AudioMgr.releaseSounds(System.currentTimeMillis());
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(made.get(0)).getState());
		MapleLive.m_AudioMgr.releaseSounds(System.currentTimeMillis() + 1000);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(0)).getState());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textTexturesHoldRgbaBytesInPowerOfTwoSizes() {
		// Text made only of whitespace produces no texture.
		assertNull(OpenGLRenderer.GetTextTexture("   ", 0, 0xff0000, 0));
		OpenGLRenderer.SetTextSize(30);
		assertTrue(OpenGLRenderer.GetTextHeight() > 0);
		assertTrue(OpenGLRenderer.GetTextWidth("WWW") > OpenGLRenderer.GetTextWidth("W"));

		TextTexture plain = OpenGLRenderer.GetTextTexture("Hi", 0, 0xff0000, 0);
		// The buffer holds four bytes per pixel over w by h.
		assertEquals(plain.w * plain.h * 4, plain.rgb.length);
		// The texture width is the smallest power of two that is at least w. For example, w = 37
		// gives 64, and 32 would be too small.
		assertTrue(TextTexture.isPowerOfTwo(plain.textureWidth) && plain.textureWidth >= plain.w && plain.textureWidth < 2 * plain.w);
		assertTrue(TextTexture.isPowerOfTwo(plain.textureHeight) && plain.textureHeight >= plain.h);
		assertTrue(count(plain, 0xff0000) > 0);

		// Style 1 (bold) colours more pixels than style 0.
		TextTexture bold = OpenGLRenderer.GetTextTexture("Hi", 1, 0xff0000, 0);
		assertTrue(count(bold, 0xff0000) > count(plain, 0xff0000));
		// Style 2 draws a second colour as an outline, so both colours appear.
		TextTexture stroke = OpenGLRenderer.GetTextTexture("Hi", 2, 0xff0000, 0x00ff00);
		assertTrue(count(stroke, 0xff0000) > 0 && count(stroke, 0x00ff00) > 0);
	}

	/** Opaque pixels of the colour, its bytes in RGBA order (Android's) or BGRA order (this host's). */
	private static int count(TextTexture t, int rgb) {
		int n = 0;
		for (int i = 0; i < t.rgb.length; i += 4) {
			// Packs the first three bytes in both orders. For example, bytes ff 00 00 ff match
			// 0xff0000 when read as RGBA, and bytes 00 00 ff ff match it when read as BGRA.
			int rgba = (t.rgb[i] & 0xff) << 16 | (t.rgb[i + 1] & 0xff) << 8 | (t.rgb[i + 2] & 0xff);
			int bgra = (t.rgb[i + 2] & 0xff) << 16 | (t.rgb[i + 1] & 0xff) << 8 | (t.rgb[i] & 0xff);
			// Only fully opaque pixels are counted, so anti-aliased edge pixels with partial alpha
			// are left out.
			if ((t.rgb[i + 3] & 0xff) == 0xff && (rgba == rgb || bgra == rgb))
				n++;
		}
		return n;
	}

	@Test
	public void rendererCallsTheEngineAndTheFirstFrameClosesTheProgressBar() {
		OpenGLRenderer renderer = OpenGLRenderer.GetInstens();
		// Null GL arguments are passed, because the test checks only what reaches the engine.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		renderer.onDrawFrame(null);
		// Runs the UI work that was posted after the first frame, which is what hides the progress
		// bar.
		Game.idle();
		// Two recorded calls come before these three, so indices 2 to 4 hold init, resize and
		// render in that order.
		assertEquals("[Render_Init(), Render_Resize(1280, 720, true), Render()]", ShadowNatives.calls.subList(2, 5).toString());
		assertEquals(android.view.View.GONE, game.findViewById(R.id.PbLayout).getVisibility());
	}

	@Test
	public void loopAsksForFramesAtTheEnginesTimerPeriod() throws Exception {
		final AtomicInteger frames = new AtomicInteger();
		// Counts frame requests instead of rendering them.
		OpenGLSurfaceView view = new OpenGLSurfaceView(game) {
			@Override
			public void requestRender() {
				frames.incrementAndGet();
			}
		};
		// Clears the singleton field so that GetInstens builds a fresh thread instead of returning
		// one left over from an earlier test.
		Game.set(CMThread.class, "mThreadIstens", null);
		CMThread loop = CMThread.GetInstens();
		loop.init(game, view);
		// A daemon thread cannot keep the JVM alive if the loop is left running.
		loop.setDaemon(true);
		Natives.OnSetTimer(10);
		// isRun must be set before start. The finally block clears it so the thread's loop ends.
		CMThread.isRun = true;
		loop.start();
		try {
			Thread.sleep(500);
			// At a 10 ms period about 50 requests fit into 500 ms, so 10 is a loose lower bound.
			assertTrue(frames.get() >= 10);
			// After the period changes to 200 ms, 300 ms are allowed to pass so the old rate
			// settles. The next 500 ms should then hold about two or three frames, with 4 as the
			// upper bound.
			Natives.OnSetTimer(200);
			Thread.sleep(300);
			frames.set(0);
			Thread.sleep(500);
			assertTrue(frames.get() <= 4);
		} finally {
			CMThread.isRun = false;
		}
	}
}
