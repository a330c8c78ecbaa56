/*
 * Starts with no stored language on a "de" phone, where the two-item language list preselects item
 * 1. Confirming with left soft stores "lang" as 1 and titles the sound prompt "Ton".
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class StartTest {
   @Test
   public void firstStartAsksForTheLanguageAndGoesOnInIt() throws Exception {
      Phone.start("de", null, false);
      SelectionList languages = Phone.list(-1);
      assertEquals("Language", Phone.get(languages, "title"));
      assertEquals(2, ((Vector<?>) Phone.get(languages, "items")).size());
      assertEquals("the phone's locale is preselected", 1, languages.selected);
      Phone.press(Phone.LEFT_SOFT);
      assertEquals("Ton", Phone.get(Phone.list(3), "title"));
      assertEquals(1, DisplayHolder.loadRecord("lang")[0]);
   }
}
