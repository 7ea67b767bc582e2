// Stand-in for the native engine libMapleLive (not available here; it plays no game). A
// Robolectric shadow of Natives: Robolectric turns System.loadLibrary into a no-op and each native
// method into the method of the same name below. Every call that tells the engine something is
// recorded with its arguments, in order; the flags and figures it reports are plain fields that a
// test may set; reset() clears both.
package com.ixvitor.stubs;

import com.ixvitor.skyproject.jni.Natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(Natives.class)
public class ShadowNatives {

	/** One call the engine received. */
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]));
			}
			return sb.append(')').toString();
		}
	}

	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

	public static volatile boolean cheat;
	public static volatile boolean debugInfo;
	public static volatile boolean testServer;
	public static volatile boolean editMacAddress;
	public static volatile int buildVersion = 1;
	public static volatile int memory;

	/** The arguments of each recorded call of that name, oldest first. */
	public static List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		synchronized (calls) {
			for (Call c : calls)
				if (c.name.equals(name))
					found.add(c.args);
		}
		return found;
	}

	public static void reset() {
		calls.clear();
		cheat = false;
		debugInfo = false;
		testServer = false;
		editMacAddress = false;
		buildVersion = 1;
		memory = 0;
	}

	private static void record(String name, Object... args) {
		calls.add(new Call(name, args));
	}

	/**
	 * Reports the memory field, which a test sets and reset() returns to 0; nothing is measured.
	 */
	@Implementation protected static int UseMemory() { return memory; }
	/**
	 * Only records the call. It stores a clone of cmds, so later writes by the caller leave the
	 * record unchanged, whereas StartGame and SetHttpCheatProcess store the caller's own array.
	 */
	@Implementation protected static void Init(String[] cmds) { record("Init", (Object) cmds.clone()); }
	@Implementation protected static void Render_Init() { record("Render_Init"); }
	@Implementation protected static void Render_Resize(int w, int h, boolean rotate) { record("Render_Resize", w, h, rotate); }
	@Implementation protected static void Render() { record("Render"); }
	@Implementation protected static void StartGame(String[] info) { record("StartGame", (Object) info); }
	@Implementation protected static void StopRender() { record("StopRender"); }
	@Implementation protected static void nativePause() { record("nativePause"); }
	@Implementation protected static void nativeResume() { record("nativeResume"); }

	@Implementation protected static void PurchaseCB(int pid, int el, String txid) { record("PurchaseCB", pid, el, txid); }
	@Implementation protected static void CandyCheck() { record("CandyCheck"); }
	@Implementation protected static void DialogCB(int button) { record("DialogCB", button); }
	@Implementation protected static void HelpCB(int button) { record("HelpCB", button); }
	@Implementation protected static void CurrentCharacterCB(int button) { record("CurrentCharacterCB", button); }
	@Implementation protected static void SelectCharacterCB(int button) { record("SelectCharacterCB", button); }

	/**
	 * Reports buildVersion, which is 1 unless a test changes it.
	 */
	@Implementation protected static int GetBuildVersion() { return buildVersion; }
	@Implementation protected static void SetHttpCheatProcess(String[] params) { record("SetHttpCheatProcess", (Object) params); }

	@Implementation protected static void OnEvent(int eventid, int x, int y, int p) { record("OnEvent", eventid, x, y, p); }

	@Implementation protected static void SetRegistrationID(String registrationID) { record("SetRegistrationID", registrationID); }

	/**
	 * These four flags come straight from the test-set fields and are all false after reset().
	 */
	@Implementation protected static boolean GetIsDebugInfo() { return debugInfo; }
	@Implementation protected static boolean GetIsCheat() { return cheat; }
	@Implementation protected static boolean GetIsTestServer() { return testServer; }
	@Implementation protected static boolean GetIsEditMacAddress() { return editMacAddress; }

	@Implementation protected static void IsUseKeyboard(boolean isuse) { record("IsUseKeyboard", isuse); }
	@Implementation protected static void SendTextFieldText(String str) { record("SendTextFieldText", str); }
	@Implementation protected static void SendTextViewText(String str) { record("SendTextViewText", str); }

	@Implementation protected static void ClosedClauseView() { record("ClosedClauseView"); }
	@Implementation protected static void CloseWebView() { record("CloseWebView"); }
}
