import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet that the phone starts. It owns the canvas, the current screen, the records and the
 * event thread that hands every posted event to the GameController.
 */
public final class DisplayHolder extends MIDlet implements Runnable {
   public static MainCanvas canvas = null;
   public static BaseCanvas currentScreen = null;
   static boolean running = false;
   private static DisplayHolder instance = null;
   private static GameController controller = null;
   private static final Vector events = new Vector();

   protected final void startApp() {
      // A canvas already exists only when the MIDlet is resumed, so the setup below runs once.
      if (canvas != null) {
         controller.changeState(3);
         return;
      }

      instance = this;
      canvas = new MainCanvas();
      Display.getDisplay(this).setCurrent(canvas);
      controller = new GameController();
      // Set before the threads start, because both loops end as soon as it is false.
      running = true;
      new Thread(this).start();
      new Thread(canvas).start();
      // changeState(1) blocks until the sound answer, so it gets a thread of its own.
      new Thread() {
         public void run() {
            controller.changeState(1);
         }
      }.start();
   }

   protected final void pauseApp() {
      controller.changeState(2);
   }

   protected final void destroyApp(boolean unconditional) {
      controller.changeState(4);
      // Cleared under the lock and followed by notify, so a waiting event thread wakes and
      // returns. Events still queued are dropped.
      synchronized(events) {
         running = false;
         events.notify();
      }
   }

   /** The event thread: hands each queued event in turn to GameController.handleEvent. */
   public final void run() {
      while(true) {
         Object[] event;
         synchronized(events) {
            // Waiting inside a loop keeps spurious wakeups and interrupts from reading an empty
            // queue.
            while(running && events.isEmpty()) {
               try {
                  events.wait();
               } catch (InterruptedException e) {
               }
            }

            if (!running) {
               return;
            }

            event = (Object[])events.elementAt(0);
            events.removeElementAt(0);
         }

         // The handler runs outside the lock, so postEvent from other threads isn't held up while
         // it works.
         controller.handleEvent(((Integer)event[0]).intValue(), event[1]);
      }
   }

   public static final void postEvent(int type, Object data) {
      synchronized(events) {
         // Events are handled in the order they were posted.
         events.addElement(new Object[]{new Integer(type), data});
         events.notify();
      }
   }

   /** The old screen is told it is hidden; the canvas takes the new screen's soft labels and cursor. */
   public static final void setCurrent(BaseCanvas screen) {
      if (currentScreen != null) {
         currentScreen.onHide();
      }

      currentScreen = screen;
      // A null screen clears both soft labels.
      String[] labels = screen == null ? new String[2] : screen.labels;
      canvas.setSoftLabel(labels[0], 0);
      canvas.setSoftLabel(labels[1], 1);
      if (screen != null) {
         canvas.cursor = screen.cursor;
      }
   }

   public static final BaseCanvas getCurrent() {
      return currentScreen;
   }

   /** Throws when the record store does not exist. */
   public static final byte[] loadRecord(String name) throws Exception {
      RecordStore store = RecordStore.openRecordStore(name, false);

      try {
         return store.getRecord(1);
      } finally {
         store.closeRecordStore();
      }
   }

   /** The store is made anew, so its one record always has id 1. */
   public static final void saveRecord(byte[] data, String name) {
      // Failures are swallowed, so a save can end without a record and without an error.
      deleteRecord(name);

      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         store.addRecord(data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   public static final void deleteRecord(String name) {
      try {
         RecordStore.deleteRecordStore(name);
      } catch (Exception e) {
      }
   }

   public static final void exit() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
   }
}
