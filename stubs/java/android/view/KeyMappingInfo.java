/*
 * Stand-in for a class of the OS this app was written for (stock Android lacks it): one key
 * mapping as the OS's key-mapping input service takes it. Only the members the app uses.
 */
package android.view;

public class KeyMappingInfo {
    public int keyCode;
    public int keyCodeModifier;
    public int direction;
    public int distance;
    public float x;
    public float y;

    public static KeyMappingInfo obtain() {
        return new KeyMappingInfo();
    }

    @Override
    public String toString() {
        return "KeyMappingInfo{keyCode=" + keyCode + ", keyCodeModifier=" + keyCodeModifier
                + ", direction=" + direction + ", distance=" + distance + ", x=" + x + ", y=" + y + "}";
    }
}
