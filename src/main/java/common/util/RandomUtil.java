package common.util;

import java.util.Random;

public final class RandomUtil {

    private static final Random random = new Random();

    /** Returns a number from min up to, but not including, max. */
    public static int nextInt(int min, int max) {
        return min + random.nextInt(max - min);
    }

}
