/*
 * Fills the screen with one colour and, when given a string row, centres on it a Scene wrapped 16
 * px narrower than the screen, drawn in the inverted colour. The three factories differ only in
 * background and text style. The countdown is fed by the frame loop's update calls and posts at
 * most one event per setDuration.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A plain screen: the loading screen, the logo or the splash, a string centred on a colour. With
 * autoAdvance set it posts eventId once its time is up.
 */
public final class LoadingScreen extends BaseCanvas {
   public int eventId = -1;
   public boolean autoAdvance = false;
   private int remaining = 0;
   private final int background;
   private final Scene text;

   private LoadingScreen(int strRow, int background, int style) {
      this.background = background;
      this.text = strRow == -1 ? null : new Scene(ResourceReader.getString(strRow), screenWidth - 16, style);
   }

   public static final LoadingScreen create(int strRow) {
      return new LoadingScreen(strRow, 0, 2);
   }

   public static final LoadingScreen createLogo(int strRow, int background) {
      return new LoadingScreen(strRow, background, 3);
   }

   public static final LoadingScreen createSplash(int strRow, int background) {
      return new LoadingScreen(strRow, background, 2);
   }

   public final void setDuration(int ms) {
      this.remaining = ms;
   }

   public final void update(int deltaMs) {
      // Short-circuit order makes this one-shot, because once remaining is 0 or less the test
      // fails before any more is subtracted. With 100 ms left and 40 ms frames it goes 60, 20, −20
      // and posts on the third frame.
      if (this.autoAdvance && this.remaining > 0 && (this.remaining -= deltaMs) <= 0 && this.eventId != -1) {
         DisplayHolder.postEvent(this.eventId, this);
      }

   }

   public final void paint(Graphics g) {
      g.setColor(this.background);
      g.fillRect(0, 0, screenWidth, screenHeight);
      if (this.text != null) {
         g.setColor(this.background ^ 16777215);
         this.text.draw(g, screenWidth - this.text.width >> 1, screenHeight - this.text.height >> 1);
      }

   }
}
