/*
 * Draws a grid of tiles cut from one image strip, stored as tiles[column][row] and shifted by a
 * scroll offset. A value of 0 leaves the cell empty, and a value t draws image cell t − 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
	public int columns, rows, tileWidth, tileHeight; // meta-information
	public int offsetX, offsetY; // offset for scrolling
	public int pixelWidth, pixelHeight;
	private int[][] tiles; // the tile data
	public boolean visible = true;
	private Image tileImage;
	private int tilesPerRow;

	public TileMap(int columns, int rows, Image tileImage, int tileWidth, int tileHeight) {

		this.columns = columns; 
		this.rows = rows;
		this.tiles = new int[columns][rows];
		this.tileImage = tileImage;
		this.tilesPerRow = tileImage.getWidth() / tileWidth;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.offsetX = 0;
		this.offsetY = 0;
		pixelWidth = columns * tileWidth;
		pixelHeight = rows * tileHeight;
		fill(0, 0, columns, rows, 0);
	}

	public void fill(int startX, int startY, int w, int h, int t) {

		// No bounds are checked, so a rectangle outside the map raises
		// ArrayIndexOutOfBoundsException.
		for (int x = startX + w - 1; x >= startX; --x) {
			for (int y = startY + h - 1; y >= startY; --y) {
				tiles[x][y] = t;
			}
		}
	}

	public void setTile(int x, int y, int t) {
		
		tiles[x][y] = t;
	}

	public final void paint(Graphics g) {

		if (!visible)
			return;
		
		int translationX = g.getTranslateX();
		int translationY = g.getTranslateY();
		// Puts the origin at the top-left of the last tile; the loops then step it back one tile
		// at a time.
		g.translate(offsetX + (columns - 1) * tileWidth, offsetY + (rows - 1) * tileHeight);

		int i, j, t, tx, ty, cx, cy, cw, ch;
		for (i = columns - 1; i >= 0; --i) {
			
			for (j = rows - 1; j >= 0; --j) {
				
				if ((t = tiles[i][j]) > 0) {

					cx = g.getClipX();
					cy = g.getClipY();
					cw = g.getClipWidth();
					ch = g.getClipHeight();

					g.clipRect(0, 0, tileWidth, tileHeight);

					// With 4 tiles per image row, 16-pixel tiles and t = 6, cell 5 gives tx = 16
					// and ty = one tile height.
					--t;
					tx = t % tilesPerRow * tileWidth;
					ty = t / tilesPerRow * tileHeight;
			        g.drawImage(tileImage, -tx, -ty, Graphics.TOP | Graphics.LEFT);

					g.setClip(cx, cy, cw, ch);
				}
				g.translate(0, -tileHeight);
			}
			// Steps one column left and back down the rows × tileHeight that the inner loop moved
			// up.
			g.translate(-tileWidth, rows * tileHeight);
		}
		// Restores the translation the Graphics had on entry.
		g.translate(translationX - g.getTranslateX(), translationY - g.getTranslateY());
	}

	public void setOffset(int x, int y) {

		this.offsetX = x;
		this.offsetY = y;
	}
}
