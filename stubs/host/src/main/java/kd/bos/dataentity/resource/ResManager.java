// Stand-in for the host platform's resource texts (ResManager): no language packs, the given text is returned.
package kd.bos.dataentity.resource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
    private static final Pattern ARG = Pattern.compile("%(\\d+)(\\$s)?|%s");

    /**
     * Key and arguments are ignored; the platform looks the key up per language.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }

    /** The text with %1, %2... (and plain %s in order) replaced by the arguments. */
    public static String loadResFormat(String text, String key, String project, Object... args) {
        if (text == null || args == null) return text;
        Matcher m = ARG.matcher(text);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            m.appendReplacement(sb, i >= 0 && i < args.length ? Matcher.quoteReplacement(String.valueOf(args[i])) : "$0");
        }
        return m.appendTail(sb).toString();
    }

    public static LocaleString getLocaleString(String text, String key, String project) {
        return new LocaleString(text);
    }
}
