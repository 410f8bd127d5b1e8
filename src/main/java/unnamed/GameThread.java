/*
 * The constructor restores the count from the record store and run redraws it about every 50 ms
 * until stopThread. release writes the count back. Pausing stops only the drawing, so handleKey
 * keeps counting and the next unpaused frame shows the total.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import game.MainMidlet;

/**
 * Counts the keys the canvas forwards and draws the count each frame; the count is kept in record
 * 1 of store "game", so the next run goes on from it.
 */
public class GameThread implements Runnable {
    private MainMidlet midlet;
    private SplashCanvas canvas;
    private volatile int keyCount;
    private volatile boolean paused = false;
    private volatile boolean running = true;

    public GameThread(MainMidlet midlet, SplashCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        byte[] buffer = new byte[4];
        // A missing or unread record leaves the count at 0; the bytes {1, 2, 0, 0} restore 513.
        if (midlet.readRecord("game", 1, buffer, 0))
            this.keyCount = midlet.readLittleEndianInt(new DataInputStream(new ByteArrayInputStream(buffer)));
    }

    public void run() {
        while (this.running) {
            if (!this.paused) {
                Graphics g = this.canvas.getDrawGraphics();
                g.setColor(0);
                g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                String count = String.valueOf(this.keyCount);
                g.setColor(0xFFFFFF);
                // Centres the text horizontally: a width of 240 with text 20 wide puts x at 110,
                // and the TOP anchor puts the text's top edge at mid-height.
                g.drawString(count, (this.canvas.getWidth() - g.getFont().stringWidth(count)) / 2,
                        this.canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                this.canvas.flushGraphics();
            }
            try {
                // Sleeps even while paused, so the loop never spins; after stopThread the loop
                // ends within one more pass.
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
    }

    public void handleKey(int key) {
        this.keyCount++;
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    public void release() {
        int count = this.keyCount;
        // Least significant byte first, the order MainMidlet.readLittleEndianInt reads.
        byte[] buffer = { (byte) count, (byte) (count >> 8), (byte) (count >> 16), (byte) (count >> 24) };
        // Only release saves the count, so a thread stopped without it loses the keys counted
        // since its start.
        this.midlet.writeRecord("game", 1, buffer, 0, 4);
    }

    public void stopThread() {
        this.running = false;
    }
}
