import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the JAR's resources. packs.txt is the index of every entry, a line each:
 * "pack id group file". Group 0 holds the string tables, one entry per language, its id the
 * language's index in languages.txt.
 */
public final class ResourceReader {
   private static int language = 0;
   private static String[] strings = null;
   // pack number -> (entry id -> bytes), for the open packs
   private static final Hashtable packs = new Hashtable();
   // group number -> (entry id -> bytes), for the loaded groups
   private static final Hashtable groups = new Hashtable();

   public static final String[] getLanguages() {
      return lines(read("/languages.txt"));
   }

   public static final void setLanguage(int index) {
      language = index;
   }

   /** Gives "" while no string table is loaded. */
   public static final String getString(int id) {
      String[] table = strings;
      // An id outside the table throws.
      return table == null ? "" : table[id];
   }

   /** Puts args[k] in the place of each %k. */
   public static final String formatString(int id, String[] args) {
      String text = getString(id);

      for(int k = 0; k < args.length; ++k) {
         String key = "%" + k;

         // The search resumes after the inserted argument, so an argument containing %k is not
         // replaced again. With "Level %0" and "2" the result is "Level 2".
         for(int at = text.indexOf(key); at != -1; at = text.indexOf(key, at + args[k].length())) {
            text = text.substring(0, at) + args[k] + text.substring(at + key.length());
         }
      }

      return text;
   }

   public static final void openPack(int pack) {
      // This re-reads packs.txt and every file in the pack.
      packs.put(new Integer(pack), entries(0, pack));
   }

   public static final void closePack(int pack) {
      packs.remove(new Integer(pack));
   }

   public static final short[] listEntries(int pack) {
      // Only for an open pack.
      Hashtable entries = (Hashtable)packs.get(new Integer(pack));
      short[] ids = new short[entries.size()];
      int i = 0;

      for(Enumeration e = entries.keys(); e.hasMoreElements(); ++i) {
         // Hashtable keys come in no fixed order, so neither do the ids.
         ids[i] = ((Integer)e.nextElement()).shortValue();
      }

      return ids;
   }

   /** Looks in the open packs, then in the loaded groups; null when the entry is in neither. */
   public static final byte[] getEntry(int id) {
      // An id in both an open pack and a loaded group gives the pack's bytes.
      byte[] bytes = find(packs, id);
      return bytes != null ? bytes : find(groups, id);
   }

   private static byte[] find(Hashtable tables, int id) {
      for(Enumeration e = tables.elements(); e.hasMoreElements(); ) {
         byte[] bytes = (byte[])((Hashtable)e.nextElement()).get(new Integer(id));
         if (bytes != null) {
            return bytes;
         }
      }

      return null;
   }

   /**
    * Keeps every entry of the group, from whichever pack, open or not. For group 0 that is the
    * chosen language's string table.
    */
   public static final void loadGroup(int group) {
      Hashtable entries = entries(2, group);
      groups.put(new Integer(group), entries);
      if (group == 0) {
         // setLanguage must come before loadGroup(0). A later language change needs the group
         // reloaded.
         strings = lines((byte[])entries.get(new Integer(language)));
      }

   }

   public static final void unloadGroup(int group) {
      groups.remove(new Integer(group));
      if (group == 0) {
         strings = null;
      }

   }

   /** The entries whose index field (0 pack, 2 group) equals value. */
   private static Hashtable entries(int field, int value) {
      Hashtable found = new Hashtable();
      // packs.txt is read and parsed again on every call.
      String[] index = lines(read("/packs.txt"));

      for(int i = 0; i < index.length; ++i) {
         // Fields are split on single spaces: field 1 is the entry id and field 3 the file.
         String[] entry = split(index[i], ' ');
         if (Integer.parseInt(entry[field]) == value) {
            // When an id appears twice, the later line wins.
            found.put(Integer.valueOf(entry[1]), read(entry[3]));
         }
      }

      return found;
   }

   private static byte[] read(String name) {
      try {
         // A missing resource gives null, and the read fails with "cannot read" and the name.
         InputStream in = ResourceReader.class.getResourceAsStream(name);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[512];

         for(int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
         }

         in.close();
         return out.toByteArray();
      } catch (Exception e) {
         throw new RuntimeException("cannot read " + name);
      }
   }

   private static String[] lines(byte[] text) {
      try {
         return split(new String(text, "UTF-8"), '\n');
      } catch (Exception e) {
         throw new RuntimeException(e.toString());
      }
   }

   /** A separator at the very end starts no further part. */
   private static String[] split(String text, char separator) {
      Vector parts = new Vector();

      // "a\nb\n" gives {"a","b"} and "a\n\nb" gives {"a","","b"}. Only '\n' separates, so a '\r'
      // stays at the end of a line.
      for(int start = 0, end; start < text.length(); start = end + 1) {
         if ((end = text.indexOf(separator, start)) == -1) {
            end = text.length();
         }

         parts.addElement(text.substring(start, end));
      }

      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }
}
