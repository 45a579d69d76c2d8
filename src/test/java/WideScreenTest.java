/*
 * Launches a 320 by 240 game, wider than 240, and paints one screen. The result must be mostly
 * white with text drawn in the band around its middle rows, while the state stays 0 and a redraw
 * stays pending. A running round (state 15) painted on the wide screen is then moved to the pause
 * menu (state 12).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WideScreenTest extends GameHarness
{
    @Test
    public void aScreenWiderThan240ShowsTheNoticeAndPausesARound() throws Exception {
        this.game = launch(320, 240);
        final Image screen = Image.createImage(320, 240);
        this.game.paintScreen(screen.getGraphics());
        assertTrue(ArcheryGame.pendingRedraw);
        final int[] pixels = new int[320 * 240];
        screen.getRGB(pixels, 0, 320, 0, 0, 320, 240);
        int white = 0;
        int text = 0;
        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] & 0xFFFFFF) == 0xFFFFFF) {
                ++white;
            }
            else if (i / 320 >= 105 && i / 320 < 135) {
                ++text;
            }
        }
        // More than nine tenths of all pixels must be pure white.
        assertTrue(white > pixels.length * 9 / 10);
        assertTrue(text > 100);
        assertEquals(0, ArcheryGame.screenState);
        // A round running when the screen turns wide goes to the pause menu.
        ArcheryGame.screenState = 15;
        this.game.paintScreen(screen.getGraphics());
        assertEquals(12, ArcheryGame.screenState);
    }
}
