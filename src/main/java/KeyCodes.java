/*
 * Finds the soft-key and select key codes by asking the canvas for the names of codes -1 down to
 * -30, taking the first whose upper-cased name matches, else a fixed fallback.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyCodes {
    public static int getLeftSoftKey(Canvas canvas) {
        return findKey(canvas, "SOFT1", -6);
    }

    public static int getRightSoftKey(Canvas canvas) {
        return findKey(canvas, "SOFT2", -7);
    }

    public static int getSelectKey(Canvas canvas) {
        return findKey(canvas, "SELECT", -5);
    }

    /** The negative key code that the running device names so, else the usual one. */
    private static int findKey(Canvas canvas, String name, int usual) {
        for (int code = -1; code >= -30; code--) {
            try {
                // Codes the device rejects throw and are skipped.
                if (name.equals(canvas.getKeyName(code).toUpperCase())) {
                    return code;
                }
            } catch (Exception e) {
            }
        }
        return usual;
    }
}
