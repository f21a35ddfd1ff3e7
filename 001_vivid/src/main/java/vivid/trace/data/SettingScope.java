package vivid.trace.data;

public class SettingScope {

    /**
     * These strings match the Scope enum values. USER_SCOPE also serves as the object type of
     * per-user settings.
     */
    public static final String ADDON_SCOPE = "addon";
    public static final String PROJECT_SCOPE = "project";
    public static final String USER_SCOPE = "user";

    /**
     * The scopes at which a setting can be stored: add-on wide, per project or per user.
     */
    enum Scope {

        ADDON("addon"),
        PROJECT("project"),
        USER("user");

        private final String value;

        Scope(final String value){
            this.value = value;
        }

    }

    private SettingScope(){}

}
