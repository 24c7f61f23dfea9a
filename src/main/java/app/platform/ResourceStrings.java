/*
 * Reads string resources by name through the Context in AppContextHolder, and most getters pass
 * the resource text through StringDecoder before returning it. Each public getter maps to one
 * fixed resource name. getBuildInfo is the only method that concatenates several resources and
 * skips decoding. Every call needs AppContextHolder.setContext to have run first.
 */
package app.platform;

public class ResourceStrings {

    private static String decodeString(String encodedString) {
        return StringDecoder.decode(encodedString);
    }

    public static String getAttributionCallback() {
        return getConfigString("e436f34ef9e781064d65b17d0090d326", true);
    }

    public static String getSettingKey() {
        return getConfigString("d90938026e38f09816ad2373497868", true);
    }

    public static String getAppChannel() {
        return getConfigString("a2027f5dc3e09b17b3326ce24d623c3b", true);
    }

    public static String getPlugInVersion() {
        return getConfigString("ab1ab436586501308871e90ed85b5", true);
    }

    public static String getAppVersion() {
        return getConfigString("e199a3867264d4bc306403c69a3", true);
    }

    public static String getBridgeKey() {
        return getConfigString("ba0767b2239799ce5aca63414d0c", true);
    }

    public static String getEventName() {
        return getConfigString("ece110f1b78bb28e6499d0643ab97ab", true);
    }

    public static String getStorageKey() {
        return getConfigString("b925b3846defee77e13f7c99921dbc", true);
    }

    public static String getPrefsName() {
        return getConfigString("fc63d413b695b3c77aec4303d8ba5c3", true);
    }

    public static String getSecretName() {
        return getConfigString("ac0fd3a29921683fcb9c7e4211698c", true);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app package;
     * getString(0) then throws Resources.NotFoundException, so a missing name fails loudly rather
     * than returning null.
     */
    private static int getResourceId(String key, String resourceType) {
        return AppContextHolder.getContext().getResources().getIdentifier(key, resourceType,
                AppContextHolder.getContext().getPackageName());
    }

    // Joins four raw (not decoded) resource strings
    public static String getBuildInfo() {
        // Order matters: the four parts are appended in this sequence to form the result.
        String resultStr = getConfigString("ae9d1463072dea88855c1f77364d2ff", false);
        resultStr += getConfigString("e13611bfe5b88aa2a1ef1a3e10cc93fd", false);
        resultStr += getConfigString("f295fe20fec876d4037c921d2315e2", false);
        resultStr += getConfigString("cbabc65f0a272dfe5033dcdf5ca82065", false);
        return resultStr;
    }

    public static String getDefaultName() {
        return getConfigString("eccaa531a335659578b5c28f3da287ec", true);
    }

    private static String getResourceString(String strKey) {
        int resourceId = getResourceId(strKey, "string");
        return AppContextHolder.getContext().getString(resourceId);
    }

    /**
     * With isEncode true the raw resource text goes through StringDecoder.decode; with false it is
     * returned unchanged.
     */
    private static String getConfigString(String strKey, boolean isEncode) {
        String resultStr = getResourceString(strKey);
        if (isEncode) {
            resultStr = decodeString(resultStr);
        }
        return resultStr;
    }

}
