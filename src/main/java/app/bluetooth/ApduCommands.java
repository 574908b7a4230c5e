/*
 * Five fixed twelve-value int frames kept as public static mutable arrays; they match in the first
 * seven and last two values and differ only in positions eight to ten.
 */
package app.bluetooth;

public class ApduCommands {
    public static int[] cmdVariant1 = {104, 104, 104, 0, 2, 0, 104, 82, 2, 254, 17, 22};
    public static int[] cmdVariant2 = {104, 104, 104, 0, 2, 0, 104, 82, 28, 100, 17, 22};
    public static int[] cmdVariant3 = {104, 104, 104, 0, 2, 0, 104, 81, 4, 254, 17, 22};
    public static int[] cmdVariant4 = {104, 104, 104, 0, 2, 0, 104, 83, 0, 254, 17, 22};
    public static int[] cmdVariant5 = {104, 104, 104, 0, 2, 0, 104, 83, 1, 254, 17, 22};
}
