/*
 * Holds one shared Pattern and Matcher in public static fields, null until assigned.
 */
package app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternHolder {

    public static Matcher matcher;

    public static Pattern pattern;

}
