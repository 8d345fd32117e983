package com.fenbenia.AvatarOfWar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenbenia.framework.CDEButton;
import com.fenbenia.framework.CDELabelAtlas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (not part of the test run): runs the launcher Activity under Robolectric in
 * real time for -Dseconds, feeding the touches of -Dtouches, and prints each scene as it becomes
 * the running one and, at the end, what the running scene shows.
 * Touches: "T:x,y" taps at T seconds; "T:x,y;x,y;..." presses at the first point, moves through
 * the others 50 ms apart and releases at the last; "T:x,y@D" holds D seconds. Coordinates are on
 * the 480x320 screen, x right, y down. "T:pause", "T:resume" and "T:restart" pause, resume or
 * destroy and relaunch the Activity; "T:name=TEXT" types TEXT into the name entry and presses Done;
 * "T:tilt=Y" makes the accelerometer read Y (m/s²) on its y axis; "T:yes" / "T:no" clicks the latest
 * dialog's Yes / No button.
 */
public class StartGame extends GameTestBase {

	@Test
	public void play() throws InterruptedException {
		float seconds = Float.parseFloat(System.getProperty("seconds", "10"));
		List<float[]> steps = new ArrayList<>();	// {time, action, x, y}
		List<String> words = new ArrayList<>();
		for (String touch : System.getProperty("touches", "").trim().split("\\s+")) {
			if (touch.isEmpty())
				continue;
			String[] timeAndPath = touch.split(":");
			float t = Float.parseFloat(timeAndPath[0]);
			if (timeAndPath[1].matches("pause|resume|restart|name=.*|tilt=.*|yes|no")) {	// {time, 100, word index}
				steps.add(new float[] {t, 100, words.size()});
				words.add(timeAndPath[1]);
				continue;
			}
			String[] hold = timeAndPath[1].split("@");
			String[] points = hold[0].split(";");
			float last = t + (hold.length > 1 ? Float.parseFloat(hold[1]) : 0.05f * Math.max(1, points.length - 1));
			for (int i = 0; i < points.length; i++) {
				String[] xy = points[i].split(",");
				float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
				int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
				steps.add(new float[] {t + 0.05f * i, action, x, y});
				if (i == points.length - 1)
					steps.add(new float[] {Math.max(last, t + 0.05f * i + 0.05f), MotionEvent.ACTION_UP, x, y});
			}
		}
		steps.sort((a, b) -> Float.compare(a[0], b[0]));
		launch();
		CCScene shown = null;
		long start = System.currentTimeMillis();
		for (int tick = 0; tick * 0.016f < seconds; tick++) {
			float now = tick * 0.016f;
			while (!steps.isEmpty() && steps.get(0)[0] <= now) {
				float[] s = steps.remove(0);
				if (s[1] == 100) {
					String word = words.get((int)s[2]);
					System.out.printf("%6.2fs %s%n", now, word);
					if (word.equals("pause"))
						controller.pause();
					else if (word.equals("resume"))
						controller.resume();
					else if (word.equals("restart")) {
						controller.pause().stop().destroy();
						launch();
					} else if (word.startsWith("tilt="))
						tilt(Float.parseFloat(word.substring(5)));
					else if (word.matches("yes|no")) {
						AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
						System.out.printf("        on the dialog \"%s\"%n", shadowOf(dialog).getTitle());
						dialog.getButton(word.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
					} else {
						EditText name = activity.findViewById(R.id.editTextEnterName);
						name.setText(word.substring(5));
						name.onEditorAction(EditorInfo.IME_ACTION_DONE);
					}
					continue;
				}
				System.out.printf("%6.2fs touch %s at (%.0f,%.0f)%n", now, MotionEvent.actionToString((int)s[1]), s[2], s[3]);
				touch((int)s[1], s[2], s[3]);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			awaitLoads();
			if (scene() != shown) {
				shown = scene();
				System.out.printf("%6.2fs scene %s%n", now, shown == null ? null : shown.getClass().getSimpleName());
			}
			long wait = start + (long)(now * 1000) - System.currentTimeMillis();
			if (wait > 0)
				Thread.sleep(wait);
		}
		if (activity.findViewById(R.id.tableLayoutSignature).getVisibility() == View.VISIBLE)
			System.out.println("The name entry is shown.");
		System.out.println("The running scene shows:");
		print(scene(), "  ");
	}

	private static void print(CCNode node, String indent) {
		if (node == null || !node.getVisible())
			return;
		String what = null;
		if (node instanceof CDEButton)
			what = "button";
		else if (node instanceof CCLabel)
			what = "label \"" + ((CCLabel)node).getString() + "\"";
		else if (node instanceof CDELabelAtlas)
			what = "digits \"" + ((CDELabelAtlas)node).getString() + "\"";
		else if (node instanceof CCSprite && ((CCSprite)node).displayedFrame() != null)	// one image file per image id
			what = "sprite " + ((CCSprite)node).displayedFrame().getTexture().replaceAll(".*/|\\.png$", "");
		else if (node.getClass() == CCNode.class && (node.getPositionRef().x != 0 || node.getPositionRef().y != 0))
			what = "node";
		else if (node instanceof ColorCircleNode) {
			ccColor3B c = ((ColorCircleNode)node).getColor();
			what = String.format("circle %d deg rgb %d,%d,%d", ((ColorCircleNode)node).getDrawAngle(), c.r, c.g, c.b);
		}
		if (what != null)
			System.out.printf("%s%s at (%.0f,%.0f)%n", indent, what, node.getPositionRef().x, node.getPositionRef().y);
		if (node instanceof CDELabelAtlas)
			return;
		for (CCNode child : node.getChildren())
			print(child, what == null ? indent : indent + "  ");
	}
}
