package com.brireza.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A utility to format any emoticons within a string
 */
public class EmoticonReplacer {
    // Map each emoticon to an emoji, in this order, so ">:(" and "3:)" go before ":(" and ":)"
    private static final Map<String, String> EMOTICON_MAP = new LinkedHashMap<>();

    static {
        EMOTICON_MAP.put(":P", "\uD83D\uDE1B");
        EMOTICON_MAP.put(":D", "\uD83D\uDE03");
        EMOTICON_MAP.put(":O", "\uD83D\uDE2E");
        EMOTICON_MAP.put(";)", "\uD83D\uDE09");
        EMOTICON_MAP.put("8)", "\uD83D\uDE0E");
        EMOTICON_MAP.put(":'\u2011(", "\uD83D\uDE22");
        EMOTICON_MAP.put(":'(", "\uD83D\uDE22");
        EMOTICON_MAP.put(">:(", "\uD83D\uDE21");
        EMOTICON_MAP.put(":\\", "\uD83E\uDD14");
        EMOTICON_MAP.put(":|", "\uD83D\uDE10");
        EMOTICON_MAP.put("3:)", "\uD83D\uDE08");
        EMOTICON_MAP.put(":-*", "\uD83D\uDE17");
        EMOTICON_MAP.put("^_^", "\uD83D\uDE05");
        EMOTICON_MAP.put("O.o", "\uD83D\uDE32");
        EMOTICON_MAP.put(":)", "\uD83D\uDE42");
        EMOTICON_MAP.put(":-)", "\uD83D\uDE42");
        EMOTICON_MAP.put(":(", "\uD83D\uDE41");
        EMOTICON_MAP.put("<3", "\u2764");
    }

    /**
     * Replace the emoticons within a string
     *
     * @param input The input string that may or may not
     *              contain emoticons
     * @return The string with emojis instead of emoticons
     */
    public static String replaceEmoticons(String input) {
        // Every key is at least two characters long, so shorter input cannot match and is returned
        // unchanged; null is passed through.
        if (input == null || input.length() < 2) {
            return input;
        }

        // Foreach emoticon, replace the text with the emoji
        for (Map.Entry<String, String> entry : EMOTICON_MAP.entrySet()) {
            // Replacement is literal text, not a regex, and scans the whole string once per key.
            input = input.replace(entry.getKey(), entry.getValue());
        }

        return input;
    }
}
