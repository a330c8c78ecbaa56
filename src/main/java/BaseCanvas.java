/*
 * Base screen class. It keeps its soft-key labels and cursor, and copies them to
 * DisplayHolder.canvas only while it is DisplayHolder.currentScreen. Its paint, update, key, hide
 * and tick hooks are empty defaults.
 */
import javax.microedition.lcdui.Graphics;

public class BaseCanvas {
   public static int screenWidth = 132;
   public static int screenHeight = 176;
   public String[] labels = new String[2];
   public int cursor = 1;

   public final void setLabel(String label, int index) {
      // With no canvas the call is dropped entirely, so the value is not even stored on this
      // screen.
      if (DisplayHolder.canvas == null) {
         return;
      }

      this.labels[index] = label;
      if (this == DisplayHolder.currentScreen) {
         DisplayHolder.canvas.setSoftLabel(label, index);
      }

   }

   public final void setCursor(int pos) {
      if (DisplayHolder.canvas == null) {
         return;
      }

      this.cursor = pos;
      if (this == DisplayHolder.currentScreen) {
         DisplayHolder.canvas.cursor = pos;
      }

   }

   public void paint(Graphics g) {
   }

   public void update(int deltaMs) {
   }

   public void onKeyPressed(int keyCode) {
   }

   public void onKeyTyped(int keyCode, int action, char charCode) {
   }

   public void onHide() {
   }

   public void onTick(int tick) {
   }
}
