/*
 * Runs the real MIDlet inside a headless MicroEmulator host and checks what the player sees:
 * walkers advancing, arrow keys moving the player, pause freezing the walkers, and Exit followed
 * by a restart restoring the game. Each test starts its own game, and the shared @After exits it,
 * which stops the loop thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The game as the phone runs it: the real MIDlet, started in MicroEmulator in this JVM.
 */
public class GameMIDletTest {

	private GameMIDlet midlet;

	/** Starts the MIDlet in a new headless host, on a new empty record store. */
	static GameMIDlet start() {
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMIDlet" });
		return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	/** Chooses Exit, as the phone's soft key would. */
	static void exit(GameMIDlet midlet) {
		midlet.gameScreen.commandAction(midlet.gameScreen.exitCommand, midlet.gameScreen);
	}

	@After
	public void exitGame() {
		// Exit closes the record store after saving. After the restart test, midlet holds the
		// second game, so that is the one exited here.
		exit(midlet);
	}

	@Test
	public void startShowsTheGameScreenWithWalkersThatAdvance() throws Exception {
		midlet = start();
		Sprite walker = midlet.gameScreen.sprites[0];
		// The loop updates intValues in place, so the baseline must be a copy.
		int[] before = GameScreen.intValues.clone();
		int x = walker.x;
		// The loop sleeps 100 ms per tick, so this wait spans several ticks.
		Thread.sleep(400);
		assertTrue(Display.getDisplay(midlet).getCurrent() instanceof GameScreen);
		assertFalse(Arrays.equals(before, GameScreen.intValues));
		assertFalse(x == walker.x);
	}

	@Test
	public void aPlayerStepMovesThePlayerAndCountsTheMove() {
		midlet = start();
		GameScreen screen = midlet.gameScreen;
		int x = screen.player.x, y = screen.player.y, moves = GameScreen.moves;
		// getKeyCode turns the action back into a key that keyPressed reads as LEFT, one 4-pixel
		// STEP.
		screen.keyPressed(screen.getKeyCode(Canvas.LEFT));
		assertEquals(x - 4, screen.player.x);
		screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
		assertEquals(y + 4, screen.player.y);
		assertEquals(moves + 2, GameScreen.moves);
	}

	@Test
	public void walkersHoldStillWhilePausedAndGoOnAfterTheRestart() throws Exception {
		midlet = start();
		GameScreen screen = midlet.gameScreen;
		MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
		host.pauseApp();
		// Waiting first lets a tick that was already past the paused check finish before the
		// snapshot.
		Thread.sleep(200);
		int[] held = GameScreen.intValues.clone();
		Thread.sleep(300);
		assertArrayEquals(held, GameScreen.intValues);
		host.startApp();
		Thread.sleep(300);
		assertFalse(Arrays.equals(held, GameScreen.intValues));
		assertSame(screen, midlet.gameScreen);
	}

	@Test
	public void exitSavesTheGameAndTheNextStartRestoresIt() throws Exception {
		midlet = start();
		GameScreen screen = midlet.gameScreen;
		screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
		screen.keyPressed(screen.getKeyCode(Canvas.UP));
		int x = screen.player.x, y = screen.player.y, moves = GameScreen.moves;
		exit(midlet);
		// Exit joined the loop thread, so these are the saved indices and they no longer change.
		int[] saved = GameScreen.intValues.clone();
		// With the count zeroed, a match later can only come from the load on restart.
		GameScreen.moves = 0;
		GameScreen.paused = true; // holds the walkers at the indices that were loaded
		try {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			assertFalse(screen == midlet.gameScreen);
			assertEquals(x, midlet.gameScreen.player.x);
			assertEquals(y, midlet.gameScreen.player.y);
			assertEquals(moves, GameScreen.moves);
			assertArrayEquals(saved, GameScreen.intValues);
		}
		finally {
			GameScreen.paused = false;
		}
	}
}
