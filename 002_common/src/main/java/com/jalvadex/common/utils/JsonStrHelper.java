/*
 * Splits a run of adjacent JSON values into the text of each value, without parsing them. split
 * walks the input from left to right; skipOneItem looks at the first character of the current
 * value and finds the index of its last character, and split cuts that substring and resumes at
 * the next index. Nothing between values is skipped, so a comma or space after a value makes
 * skipOneItem throw IllegalArgumentException.
 */
package com.jalvadex.common.utils;

import com.jalvadex.common.utils.collect.Lists;

import java.util.List;

/**
 *  字符串结构化分割工具, 用于分解第一层具有明显的起止符号的字符串, 分割后的元素依旧是字符串, 可进一步解析
 */
public class JsonStrHelper {
    /**
     * Returns a new mutable list, empty for null or empty input. If the last value is not closed,
     * the rest of the text is added followed by a null element, e.g. {"a":1}[2 gives {"a":1}, then
     * [2, then null.
     */
    public static List<String> split(final String jsonStr) {

        List<String> result = Lists.empty();
        if (jsonStr == null || jsonStr.isEmpty()) {
            return result;
        }

        char[] cs = jsonStr.toCharArray();
        int ni;
        // ni is the inclusive end index of the current value, so the next value starts right after
        // it.
        for (int i = 0; i < cs.length; i = ni + 1) {
            ni = skipOneItem(cs, i);
            if (ni == -1) {
                result.add(jsonStr.substring(i));
                result.add(null);
                break;
            } else {
                result.add(jsonStr.substring(i, ni + 1));
            }
        }
        return result;
    }

    /**
     * Returns the index of the last character of the value starting at sIndex, or -1 when the scan
     * runs off the end of the array or when a true, null or false literal does not match.
     */
    public static int skipOneItem(char[] cs, final int sIndex) {

        int eIndex;
        char startMark = 'x';
        char endMark = startMark;
        switch (cs[sIndex]) {
            case '{':
                startMark = '{';
                endMark = '}';

            // The '{' case has no break, so it runs this bracket scan with brace marks; this
            // branch sets bracket marks only while startMark still holds the placeholder 'x'.
            case '[':
                eIndex = sIndex + 1;
                boolean inStr = false;
                // Depth counts only this value's own opening and closing characters, and neither
                // changes depth inside a string: for {"k":"}"} the quoted } leaves markCount at 1
                // and the final } brings it to 0.
                int markCount = 1;
                if (startMark == 'x') {
                    startMark = '[';
                    endMark = ']';
                }
                char t;
                while (eIndex < cs.length) {
                    if ('"' == (t = cs[eIndex])) {
                        inStr = !inStr;
                    } else if (startMark == t) {
                        markCount += inStr ? 0 : 1;
                    } else if (endMark == t) {
                        markCount -= inStr ? 0 : 1;
                    } else if ('\\' == t) {
                        // A backslash inside a string skips the character it escapes, so an
                        // escaped quote doesn't toggle inStr and an escaped backslash escapes
                        // nothing.
                        if (eIndex + 1 < cs.length && inStr) {
                            eIndex++;
                        }
                    }
                    // At depth zero eIndex stays on the closing mark, which is the inclusive end
                    // handed back to split.
                    if (markCount == 0) {
                        break;
                    }
                    eIndex++;
                }
                if (eIndex == cs.length) {
                    eIndex = -1;
                }
                break;

            case '"':
                eIndex = sIndex + 1;
                while (eIndex < cs.length) {
                    if (cs[eIndex] == '"') {
                        break;
                    } else if (cs[eIndex] == '\\' && eIndex + 1 < cs.length) {
                        // A backslash skips the character it escapes, so an escaped quote doesn't
                        // close the string and an escaped backslash escapes nothing.
                        eIndex++;
                    }
                    eIndex++;
                }
                if (eIndex == cs.length) {
                    eIndex = -1;
                }
                break;

            case 't':
                // eIndex is the index of the literal's last letter; the bound check runs first so
                // the letter reads stay inside the array, e.g. tru at the end of the text gives
                // -1.
                eIndex = sIndex + 3;
                if (eIndex < cs.length && cs[sIndex + 1] == 'r' && cs[sIndex + 2] == 'u' && cs[sIndex + 3] == 'e') {
                    break;
                }
                eIndex = -1;
                break;

            case 'n':
                eIndex = sIndex + 3;
                if (eIndex < cs.length && cs[sIndex + 1] == 'u' && cs[sIndex + 2] == 'l' && cs[sIndex + 3] == 'l') {
                    break;
                }
                eIndex = -1;
                break;

            case 'f':
                eIndex = sIndex + 4;
                if (eIndex < cs.length && cs[sIndex + 1] == 'a' && cs[sIndex + 2] == 'l' && cs[sIndex + 3] == 's' && cs[sIndex + 4] == 'e') {
                    break;
                }
                eIndex = -1;
                break;

            default:
                if (Character.isDigit(cs[sIndex]) || cs[sIndex] == '-') {
                    // negative records that a minus has been seen in the current part; an 'e' or
                    // 'E' clears it so the exponent may carry its own sign, e.g. -1e-5 is scanned
                    // as one number.
                    boolean point = false, exponent = false, negative = cs[sIndex] == '-';
                    eIndex = sIndex + 1;
                    while (eIndex < cs.length) {
                        char c = cs[eIndex];
                        // Each stop below steps eIndex back by one so it points at the number's
                        // last character rather than the one that ended it; a second minus in the
                        // same part ends the number.
                        if (c == '-') {
                            if (negative) {
                                --eIndex;
                                break;
                            }
                            negative = true;
                        } else if (c == '.') {
                            if (exponent || point) {
                                --eIndex;
                                break;
                            }
                        } else if (c == 'e' || c == 'E') {
                            if (exponent) {
                                --eIndex;
                                break;
                            }
                            negative = false;
                        } else if (!Character.isDigit(c)) {
                            --eIndex;
                            break;
                        }
                        eIndex++;
                    }
                    if (eIndex == cs.length) {
                        eIndex = -1;
                    }
                    break;
                } else {
                    // Any other first character, including whitespace or a comma, is a format
                    // error reporting sIndex and the whole text.
                    throw new IllegalArgumentException("error json format at " + sIndex + " of " + new String(cs));
                }
        }
        return eIndex;
    }

}
