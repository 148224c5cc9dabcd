public class PseudoRandom {

    public static long seed = 7569;
    public static long multiplier = 16411;
    public static long modulus = 23581;

    // Next value as a 16.16 fixed point fraction below 1.
    public static long nextValue() {
        // The scaled fraction becomes the next seed. Starting from 7569, the first call gives
        // 38163.
        seed = (seed * multiplier % modulus << 16) / modulus;
        return seed;
    }

    // Returns a value from 0 to range - 1.
    public static int nextInt(int range) {
        return (int)(nextValue() * range >> 16);
    }
}
