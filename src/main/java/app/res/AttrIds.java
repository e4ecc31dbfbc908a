/*
 * Holds attribute resource IDs as public static int fields on an abstract class, so they are read
 * through the class and never through an instance. Each value equals the hexadecimal number in its
 * field's name: for example, attr7f0401b4 holds 2130969012, which is 0x7f0401b4. The fields are
 * not final, so they are not compile-time constants and are not inlined. Readers fetch the current
 * value at run time, and any assignment is seen by all of them.
 */
package app.res;

public abstract class AttrIds {
    public static int attr7f0401b4 = 2130969012;
    public static int attr7f040254 = 2130969172;
    public static int attr7f0402e8 = 2130969320;
    public static int attr7f0402e9 = 2130969321;
    public static int attr7f0403c0 = 2130969536;
    public static int attr7f040406 = 2130969606;
    public static int attr7f040408 = 2130969608;
    public static int attr7f040424 = 2130969636;
    public static int attr7f040429 = 2130969641;
    public static int attr7f04045d = 2130969693;
    public static int attr7f040499 = 2130969753;
    public static int attr7f0404ef = 2130969839;
    public static int attr7f040530 = 2130969904;
    public static int attr7f040531 = 2130969905;
    /**
     * Field order does not follow value order: from here on the values are smaller than those
     * above. Several of these IDs also appear in StyleableIds arrays; for example, attr7f040005
     * (2130968581) sits at position 4 of attrs01010057Of127.
     */
    public static int attr7f040005 = 2130968581;
    public static int attr7f040006 = 2130968582;
    public static int attr7f040008 = 2130968584;
    public static int attr7f04000c = 2130968588;
    public static int attr7f04000d = 2130968589;
    public static int attr7f04001b = 2130968603;
    public static int attr7f04001f = 2130968607;
    public static int attr7f040022 = 2130968610;
    public static int attr7f040023 = 2130968611;
    public static int attr7f04002e = 2130968622;
    public static int attr7f04002f = 2130968623;
    public static int attr7f040030 = 2130968624;
    public static int attr7f040047 = 2130968647;
    public static int attr7f04009f = 2130968735;
    public static int attr7f0400bc = 2130968764;
    public static int attr7f0400c7 = 2130968775;
    public static int attr7f0400fe = 2130968830;
    public static int attr7f040100 = 2130968832;
    public static int attr7f040102 = 2130968834;
    public static int attr7f040103 = 2130968835;
    public static int attr7f040104 = 2130968836;
    public static int attr7f04011e = 2130968862;
    public static int attr7f040135 = 2130968885;
    public static int attr7f04018f = 2130968975;
    public static int attr7f0401a8 = 2130969000;
    public static int attr7f0401ac = 2130969004;
}
