package res;

import com.gallarex.btbattery.R;

/**
 * Navigation graph ids by name (the graph is an xml resource). The fields are not final, so each value is read when used.
 */
public abstract class NavGraphIds {
    public static int mainGraph = R.xml.main_graph;
}
