/*
 * Checks that LrcParser turns LRC text into rows sorted by time. It also checks that LrcView
 * reports the last row whose time the play position has reached.
 */
package lyric;

import com.britenia.entertainment.kids_new_music1.lyric_player.LrcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {

    @Test
    public void parseKeepsTimedLinesInTimeOrder() {
        // Tag lines and lines with no time give no rows, and a line with two time stamps gives one
        // row for each.
        List<LrcRow> rows = new LrcParser().parse(
                "[ti:Song]\r\n[ar:Singer]\r\nno time here\r\n"
                        + "[00:10.00][00:02.50]chorus\r\n[00:05.00]verse\r\n[01:00.5]end\r\n");
        StringBuilder got = new StringBuilder();
        for (LrcRow row : rows) {
            got.append(row.time).append(' ').append(row.text).append(';');
        }
        // "[01:00.5]" becomes 60000 + 500 = 60500, so ".5" is read as 500 ms.
        assertEquals("2500 chorus;5000 verse;10000 chorus;60500 end;", got.toString());
    }

    @Test
    public void currentLineIsLastWhoseTimeHasCome() {
        LrcView view = new LrcView(RuntimeEnvironment.getApplication(), null);
        view.setLrc(new ArrayList<>());
        view.updateTime(1000);
        // With no rows, there is no current line and the text is empty.
        assertEquals("", view.getCurrentLrc());

        view.setLrc(new LrcParser().parse("[00:01.00]one\n[00:02.00]two\n"));
        view.updateTime(999);
        // At 999 ms the first stamp (1000 ms) has not been reached, so nothing shows yet.
        assertEquals("", view.getCurrentLrc());
        view.updateTime(1500);
        assertEquals("one", view.getCurrentLrc());
        view.updateTime(9000);
        assertEquals("two", view.getCurrentLrc());
        // A replay starts the position again from 0.
        view.updateTime(0);
        assertEquals("", view.getCurrentLrc());
    }
}
