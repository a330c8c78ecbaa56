import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaterStartTest {
   @Test
   public void storedLanguageIsAppliedWithoutTheLanguageMenu() {
      Phone.start("en", new byte[] {1}, false);
      Phone.waitFor("a menu", () -> DisplayHolder.getCurrent() instanceof SelectionList);
      assertEquals(3, Phone.get(DisplayHolder.getCurrent(), "id"));
      assertEquals("Ton", Phone.get(DisplayHolder.getCurrent(), "title"));
   }
}
