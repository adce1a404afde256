package dk.alririo.weathernews.portapp;

import dk.alririo.bmp.bicore.BIController;
import dk.alririo.weathernews.portapp.models.PortModel;

import java.util.List;

public interface Controller extends BIController {

    /**
     * Task type codes passed to acceptOperation; each must stay unique, including against any
     * codes declared in BIController, or two operations would be dispatched as one.
     */
    public static final int POP_STACK_BACK = 169;
    /**
     * Numbering is not contiguous: 167 and 169 precede 173, and the rest run 173 to 192 in steps
     * of one.
     */
    public static final int REMOVE_MEDIA_WITHOUT_LOCAL_IMAGE = 167;
    public static final int HIDE_KEYBOARD = 173;
    public static final int START_PHONE_INTENT = 174;
    public static final int START_EMAIL_INTENT = 175;
    public static final int START_FACEBOOK_SHARE_INTENT = 176;
    public static final int START_TWITTER_SHARE_INTENT = 177;
    public static final int START_LINKEDIN_SHARE_INTENT = 178;
    public static final int START_SHARE_ALL_INTENT = 179;
    public static final int REFRESH_LIST_DATA = 180;
    public static final int LOAD_MORE_NEWS = 181;
    public static final int REFRESH_DATA = 182;
    public static final int NOTIFICATIONS_SETTINGS = 183;
    public static final int GO_TO_MYPORTS = 184;
    public static final int GO_TO_FORECAST = 185;
    public static final int GO_TO_TROPICAL_STORMS = 186;
    public static final int GO_TO_WORLDVIEW = 187;
    public static final int GO_TO_ADD_PORTS = 188;
    public static final int SAVE_ADDED_PORTS = 189;
    public static final int LOCATION_SETTINGS_BACK = 190;
    public static final int GO_TO_GRAPH_VIEW = 191;
    public static final int SEND_PORT_CODE = 192;

    /**
     * Default access method, which all of the portapp controllers must implement.
     *
     * @param tasktype is the type of task that you want to be executed.
     * @param added    are the ports the task adds.
     * @param removed  are the ports the task removes.
     */
    public void acceptOperation(int tasktype, List<PortModel> added, List<PortModel> removed);
}
