/*
 * A thread of its own runs the frame loop until DisplayHolder.running goes false. Each pass
 * updates and ticks the current screen with the milliseconds since the last pass, then repaints.
 * Painting clears to black, lets the screen draw and then lays the two soft labels over it.
 * Presses and repeats are forwarded to the screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: runs the frame loop, paints the current screen and its soft labels and
 * passes the keys on to it.
 */
public final class MainCanvas extends Canvas implements Runnable {
   public int cursor = 1;
   private final String[] softLabels = new String[2];

   public MainCanvas() {
      this.setFullScreenMode(true);
      // The size is read after full-screen mode is set, since that mode can enlarge the reported
      // area that every screen lays out against.
      BaseCanvas.screenWidth = this.getWidth();
      BaseCanvas.screenHeight = this.getHeight();
   }

   public final void setSoftLabel(String label, int index) {
      this.softLabels[index] = label;
      this.repaint();
   }

   public final void run() {
      long last = System.currentTimeMillis();

      for(int frame = 0; DisplayHolder.running; ++frame) {
         long now = System.currentTimeMillis();
         // The screen is read once into a local, so update and onTick reach the same screen even
         // if the event thread switches screens mid-pass.
         BaseCanvas screen = DisplayHolder.currentScreen;
         if (screen != null) {
            screen.update((int)(now - last));
            screen.onTick(frame);
         }

         // This is advanced even with no screen, so a screen shown later gets one pass as its
         // first delta and not the whole idle time.
         last = now;
         this.repaint();

         try {
            Thread.sleep(40L);
         } catch (InterruptedException e) {
         }
      }
   }

   protected final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      BaseCanvas screen = DisplayHolder.currentScreen;
      if (screen != null) {
         screen.paint(g);
      }

      g.setColor(16777215);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      if (this.softLabels[0] != null) {
         g.drawString(this.softLabels[0], 2, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
      }

      if (this.softLabels[1] != null) {
         g.drawString(this.softLabels[1], this.getWidth() - 2, this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
      }

   }

   protected final void keyPressed(int keyCode) {
      BaseCanvas screen = DisplayHolder.currentScreen;
      if (screen != null) {
         screen.onKeyPressed(keyCode);
      }

   }

   protected final void keyRepeated(int keyCode) {
      BaseCanvas screen = DisplayHolder.currentScreen;
      if (screen != null) {
         // Repeats go to onKeyTyped, so a held key keeps moving a list while FIRE is not chosen
         // again.
         screen.onKeyTyped(keyCode, this.getGameAction(keyCode), (char)keyCode);
      }

   }
}
