/*
 * Static lookup tables that translate small integer codes in both directions. Every method except
 * isThreeFlag throws IllegalStateException for any input outside its table. encodePeriod and
 * decodePeriod are inverses over their five entries, so decodePeriod(encodePeriod(n)) returns n
 * for n from 0 to 4. toLevelCount folds 0 and 1 together, so its result cannot be turned back into
 * the input. The class holds no state, so the methods can be called in any order.
 */
package app.codec;

public abstract class CodeMapper {

    /**
     * Passes 0, 1 and 2 through unchanged; any other code, including a negative one, leaves the
     * switch and reaches the throw.
     */
    public static int decodeStep(int code) {
        switch (code) {
            case 0 -> { return 0; }
            case 1 -> { return 1; }
            case 2 -> { return 2; }
        }
        throw new IllegalStateException("Unexpected value: " + code);
    }

    /**
     * Uses the same table as decodeStep, so the two return equal results or throw for the same
     * inputs.
     */
    public static int decodeStepAlt(int input) {
        switch (input) {
            case 0 -> { return 0; }
            case 1 -> { return 1; }
            case 2 -> { return 2; }
        }
        throw new IllegalStateException("Unexpected value: " + input);
    }

    /**
     * Example: 2 gives 24, and decodePeriod(24) gives back 2, while 0 maps to 255 rather than to a
     * multiple of 12.
     */
    public static int encodePeriod(int input) {
        switch (input) {
            case 0 -> { return 255; }
            case 1 -> { return 12; }
            case 2 -> { return 24; }
            case 3 -> { return 36; }
            case 4 -> { return 48; }
        }
        throw new IllegalStateException("Unexpected value: " + input);
    }

    /**
     * Returns 1 only for exactly 3 and 0 for every other int, and never throws.
     */
    public static int isThreeFlag(int input) {
        return input == 3 ? 1 : 0;
    }

    /**
     * Values 0 to 9 map to the value plus one (0x01 to 0x0a), and 16, 17, 21, 22, 23 and 255
     * continue the sequence from 0x0b to 0x10; values in the gaps, such as 10 or 18, throw.
     */
    public static int toWorkingModeCode(int value) {

        switch (value) {

            case 0 -> { return 0x01; }
            case 1 -> { return 0x02; }
            case 2 -> { return 0x03; }
            case 3 -> { return 0x04; }
            case 4 -> { return 0x05; }
            case 5 -> { return 0x06; }
            case 6 -> { return 0x07; }
            case 7 -> { return 0x08; }
            case 8 -> { return 0x09; }
            case 9 -> { return 0x0a; }

            case 16 -> { return 0x0b; }
            case 17 -> { return 0x0c; }
            case 21 -> { return 0x0d; }
            case 22 -> { return 0x0e; }
            case 23 -> { return 0x0f; }
            case 255 -> { return 0x10; }
        }

        throw new IllegalStateException("Unknown load working mode" + value);
    }

    public static int decodePeriod(int code) {
        switch (code) {
            case 255 -> {
                return 0;
            }
            case 12 -> {
                return 1;
            }
            case 24 -> {
                return 2;
            }
            case 36 -> {
                return 3;
            }
            case 48 -> {
                return 4;
            }
        }

        throw new IllegalStateException("Unexpected value: " + code);
    }

    /**
     * Both 0 and 1 give 1, while 2 to 4 pass through; the default branch throws for anything else.
     */
    public static int toLevelCount(int output) {
        switch (output) {
            case 0, 1 -> {
                return 1;
            }

            case 2 -> {
                return 2;
            }

            case 3 -> {
                return 3;
            }

            case 4 -> {
                return 4;
            }

            default -> throw new IllegalStateException("Unexpected value: " + output);
        }
    }
}
