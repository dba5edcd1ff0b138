package lyric;

/**
 * One timed lyric line: its start in ms and its text.
 */
public class LrcRow {
    public final long time;
    public final String text;

    public LrcRow(long time, String text) {
        this.time = time;
        this.text = text;
    }
}
