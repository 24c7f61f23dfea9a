package app.platform;

/**
 * Each getter looks up the string resource named by its key and, except in getBuildInfo, runs the
 * value through StringDecoder before returning it.
 */
public class ResourceStrings {

    private static String decodeString(String encodedString) {
        return StringDecoder.decode(encodedString);
    }

    public static String getAttributionCallback() {
        String enCodestr = "e436f34ef9e781064d65b17d0090d326";
        return getConfigString(enCodestr, true);
    }

    public static String getSettingKey() {
        String enCodestr = "d90938026e38f09816ad2373497868";
        return getConfigString(enCodestr, true);
    }

    public static String getAppChannel() {
        String enCodestr = "a2027f5dc3e09b17b3326ce24d623c3b";
        return getConfigString(enCodestr, true);
    }

    public static String getPlugInVersion() {
        String enCodestr = "ab1ab436586501308871e90ed85b5";
        return getConfigString(enCodestr, true);
    }

    public static String getAppVersion() {
        String enCodestr = "e199a3867264d4bc306403c69a3";
        return getConfigString(enCodestr, true);
    }

    public static String getBridgeKey() {
        String enCodestr = "ba0767b2239799ce5aca63414d0c";
        return getConfigString(enCodestr, true);
    }

    public static String getEventName() {
        String enCodestr = "ece110f1b78bb28e6499d0643ab97ab";
        return getConfigString(enCodestr, true);
    }

    public static String getStorageKey() {
        String enCodestr = "b925b3846defee77e13f7c99921dbc";
        return getConfigString(enCodestr, true);
    }

    public static String getPrefsName() {
        String enCodestr = "fc63d413b695b3c77aec4303d8ba5c3";
        return getConfigString(enCodestr, true);
    }

    public static String getSecretName() {
        String enCodestr = "ac0fd3a29921683fcb9c7e4211698c";
        return getConfigString(enCodestr, true);
    }

    /**
     * getIdentifier returns 0 when no resource has that name, and getString(0) then throws
     * Resources.NotFoundException. Calling this before AppContextHolder.setContext throws
     * NullPointerException.
     */
    private static int getResourceId(String key, String resourceType) {
        return AppContextHolder.getContext().getResources().getIdentifier(key, resourceType,
                AppContextHolder.getContext().getPackageName());
    }

    // Joins four raw (not decoded) resource strings
    public static String getBuildInfo() {
        String enCodestr = "ae9d1463072dea88855c1f77364d2ff";
        String enCodestr2 = "e13611bfe5b88aa2a1ef1a3e10cc93fd";
        String enCodestr3 = "f295fe20fec876d4037c921d2315e2";
        String enCodestr4 = "cbabc65f0a272dfe5033dcdf5ca82065";
        // Passing false returns each value exactly as stored, and the result follows the order of
        // the four calls.
        String resultStr = getConfigString(enCodestr, false);
        resultStr += getConfigString(enCodestr2, false);
        resultStr += getConfigString(enCodestr3, false);
        resultStr += getConfigString(enCodestr4, false);
        return resultStr;
    }

    public static String getDefaultName() {
        String enCodestr = "eccaa531a335659578b5c28f3da287ec";
        return getConfigString(enCodestr, true);
    }

    private static String getResourceString(String strKey) {
        int resourceId = getResourceId(strKey, "string");
        return AppContextHolder.getContext().getString(resourceId);
    }

    /**
     * With isEncode true the resource text is decoded; with false it is returned unchanged.
     */
    private static String getConfigString(String strKey, boolean isEncode) {
        String resultStr = getResourceString(strKey);
        if (isEncode) {
            resultStr = decodeString(resultStr);
        }
        return resultStr;
    }

}
