package lyric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC text: "[mm:ss.xx]text", with any number of time tags at the start of a line. Lines
 * with no time tag (blank lines, "[ti:...]", "[ar:...]" and other tags) are skipped.
 */
public class LrcParser {
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");

    /** One row per time tag, sorted by time; rows with the same time keep their file order. */
    public List<LrcRow> parse(String lrc) {
        List<LrcRow> rows = new ArrayList<>();
        for (String line : lrc.split("\r?\n")) {
            line = line.trim();
            List<Long> times = new ArrayList<>();
            Matcher m = TIME.matcher(line);
            int end = 0;
            while (m.find() && m.start() == end) {
                times.add(Long.parseLong(m.group(1)) * 60000 + Math.round(Double.parseDouble(m.group(2)) * 1000));
                end = m.end();
            }
            String text = line.substring(end).trim();
            for (long time : times) {
                rows.add(new LrcRow(time, text));
            }
        }
        Collections.sort(rows, (a, b) -> Long.compare(a.time, b.time));
        return rows;
    }
}
