package kd.epm.eb.common.utils;

/**
 * A trace of one request: entries with the milliseconds since the trace began, written out at once by toString.
 */
public class LogStats {

    private final String prefix;
    /**
     * Fixed at construction; every entry shows the milliseconds since then.
     */
    private final long begin = System.currentTimeMillis();
    private final StringBuilder entries = new StringBuilder();

    public LogStats(String prefix) {
        this.prefix = prefix;
    }

    public void addInfo(String info) {
        // Entries are separated by spaces; toString trims the last one.
        entries.append('[').append(System.currentTimeMillis() - begin).append("ms] ").append(info).append(' ');
    }

    /** An entry with each "{}" replaced by the next argument. */
    public void info(String message, Object... args) {
        StringBuilder text = new StringBuilder(message);
        for (Object arg : args) {
            // Placeholders are filled left to right from the start of the text. Extra arguments
            // are dropped, extra "{}" stay, and an argument whose text holds "{}" takes the next
            // argument's place.
            int at = text.indexOf("{}");
            if (at < 0) {
                break;
            }
            text.replace(at, at + 2, String.valueOf(arg));
        }
        addInfo(text.toString());
    }

    @Override
    public String toString() {
        return prefix + entries.toString().trim();
    }
}
