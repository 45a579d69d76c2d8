import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: the first startApp creates ArcheryGame, sets it going and shows
 * it; pauseApp and a later startApp suspend and resume it.
 */
public class ArcheryMIDlet extends MIDlet
{
    private ArcheryGame game;
    
    protected void startApp() {
        // Only the first startApp builds the game. Later calls come after pauseApp and resume it.
        if (this.game == null) {
            this.game = new ArcheryGame(this);
            this.game.start();
            Display.getDisplay(this).setCurrent(this.game);
        }
        else {
            this.game.resume();
        }
    }
    
    protected void pauseApp() {
        this.game.suspend();
    }
    
    protected void destroyApp(final boolean unconditional) {
        // Event 3 stops the frame loop.
        this.game.handleEvent(3);
    }
}
