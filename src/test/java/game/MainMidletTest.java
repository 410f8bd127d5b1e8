/*
 * Each test calls start, which boots a fresh headless emulator and waits for the game thread, then
 * drives the canvas with setState and keyPressed. Screens are compared through pixels painted
 * off-screen, and saved counts through the same readRecord and readLittleEndianInt calls the game
 * uses. The emulator's current MIDlet is the only state the tests share, and the next start
 * destroys it.
 */
package game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator in-process without a window, as the host does, each test with
 * a MIDlet of its own and an empty memory record store.
 */
public class MainMidletTest {
    /**
     * Milliseconds each wait for drawing lasts, long enough for the game loop to redraw more than
     * once.
     */
    private static final int FRAMES = 300;

    private static MainMidlet start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The host destroys the previous MIDlet after it has made the new record store; destroyed
        // here first, it saves its count in its own store.
        MainMidlet previous = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        if (previous != null)
            previous.destroyApp(true);
        // A memory store starts empty on each start. The system class loader keeps MainMidlet the
        // same class the test sees, which the cast below needs.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.MainMidlet"});
        MainMidlet midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        // Waits for the splash to hand over to the game thread, then for a few of its frames.
        for (int i = 0; i < 100 && midlet.gameThread == null; i++)
            Thread.sleep(20);
        assertNotNull(midlet.gameThread);
        Thread.sleep(FRAMES);
        return midlet;
    }

    private static int[] screen(MainMidlet midlet) {
        int width = midlet.canvas.getWidth(), height = midlet.canvas.getHeight();
        Image image = Image.createImage(width, height);
        // Paints into an off-screen image so the pixels can be read back row by row, with pixel
        // (x, y) at y * width + x.
        midlet.canvas.paint(image.getGraphics());
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        return rgb;
    }

    private static int readInt(MainMidlet midlet, byte[] bytes) {
        return midlet.readLittleEndianInt(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    private static int savedCount(MainMidlet midlet) {
        byte[] buffer = new byte[4];
        assertTrue(midlet.readRecord("game", 1, buffer, 0));
        return readInt(midlet, buffer);
    }

    @Test
    public void startShowsTheSplashOnTheCanvas() throws Exception {
        MainMidlet midlet = start();
        assertSame(midlet.canvas, Display.getDisplay(midlet).getCurrent());
        // State 16 is the splash, before the hand-over.
        midlet.canvas.setState(16);
        int[] rgb = screen(midlet);
        int width = midlet.canvas.getWidth();
        assertEquals(0, rgb[0] & 0xFFFFFF);
        // The text is searched for one font height below the image drawn from mid-height; a single
        // white pixel in those rows passes.
        int top = midlet.canvas.getHeight() / 2 + Image.createImage("/e").getHeight();
        boolean white = false;
        for (int i = top * width; i < (top + Font.getDefaultFont().getHeight()) * width; i++)
            white |= (rgb[i] & 0xFFFFFF) == 0xFFFFFF;
        assertTrue(white);
    }

    @Test
    public void keysAfterTheSplashAreCountedAndSavedOnDestroy() throws Exception {
        MainMidlet midlet = start();
        // The key pressed in state 16 is not counted; the two pressed after state 1 are, so 2 is
        // saved.
        midlet.canvas.setState(16);
        midlet.canvas.keyPressed(Canvas.KEY_NUM5);
        midlet.canvas.setState(1);
        midlet.canvas.keyPressed(Canvas.KEY_NUM5);
        midlet.canvas.keyPressed(Canvas.KEY_NUM5);
        midlet.destroyApp(true);
        assertEquals(2, savedCount(midlet));
        // A restart after destroyApp starts no new game thread.
        midlet.startApp();
        midlet.pauseApp();
        assertNull(midlet.gameThread);
    }

    @Test
    public void pauseHoldsTheFramesUntilStartApp() throws Exception {
        MainMidlet midlet = start();
        midlet.pauseApp();
        Thread.sleep(FRAMES);
        int[] paused = screen(midlet);
        // A key pressed while paused leaves the screen unchanged; after startApp the new count is
        // drawn, so the screen differs.
        midlet.canvas.keyPressed(Canvas.KEY_NUM5);
        Thread.sleep(FRAMES);
        assertArrayEquals(paused, screen(midlet));
        midlet.startApp();
        Thread.sleep(FRAMES);
        assertFalse(Arrays.equals(paused, screen(midlet)));
    }

    @Test
    public void theNextThreadGoesOnFromTheSavedCount() throws Exception {
        MainMidlet midlet = start();
        midlet.canvas.keyPressed(Canvas.KEY_NUM5);
        midlet.destroyApp(true);
        // The new thread reads the 1 saved above, and two more keys make 3.
        midlet.startGameThread();
        midlet.canvas.keyPressed(Canvas.KEY_NUM5);
        midlet.canvas.keyPressed(Canvas.KEY_NUM5);
        midlet.destroyApp(true);
        assertEquals(3, savedCount(midlet));
    }

    @Test
    public void recordsPastTheCountAreAddedAndOthersOverwritten() throws Exception {
        MainMidlet midlet = start();
        byte[] buffer = new byte[1];
        assertFalse(midlet.readRecord("test", 1, buffer, 0));
        // Id 5 is past the empty store's count, so a record is added; id 1 is then overwritten
        // rather than added, which is why record 2 is absent.
        midlet.writeRecord("test", 5, new byte[] {7}, 0, 1);
        midlet.writeRecord("test", 1, new byte[] {8}, 0, 1);
        assertTrue(midlet.readRecord("test", 1, buffer, 0));
        assertEquals(8, buffer[0]);
        assertFalse(midlet.readRecord("test", 2, buffer, 0));
    }

    @Test
    public void littleEndianIntsReadTheLeastSignificantByteFirst() throws Exception {
        MainMidlet midlet = start();
        // 1 + 2 * 256 = 513; four 0xFF bytes read as -1, and a stream shorter than four bytes
        // reads as 0.
        assertEquals(513, readInt(midlet, new byte[] {1, 2, 0, 0}));
        assertEquals(-1, readInt(midlet, new byte[] {-1, -1, -1, -1}));
        assertEquals(0, readInt(midlet, new byte[] {1, 2}));
    }
}
