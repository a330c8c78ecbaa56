/*
 * Draws the screen it came from first, then a box vertically centred on the summed segment height,
 * with each Scene drawn below the last.
 */
import javax.microedition.lcdui.Graphics;

/** Text in a box over the screen it came from; soft key 1 goes back to that screen. */
public final class MessageScreen extends BaseCanvas {
   private final Scene[] segments;
   private final int height;
   private final BaseCanvas back;

   public MessageScreen(Scene[] segments, int height, BaseCanvas back, String label) {
      this.segments = segments;
      this.height = height;
      this.back = back;
      this.setLabel(label, 1);
   }

   public final void paint(Graphics g) {
      this.back.paint(g);
      int y = screenHeight - this.height >> 1;
      g.setColor(2105440);
      g.fillRect(4, y - 4, screenWidth - 8, this.height + 8);
      g.setColor(16777215);
      // drawRect covers one pixel more than its width and height, so 9 and 7 make the border line
      // up with the fill's outer edge.
      g.drawRect(4, y - 4, screenWidth - 9, this.height + 7);

      for(int i = 0; i < this.segments.length; ++i) {
         this.segments[i].draw(g, 8, y);
         y += this.segments[i].height;
      }

   }

   public final void onKeyPressed(int keyCode) {
      if (keyCode == -7) {
         DisplayHolder.setCurrent(this.back);
      }

   }
}
