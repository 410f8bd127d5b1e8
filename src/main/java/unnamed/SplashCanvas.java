package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import game.MainMidlet;

/**
 * Shows the splash screen, then after a short delay hands key input and control to the game
 * thread.
 */
public class SplashCanvas extends GameCanvas {
    private int state;
    private Image splashImage;
    private MainMidlet midlet;
    private static int barHeight = 20;
    private static String siteUrl = "www.gamestudio.example";

    public SplashCanvas(MainMidlet mainMidlet) {
        super(false);
        setFullScreenMode(true);
        this.midlet = mainMidlet;
        // State 16 is the splash drawn by paint; keys are forwarded only after the timer sets
        // state 1.
        this.state = 16;

        try {
            this.splashImage = Image.createImage("/e");
        } catch (IOException exception) {
        }

        repaint();
        scheduleStateChange();
    }

    public void paint(Graphics g) {
        switch (this.state) {
            case 16:
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());

                int imageHeight = this.splashImage.getHeight();
                // The image bottom sits at the vertical centre and the site
                // text starts imageHeight below it: on a 320-pixel screen with a 100-pixel image,
                // the image is at y 60 and the text at y 260.
                g.drawImage(this.splashImage, (getWidth() - this.splashImage.getWidth()) / 2,
                        getHeight() / 2 - imageHeight, Graphics.TOP | Graphics.LEFT);

                int loadingWidth = g.getFont().stringWidth("加载中..");
                g.setColor(0);
                g.fillRect((getWidth() - loadingWidth) / 2, getHeight() - barHeight, loadingWidth, barHeight);

                g.setColor(0xFFFFFF);
                g.drawString(siteUrl, (getWidth() - g.getFont().stringWidth(siteUrl)) / 2,
                        getHeight() / 2 + imageHeight, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                // Every other state shows the off-screen buffer that the game thread flushes.
                super.paint(g);
        }
    }

    public void keyPressed(int key) {
        if (this.state != 1)
            return;
        this.midlet.forwardKey(key);
    }

    public Graphics getDrawGraphics() {
        return getGraphics();
    }

    private void scheduleStateChange() {
        // Runs once, 200 ms later, on the timer thread; the state becomes 1 before the game thread
        // is started, and then the timer is cancelled so its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                setState(1);
                midlet.startGameThread();
                timer.cancel();
            }
        }, 200L);
    }

    public int setState(int newState) {
        return this.state = newState;
    }

    public MainMidlet getMidlet() {
        return this.midlet;
    }
}
