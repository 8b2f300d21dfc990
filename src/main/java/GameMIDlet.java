/*
 * Creates the game screen on the first start and shows it. Later starts only clear the shared
 * static paused flag that pauseApp sets.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	public Display display = null;
	public GameScreen gameScreen = null;

	public GameMIDlet() {
		display = Display.getDisplay(this);
	}
	
	public final void startApp() {

		if (gameScreen == null) {
		    gameScreen = new GameScreen (this);
		    gameScreen.init();
			display.setCurrent(gameScreen);
		}
		else {
			GameScreen.paused = false;
     	}
	}
	
	public final void pauseApp() {

		 GameScreen.paused = true;
	}
	
	public final void destroyApp(boolean unconditional) {
	}

	public synchronized void quit() {
		
		// Runs destroyApp first, then tells the platform that the MIDlet has ended.
		destroyApp(false);
		notifyDestroyed();
  	}
}
