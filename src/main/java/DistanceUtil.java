public final class DistanceUtil {
    /** Integer square root: the largest r with r * r <= value (0 for value <= 0). */
    public static int sqrt(int value) {
        int root = 0;
        for (int bit = 1 << 15; bit > 0; bit >>= 1) {
            int next = root | bit;
            if ((long) next * next <= value) {
                root = next;
            }
        }
        return root;
    }
}
