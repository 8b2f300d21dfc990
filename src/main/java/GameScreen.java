import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen: a floor map, one walker for each coordinate table of GameData and a player
 * moved by the arrow keys. The static fields are the state that RecordSaver keeps; Exit saves it
 * and the next start loads it.
 */
public class GameScreen extends Canvas implements Runnable, CommandListener {

	public static volatile boolean paused;
	public static boolean soundOn;
	public static int score, lives, startLives, timeLeft, level, moves, points, combo, speed;
	public static boolean[] flags = new boolean[4];
	public static int[] counters = new int[4];
	public static boolean[] toggles = new boolean[4];
	public static int[] intValues; // walker i's index into its table
	public static boolean[][] board;
	public static int[][] grid;
	public static Vector items = new Vector();

	/**
	 * Walker i steps through table i, in GameData's order. Every table is a loop.
	 */
	private static final int[][][] TABLES = { GameData.SPAWN_POINTS, GameData.ZONE_POINTS, GameData.PATH_POINTS, GameData.RUNNER_POINTS, GameData.ROUTE_POINTS, GameData.PEG_POINTS, GameData.ARC_POINTS, GameData.SLOPE_POINTS, GameData.SHELF_POINTS, GameData.SLIDER_POINTS, GameData.GATE_POINTS, GameData.PIPE_POINTS, GameData.BLOCK_POINTS };
	private static final int TILE_SIZE = 16, CELL_SIZE = 8, STEP = 4;

	public Command exitCommand = new Command("Exit", Command.EXIT, 1);
	public Sprite[] sprites = null; // the walkers, then the player
	public Sprite player = null;

	private GameMIDlet midlet = null;
	private TileMap2 map = null;
	private RecordSaver saver = null;
	private Thread loop = null;
	private volatile boolean running = false;

	public GameScreen(GameMIDlet midlet) {

		this.midlet = midlet;
		addCommand(exitCommand);
		setCommandListener(this);
	}

	/**
	 * Builds the map and the sprites, loads the saved game over them and starts the loop.
	 */
	public void init() {

		Image tileImage, spriteImage;
		try {
			tileImage = Image.createImage("/tiles.png");
			spriteImage = Image.createImage("/sprites.png");
		}
		catch (java.io.IOException ioe) {
			throw new RuntimeException(ioe.toString());
		}

		// Rounds up so a partly covered edge is still tiled: a 176 by 180 screen gives 11 by 12
		// tiles.
		map = new TileMap2((getWidth() + TILE_SIZE - 1) / TILE_SIZE, (getHeight() + TILE_SIZE - 1) / TILE_SIZE, tileImage, TILE_SIZE, TILE_SIZE);
		// Value 1 paints the sheet's first cell everywhere.
		map.setRegion(0, 0, map.columns, map.rows, 1);

		sprites = new Sprite[TABLES.length + 1];
		for (int i = 0; i < sprites.length; i++)
			sprites[i] = new Sprite(spriteImage, CELL_SIZE, CELL_SIZE);
		player = sprites[TABLES.length];
		player.setPosition(getWidth() / 2, getHeight() / 2);

		intValues = new int[TABLES.length];
		// These share the map's own arrays, so Exit saves what the map holds.
		grid = map.tiles;
		board = map.filled;

		// The loads run in the order Exit saves, since each save takes the next record slot.
		saver = new RecordSaver(this);
		saver.openStore();
		saver.loadSettings();
		saver.loadBoard();
		saver.loadInts();
		saver.loadInt2D();
		saver.loadSprites();

		// A loaded index must be below its table's length, or place throws.
		for (int i = 0; i < TABLES.length; i++)
			place(i);
		// Runs after place, so a saved position wins over the table's, and a later entry for the
		// same sprite wins over an earlier one.
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item)items.elementAt(i);
			sprites[item.kind].setPosition(item.value, item.extra);
		}

		running = true;
		loop = new Thread(this);
		loop.start();
	}

	private void place(int i) {

		sprites[i].setPosition(TABLES[i][intValues[i]][0], TABLES[i][intValues[i]][1]);
	}

	public void run() {

		while (running) {
			// A paused loop keeps sleeping and polling, so clearing paused resumes the same
			// thread.
			if (!paused) {
				for (int i = 0; i < TABLES.length; i++) {
					// Wraps at the end: in a table of 5 points, index 4 goes back to 0.
					intValues[i] = (intValues[i] + 1) % TABLES[i].length;
					place(i);
					sprites[i].nextFrame();
				}
				repaint();
			}
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException ie) { }
		}
	}

	protected void keyPressed(int keyCode) {

		switch (getGameAction(keyCode)) {
			case UP: player.move(0, -STEP); break;
			case DOWN: player.move(0, STEP); break;
			case LEFT: player.move(-STEP, 0); break;
			case RIGHT: player.move(STEP, 0); break;
			// Other keys neither count a move nor repaint.
			default: return;
		}
		moves++;
		repaint();
	}

	protected void paint(Graphics g) {

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		map.paint(g);
		for (int i = 0; i < sprites.length; i++)
			sprites[i].paint(g);
		g.setColor(0x000000);
		g.drawString("Moves: " + moves, 2, 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Exit stops the loop, saves the game slot by slot and quits.
	 */
	public void commandAction(Command c, Displayable d) {

		if (c == exitCommand) {
			// join waits out the current step and its sleep, so the saved indices and positions
			// come from one finished step.
			running = false;
			try {
				loop.join();
			}
			catch (InterruptedException ie) { }

			// Cleared first so each sprite is saved once, with its index as kind.
			items.removeAllElements();
			for (short i = 0; i < sprites.length; i++)
				items.addElement(new Item(i, sprites[i].x, sprites[i].y));

			saver.saveSettings(score, lives, startLives, timeLeft, level, moves, points, combo, speed, soundOn, flags, counters, toggles);
			saver.saveBoard(board);
			saver.saveInts(intValues);
			saver.saveInt2D(grid);
			saver.saveSprites(items);
			saver.closeStore();
			midlet.quit();
		}
	}
}
