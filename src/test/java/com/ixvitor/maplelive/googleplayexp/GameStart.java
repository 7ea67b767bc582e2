/*
 * Runs the launcher activity and follows the intent it started into the game activity. It then
 * prints the game's visible view tree, any dialog still showing on top with its positive button,
 * and every call recorded on the native shadow. print walks the views depth-first, indenting two
 * spaces per level.
 */
package com.ixvitor.maplelive.googleplayexp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitor.maplelive.MapleLiveStartActivity;
import com.ixvitor.stubs.ShadowNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the game as the launcher would, inside Robolectric, and prints what shows.
 * Run it with the start command of the README; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() {
		Activity launcher = Robolectric.buildActivity(MapleLiveStartActivity.class).setup().get();
		// The intent the launcher started is passed to the game activity below, so the game starts
		// with exactly what the launcher built.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		System.out.println("launcher started " + next.getComponent().getClassName() + (launcher.isFinishing() ? " and finished" : ""));

		Game.newProcess();
		Activity game = Robolectric.buildActivity(MapleLiveActivity_G_EXP.class, next).setup().get();
		Game.idle();

		System.out.println("== screen of " + game.getClass().getSimpleName() + " ==");
		print(game.getWindow().getDecorView(), "");
		// Only the most recent dialog is examined, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog on top ==");
			print(dialog.getWindow().getDecorView(), "");
			if (dialog instanceof AlertDialog) {
				Button ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
				System.out.println("button: " + (ok == null ? "none" : ok.getText()));
			}
		}
		System.out.println("== engine calls ==");
		for (ShadowNatives.Call call : ShadowNatives.calls)
			System.out.println(call);
	}

	private static void print(View view, String indent) {
		// Views that are invisible or gone are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() > 0 ? " #" + name(view) : "";
		String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
		// A group with neither an id nor text is not printed, but its children still are. Leaf
		// views are always printed with their size.
		if (id.length() > 0 || text.length() > 0 || !(view instanceof ViewGroup))
			System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	private static String name(View view) {
		// Ids whose top byte is zero, such as those from View.generateViewId, have no resource
		// entry, so the number is printed. Other ids are printed by resource entry name.
		if (view.getId() >>> 24 == 0)
			return String.valueOf(view.getId());
		return view.getResources().getResourceEntryName(view.getId());
	}
}
