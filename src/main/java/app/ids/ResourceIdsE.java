/*
 * Holds resource ids as non-final public static ints in an abstract class with no methods. Literal
 * numbers, each named by its own hexadecimal value, come first. They are followed by fields that
 * read the build's R layout ids when the class is first initialized. Every field is reached as
 * ResourceIdsE.name, and an assignment to one is seen by all its readers.
 */
package app.ids;

import com.gallarex.btbattery.R;

public abstract class ResourceIdsE
{
    /**
     * Literals alternate between a low and a high run: 0x7F0C004E (2131492942) sits beside
     * 0x7F0C0082 (2131492994). The pairing exists only in the source layout, since each value
     * stands alone. A change to resource numbering in the build does not update these.
     */
    public static int ID_7F0C004E = 2131492942;
    public static int ID_7F0C0082 = 2131492994;
    public static int ID_7F0C004F = 2131492943;
    public static int ID_7F0C0083 = 2131492995;
    public static int ID_7F0C0050 = 2131492944;
    public static int ID_7F0C0084 = 2131492996;
    public static int ID_7F0C0051 = 2131492945;
    public static int ID_7F0C0085 = 2131492997;
    public static int ID_7F0C0052 = 2131492946;
    public static int ID_7F0C0086 = 2131492998;
    public static int ID_7F0C0053 = 2131492947;
    /**
     * 0x7F0C0087 has no field: ID_7F0C0086 is 2131492998, and the next high id, ID_7F0C0088, is
     * 2131493000.
     */
    public static int ID_7F0C0088 = 2131493000;
    public static int ID_7F0C0054 = 2131492948;
    public static int ID_7F0C0089 = 2131493001;
    public static int ID_7F0C0055 = 2131492949;
    public static int ID_7F0C008A = 2131493002;
    public static int ID_7F0C0056 = 2131492950;
    public static int ID_7F0C008B = 2131493003;
    public static int ID_7F0C0057 = 2131492951;
    public static int ID_7F0C008C = 2131493004;
    public static int ID_7F0C0058 = 2131492952;
    /**
     * After 0x7F0C008C the high run no longer counts up by one; it takes single ids such as
     * 0x7F0C00E7 (2131493095) and 0x7F0C00F4 (2131493108).
     */
    public static int ID_7F0C00E7 = 2131493095;
    public static int ID_7F0C0059 = 2131492953;
    public static int ID_7F0C00F4 = 2131493108;
    public static int ID_7F0C005A = 2131492954;
    public static int ID_7F0C00F7 = 2131493111;
    public static int ID_7F0C005B = 2131492955;
    public static int ID_7F0C00F9 = 2131493113;
    public static int ID_7F0C005C = 2131492956;
    public static int ID_7F0C00FB = 2131493115;
    public static int ID_7F0C005D = 2131492957;
    public static int ID_7F0C0112 = 2131493138;
    public static int ID_7F0C005E = 2131492958;
    public static int ID_7F0C0113 = 2131493139;
    public static int ID_7F0C005F = 2131492959;
    public static int ID_7F0C0114 = 2131493140;
    /**
     * After ID_7F0C0114 the high run stops, and the low run goes on alone from 0x7F0C0060 to
     * 0x7F0C0067.
     */
    public static int ID_7F0C0060 = 2131492960;
    public static int ID_7F0C0061 = 2131492961;
    public static int ID_7F0C0062 = 2131492962;
    public static int ID_7F0C0063 = 2131492963;
    public static int ID_7F0C0064 = 2131492964;
    public static int ID_7F0C0065 = 2131492965;
    public static int ID_7F0C0066 = 2131492966;
    public static int ID_7F0C0067 = 2131492967;
    /**
     * A third run starts at 0x7F0C001C (2131492892), lower than every id declared above it. It
     * alternates with the low run, which continues at 0x7F0C0068.
     */
    public static int ID_7F0C001C = 2131492892;
    public static int ID_7F0C0068 = 2131492968;
    public static int ID_7F0C001D = 2131492893;
    public static int ID_7F0C0069 = 2131492969;
    public static int ID_7F0C001E = 2131492894;
    public static int ID_7F0C006A = 2131492970;
    public static int ID_7F0C001F = 2131492895;
    public static int ID_7F0C006B = 2131492971;
    public static int ID_7F0C0037 = 2131492919;
    public static int ID_7F0C006C = 2131492972;
    public static int ID_7F0C0038 = 2131492920;
    public static int ID_7F0C006D = 2131492973;
    public static int ID_7F0C0039 = 2131492921;
    public static int ID_7F0C006E = 2131492974;
    public static int ID_7F0C003A = 2131492922;
    public static int ID_7F0C006F = 2131492975;
    public static int ID_7F0C003B = 2131492923;
    public static int ID_7F0C0070 = 2131492976;
    public static int ID_7F0C003C = 2131492924;
    public static int ID_7F0C0071 = 2131492977;
    public static int ID_7F0C003D = 2131492925;
    public static int ID_7F0C0072 = 2131492978;
    public static int ID_7F0C003E = 2131492926;
    public static int ID_7F0C0073 = 2131492979;
    public static int ID_7F0C003F = 2131492927;
    public static int ID_7F0C0074 = 2131492980;
    public static int ID_7F0C0040 = 2131492928;
    public static int ID_7F0C0075 = 2131492981;
    public static int ID_7F0C0041 = 2131492929;
    public static int ID_7F0C0076 = 2131492982;
    public static int ID_7F0C0042 = 2131492930;
    public static int ID_7F0C0077 = 2131492983;
    public static int ID_7F0C0043 = 2131492931;
    public static int ID_7F0C0078 = 2131492984;
    public static int ID_7F0C0044 = 2131492932;
    public static int ID_7F0C0079 = 2131492985;
    public static int ID_7F0C0045 = 2131492933;
    public static int ID_7F0C007A = 2131492986;
    public static int ID_7F0C0046 = 2131492934;
    public static int ID_7F0C007B = 2131492987;
    public static int ID_7F0C0047 = 2131492935;
    public static int ID_7F0C007C = 2131492988;
    public static int ID_7F0C0048 = 2131492936;
    public static int ID_7F0C007D = 2131492989;
    public static int ID_7F0C0049 = 2131492937;
    public static int ID_7F0C007E = 2131492990;
    /**
     * 0x7F0C004A is skipped: ID_7F0C0049 is 2131492937 and ID_7F0C004B is 2131492939.
     */
    public static int ID_7F0C004B = 2131492939;
    public static int ID_7F0C007F = 2131492991;
    public static int ID_7F0C004C = 2131492940;
    public static int ID_7F0C0080 = 2131492992;
    public static int ID_7F0C004D = 2131492941;
    public static int ID_7F0C0081 = 2131492993;

    /**
     * Named ids, each the id of the resource of that name in the R the build makes.
     */
    public static int cardList = R.layout.card_list;
    /**
     * Each named field reads R.layout at class initialization, so unlike the literals above it
     * follows the numbering of the build that produced R.
     */
    public static int chart = R.layout.chart;
    public static int coordinatorToolbar = R.layout.coordinator_toolbar;
    public static int detail = R.layout.detail;
    public static int detailScreen = R.layout.detail_screen;
    public static int drawerNav = R.layout.drawer_nav;
    public static int editText = R.layout.edit_text;
    public static int fabList = R.layout.fab_list;
    public static int form = R.layout.form;
    public static int guidelineCard = R.layout.guideline_card;
    public static int listContainer = R.layout.list_container;
    public static int lottieAnimation = R.layout.lottie_animation;
    /**
     * lottieCard reads R.layout.lottie_detail_card; the field name leaves out part of the layout
     * name.
     */
    public static int lottieCard = R.layout.lottie_detail_card;
    public static int navigationList = R.layout.navigation_list;
    public static int pageSwitcher = R.layout.page_switcher;
    /**
     * profileItem reads R.layout.two_button_bar; the field name does not match the layout name, so
     * trace its uses by the layout name on the right.
     */
    public static int profileItem = R.layout.two_button_bar;
    public static int radioGroup = R.layout.radio_group;
    public static int recycler = R.layout.recycler;
    public static int settings = R.layout.settings;
}
