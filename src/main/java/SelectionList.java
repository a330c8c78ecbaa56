import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Every menu: a title, items and up to two soft key commands. UP/DOWN move, FIRE chooses. An
 * event is posted with the list as data, except event 1, which shows list param here.
 */
public final class SelectionList extends BaseCanvas {
   public static int headerId = -1;
   public static int footerId = -1;
   private static GameController listener = null;
   /**
    * The menu table, by list id: title, soft key 1 (label, event, param), then each item (string,
    * event, param). -1: none. Items without an event are text.
    */
   private static final int[][] MENUS = {
      {19, -1, -1, -1, 1, 20, -1, 3, 12, -1, 4, 18, -1, 5, 1, 1, 6, 17, -1, 7, 11, -1, 8, 9, -1},
      {5, 2, 1, 0, 10, 13, -1, 11, 2, -1},
      null,
      {11, -1, -1, -1, 14, -1, -1, 15, 6, -1, 16, 7, -1},
      {17, -1, -1, -1, 18, 14, -1, 19, 10, -1},
      {31, 2, 1, 0, 32, -1, -1},
      {33, 0, 1, 0, 34, -1, -1},
      {35, 2, 1, 0, 36, -1, -1, 37, 14, -1},
      null,
      {21, 2, 1, 10},
      {7, 2, 1, 0, 20, -1, -1, 21, 1, 9}
   };
   public int itemWidth;
   public int selected = 0;
   private final String title;
   private final int id;
   private int firstItem = 0;
   private final Vector items = new Vector();
   // per item: event, param, enabled (1 or 0), value (-1: none)
   private final Vector itemData = new Vector();
   // event and param of soft keys 0 and 1
   private final int[] commands = new int[]{-1, -1, -1, -1};

   public SelectionList(String title, int id) {
      this.title = title;
      this.id = id;
      this.itemWidth = screenWidth - 16;
   }

   public static final void setListener(GameController gameController) {
      listener = gameController;
   }

   /** Builds list id from the menu table; the first item with an event is selected. */
   public static final SelectionList create(int id) {
      // The id must have a row: rows 2 and 8 are null.
      int[] menu = MENUS[id];
      SelectionList list = new SelectionList(ResourceReader.getString(menu[0]), id);
      if (menu[1] != -1) {
         list.setCommand(1, ResourceReader.getString(menu[1]), menu[2], menu[3]);
      }

      for(int i = 4; i < menu.length; i += 3) {
         // Items with an event use style 3 and text-only items style 2.
         list.addItem(new Scene(ResourceReader.getString(menu[i]), list.itemWidth, menu[i + 1] == -1 ? 2 : 3), menu[i + 1]);
         // The param is set here because addItem leaves it -1.
         list.item(list.items.size() - 1)[1] = menu[i + 2];
      }

      // If no item has an event, this stops on the last item.
      while(list.selected < list.items.size() - 1 && list.item(list.selected)[0] == -1) {
         ++list.selected;
      }

      // At a later start the sound prompt may come before GameController has made itself the listener.
      if (listener != null) {
         // setupMenu may change items, commands and selection after the table is applied.
         listener.setupMenu(list, id);
      }

      return list;
   }

   public final void setCommand(int index, String label, int event, int param) {
      // commands holds event then param: soft key 0 at 0 and 1, soft key 1 at 2 and 3.
      this.commands[index * 2] = event;
      this.commands[index * 2 + 1] = param;
      this.setLabel(label, index);
   }

   public final void addItem(Scene scene, int event) {
      this.items.addElement(scene);
      this.itemData.addElement(new int[]{event, -1, 1, -1});
   }

   public final void setItem(int index, Scene scene) {
      this.items.setElementAt(scene, index);
   }

   public final void setItemEnabled(int index, boolean enabled) {
      this.item(index)[2] = enabled ? 1 : 0;
   }

   public final void setFirstItem(int index) {
      this.firstItem = index;
   }

   /** A hidden item can't be selected: the first shown one is taken instead. */
   public final void setSelected(int index) {
      this.selected = Math.max(index, this.firstItem);
   }

   public final void setItemValue(int index, int value) {
      this.item(index)[3] = value;
   }

   public final int getItemValue(int index) {
      return this.item(index)[3];
   }

   private int[] item(int index) {
      return (int[])this.itemData.elementAt(index);
   }

   public final void onKeyPressed(int keyCode) {
      int action = DisplayHolder.canvas.getGameAction(keyCode);
      if (keyCode == -6 || keyCode == -7) {
         int command = keyCode == -6 ? 0 : 2;
         // A soft key without a command has event -1 and does nothing.
         this.choose(this.commands[command], this.commands[command + 1]);
      } else if (action == Canvas.FIRE && this.selected < this.items.size()) {
         int[] item = this.item(this.selected);
         if (item[2] == 1) {
            // A switch flips before its event is posted.
            if (item[3] != -1) {
               // Values are 0 or 1, so XOR with 1 flips on and off.
               item[3] ^= 1;
            }

            this.choose(item[0], item[1]);
         }
      } else {
         this.onKeyTyped(keyCode, action, (char)keyCode);
      }

   }

   public final void onKeyTyped(int keyCode, int action, char charCode) {
      if (action == Canvas.UP && this.selected > this.firstItem) {
         --this.selected;
      } else if (action == Canvas.DOWN && this.selected < this.items.size() - 1) {
         ++this.selected;
      }

   }

   private void choose(int event, int param) {
      if (event == 1) {
         // Event 1 opens list param at once, without the event thread.
         DisplayHolder.setCurrent(create(param));
      } else if (event != -1) {
         DisplayHolder.postEvent(event, this);
      }

   }

   /**
    * Header, title, footer, the shown items scrolled so that the selected one is in view; then the
    * listener paints in the items' room.
    */
   public final void paint(Graphics g) {
      g.setColor(1056832);
      g.fillRect(0, 0, screenWidth, screenHeight);
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      int line = font.getHeight();
      g.setFont(font);
      g.setColor(16761856);
      if (headerId >= 0) {
         g.drawString(ResourceReader.getString(headerId), screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
      }

      if (footerId >= 0) {
         g.drawString(ResourceReader.getString(footerId), screenWidth / 2, screenHeight - line - 2, Graphics.BOTTOM | Graphics.HCENTER);
      }

      g.setColor(16777215);
      g.drawString(this.title, screenWidth / 2, line + 4, Graphics.TOP | Graphics.HCENTER);
      // Room below the title and above the footer: with 12 px lines, top is 34 and bottom is
      // screenHeight - 30.
      int top = 2 * line + 10;
      int bottom = screenHeight - 2 * line - 6;
      int y = top;

      // After this loop, y is the bottom edge of the selected item as if unscrolled.
      for(int i = this.firstItem; i <= this.selected && i < this.items.size(); ++i) {
         y += ((Scene)this.items.elementAt(i)).height + 2;
      }

      // The list scrolls up just enough to show the selected item: top 34, bottom 200 and y 250
      // start the list at -16, so the selected item ends at 200.
      y = Math.min(top, top + bottom - y);
      // The clip keeps scrolled items off the title, header and footer. The listener paints inside
      // it, and it is reset below.
      g.setClip(0, top, screenWidth, bottom - top);

      for(int i = this.firstItem; i < this.items.size(); ++i) {
         Scene scene = (Scene)this.items.elementAt(i);
         int[] item = this.item(i);
         if (i == this.selected) {
            g.setColor(3170496);
            g.fillRect(4, y - 1, screenWidth - 8, scene.height + 2);
         }

         // Disabled items are drawn in a second colour.
         g.setColor(item[2] == 1 ? 16777215 : 8421504);
         scene.draw(g, 8, y);
         if (item[3] != -1) {
            // String 12 is shown for on and 13 for off.
            g.drawString(ResourceReader.getString(item[3] == 1 ? 12 : 13), screenWidth - 8, y, Graphics.TOP | Graphics.RIGHT);
         }

         y += scene.height + 2;
      }

      if (listener != null) {
         listener.paintMenu(g, this.id);
      }

      g.setClip(0, 0, screenWidth, screenHeight);

   }
}
