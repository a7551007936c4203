// Stand-in for the host platform's log (Log): writes to standard error; "{}" takes the next argument.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        write("INFO", msg, args);
    }

    public void error(String msg, Object... args) {
        write("ERROR", msg, args);
    }

    public void error(String msg, Throwable e) {
        write("ERROR", msg, new Object[]{e});
    }

    public void error(Throwable e) {
        write("ERROR", String.valueOf(e), new Object[]{e});
    }

    private void write(String level, String msg, Object[] args) {
        StringBuilder sb = new StringBuilder("[").append(level).append("] ").append(name).append(" - ");
        int from = 0, used = 0;
        String text = String.valueOf(msg);
        for (int at; args != null && used < args.length && (at = text.indexOf("{}", from)) >= 0; from = at + 2) {
            sb.append(text, from, at).append(args[used++]);
        }
        sb.append(text.substring(from));
        for (; args != null && used < args.length; used++) if (!(args[used] instanceof Throwable)) sb.append(' ').append(args[used]);
        System.err.println(sb);
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable t) t.printStackTrace();
    }
}
