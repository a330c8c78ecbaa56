/*
 * Fills lines greedily: words split on single spaces are appended while the joined line fits the
 * width. Each finished line raises width to the widest line so far and adds one font height to
 * height, and draw stacks the lines by that same height.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A block of text wrapped at word breaks to a width. Style 2 is body text, 3 a menu item. */
public final class Scene {
   public int width = 0;
   public int height = 0;
   private final Font font;
   private final Vector lines = new Vector();

   public Scene(String text, int width, int style) {
      this.font = Font.getFont(Font.FACE_SYSTEM, style == 3 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
      String line = "";

      // Running up to text.length() takes in the last word, or an empty one after a trailing
      // space. An empty text makes one empty line, one font height tall.
      for(int start = 0, end; start <= text.length(); start = end + 1) {
         if ((end = text.indexOf(' ', start)) == -1) {
            end = text.length();
         }

         String word = text.substring(start, end);
         // The non-empty check puts a word wider than the limit alone on a line rather than
         // splitting it.
         if (line.length() > 0 && this.font.stringWidth(line + " " + word) > width) {
            this.addLine(line);
            line = word;
         } else {
            line = line.length() == 0 ? word : line + " " + word;
         }
      }

      this.addLine(line);
   }

   private void addLine(String line) {
      this.lines.addElement(line);
      this.width = Math.max(this.width, this.font.stringWidth(line));
      this.height += this.font.getHeight();
   }

   public final void draw(Graphics g, int x, int y) {
      g.setFont(this.font);

      for(int i = 0; i < this.lines.size(); ++i) {
         g.drawString((String)this.lines.elementAt(i), x, y + i * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
      }

   }
}
