/*
 * Holds fixed tables of integer attribute ids as int arrays, each paired with int constants giving
 * positions inside that array, so code can name a slot instead of writing a bare number. Arrays
 * and constants agree only by position: nothing ties a constant to its array at run time, so
 * editing one means editing the other by hand. Every non-empty set lists its ids in ascending
 * order, so the id in each name is also its smallest, and every index constant lies inside its
 * set's bounds. Sets overlap, so the same id often sits at different positions in different sets.
 */
package app.resources4;

// Attribute sets are named after their first attribute id and their length;
// each index constant points into the set it is named after.
public abstract class AttrIds {

    /**
     * Following the naming rule, 0x7f030049 is 2130903113, the first entry, and the 29 ids run
     * from index 0 to 28. Constants exist only for the positions listed below; positions such as
     * 4, 5, 6 and 8 have none.
     */
    public static final int[] attrs7f030049Of29 = new int[] {2130903113, 2130903120, 2130903121, 2130903369, 2130903370,
            2130903371, 2130903372, 2130903373, 2130903374, 2130903415, 2130903434, 2130903435, 2130903467,
            2130903597, 2130903605, 2130903611, 2130903612, 2130903616, 2130903635, 2130903658, 2130903790,
            2130903925, 2130903976, 2130903984, 2130903985, 2130904112, 2130904116, 2130904253, 2130904267};
    /**
     * Inserting an id in ascending order shifts every later position, so each constant at or after
     * that point must grow by one; a new id between 2130903121 and 2130903369 would move Index3
     * from 3 to 4.
     */
    public static final int attrs7f030049Of29Index0 = 0;
    public static final int attrs7f030049Of29Index1 = 1;
    public static final int attrs7f030049Of29Index2 = 2;
    public static final int attrs7f030049Of29Index3 = 3;
    public static final int attrs7f030049Of29Index7 = 7;
    public static final int attrs7f030049Of29Index9 = 9;
    public static final int attrs7f030049Of29Index10 = 10;
    public static final int attrs7f030049Of29Index12 = 12;
    public static final int attrs7f030049Of29Index13 = 13;
    public static final int attrs7f030049Of29Index14 = 14;
    public static final int attrs7f030049Of29Index15 = 15;
    public static final int attrs7f030049Of29Index17 = 17;
    public static final int attrs7f030049Of29Index20 = 20;
    public static final int attrs7f030049Of29Index22 = 22;
    public static final int attrs7f030049Of29Index25 = 25;
    public static final int attrs7f030049Of29Index26 = 26;
    public static final int attrs7f030049Of29Index27 = 27;
    public static final int attrs7f030049Of29Index28 = 28;

    /**
     * A single-entry set whose only valid index is 0; its id 16842931 also begins
     * attrs010100b3Of4, so only the length suffix keeps the two names apart.
     */
    public static final int[] attrs010100b3Of1 = new int[] {16842931};
    public static final int attrs010100b3Of1Index0 = 0;

    /**
     * Another single-entry set; index 0 is its only valid position.
     */
    public static final int[] attrs0101013fOf1 = new int[] {16843071};
    public static final int attrs0101013fOf1Index0 = 0;

    /**
     * Zero-length set: no index is valid, and reading any position throws
     * ArrayIndexOutOfBoundsException. It and otherEmptyAttrs are two separate array objects, so
     * comparing them with == gives false even though both are empty.
     */
    public static final int[] emptyAttrs = new int[0];

    /**
     * Shares its first two ids with attrs7f030049Of29 but is a separate, shorter set; 2130903597
     * is index 3 here and index 13 there, so constants from one set must not be used with the
     * other.
     */
    public static final int[] attrs7f030049Of6 = new int[] {2130903113, 2130903120, 2130903284, 2130903597, 2130904116,
            2130904267};
    public static final int attrs7f030049Of6Index0 = 0;
    public static final int attrs7f030049Of6Index2 = 2;
    public static final int attrs7f030049Of6Index3 = 3;
    public static final int attrs7f030049Of6Index4 = 4;
    public static final int attrs7f030049Of6Index5 = 5;

    /**
     * No index constants are declared here; its two ids sit at positions 0 and 1.
     */
    public static final int[] attrs7f0301c6Of2 = new int[] {2130903494, 2130903642};

    /**
     * Starts with 16842994, which is 0x010100f2 as the name says; the seven larger ids follow in
     * ascending order, and each of the eight positions has a constant.
     */
    public static final int[] attrs010100f2Of8 = new int[] {16842994, 2130903191, 2130903194, 2130903778, 2130903779,
            2130903921, 2130904052, 2130904060};
    public static final int attrs010100f2Of8Index0 = 0;
    public static final int attrs010100f2Of8Index1 = 1;
    public static final int attrs010100f2Of8Index2 = 2;
    public static final int attrs010100f2Of8Index3 = 3;
    public static final int attrs010100f2Of8Index4 = 4;
    public static final int attrs010100f2Of8Index5 = 5;
    public static final int attrs010100f2Of8Index6 = 6;
    public static final int attrs010100f2Of8Index7 = 7;

    /**
     * A separate empty array from emptyAttrs; the two behave alike for length checks but not for
     * identity checks.
     */
    public static final int[] otherEmptyAttrs = new int[0];

    /**
     * Index 0 (16843033) has no constant; only positions 1 to 3 are named.
     */
    public static final int[] attrs01010119Of4 = new int[] {16843033, 2130904081, 2130904250, 2130904251};
    public static final int attrs01010119Of4Index1 = 1;
    public static final int attrs01010119Of4Index2 = 2;
    public static final int attrs01010119Of4Index3 = 3;

    /**
     * Every position from 0 to 3 is named, and the first id 16843074 also sits at index 2 of
     * attrs01010124Of14.
     */
    public static final int[] attrs01010142Of4 = new int[] {16843074, 2130904243, 2130904244, 2130904245};
    public static final int attrs01010142Of4Index0 = 0;
    public static final int attrs01010142Of4Index1 = 1;
    public static final int attrs01010142Of4Index2 = 2;
    public static final int attrs01010142Of4Index3 = 3;

    /**
     * Shares its first id 16842804 with attrs01010034Of22 and attrs01010034Of29; the three sets
     * differ from index 1 onward, so only position 0 holds the same id in each, and the length
     * suffix keeps the names distinct.
     */
    public static final int[] attrs01010034Of7 = new int[] {16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    public static final int attrs01010034Of7Index0 = 0;
    public static final int attrs01010034Of7Index1 = 1;
    public static final int attrs01010034Of7Index2 = 2;
    public static final int attrs01010034Of7Index3 = 3;
    public static final int attrs01010034Of7Index4 = 4;
    public static final int attrs01010034Of7Index5 = 5;
    public static final int attrs01010034Of7Index6 = 6;

    /**
     * Position 0 and positions 16, 17, 20 and 21 have no constant. The ids at 16, 17, 20 and 21
     * (2130903564, 2130903573, 2130904158, 2130904213) reappear at 12 to 15 in attrs01010095Of16,
     * where they are named, so the same id needs a different index in each set.
     */
    public static final int[] attrs01010034Of22 = new int[] {16842804, 2130903106, 2130903107, 2130903108, 2130903109,
            2130903110, 2130903447, 2130903448, 2130903449, 2130903450, 2130903452, 2130903453, 2130903454,
            2130903455, 2130903471, 2130903528, 2130903564, 2130903573, 2130903688, 2130903771, 2130904158,
            2130904213};
    public static final int attrs01010034Of22Index1 = 1;
    public static final int attrs01010034Of22Index2 = 2;
    public static final int attrs01010034Of22Index3 = 3;
    public static final int attrs01010034Of22Index4 = 4;
    public static final int attrs01010034Of22Index5 = 5;
    public static final int attrs01010034Of22Index6 = 6;
    public static final int attrs01010034Of22Index7 = 7;
    public static final int attrs01010034Of22Index8 = 8;
    public static final int attrs01010034Of22Index9 = 9;
    public static final int attrs01010034Of22Index10 = 10;
    public static final int attrs01010034Of22Index11 = 11;
    public static final int attrs01010034Of22Index12 = 12;
    public static final int attrs01010034Of22Index13 = 13;
    public static final int attrs01010034Of22Index14 = 14;
    public static final int attrs01010034Of22Index15 = 15;
    public static final int attrs01010034Of22Index18 = 18;
    public static final int attrs01010034Of22Index19 = 19;

    /**
     * The largest set: two small ids at 0 and 1, then 125 larger ones, 127 in all. Only 0, 1, 86
     * and 116 to 126 are named; by position, index 86 holds 2130903953 and Index126 is the last
     * entry, 2130904344. An id larger than 2130904344 would go at a new index 127 and move no
     * existing constant, while any smaller one inserted in order would shift the constants after
     * it.
     */
    public static final int[] attrs01010057Of127 = new int[] {16842839, 16842926, 2130903042, 2130903043, 2130903044,
            2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052,
            2130903053, 2130903054, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061,
            2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069,
            2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903079, 2130903081, 2130903082,
            2130903083, 2130903084, 2130903104, 2130903164, 2130903183, 2130903184, 2130903185, 2130903186,
            2130903187, 2130903196, 2130903197, 2130903231, 2130903242, 2130903297, 2130903298, 2130903299,
            2130903301, 2130903302, 2130903303, 2130903304, 2130903329, 2130903331, 2130903353, 2130903384,
            2130903431, 2130903432, 2130903433, 2130903437, 2130903442, 2130903460, 2130903461, 2130903464,
            2130903465, 2130903466, 2130903611, 2130903629, 2130903774, 2130903775, 2130903776, 2130903777,
            2130903780, 2130903781, 2130903782, 2130903783, 2130903784, 2130903785, 2130903786, 2130903787,
            2130903788, 2130903953, 2130903954, 2130903955, 2130903975, 2130903977, 2130903993, 2130903995,
            2130903996, 2130903997, 2130904023, 2130904024, 2130904025, 2130904026, 2130904070, 2130904071,
            2130904123, 2130904181, 2130904183, 2130904184, 2130904185, 2130904187, 2130904188, 2130904189,
            2130904190, 2130904201, 2130904202, 2130904270, 2130904271, 2130904273, 2130904274, 2130904321,
            2130904335, 2130904336, 2130904337, 2130904338, 2130904339, 2130904340, 2130904341, 2130904342,
            2130904343, 2130904344};
    public static final int attrs01010057Of127Index0 = 0;
    public static final int attrs01010057Of127Index1 = 1;
    public static final int attrs01010057Of127Index86 = 86;
    public static final int attrs01010057Of127Index116 = 116;
    public static final int attrs01010057Of127Index117 = 117;
    public static final int attrs01010057Of127Index118 = 118;
    public static final int attrs01010057Of127Index119 = 119;
    public static final int attrs01010057Of127Index120 = 120;
    public static final int attrs01010057Of127Index121 = 121;
    public static final int attrs01010057Of127Index122 = 122;
    public static final int attrs01010057Of127Index123 = 123;
    public static final int attrs01010057Of127Index124 = 124;
    public static final int attrs01010057Of127Index125 = 125;
    public static final int attrs01010057Of127Index126 = 126;

    /**
     * Single-entry set; only index 0 is valid.
     */
    public static final int[] attrs7f03002dOf1 = new int[] {2130903085};
    public static final int attrs7f03002dOf1Index0 = 0;

    /**
     * One leading id followed by three larger ones, with every position named; attrs01010107Of4
     * below has the same shape but different ids.
     */
    public static final int[] attrs01010108Of4 = new int[] {16843016, 2130903228, 2130903229, 2130903230};
    public static final int attrs01010108Of4Index0 = 0;
    public static final int attrs01010108Of4Index1 = 1;
    public static final int attrs01010108Of4Index2 = 2;
    public static final int attrs01010108Of4Index3 = 3;

    /**
     * As with the set above, all four positions are named, and the larger ids 2130903188,
     * 2130903198 and 2130903199 sit at 1 to 3.
     */
    public static final int[] attrs01010107Of4 = new int[] {16843015, 2130903188, 2130903198, 2130903199};
    public static final int attrs01010107Of4Index0 = 0;
    public static final int attrs01010107Of4Index1 = 1;
    public static final int attrs01010107Of4Index2 = 2;
    public static final int attrs01010107Of4Index3 = 3;

    /**
     * No index constants are declared; its eight ids are in ascending order at positions 0 to 7.
     */
    public static final int[] attrs7f03003aOf8 = new int[] {2130903098, 2130903099, 2130903141, 2130903296, 2130903451,
            2130903579, 2130904069, 2130904224};

    /**
     * Shares its first id 16842927 with attrs010100afOf30; 2130903435 is index 5 here but index 11
     * in attrs7f030049Of29.
     */
    public static final int[] attrs010100afOf9 = new int[] {16842927, 16842948, 16843046, 16843047, 16843048,
            2130903435, 2130903440, 2130903859, 2130904047};
    public static final int attrs010100afOf9Index0 = 0;
    public static final int attrs010100afOf9Index1 = 1;
    public static final int attrs010100afOf9Index2 = 2;
    public static final int attrs010100afOf9Index3 = 3;
    public static final int attrs010100afOf9Index4 = 4;
    public static final int attrs010100afOf9Index5 = 5;
    public static final int attrs010100afOf9Index6 = 6;
    public static final int attrs010100afOf9Index7 = 7;
    public static final int attrs010100afOf9Index8 = 8;

    /**
     * No index constants; its first id equals the single entry of attrs010100b3Of1.
     */
    public static final int[] attrs010100b3Of4 = new int[] {16842931, 16842996, 16842997, 16843137};

    /**
     * Two ids, each with its own named position.
     */
    public static final int[] attrs010102acOf2 = new int[] {16843436, 16843437};
    public static final int attrs010102acOf2Index0 = 0;
    public static final int attrs010102acOf2Index1 = 1;

    /**
     * Five of its six ids also appear in attrs01010002Of23, at positions 1, 2, 4, 5 and 6 there,
     * while 16843232 at index 5 here does not, so the two sets cannot share constants.
     */
    public static final int[] attrs0101000eOf6 = new int[] {16842766, 16842960, 16843156, 16843230, 16843231,
            16843232};
    public static final int attrs0101000eOf6Index0 = 0;
    public static final int attrs0101000eOf6Index1 = 1;
    public static final int attrs0101000eOf6Index2 = 2;
    public static final int attrs0101000eOf6Index3 = 3;
    public static final int attrs0101000eOf6Index4 = 4;
    public static final int attrs0101000eOf6Index5 = 5;

    /**
     * All 23 positions are named, so in this set each IndexN equals N from 0 to 22.
     */
    public static final int[] attrs01010002Of23 = new int[] {16842754, 16842766, 16842960, 16843014, 16843156,
            16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075,
            2130903077, 2130903087, 2130903368, 2130903622, 2130903623, 2130903932, 2130904045, 2130904276};
    public static final int attrs01010002Of23Index0 = 0;
    public static final int attrs01010002Of23Index1 = 1;
    public static final int attrs01010002Of23Index2 = 2;
    public static final int attrs01010002Of23Index3 = 3;
    public static final int attrs01010002Of23Index4 = 4;
    public static final int attrs01010002Of23Index5 = 5;
    public static final int attrs01010002Of23Index6 = 6;
    public static final int attrs01010002Of23Index7 = 7;
    public static final int attrs01010002Of23Index8 = 8;
    public static final int attrs01010002Of23Index9 = 9;
    public static final int attrs01010002Of23Index10 = 10;
    public static final int attrs01010002Of23Index11 = 11;
    public static final int attrs01010002Of23Index12 = 12;
    public static final int attrs01010002Of23Index13 = 13;
    public static final int attrs01010002Of23Index14 = 14;
    public static final int attrs01010002Of23Index15 = 15;
    public static final int attrs01010002Of23Index16 = 16;
    public static final int attrs01010002Of23Index17 = 17;
    public static final int attrs01010002Of23Index18 = 18;
    public static final int attrs01010002Of23Index19 = 19;
    public static final int attrs01010002Of23Index20 = 20;
    public static final int attrs01010002Of23Index21 = 21;
    public static final int attrs01010002Of23Index22 = 22;

    /**
     * Only positions 1, 5, 7 and 8 are named; the id 16842926 at index 0 is also index 1 of
     * attrs01010057Of127.
     */
    public static final int[] attrs010100aeOf9 = new int[] {16842926, 16843052, 16843053, 16843054, 16843055,
            16843056, 16843057, 2130903982, 2130904106};
    public static final int attrs010100aeOf9Index1 = 1;
    public static final int attrs010100aeOf9Index5 = 5;
    public static final int attrs010100aeOf9Index7 = 7;
    public static final int attrs010100aeOf9Index8 = 8;

    /**
     * Constants exist for 0 and 2 only; the middle id 16843465 has none, and 16843126 at index 0
     * is index 1 of attrs010100b2Of5.
     */
    public static final int[] attrs01010176Of3 = new int[] {16843126, 16843465, 2130903941};
    public static final int attrs01010176Of3Index0 = 0;
    public static final int attrs01010176Of3Index2 = 2;

    /**
     * Single-entry set with no index constant.
     */
    public static final int[] attrs7f03041cOf1 = new int[] {2130904092};

    /**
     * Both positions are named.
     */
    public static final int[] attrs7f030387Of2 = new int[] {2130903943, 2130903950};
    public static final int attrs7f030387Of2Index0 = 0;
    public static final int attrs7f030387Of2Index1 = 1;

    /**
     * The third set that starts with 16842804; six more small ids follow before the larger ones
     * begin at index 7. Index 0 and positions 3, 4, 7 to 11, 16, 17, 24 and 27 have no constant.
     */
    public static final int[] attrs01010034Of29 = new int[] {16842804, 16842970, 16843039, 16843087, 16843088,
            16843296, 16843364, 2130903091, 2130903092, 2130903105, 2130903112, 2130903122, 2130903277, 2130903358,
            2130903425, 2130903581, 2130903596, 2130903604, 2130903624, 2130903694, 2130903989, 2130903990,
            2130904020, 2130904021, 2130904022, 2130904111, 2130904120, 2130904315, 2130904327};
    public static final int attrs01010034Of29Index1 = 1;
    public static final int attrs01010034Of29Index2 = 2;
    public static final int attrs01010034Of29Index5 = 5;
    public static final int attrs01010034Of29Index6 = 6;
    public static final int attrs01010034Of29Index12 = 12;
    public static final int attrs01010034Of29Index13 = 13;
    public static final int attrs01010034Of29Index14 = 14;
    public static final int attrs01010034Of29Index15 = 15;
    public static final int attrs01010034Of29Index18 = 18;
    public static final int attrs01010034Of29Index19 = 19;
    public static final int attrs01010034Of29Index20 = 20;
    public static final int attrs01010034Of29Index21 = 21;
    public static final int attrs01010034Of29Index22 = 22;
    public static final int attrs01010034Of29Index23 = 23;
    public static final int attrs01010034Of29Index25 = 25;
    public static final int attrs01010034Of29Index26 = 26;
    public static final int attrs01010034Of29Index28 = 28;

    /**
     * All five positions are named; its last id 2130903976 is also index 22 of attrs7f030049Of29
     * and index 17 of attrs010100afOf30.
     */
    public static final int[] attrs010100b2Of5 = new int[] {16842930, 16843126, 16843131, 16843362, 2130903976};
    public static final int attrs010100b2Of5Index0 = 0;
    public static final int attrs010100b2Of5Index1 = 1;
    public static final int attrs010100b2Of5Index2 = 2;
    public static final int attrs010100b2Of5Index3 = 3;
    public static final int attrs010100b2Of5Index4 = 4;

    /**
     * No index constants are declared; its fourteen ids run in ascending order from 16843044.
     */
    public static final int[] attrs01010124Of14 = new int[] {16843044, 16843045, 16843074, 2130904051, 2130904073,
            2130904121, 2130904122, 2130904124, 2130904235, 2130904236, 2130904237, 2130904281, 2130904293,
            2130904294};

    /**
     * Positions 4 to 9 have no constant; the last four entries match ids of attrs01010034Of22 at
     * other positions.
     */
    public static final int[] attrs01010095Of16 = new int[] {16842901, 16842902, 16842903, 16842904, 16842906,
            16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903564, 2130903573,
            2130904158, 2130904213};
    public static final int attrs01010095Of16Index0 = 0;
    public static final int attrs01010095Of16Index1 = 1;
    public static final int attrs01010095Of16Index2 = 2;
    public static final int attrs01010095Of16Index3 = 3;
    public static final int attrs01010095Of16Index10 = 10;
    public static final int attrs01010095Of16Index11 = 11;
    public static final int attrs01010095Of16Index12 = 12;
    public static final int attrs01010095Of16Index13 = 13;
    public static final int attrs01010095Of16Index14 = 14;
    public static final int attrs01010095Of16Index15 = 15;

    /**
     * Thirty ids with a constant for every position except index 1.
     */
    public static final int[] attrs010100afOf30 = new int[] {16842927, 16843072, 2130903189, 2130903285, 2130903286,
            2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374, 2130903790, 2130903792,
            2130903851, 2130903860, 2130903922, 2130903923, 2130903976, 2130904112, 2130904114, 2130904115,
            2130904253, 2130904257, 2130904258, 2130904259, 2130904260, 2130904261, 2130904262, 2130904264,
            2130904265};
    public static final int attrs010100afOf30Index0 = 0;
    public static final int attrs010100afOf30Index2 = 2;
    public static final int attrs010100afOf30Index3 = 3;
    public static final int attrs010100afOf30Index4 = 4;
    public static final int attrs010100afOf30Index5 = 5;
    public static final int attrs010100afOf30Index6 = 6;
    public static final int attrs010100afOf30Index7 = 7;
    public static final int attrs010100afOf30Index8 = 8;
    public static final int attrs010100afOf30Index9 = 9;
    public static final int attrs010100afOf30Index10 = 10;
    public static final int attrs010100afOf30Index11 = 11;
    public static final int attrs010100afOf30Index12 = 12;
    public static final int attrs010100afOf30Index13 = 13;
    public static final int attrs010100afOf30Index14 = 14;
    public static final int attrs010100afOf30Index15 = 15;
    public static final int attrs010100afOf30Index16 = 16;
    public static final int attrs010100afOf30Index17 = 17;
    public static final int attrs010100afOf30Index18 = 18;
    public static final int attrs010100afOf30Index19 = 19;
    public static final int attrs010100afOf30Index20 = 20;
    public static final int attrs010100afOf30Index21 = 21;
    public static final int attrs010100afOf30Index22 = 22;
    public static final int attrs010100afOf30Index23 = 23;
    public static final int attrs010100afOf30Index24 = 24;
    public static final int attrs010100afOf30Index25 = 25;
    public static final int attrs010100afOf30Index26 = 26;
    public static final int attrs010100afOf30Index27 = 27;
    public static final int attrs010100afOf30Index28 = 28;
    public static final int attrs010100afOf30Index29 = 29;

    /**
     * Only the first and last positions, 0 and 4, are named.
     */
    public static final int[] attrs01010000Of5 = new int[] {16842752, 16842970, 2130903945, 2130903948, 2130904223};
    public static final int attrs01010000Of5Index0 = 0;
    public static final int attrs01010000Of5Index4 = 4;

    /**
     * All three positions are named; 2130903122 at index 1 is also index 10 of attrs7f030049Of29.
     */
    public static final int[] attrs010100d4Of3 = new int[] {16842964, 2130903122, 2130903123};
    public static final int attrs010100d4Of3Index0 = 0;
    public static final int attrs010100d4Of3Index1 = 1;
    public static final int attrs010100d4Of3Index2 = 2;

    /**
     * All three positions are named; 16842960 also appears in attrs0101000eOf6 and
     * attrs01010002Of23, and 16842994 is index 0 of attrs010100f2Of8.
     */
    public static final int[] attrs010100d0Of3 = new int[] {16842960, 16842994, 16842995};
    public static final int attrs010100d0Of3Index0 = 0;
    public static final int attrs010100d0Of3Index1 = 1;
    public static final int attrs010100d0Of3Index2 = 2;
}
