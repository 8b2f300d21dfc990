/*
 * Stores a grid of tile numbers and draws it with MIDP Graphics by cutting cells out of one
 * tile-sheet image. setRegion and setTile keep filled true exactly where the tile number is
 * nonzero. paint walks the grid from the last cell back to the first, shifting the translation one
 * cell per step, then restores the caller's translation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap2 {
	
	public int columns;
	public int rows;
	public int tiles[][]; //0 for background, 1 or more for a tile
	public int tileWidth;
	public int tileHeight;
	public int offsetX;
	public int offsetY;
	private Image tileImage; //set of tiles
	private int tilesPerRow;
	public int pixelWidth;
	public int pixelHeight;
	public boolean visible = true;
	public boolean filled[][];
	
	public TileMap2(int columns, int rows, Image tileImage, int tileWidth, int tileHeight)
	{
		this.columns = columns;
		this.rows = rows;
		tiles = new int[columns][rows];
		filled = new boolean[columns][rows];
		this.tileImage = tileImage;
		// Integer division: a 100-pixel-wide sheet with 16-pixel tiles gives 6 tiles per row.
		this.tilesPerRow = tileImage.getWidth() / tileWidth;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.offsetX = 0;
		this.offsetY = 0;
		this.pixelWidth = columns * tileWidth;
		this.pixelHeight = rows * tileHeight;
		this.setRegion(0, 0, columns, rows, 0);
	}
	public void setRegion(int left, int top, int width, int height, int tile)
	{
		// Indices are not checked, so the region must lie inside the grid; a zero width or height
		// changes nothing.
		for (int c = left + width-1; c >= left; c--)
		{
			for (int r = top + height-1; r >= top; r--)
			{
				tiles[c][r] = tile;
				if(tile != 0)
					filled[c][r] = true;
				else
					filled[c][r] = false;
			}
		}
	}
	public void setTile(int column, int row, int tile) 
	   {
	     tiles[column][row] = tile;
	     if(tile != 0)
	     	filled[column][row] = true;
	     else
	     	filled[column][row] = false;
	   }
	public final void paint(Graphics g)
	{
		if(!visible)
			return;
int transX = g.getTranslateX();
int transY = g.getTranslateY();
g.translate(offsetX + (columns-1) * tileWidth, offsetY + (rows-1) * tileHeight);
for (int c = columns-1; c >= 0; c--)
{
	for (int r = rows-1; r >= 0; r--)
	{
		int tile = tiles[c][r];
		
		if (tile > 0)
		{
									int clipX = g.getClipX();
									int clipY = g.getClipY();
									int clipWidth = g.getClipWidth();
									int clipHeight = g.getClipHeight();
									g.clipRect(0, 0, tileWidth, tileHeight);
									
									// Tile numbers start at 1; with 6 tiles per row, tile 8
									// becomes index 7, giving sx = tileWidth and sy = tileHeight.
									tile--;
									// Source position of this tile
									int sx = (tile % tilesPerRow) * tileWidth;
									int sy = (tile / tilesPerRow) * tileHeight;
									// The negative offset shifts the sheet so the wanted cell
									// falls in the one-tile clip.
									g.drawImage(tileImage, -sx, -sy, Graphics.TOP | Graphics.LEFT);
									//restore the previous clip
									g.setClip(clipX, clipY, clipWidth, clipHeight);  						    
		}
		  g.translate(0, -tileHeight);
	}
	// Moves one column left and back down to the bottom row, undoing the rows upward steps.
	g.translate(-tileWidth, tileHeight * rows);
}
// translate is relative, so adding the difference brings back the caller's original translation.
g.translate(transX - g.getTranslateX(), transY - g.getTranslateY());
	}
	   public void setOffset(int x, int y)
	   {
		   offsetX = x;       
		   offsetY = y;
	   }
}
