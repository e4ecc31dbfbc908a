package app.ids;

/**
 * String ids referenced by number. The fields are static but not final, so callers read the
 * current value when they use it, and changing a field here changes every later read.
 */
public abstract class StringIds {
    public static int stringOne = 2131099684;
    public static int stringTwo = 2131099694;
    public static int stringThree = 2131099699;
    public static int stringFour = 2131099700;
    public static int stringFive = 2131099705;
    public static int stringSix = 2131099707;
    public static int stringSeven = 2131099711;
    public static int stringEight = 2131099712;
    public static int stringNine = 2131099722;
    public static int stringTen = 2131099726;
    public static int stringEleven = 2131099727;
    public static int stringTwelve = 2131099728;
    public static int stringThirteen = 2131099729;
    public static int stringFourteen = 2131099730;
    public static int stringFifteen = 2131099732;
    public static int stringSixteen = 2131099733;
    public static int stringSeventeen = 2131099736;
    public static int stringEighteen = 2131100357;
    public static int stringNineteen = 2131100358;
    public static int stringTwenty = 2131100414;
    public static int stringTwentyOne = 2131100417;
    public static int stringTwentyTwo = 2131100418;
    public static int stringTwentyThree = 2131100428;
    public static int stringTwentyFour = 2131100448;
    public static int stringTwentyFive = 2131100449;
}
