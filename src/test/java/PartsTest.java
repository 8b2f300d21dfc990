/*
 * Checks the pieces the game screen rests on (the tile maps, Sprite and RecordSaver) by painting
 * into host Images and reading pixels back. One game, started for the whole class, provides the
 * host and is exited at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the game screen rests on, with Image, Graphics and RecordStore from the host.
 */
public class PartsTest {

	/**
	 * These are pure colours, so each read-back pixel names one sheet cell, and a new mutable
	 * image starts white.
	 */
	private static final int WHITE = 0xFFFFFF, A = 0xFF0000, B = 0x00FF00, C = 0x0000FF, D = 0xFFFF00;

	private static GameMIDlet midlet;

	@BeforeClass
	public static void startHost() {
		midlet = GameMIDletTest.start();
	}

	@AfterClass
	public static void exitGame() {
		GameMIDletTest.exit(midlet);
	}

	/** Cells of 4 by 4 pixels, coloured by cell index: w/4 cells a row, then down. */
	private static Image cells(int w, int h, int[] colours) {
		int[] rgb = new int[w * h];
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = colours[(i / w / 4) * (w / 4) + i % w / 4];
		return Image.createRGBImage(rgb, w, h, false);
	}

	private static Image paint(Consumer<Graphics> painter, int w, int h) {
		Image image = Image.createImage(w, h);
		painter.accept(image.getGraphics());
		return image;
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masking drops getRGB's alpha byte so the values compare with the RGB constants.
		return rgb[0] & 0xFFFFFF;
	}

	/** Expects value 2 at column 0, row 0 and value 4 at column 2, row 1 of a 3 by 2 map. */
	private static void assertTiles(Consumer<Graphics> painter, BiConsumer<Integer, Integer> setOffset) {
		// 12 by 8 is the whole map: value 2 paints pixels 0..3 both ways B, value 4 paints x
		// 8..11, y 4..7 D, and the tiles between stay blank.
		Image shown = paint(painter, 12, 8);
		assertEquals(B, pixel(shown, 0, 0));
		assertEquals(B, pixel(shown, 3, 3));
		assertEquals(D, pixel(shown, 8, 4));
		assertEquals(D, pixel(shown, 11, 7));
		assertEquals(WHITE, pixel(shown, 4, 0));
		assertEquals(WHITE, pixel(shown, 7, 7));

		// Offset (1,2) moves the drawing right 1 and down 2: B now covers x 1..4, y 2..5, and D
		// starts at (9,6).
		setOffset.accept(1, 2);
		shown = paint(painter, 12, 8);
		assertEquals(WHITE, pixel(shown, 0, 1));
		assertEquals(B, pixel(shown, 1, 2));
		assertEquals(B, pixel(shown, 4, 5));
		assertEquals(WHITE, pixel(shown, 5, 5));
		assertEquals(D, pixel(shown, 9, 6));
	}

	@Test
	public void tileMapsPaintCellNMinusOneAtItsColumnAndRowAndShiftByTheOffset() {
		// Four 4-pixel tiles, A B above C D; tile value n draws cell n - 1.
		Image sheet = cells(8, 8, new int[] { A, B, C, D });

		TileMap2 map2 = new TileMap2(3, 2, sheet, 4, 4);
		map2.setTile(0, 0, 2);
		map2.setTile(2, 1, 4);
		assertTiles(map2::paint, map2::setOffset);

		TileMap map = new TileMap(3, 2, sheet, 4, 4);
		map.setTile(0, 0, 2);
		map.setTile(2, 1, 4);
		assertTiles(map::paint, map::setOffset);
	}

	@Test
	public void tileMap2KeepsFilledInStep() {
		TileMap2 map = new TileMap2(3, 2, cells(8, 8, new int[] { A, B, C, D }), 4, 4);
		assertFalse(map.filled[2][1]);
		// filled is indexed column, then row. Any non-zero value sets it and 0 clears it, through
		// setTile and setRegion alike.
		map.setRegion(1, 0, 2, 2, 3);
		assertTrue(map.filled[1][0] && map.filled[2][1]);
		assertFalse(map.filled[0][0]);
		map.setTile(2, 1, 0);
		assertFalse(map.filled[2][1]);
		map.setTile(0, 0, 1);
		assertTrue(map.filled[0][0]);
		map.setRegion(0, 0, 3, 2, 0);
		assertFalse(map.filled[0][0] || map.filled[1][0]);
	}

	@Test
	public void spritePaintsTheChosenFrameAndKeepsItsBoxOffset() {
		// Two 4 by 4 frames, A then B. nextFrame moves to frame 1, so B fills x and y 2..5.
		Sprite sprite = new Sprite(cells(8, 4, new int[] { A, B }), 4, 4);
		sprite.setPosition(2, 2);
		sprite.nextFrame();
		Image shown = paint(g -> sprite.paint(g), 12, 12);
		assertEquals(B, pixel(shown, 2, 2));
		assertEquals(B, pixel(shown, 5, 5));
		assertEquals(WHITE, pixel(shown, 6, 5));
		assertEquals(WHITE, pixel(shown, 1, 2));

		// worldX and worldY add the box offset to the position: 10 + 1 and 20 + 2.
		sprite.setBounds(1, 2, 2, 2);
		sprite.setPosition(10, 20);
		assertEquals(11, sprite.worldX);
		assertEquals(22, sprite.worldY);
	}

	@Test
	public void spritesThatShareAnEdgeOrAreHiddenOrInactiveDoNotCollide() {
		Image strip = cells(8, 4, new int[] { A, B });
		Sprite a = new Sprite(strip, 4, 4), b = new Sprite(strip, 4, 4);
		// a covers x 0..3, so b at 4 only touches its edge; at (3,3) they share pixel (3,3).
		b.setPosition(4, 0);
		assertFalse(a.collidesWith(b));
		b.setPosition(3, 3);
		assertTrue(a.collidesWith(b));
		b.visible = false;
		assertFalse(a.collidesWith(b) || a.collidesWithMargin(b, 2));
		b.visible = true;
		b.active = false;
		assertFalse(a.collidesWith(b) || a.collidesWithMargin(b, 2));
		b.active = true;

		// Pixels 4 and 5 lie between the boxes. A margin of 2 only reaches b's edge, which doesn't
		// count, while a margin of 3 overlaps it.
		b.setPosition(6, 0);
		assertFalse(a.collidesWithMargin(b, 2));
		assertTrue(a.collidesWithMargin(b, 3));
	}

	@Test
	public void setFrameRejectsTheSequenceLengthAndASingleFrameSpriteStepsWithoutASequence() {
		Image strip = cells(8, 4, new int[] { A, B });
		Sprite sprite = new Sprite(strip, 4, 4);
		sprite.setFrame(1);
		assertEquals(4, sprite.sourceX);
		try {
			sprite.setFrame(2);
			fail();
		}
		catch (IndexOutOfBoundsException expected) {
			// A plain IndexOutOfBoundsException rather than an array one shows setFrame checks the
			// range itself. 2 equals the frame count, and frameIndex stays 1.
			assertFalse(expected instanceof ArrayIndexOutOfBoundsException);
		}
		assertEquals(1, sprite.frameIndex);

		// One 8-pixel frame fills the strip, so stepping stays at source x 0.
		Sprite single = new Sprite(strip, 8, 4);
		single.setFrame(0);
		single.nextFrame();
		assertEquals(0, single.sourceX);
	}

	@Test
	public void recordSaverFillsSlotsInOrderAndReadsSettingsBack() throws Exception {
		RecordSaver saver = new RecordSaver(null);
		saver.openStore();
		saver.saveInts(new int[] { 7 });
		assertEquals(1, saver.recordCount());
		// Opening the store by name shows the first save took record 1, beginning with the int
		// written.
		RecordStore store = RecordStore.openRecordStore("LoveRecord", false);
		assertEquals(7, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());

		// loadSettings writes into GameScreen's static fields, shared with the game started for
		// this class.
		saver.saveSettings(1, 2, 3, 4, 5, 6, 7, 8, 9, true, new boolean[4], new int[] { 0, 0, 0, 10 }, new boolean[] { false, false, false, true });
		saver.loadSettings();
		assertEquals(1, GameScreen.score);
		assertEquals(2, GameScreen.lives);
		assertEquals(3, GameScreen.startLives);
		assertEquals(4, GameScreen.timeLeft);
		assertEquals(5, GameScreen.level);
		assertEquals(6, GameScreen.moves);
		assertEquals(7, GameScreen.points);
		assertEquals(8, GameScreen.combo);
		assertEquals(9, GameScreen.speed);
		assertTrue(GameScreen.soundOn);
		assertEquals(10, GameScreen.counters[3]);
		assertTrue(GameScreen.toggles[3]);

		saver.saveBoard(new boolean[1][1]);
		saver.saveInts(new int[0]);
		saver.saveInt2D(new int[0][0]);
		Vector saved = new Vector();
		saved.addElement(new Item((short) 3, 40, 50));
		saver.saveSprites(saved);
		// Six saves, two of them saveInts, leave five records.
		assertEquals(5, saver.recordCount());
		Item kept = new Item((short) 1, 2, 3);
		GameScreen.items.removeAllElements();
		GameScreen.items.addElement(kept);
		saver.loadSprites();
		// loadSprites appends to items, so the item already there stays first.
		assertEquals(2, GameScreen.items.size());
		assertTrue(GameScreen.items.elementAt(0) == kept);
		Item loaded = (Item) GameScreen.items.elementAt(1);
		assertEquals(3, loaded.kind);
		assertEquals(40, loaded.value);
		assertEquals(50, loaded.extra);
	}
}
