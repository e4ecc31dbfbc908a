/*
 * Groups attribute IDs into int arrays and names positions inside them with int index fields. An
 * array's name gives the hex of its first entry and its length: attrs7f040050Of6 starts with
 * 2130968656 (0x7f040050) and has 6 entries. An index field appends Index<n> and holds n, so
 * attrs7f040050Of6Index2 = 2 selects 2130968817. Indices and arrays are interleaved in no sorted
 * order, so only the name ties an index to its array. Everything is public, static and non-final,
 * so values are read at run time and shared by every reader.
 */
package app.res;

public abstract class StyleableIds {
    /**
     * Same first ID but a different length means a different array. attrs7f040050Of6Index2 points
     * at attrs7f040050Of6[2] = 2130968817, while attrs7f040050Of29Index2 points at
     * attrs7f040050Of29[2] = 2130968664. Pairing an index with the wrong array silently reads
     * another attribute whenever the index is still in range.
     */
    public static int attrs7f040050Of6Index2 = 2;
    public static int attrs01010057Of127Index1 = 1;
    public static int attrs0101000eOf6Index3 = 3;
    /**
     * This index selects attrs01010034Of29[22] = 2130969633. The same first ID, 16842804, also
     * opens attrs01010034Of7 and attrs01010034Of22. With lengths 7 and 22, index 22 is out of
     * bounds in both and would throw ArrayIndexOutOfBoundsException.
     */
    public static int attrs01010034Of29Index22 = 22;
    public static int attrs010100afOf30Index13 = 13;
    public static int attrs7f040050Of6Index3 = 3;
    public static int attrs01010057Of127Index86 = 86;
    public static int attrs0101000eOf6Index4 = 4;
    public static int attrs01010034Of29Index23 = 23;
    public static int attrs010100afOf30Index14 = 14;
    public static int attrs7f040050Of6Index4 = 4;
    /**
     * attrs01010057Of127 is the longest array here. Its index fields reach Index126, the last
     * position, which holds 2130969980, while position 0 holds 16842839 (0x01010057) and position
     * 1 holds 16842926.
     */
    public static int attrs01010057Of127Index116 = 116;
    public static int attrs0101000eOf6Index5 = 5;
    public static int attrs01010034Of29Index25 = 25;
    public static int attrs010100afOf30Index15 = 15;
    public static int attrs7f040050Of6Index5 = 5;
    public static int attrs01010057Of127Index117 = 117;
    public static int attrs01010034Of29Index26 = 26;
    public static int attrs010100afOf30Index16 = 16;
    public static int attrs01010057Of127Index118 = 118;
    /**
     * A static int field with no initializer takes Java's default of 0. Every Index0 field written
     * this way therefore holds 0 and selects the first entry, here attrs01010002Of23[0] =
     * 16842754.
     */
    public static int attrs01010002Of23Index0;
    public static int attrs01010034Of29Index28 = 28;
    public static int attrs010100afOf30Index17 = 17;
    public static int attrs01010057Of127Index119 = 119;
    public static int attrs01010002Of23Index1 = 1;
    public static int attrs010100afOf30Index18 = 18;
    /**
     * attrs010100f2Of8 is named at all eight positions; Index0 gives 16842994, the same ID that
     * attrs010100d0Of3Index1 selects from its own array.
     */
    public static int attrs010100f2Of8Index0;
    public static int attrs01010057Of127Index120 = 120;
    public static int attrs01010002Of23Index2 = 2;
    public static int attrs010100b2Of5Index0;
    public static int attrs010100afOf30Index19 = 19;
    public static int attrs010100f2Of8Index1 = 1;
    public static int attrs01010057Of127Index121 = 121;
    public static int attrs01010002Of23Index3 = 3;
    public static int attrs010100b2Of5Index1 = 1;
    public static int attrs010100afOf30Index20 = 20;
    public static int attrs010100f2Of8Index2 = 2;
    public static int attrs01010057Of127Index122 = 122;
    public static int attrs01010002Of23Index4 = 4;
    public static int attrs010100b2Of5Index2 = 2;
    public static int attrs010100afOf30Index21 = 21;
    public static int attrs010100f2Of8Index3 = 3;
    public static int attrs01010057Of127Index123 = 123;
    public static int attrs01010002Of23Index5 = 5;
    public static int attrs010100b2Of5Index3 = 3;
    public static int attrs010100afOf30Index22 = 22;
    public static int attrs010100f2Of8Index4 = 4;
    public static int attrs01010057Of127Index124 = 124;
    public static int attrs01010002Of23Index6 = 6;
    public static int attrs010100b2Of5Index4 = 4;
    public static int attrs010100afOf30Index23 = 23;
    public static int attrs010100f2Of8Index5 = 5;
    public static int attrs01010057Of127Index125 = 125;
    public static int attrs01010002Of23Index7 = 7;
    public static int attrs010100afOf30Index24 = 24;
    public static int attrs010100f2Of8Index6 = 6;
    public static int attrs01010057Of127Index126 = 126;
    public static int attrs01010002Of23Index8 = 8;
    /**
     * attrs01010124Of14 gets Index0 through Index13, one field per entry. Index2 selects 16843074,
     * which is also the first entry of attrs01010142Of4, so one attribute ID can sit at different
     * positions in different arrays.
     */
    public static int attrs01010124Of14Index0;
    public static int attrs010100afOf30Index25 = 25;
    public static int attrs010100f2Of8Index7 = 7;
    public static int attrs01010002Of23Index9 = 9;
    public static int attrs01010124Of14Index1 = 1;
    public static int attrs010100afOf30Index26 = 26;
    public static int attrs7f040034Of1Index0;
    public static int attrs01010002Of23Index10 = 10;
    public static int attrs01010124Of14Index2 = 2;
    public static int attrs010100afOf30Index27 = 27;
    public static int attrs01010002Of23Index11 = 11;
    public static int attrs01010124Of14Index3 = 3;
    public static int attrs010100afOf30Index28 = 28;
    /**
     * Only positions 1 to 3 of attrs01010119Of4 are named, so its entry at 0 (16843033) is read by
     * a literal position if at all. attrs01010108Of4, attrs01010142Of4 and attrs01010107Of4 get
     * Index0 to Index3, covering every entry.
     */
    public static int attrs01010119Of4Index1 = 1;
    public static int attrs01010108Of4Index0;
    public static int attrs01010002Of23Index12 = 12;
    public static int attrs01010124Of14Index4 = 4;
    public static int attrs010100afOf30Index29 = 29;
    public static int attrs01010119Of4Index2 = 2;
    public static int attrs01010108Of4Index1 = 1;
    public static int attrs01010002Of23Index13 = 13;
    public static int attrs01010124Of14Index5 = 5;
    public static int attrs01010119Of4Index3 = 3;
    public static int attrs01010108Of4Index2 = 2;
    public static int attrs01010002Of23Index14 = 14;
    public static int attrs01010124Of14Index6 = 6;
    /**
     * attrs01010000Of5 is named only at 0 and 4: Index0 selects 16842752 and Index4 selects
     * 2130969860, its last entry.
     */
    public static int attrs01010000Of5Index0;
    public static int attrs01010108Of4Index3 = 3;
    public static int attrs01010002Of23Index15 = 15;
    public static int attrs01010124Of14Index7 = 7;
    public static int attrs01010000Of5Index4 = 4;
    public static int attrs01010142Of4Index0;
    public static int attrs01010002Of23Index16 = 16;
    public static int attrs01010124Of14Index8 = 8;
    public static int attrs01010142Of4Index1 = 1;
    public static int attrs01010107Of4Index0;
    public static int attrs01010002Of23Index17 = 17;
    public static int attrs01010124Of14Index9 = 9;
    public static int attrs010100d4Of3Index0;
    public static int attrs01010142Of4Index2 = 2;
    public static int attrs01010107Of4Index1 = 1;
    public static int attrs01010002Of23Index18 = 18;
    public static int attrs01010124Of14Index10 = 10;
    public static int attrs010100d4Of3Index1 = 1;
    public static int attrs01010142Of4Index3 = 3;
    public static int attrs01010107Of4Index2 = 2;
    public static int attrs01010002Of23Index19 = 19;
    public static int attrs01010124Of14Index11 = 11;
    public static int attrs010100d4Of3Index2 = 2;
    public static int attrs01010107Of4Index3 = 3;
    public static int attrs01010002Of23Index20 = 20;
    public static int attrs01010124Of14Index12 = 12;
    public static int attrs01010034Of7Index0;
    public static int attrs01010002Of23Index21 = 21;
    public static int attrs01010124Of14Index13 = 13;
    /**
     * attrs010100d0Of3 begins with 16842960, which is also position 1 of attrs0101000eOf6 and
     * position 2 of attrs01010002Of23. Its Index1 picks 16842994, the first entry of
     * attrs010100f2Of8.
     */
    public static int attrs010100d0Of3Index0;
    public static int attrs01010034Of7Index1 = 1;
    public static int attrs7f040042Of8Index0;
    public static int attrs01010002Of23Index22 = 22;
    public static int attrs010100d0Of3Index1 = 1;
    public static int attrs7f040050Of29Index0;
    public static int attrs01010034Of7Index2 = 2;
    public static int attrs7f040042Of8Index1 = 1;
    /**
     * attrs01010095Of16 is named at positions 0–5 and 10–15. Index12 selects 2130969117, the same
     * ID stored at attrs01010034Of22[16], so the two arrays share an attribute at different
     * offsets.
     */
    public static int attrs01010095Of16Index0;
    public static int attrs010100d0Of3Index2 = 2;
    public static int attrs7f040050Of29Index1 = 1;
    public static int attrs01010034Of7Index3 = 3;
    public static int attrs7f040042Of8Index2 = 2;
    /**
     * attrs010100aeOf9 is named only at 1, 5, 7 and 8. Index1 gives 16843052, Index7 gives
     * 2130969595 and Index8 gives 2130969730, the last entry.
     */
    public static int attrs010100aeOf9Index1 = 1;
    public static int attrs01010095Of16Index1 = 1;
    public static int attrs7f040050Of29Index2 = 2;
    public static int attrs01010034Of7Index4 = 4;
    public static int attrs7f040042Of8Index3 = 3;
    public static int attrs010100aeOf9Index5 = 5;
    public static int attrs01010095Of16Index2 = 2;
    public static int attrs7f040050Of29Index3 = 3;
    public static int attrs01010034Of7Index5 = 5;
    public static int attrs7f040042Of8Index4 = 4;
    public static int attrs010100aeOf9Index7 = 7;
    public static int attrs01010095Of16Index3 = 3;
    public static int attrs7f040050Of29Index7 = 7;
    public static int attrs01010034Of7Index6 = 6;
    public static int attrs7f040042Of8Index5 = 5;
    public static int attrs010100aeOf9Index8 = 8;
    public static int attrs01010095Of16Index4 = 4;
    public static int attrs7f040050Of29Index9 = 9;
    public static int attrs7f040042Of8Index6 = 6;
    public static int attrs01010095Of16Index5 = 5;
    public static int attrs7f040050Of29Index10 = 10;
    public static int attrs01010034Of22Index1 = 1;
    public static int attrs7f040042Of8Index7 = 7;
    /**
     * attrs01010176Of3 is named at 0 and 2. Index2 selects 2130969524, and its entry at 0,
     * 16843126, is also attrs010100b2Of5[1].
     */
    public static int attrs01010176Of3Index0;
    public static int attrs01010095Of16Index10 = 10;
    public static int attrs7f040050Of29Index12 = 12;
    public static int attrs01010034Of22Index2 = 2;
    public static int attrs01010176Of3Index2 = 2;
    public static int attrs01010095Of16Index11 = 11;
    public static int attrs7f040050Of29Index13 = 13;
    public static int attrs01010034Of22Index3 = 3;
    /**
     * attrs010100afOf9 and attrs010100afOf30 share only their first entry, 16842927.
     * attrs010100afOf9Index5 selects 2130968979, while attrs010100afOf30Index5 selects 2130968901.
     */
    public static int attrs010100afOf9Index0;
    public static int attrs01010095Of16Index12 = 12;
    public static int attrs7f040050Of29Index14 = 14;
    public static int attrs01010034Of22Index4 = 4;
    public static int attrs010100afOf9Index1 = 1;
    public static int attrs01010095Of16Index13 = 13;
    public static int attrs7f040050Of29Index15 = 15;
    public static int attrs01010034Of22Index5 = 5;
    public static int attrs010100afOf9Index2 = 2;
    /**
     * attrs7f0403b6Of2 has two entries: Index0 gives 2130969526 (0x7f0403b6) and Index1 gives
     * 2130969533.
     */
    public static int attrs7f0403b6Of2Index0;
    public static int attrs01010095Of16Index14 = 14;
    public static int attrs7f040050Of29Index17 = 17;
    public static int attrs01010034Of22Index6 = 6;
    public static int attrs010100afOf9Index3 = 3;
    public static int attrs7f0403b6Of2Index1 = 1;
    public static int attrs01010095Of16Index15 = 15;
    public static int attrs7f040050Of29Index20 = 20;
    public static int attrs01010034Of22Index7 = 7;
    public static int attrs010100afOf9Index4 = 4;
    public static int attrs7f040050Of29Index22 = 22;
    public static int attrs01010034Of22Index8 = 8;
    public static int attrs010100afOf9Index5 = 5;
    public static int attrs01010034Of29Index1 = 1;
    public static int attrs010100afOf30Index0;
    public static int attrs7f040050Of29Index25 = 25;
    public static int attrs01010034Of22Index9 = 9;
    public static int attrs010100afOf9Index6 = 6;
    public static int attrs01010034Of29Index2 = 2;
    public static int attrs010100afOf30Index2 = 2;
    public static int attrs7f040050Of29Index26 = 26;
    public static int attrs01010034Of22Index10 = 10;
    public static int attrs010100afOf9Index7 = 7;
    public static int attrs01010034Of29Index5 = 5;
    public static int attrs010100afOf30Index3 = 3;
    public static int attrs7f040050Of29Index27 = 27;
    public static int attrs01010034Of22Index11 = 11;
    public static int attrs010100afOf9Index8 = 8;
    public static int attrs01010034Of29Index6 = 6;
    public static int attrs010100afOf30Index4 = 4;
    public static int attrs7f040050Of29Index28 = 28;
    public static int attrs01010034Of22Index12 = 12;
    public static int attrs01010034Of29Index12 = 12;
    public static int attrs010100afOf30Index5 = 5;
    public static int attrs01010034Of22Index13 = 13;
    public static int attrs01010034Of29Index13 = 13;
    public static int attrs010100afOf30Index6 = 6;
    /**
     * The single-entry arrays attrs010100b3Of1 and attrs0101013fOf1 only have Index0.
     * attrs010100b3Of1[0] is 16842931, the same value attrs010100b3Of4 starts with, so index 0 of
     * either array reads the same ID.
     */
    public static int attrs010100b3Of1Index0;
    public static int attrs01010034Of22Index14 = 14;
    public static int attrs010102acOf2Index0;
    public static int attrs01010034Of29Index14 = 14;
    public static int attrs010100afOf30Index7 = 7;
    public static int attrs01010034Of22Index15 = 15;
    public static int attrs010102acOf2Index1 = 1;
    public static int attrs01010034Of29Index15 = 15;
    public static int attrs010100afOf30Index8 = 8;
    public static int attrs0101013fOf1Index0;
    public static int attrs01010034Of22Index18 = 18;
    public static int attrs01010034Of29Index18 = 18;
    public static int attrs010100afOf30Index9 = 9;
    public static int attrs01010034Of22Index19 = 19;
    public static int attrs0101000eOf6Index0;
    public static int attrs01010034Of29Index19 = 19;
    public static int attrs010100afOf30Index10 = 10;
    public static int attrs0101000eOf6Index1 = 1;
    public static int attrs01010034Of29Index20 = 20;
    public static int attrs010100afOf30Index11 = 11;
    public static int attrs7f040050Of6Index0;
    public static int attrs01010057Of127Index0;
    public static int attrs0101000eOf6Index2 = 2;
    public static int attrs01010034Of29Index21 = 21;
    public static int attrs010100afOf30Index12 = 12;
    /**
     * attrs7f040050Of29 shares its first two entries (2130968656, 2130968663) with
     * attrs7f040050Of6 and then diverges. Its highest named index, Index28, selects 2130969900,
     * which is also the last entry of attrs7f040050Of6.
     */
    public static int[] attrs7f040050Of29 = {2130968656, 2130968663, 2130968664, 2130968901, 2130968902, 2130968903,
            2130968904, 2130968905, 2130968906, 2130968947, 2130968978, 2130968979, 2130969013, 2130969141, 2130969149,
            2130969155, 2130969156, 2130969160, 2130969178, 2130969202, 2130969330, 2130969504, 2130969579, 2130969598,
            2130969599, 2130969736, 2130969740, 2130969886, 2130969900};
    public static int[] attrs010100b3Of1 = {16842931};
    public static int[] attrs0101013fOf1 = {16843071};
    /**
     * emptyAttrs and otherEmptyAttrs are two separate zero-length arrays. == between them is false
     * while Arrays.equals is true, and any index into either throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] emptyAttrs = new int[0];
    public static int[] attrs7f040050Of6 = {2130968656, 2130968663, 2130968817, 2130969141, 2130969740, 2130969900};
    /**
     * No Index field in this class names a position in attrs7f0401d6Of2, so whoever reads it
     * supplies position 0 or 1 directly.
     */
    public static int[] attrs7f0401d6Of2 = {2130969046, 2130969184};
    public static int[] attrs010100f2Of8 = {16842994, 2130968731, 2130968734, 2130969318, 2130969319, 2130969499,
            2130969670, 2130969678};
    public static int[] otherEmptyAttrs = new int[0];
    public static int[] attrs01010119Of4 = {16843033, 2130969705, 2130969883, 2130969884};
    public static int[] attrs01010142Of4 = {16843074, 2130969877, 2130969878, 2130969879};
    public static int[] attrs01010034Of7 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] attrs01010034Of22 = {16842804, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653,
            2130968991, 2130968992, 2130968993, 2130968994, 2130968996, 2130968997, 2130968998, 2130968999, 2130969017,
            2130969081, 2130969117, 2130969126, 2130969231, 2130969311, 2130969795, 2130969850};
    /**
     * Entries run from 16842839 at position 0 to 2130969980 at position 126. attr7f040005
     * (2130968581) from AttrIds sits at position 4, and attr7f0401b4 (2130969012) also appears
     * further in.
     */
    public static int[] attrs01010057Of127 = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582,
            2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610,
            2130968611, 2130968617, 2130968621, 2130968622, 2130968623, 2130968624, 2130968647, 2130968704, 2130968723,
            2130968724, 2130968725, 2130968726, 2130968727, 2130968735, 2130968736, 2130968764, 2130968775, 2130968830,
            2130968831, 2130968832, 2130968834, 2130968835, 2130968836, 2130968837, 2130968862, 2130968864, 2130968885,
            2130968916, 2130968969, 2130968974, 2130968975, 2130968981, 2130968986, 2130969004, 2130969005, 2130969009,
            2130969010, 2130969012, 2130969155, 2130969172, 2130969314, 2130969315, 2130969316, 2130969317, 2130969320,
            2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969535,
            2130969536, 2130969537, 2130969578, 2130969580, 2130969606, 2130969608, 2130969609, 2130969610, 2130969636,
            2130969641, 2130969643, 2130969644, 2130969692, 2130969693, 2130969753, 2130969818, 2130969820, 2130969821,
            2130969822, 2130969824, 2130969825, 2130969826, 2130969827, 2130969838, 2130969839, 2130969904, 2130969905,
            2130969907, 2130969908, 2130969948, 2130969971, 2130969972, 2130969973, 2130969974, 2130969975, 2130969976,
            2130969977, 2130969978, 2130969979, 2130969980};
    public static int[] attrs7f040034Of1 = {2130968628};
    public static int[] attrs01010108Of4 = {16843016, 2130968761, 2130968762, 2130968763};
    public static int[] attrs01010107Of4 = {16843015, 2130968728, 2130968737, 2130968738};
    public static int[] attrs7f040042Of8 = {2130968642, 2130968643, 2130968684, 2130968829, 2130968995, 2130969133,
            2130969691, 2130969861};
    public static int[] attrs010100afOf9 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968979, 2130968984,
            2130969417, 2130969665};
    public static int[] attrs010100b3Of4 = {16842931, 16842996, 16842997, 16843137};
    public static int[] attrs010102acOf2 = {16843436, 16843437};
    /**
     * 16843156 is at position 2 here but at position 4 in attrs01010002Of23. An index from one of
     * these arrays cannot be reused on the other.
     */
    public static int[] attrs0101000eOf6 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * The thirteen 0x0101… values come first and the ten 0x7f04… values follow. Index12 = 12
     * selects 16843375, the last of the smaller group, and Index22 selects 2130969910, the last
     * entry.
     */
    public static int[] attrs01010002Of23 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968630,
            2130968900, 2130969167, 2130969168, 2130969513, 2130969663, 2130969910};
    public static int[] attrs010100aeOf9 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969595, 2130969730};
    public static int[] attrs01010176Of3 = {16843126, 16843465, 2130969524};
    public static int[] attrs7f040474Of1 = {2130969716};
    public static int[] attrs7f0403b6Of2 = {2130969526, 2130969533};
    public static int[] attrs01010034Of29 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
            2130968634, 2130968635, 2130968648, 2130968655, 2130968665, 2130968810, 2130968890, 2130968960, 2130969135,
            2130969140, 2130969148, 2130969169, 2130969234, 2130969603, 2130969604, 2130969633, 2130969634, 2130969635,
            2130969735, 2130969744, 2130969941, 2130969954};
    public static int[] attrs010100b2Of5 = {16842930, 16843126, 16843131, 16843362, 2130969579};
    public static int[] attrs01010124Of14 = {16843044, 16843045, 16843074, 2130969669, 2130969699, 2130969749,
            2130969750, 2130969754, 2130969871, 2130969872, 2130969873, 2130969915, 2130969925, 2130969926};
    public static int[] attrs01010095Of16 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130969117, 2130969126, 2130969795, 2130969850};
    /**
     * Index29 selects the last entry, 2130969898. Entries 5 to 10 are six consecutive values,
     * 2130968901 through 2130968906, which also appear at positions 3 to 8 of attrs7f040050Of29.
     */
    public static int[] attrs010100afOf30 = {16842927, 16843072, 2130968729, 2130968818, 2130968819, 2130968901,
            2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130969330, 2130969332, 2130969409, 2130969418,
            2130969501, 2130969502, 2130969579, 2130969736, 2130969738, 2130969739, 2130969886, 2130969890, 2130969891,
            2130969892, 2130969893, 2130969894, 2130969895, 2130969897, 2130969898};
    public static int[] attrs01010000Of5 = {16842752, 16842970, 2130969528, 2130969531, 2130969860};
    public static int[] attrs010100d4Of3 = {16842964, 2130968665, 2130968666};
    public static int[] attrs010100d0Of3 = {16842960, 16842994, 16842995};
}
