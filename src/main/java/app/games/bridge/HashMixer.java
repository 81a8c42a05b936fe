package app.games.bridge;

public final class HashMixer {
    // Scrambles the bits of a hash code so that nearby values spread out
    public static int mixHash(int hash) {
        // The multiplications wrap on int overflow, so the result can be negative.
        return Integer.rotateLeft(hash * (-862048943), 15) * 461845907;
    }
}
