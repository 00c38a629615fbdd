/*
 * Holds forty-four integer arrays of identifiers. Each array is built once in the static
 * initializer when the class is first loaded and is never reassigned. Nothing here computes
 * anything: callers read an array by field name and pick entries by position. Every array lists
 * its values in strictly ascending order with no repeats inside one array, and the same value
 * often appears in several arrays.
 */
package com.minovex.adsdk;

/**
 * Final with a private constructor, so the class is neither subclassed nor instantiated; all
 * access goes through the static fields.
 */
public final class R$styleable {

    /**
     * Each field is final only as a reference, and the array elements can still be written. Every
     * reader shares the same instance, so a write through one caller would change the values all
     * others see; treat the contents as read-only.
     */
    public static final int[] attrsPrimary;
    public static final int[] attrsFirstAndroid;
    public static final int[] attrsSecondAndroid;
    /**
     * Built from an empty literal, so it is a length-zero array rather than null. Reading its
     * length needs no null check, but any indexed read throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrsEmpty;
    public static final int[] attrsCompact;
    public static final int[] attrsPair;
    public static final int[] attrsEightItems;
    public static final int[] attrsSixItems;
    public static final int[] attrsTwoItems;
    public static final int[] attrsFourItems;
    public static final int[] attrsFourOptions;
    public static final int[] attrsFourFlags;
    public static final int[] attrsSevenItems;
    public static final int[] attrsTwentyTwo;
    public static final int[] attrsLarge;
    public static final int[] attrsSingle;
    public static final int[] attrsFive;
    public static final int[] attrsFourSmall;
    public static final int[] attrsTwoSmall;
    public static final int[] attrsSevenMixed;
    public static final int[] attrsEightMixed;
    public static final int[] attrsSevenSeries;
    public static final int[] attrsTenItems;
    public static final int[] attrsTwelveItems;
    public static final int[] attrsTwoMixed;
    public static final int[] attrsNineItems;
    public static final int[] attrsFourAndroid;
    public static final int[] attrsTwoAndroid;
    public static final int[] attrsSixMixed;
    public static final int[] attrsTwentyThree;
    public static final int[] attrsNineMixed;
    public static final int[] attrsThreeItems;
    public static final int[] attrsSingleOption;
    public static final int[] attrsTwoOptions;
    public static final int[] attrsSeventeen;
    public static final int[] attrsFiveMixed;
    public static final int[] attrsSixAndroid;
    public static final int[] attrsSingleAndroid;
    public static final int[] attrsFourteen;
    public static final int[] attrsSixteen;
    public static final int[] attrsThirty;
    public static final int[] attrsFiveOptions;
    public static final int[] attrsThreeSmall;
    public static final int[] attrsThreeFlags;

    static {
        // Runs exactly once, in textual order, on first use of the class, and each array literal
        // below makes its own array. If an array is passed to obtainStyledAttributes, a value's
        // position is the index used to read its resolved value back from the returned TypedArray.
        // Inserting or reordering entries therefore shifts every later index.
        attrsPrimary = new int[]{
               2130968752, 2130968759, 2130968760, 2130968928, 2130968929, 2130968930, 2130968931,
               2130968932, 2130968933, 2130968973, 2130968999, 2130969003, 2130969029, 2130969124, 2130969131, 2130969139,
               2130969140, 2130969143, 2130969159, 2130969179, 2130969292, 2130969381, 2130969434, 2130969451, 2130969452,
               2130969576, 2130969580, 2130969686, 2130969698,
               };
        // Its only value, 16842931, is also index 0 of attrsSevenMixed and of attrsFourAndroid.
        attrsFirstAndroid = new int[]{
               16842931,
               };
        attrsSecondAndroid = new int[]{
               16843071,
               };
        attrsEmpty = new int[]{
               };
        attrsCompact = new int[]{
               2130968752, 2130968759, 2130968875, 2130969124, 2130969580, 2130969698,
               };
        attrsPair = new int[]{
               2130969056, 2130969165,
               };
        attrsEightItems = new int[]{
               16842994, 2130968809, 2130968810, 2130969280, 2130969281, 2130969377, 2130969510,
               2130969535,
               };
        attrsSixItems = new int[]{
               16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
               };
        attrsTwoItems = new int[]{
               16842960, 16843161,
               };
        // Index 0 holds 16843161, the only value of attrsSingleAndroid, which is also index 1 of
        // attrsTwoItems.
        attrsFourItems = new int[]{
               16843161, 16843849, 16843850, 16843851,
               };
        attrsFourOptions = new int[]{
               16843033, 2130969555, 2130969684, 2130969685,
               };
        attrsFourFlags = new int[]{
               16843074, 2130969679, 2130969680, 2130969681,
               };
        attrsSevenItems = new int[]{
               16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
               };
        attrsTwentyTwo = new int[]{
               16842804, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130969011,
               2130969012, 2130969013, 2130969014, 2130969016, 2130969017, 2130969018, 2130969019, 2130969034, 2130969081,
               2130969103, 2130969112, 2130969204, 2130969273, 2130969635, 2130969663,
               };
        // The longest array, with well over a hundred entries. The two values near 16.8 million
        // come before those near 2.13 billion, as in every array that mixes both ranges, because
        // each list is ascending.
        attrsLarge = new int[]{
               16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
               2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
               2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
               2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
               2130968612, 2130968722, 2130968723, 2130968724, 2130968725, 2130968744, 2130968784, 2130968802, 2130968803,
               2130968804, 2130968805, 2130968806, 2130968812, 2130968813, 2130968830, 2130968839, 2130968884, 2130968885,
               2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968897, 2130968898, 2130968905, 2130968943,
               2130968990, 2130968995, 2130968996, 2130969004, 2130969006, 2130969021, 2130969022, 2130969025, 2130969026,
               2130969028, 2130969139, 2130969156, 2130969276, 2130969277, 2130969278, 2130969279, 2130969282, 2130969283,
               2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969408, 2130969409,
               2130969410, 2130969433, 2130969435, 2130969457, 2130969459, 2130969460, 2130969461, 2130969486, 2130969489,
               2130969491, 2130969492, 2130969552, 2130969553, 2130969593, 2130969646, 2130969648, 2130969649, 2130969650,
               2130969652, 2130969653, 2130969654, 2130969655, 2130969658, 2130969659, 2130969701, 2130969702, 2130969703,
               2130969704, 2130969738, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753, 2130969754,
               2130969755, 2130969756, 2130969757,
               };
        attrsSingle = new int[]{
               2130968729,
               };
        attrsFive = new int[]{
               16843173, 16843551, 16844359, 2130968730, 2130969200,
               };
        attrsFourSmall = new int[]{
               16843015, 2130968807, 2130968814, 2130968815,
               };
        attrsTwoSmall = new int[]{
               2130969199, 2130969569,
               };
        attrsSevenMixed = new int[]{
               16842931, 2130969209, 2130969210, 2130969211, 2130969256, 2130969265, 2130969266,
               };
        attrsEightMixed = new int[]{
               2130968739, 2130968740, 2130968766, 2130968883, 2130969015, 2130969118, 2130969551,
               2130969667,
               };
        attrsSevenSeries = new int[]{
               2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110,
               };
        attrsTenItems = new int[]{
               16844082, 16844083, 16844095, 16844143, 16844144, 2130969102, 2130969111, 2130969112,
               2130969113, 2130969728,
               };
        attrsTwelveItems = new int[]{
               16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
               16844048, 16844049, 16844050, 16844051,
               };
        attrsTwoMixed = new int[]{
               16843173, 16844052,
               };
        attrsNineItems = new int[]{
               16842927, 16842948, 16843046, 16843047, 16843048, 2130969003, 2130969005, 2130969338,
               2130969505,
               };
        attrsFourAndroid = new int[]{
               16842931, 16842996, 16842997, 16843137,
               };
        attrsTwoAndroid = new int[]{
               16843436, 16843437,
               };
        attrsSixMixed = new int[]{
               16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
               };
        attrsTwentyThree = new int[]{
               16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
               16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968731,
               2130968927, 2130969150, 2130969151, 2130969389, 2130969503, 2130969706,
               };
        attrsNineMixed = new int[]{
               16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969449,
               2130969574,
               };
        attrsThreeItems = new int[]{
               16843126, 16843465, 2130969398,
               };
        attrsSingleOption = new int[]{
               2130969563,
               };
        attrsTwoOptions = new int[]{
               2130969400, 2130969406,
               };
        attrsSeventeen = new int[]{
               16842970, 16843039, 16843296, 16843364, 2130968868, 2130968920, 2130968981,
               2130969120, 2130969153, 2130969205, 2130969454, 2130969455, 2130969484, 2130969485, 2130969575, 2130969584,
               2130969740,
               };
        attrsFiveMixed = new int[]{
               16842930, 16843126, 16843131, 16843362, 2130969434,
               };
        // Holds the same six values in the same order as attrsSixItems but is a separate array
        // object, so an identity comparison between the two is false.
        attrsSixAndroid = new int[]{
               16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
               };
        attrsSingleAndroid = new int[]{
               16843161,
               };
        attrsFourteen = new int[]{
               16843044, 16843045, 16843074, 2130969509, 2130969554, 2130969589, 2130969590,
               2130969594, 2130969673, 2130969674, 2130969675, 2130969711, 2130969718, 2130969719,
               };
        attrsSixteen = new int[]{
               16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
               16843107, 16843108, 16843692, 16844165, 2130969103, 2130969112, 2130969635, 2130969663,
               };
        // Thirty entries. Indexes 5 through 10 hold the consecutive run 2130968928 to 2130968933,
        // the same run found at indexes 3 through 8 of attrsPrimary.
        attrsThirty = new int[]{
               16842927, 16843072, 2130968808, 2130968876, 2130968877, 2130968928, 2130968929,
               2130968930, 2130968931, 2130968932, 2130968933, 2130969292, 2130969293, 2130969324, 2130969340, 2130969378,
               2130969379, 2130969434, 2130969576, 2130969578, 2130969579, 2130969686, 2130969690, 2130969691, 2130969692,
               2130969693, 2130969694, 2130969695, 2130969696, 2130969697,
               };
        attrsFiveOptions = new int[]{
               16842752, 16842970, 2130969402, 2130969405, 2130969665,
               };
        attrsThreeSmall = new int[]{
               16842964, 2130968761, 2130968762,
               };
        // The last array built. Its first value, 16842960, also opens attrsTwoItems and sits at
        // index 1 of attrsSixMixed and index 2 of attrsTwentyThree.
        attrsThreeFlags = new int[]{
               16842960, 16842994, 16842995,
               };
    }

    /**
     * Private and empty, so code outside the class cannot create instances.
     */
    private R$styleable() {
    }
}
