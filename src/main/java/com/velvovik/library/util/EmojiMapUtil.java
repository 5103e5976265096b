package com.velvovik.library.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between emoji characters and cheat-sheet codes such as ":smile:". Messages are sent
 * with codes and shown with emoji; codes and characters outside the table are left as they are.
 */
public class EmojiMapUtil {
    private static final char VARIATION_SELECTOR = '\uFE0F';
    private static final Pattern CHEAT_SHEET_PATTERN = Pattern.compile(":([a-z0-9_+\\-]+):");

    private static final String[][] EMOJIS = {
            {"smile", "\uD83D\uDE04"},
            {"smiley", "\uD83D\uDE03"},
            {"grinning", "\uD83D\uDE00"},
            {"blush", "\uD83D\uDE0A"},
            {"relaxed", "\u263A"},
            {"wink", "\uD83D\uDE09"},
            {"heart_eyes", "\uD83D\uDE0D"},
            {"kissing_heart", "\uD83D\uDE18"},
            {"kissing_closed_eyes", "\uD83D\uDE1A"},
            {"kissing", "\uD83D\uDE17"},
            {"kissing_smiling_eyes", "\uD83D\uDE19"},
            {"stuck_out_tongue_winking_eye", "\uD83D\uDE1C"},
            {"stuck_out_tongue_closed_eyes", "\uD83D\uDE1D"},
            {"stuck_out_tongue", "\uD83D\uDE1B"},
            {"flushed", "\uD83D\uDE33"},
            {"grin", "\uD83D\uDE01"},
            {"pensive", "\uD83D\uDE14"},
            {"relieved", "\uD83D\uDE0C"},
            {"unamused", "\uD83D\uDE12"},
            {"disappointed", "\uD83D\uDE1E"},
            {"persevere", "\uD83D\uDE23"},
            {"cry", "\uD83D\uDE22"},
            {"joy", "\uD83D\uDE02"},
            {"sob", "\uD83D\uDE2D"},
            {"sleepy", "\uD83D\uDE2A"},
            {"disappointed_relieved", "\uD83D\uDE25"},
            {"cold_sweat", "\uD83D\uDE30"},
            {"sweat_smile", "\uD83D\uDE05"},
            {"sweat", "\uD83D\uDE13"},
            {"weary", "\uD83D\uDE29"},
            {"tired_face", "\uD83D\uDE2B"},
            {"fearful", "\uD83D\uDE28"},
            {"scream", "\uD83D\uDE31"},
            {"angry", "\uD83D\uDE20"},
            {"rage", "\uD83D\uDE21"},
            {"triumph", "\uD83D\uDE24"},
            {"confounded", "\uD83D\uDE16"},
            {"laughing", "\uD83D\uDE06"},
            {"yum", "\uD83D\uDE0B"},
            {"mask", "\uD83D\uDE37"},
            {"sunglasses", "\uD83D\uDE0E"},
            {"sleeping", "\uD83D\uDE34"},
            {"dizzy_face", "\uD83D\uDE35"},
            {"astonished", "\uD83D\uDE32"},
            {"worried", "\uD83D\uDE1F"},
            {"frowning", "\uD83D\uDE26"},
            {"anguished", "\uD83D\uDE27"},
            {"smiling_imp", "\uD83D\uDE08"},
            {"imp", "\uD83D\uDC7F"},
            {"open_mouth", "\uD83D\uDE2E"},
            {"grimacing", "\uD83D\uDE2C"},
            {"neutral_face", "\uD83D\uDE10"},
            {"confused", "\uD83D\uDE15"},
            {"hushed", "\uD83D\uDE2F"},
            {"no_mouth", "\uD83D\uDE36"},
            {"innocent", "\uD83D\uDE07"},
            {"smirk", "\uD83D\uDE0F"},
            {"expressionless", "\uD83D\uDE11"},
            {"see_no_evil", "\uD83D\uDE48"},
            {"poop", "\uD83D\uDCA9"},
            {"heart", "\u2764"},
            {"broken_heart", "\uD83D\uDC94"},
            {"kiss", "\uD83D\uDC8B"},
            {"lips", "\uD83D\uDC44"},
            {"sparkles", "\u2728"},
            {"star", "\u2B50"},
            {"zzz", "\uD83D\uDCA4"},
            {"fire", "\uD83D\uDD25"},
            {"100", "\uD83D\uDCAF"},
            {"thumbsup", "\uD83D\uDC4D"},
            {"thumbsdown", "\uD83D\uDC4E"},
            {"ok_hand", "\uD83D\uDC4C"},
            {"punch", "\uD83D\uDC4A"},
            {"fist", "\u270A"},
            {"v", "\u270C"},
            {"wave", "\uD83D\uDC4B"},
            {"hand", "\u270B"},
            {"open_hands", "\uD83D\uDC50"},
            {"point_up", "\u261D"},
            {"point_down", "\uD83D\uDC47"},
            {"point_left", "\uD83D\uDC48"},
            {"point_right", "\uD83D\uDC49"},
            {"raised_hands", "\uD83D\uDE4C"},
            {"pray", "\uD83D\uDE4F"},
            {"clap", "\uD83D\uDC4F"},
            {"muscle", "\uD83D\uDCAA"},
            {"eyes", "\uD83D\uDC40"},
            {"tada", "\uD83C\uDF89"},
            {"gift", "\uD83C\uDF81"},
            {"birthday", "\uD83C\uDF82"},
            {"sunny", "\u2600"},
            {"cloud", "\u2601"},
            {"umbrella", "\u2614"},
            {"zap", "\u26A1"},
            {"snowflake", "\u2744"},
            {"moon", "\uD83C\uDF19"},
            {"rose", "\uD83C\uDF39"},
            {"coffee", "\u2615"},
            {"beers", "\uD83C\uDF7B"},
            {"dog", "\uD83D\uDC36"},
            {"cat", "\uD83D\uDC31"},
            {"pig", "\uD83D\uDC37"},
            {"phone", "\u260E"},
            {"email", "\u2709"},
            {"bulb", "\uD83D\uDCA1"},
            {"bell", "\uD83D\uDD14"},
            {"lock", "\uD83D\uDD12"},
            {"key", "\uD83D\uDD11"},
            {"moneybag", "\uD83D\uDCB0"},
            {"warning", "\u26A0"},
            {"white_check_mark", "\u2705"},
            {"x", "\u274C"},
            {"question", "\u2753"},
            {"exclamation", "\u2757"},
    };

    private static final Map<String, String> CODE_TO_EMOJI = new HashMap<>();
    private static final Map<String, String> EMOJI_TO_CODE = new HashMap<>();
    /**
     * Emoji strings longest first, so a longer sequence wins over a shorter one it starts with.
     */
    private static final List<String> EMOJI_KEYS = new ArrayList<>();

    static {
        for (String[] emoji : EMOJIS) {
            CODE_TO_EMOJI.put(emoji[0], emoji[1]);
            EMOJI_TO_CODE.put(emoji[1], emoji[0]);
            EMOJI_KEYS.add(emoji[1]);
        }
        CODE_TO_EMOJI.put("+1", CODE_TO_EMOJI.get("thumbsup"));
        CODE_TO_EMOJI.put("-1", CODE_TO_EMOJI.get("thumbsdown"));
        Collections.sort(EMOJI_KEYS, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return rhs.length() - lhs.length();
            }
        });
    }

    /**
     * ":smile:" becomes the smile emoji.
     */
    public static String replaceCheatSheetEmojis(String text) {
        if (text == null || text.indexOf(':') < 0) {
            return text;
        }
        Matcher matcher = CHEAT_SHEET_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String emoji = CODE_TO_EMOJI.get(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(emoji != null ? emoji : matcher.group()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * The smile emoji becomes ":smile:"; a variation selector after a replaced emoji is dropped.
     */
    public static String replaceUnicodeEmojis(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            String matched = null;
            // Every emoji in the table starts at U+2600 or above, so plain text skips the search.
            for (String emoji : text.charAt(i) < '\u2600' ? Collections.<String>emptyList() : EMOJI_KEYS) {
                if (text.startsWith(emoji, i)) {
                    matched = emoji;
                    break;
                }
            }
            if (matched == null) {
                sb.append(text.charAt(i));
                i++;
            } else {
                sb.append(':').append(EMOJI_TO_CODE.get(matched)).append(':');
                i += matched.length();
                if (i < text.length() && text.charAt(i) == VARIATION_SELECTOR) {
                    i++;
                }
            }
        }
        return sb.toString();
    }
}
