import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one cell of an image strip at x,y. worldX, worldY, width and height form a separate
 * collision box that moves with the sprite.
 */
public class Sprite {
	
    /**
     * The image used by this Sprite.
     */
    private Image image;

    /**
     * The visibility flag of the Sprite.
     */
    public boolean visible = true;
 
    /**
     * Flag which indicates if the Sprite is active (takes part in collision checks).
     */
    public boolean active = true;
   
    /**
     * The width in pixels of one cell of this Sprite.
     */
    public int cellWidth;
    
    /**
     * The height in pixels of one cell of this Sprite.
     */
    public int cellHeight;
 
    /**
     * The x position of this sprite on the screen.
     */
    public int x;
    
    /**
     * The y position of this sprite on the screen.
     */
    public int y;
    
    /**
     * The width of the bounding rectangle of this Sprite.
     */
    public int width;
       
    /**
     * The height of the bounding rectangle of this Sprite.
     */
    public int height;
    
    /**
     * The x position of the bounding rectangle used for collisions.
     */
    public int worldX;
    
    /**
     * The y position of the bounding rectangle used for collisions.
     */
    public int worldY;
    
    /**
     * The current index into frameSequence[].
     */
    public int frameIndex;
        
    /**
     * The number of frames of this sprites animation sequence (image strip).
     */
    public int frameCount;
	        
    /**
     * The number of rows the image represents.
     */
    public int rowCount;
        
    /**
     * The number of columns the image represents.
     */
    public int columnCount;
    
    /**
     * The x index in pixels on the image wherefrom the frame will be drawn.
     */
    public int sourceX;
        
    /**
     * The y index in pixels on the image wherefrom the frame will be drawn.
     */
    public int sourceY;
        
    /**
     * The sequence of frame numbers which is used to paint the frames of this Sprite.
     */
    private int[] frameSequence;

    public static int NO_INDEX = -1;

	/**
	 * Creates a sprite from an image strip with the given cell size.
	 *
	 * @param image the image which represents/contains the sprite.
	 * @param width the width in pixels of one image cell.
	 * @param height the height in pixels of one image cell.
	 */
	public
	Sprite( Image image, int width, int height )
	{
		setImage(image, width, height);
	}
	
	/**
	 * Resets position, and the bounds become the full cell. Cells are counted by integer division:
	 * a 50x20 image with 16x10 cells gives 3 columns, 2 rows and 6 frames, and the leftover pixels
	 * are never drawn.
	 */
	public void setImage(Image image, int width, int height)
	{
		this.image = image;
		this.worldX = this.worldY = this.x = this.y = 0;
		this.cellWidth = this.width = width;
		this.cellHeight = this.height = height;
		this.rowCount = image.getHeight()/height;
		this.columnCount = image.getWidth()/width;
		this.frameCount = rowCount*columnCount;
		this.sourceX = sourceY = 0;
		this.frameIndex = 0;
		resetFrameSequence();
	}

    public final void
    paint( Graphics g )
    {
        if ( !visible )
        {
            return;
        }
        
        // With several frames, clips to one cell and shifts the image so the chosen cell lands at
        // x,y. The caller's clip is restored afterwards.
        if ( frameCount > 1 )
        {
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();

            g.clipRect(x, y, cellWidth, cellHeight);
            
            g.translate(-sourceX, -sourceY);
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            g.translate(sourceX, sourceY);

            g.setClip(cx, cy, cw, ch);
        }
        else
        {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }


    public void setFrame( int index )
        throws IndexOutOfBoundsException
    {
        // Bounds are checked only for sprites with several frames; a single-frame sprite keeps a
        // null sequence.
        if ( frameCount > 1 && ( index < 0 || index >= frameSequence.length ) )
        {
            throw new IndexOutOfBoundsException( "Sprite#setFrame(" + index + "), given index is out of bounds!" );
        }

        this.frameIndex = index;

        if ( frameCount > 1 )
        {
            int idx = frameSequence[this.frameIndex];
            // With 3 columns of 16x10 cells, frame 4 reads from column 1, row 1, which is source
            // 16,10.
            sourceX = idx % columnCount * cellWidth;
            sourceY = idx / columnCount * cellHeight;
        }
    }


    /**
     * Advances to the next frame of the sequence, wrapping around at the end. A sprite with no
     * sequence keeps its single frame.
     */
    public void nextFrame()
    {
        if ( frameSequence != null )
        {
            setFrame( ( frameIndex + 1 ) % frameSequence.length );
        }
    }
 
    /**
     * Sets the frame sequence for the animation.
     *
     * @param sequence the frame sequence which should be painted.
     */
    public void setFrameSequence( int[] sequence )
    {
        // The sequence is copied, so later changes to the caller's array have no effect. Null
        // restores the order 0..frameCount-1.
        frameIndex = 0;

        if ( sequence != null )
        {
            frameSequence = new int[ sequence.length ];
            System.arraycopy( sequence, 0, frameSequence, 0, sequence.length );
        }
        else
        {
            resetFrameSequence();
        }
    }
    
    private void resetFrameSequence()
    {
		frameSequence = null;

		if ( frameCount > 1 )
		{
            frameSequence = new int[ frameCount ];

			for( int i = frameCount - 1; i >= 0; i-- )
			{
				frameSequence[ i ] = i;
			}
		}
    }
    
    /**
     * Moves the sprite by the specified traslation distance.
     *
     * @param dx the x-delta distance.
     * @param dy the y-delta distance.
     */
    public void
    move( int dx, int dy )
    {
        x += dx;
        y += dy;
        
        worldX += dx;
        worldY += dy;
    }

    /**
     * Set the Sprite position. Specify the translation from the coordinate origin.
     *
     * @param x the new x position.
     * @param y the new y position.
     */
    public void
    setPosition( int x, int y )
    {
        // Keeps the offset between the box and the drawing position. If the box is at 12 while x
        // is 10, moving to 50 puts the box at 52.
        worldX = x + worldX - this.x;
        worldY = y + worldY - this.y;
        
        this.x = x;
        this.y = y;
    }

    public void
    centerX( int x )
    {
        // Centres the collision box on x and moves the drawing position by the same offset.
        int m = worldX - this.x;
        worldX = x - width / 2;
        this.x = worldX - m;
    }
    
    public void
    centerY( int y )
    {
        int m = worldY - this.y;
        worldY = y - height / 2;
        this.y = worldY - m;
    }

    /**
     * x and y are offsets from the sprite's current position, not absolute coordinates.
     */
    public void setBounds(int x, int y, int width, int height)
    {
		if (width < 0 || height < 0)
			throw new IllegalArgumentException();

        worldX = this.x + x;
        worldY = this.y + y;
        
        this.width = width;
        this.height = height;
    }
    
    public int getCenterX()
    {
    	return worldX + width/2;
    }
    
    public int getCenterY()
    {
    	return worldY + height/2;
    }
    
    public final boolean
    collidesWith( Sprite s )
    {
        if ( !visible || !s.visible )
        {
            return false;
        }

        if ( !active || !s.active )
        {
            return false;
        }

        // Strict comparisons, so boxes that only share an edge do not collide.
        return worldX < s.worldX + s.width
               && worldX + width > s.worldX
               && worldY < s.worldY + s.height
               && worldY + height > s.worldY;
    }
    
    public final boolean
    collidesWithMargin( Sprite s, int margin )
    {
        if ( !visible || !s.visible )
        {
            return false;
        }

        if ( !active || !s.active )
        {
            return false;
        }

        // The margin widens the other box on every side, and a negative margin narrows it.
        return worldX < s.worldX + s.width + margin
               && worldX + width > s.worldX - margin
               && worldY < s.worldY + s.height + margin
               && worldY + height > s.worldY - margin;
    }

}
