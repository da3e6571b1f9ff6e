/*
 * Stand-in for reflection.Reflect, the obfuscator's runtime that decodes a hidden class name and
 * loads that class. The hidden names are not decoded here, so no class is ever loaded: DataStore's
 * constructor then fails, as it does without its hidden reader.
 */
package reflection;

public final class Reflect {

    private Reflect() {
    }

    /** Always throws: the encoded class name is not decoded. */
    public static Object loadClass(int a, boolean b, int c, int d, char[] encoded)
            throws ClassNotFoundException {
        throw new ClassNotFoundException("hidden class name is not decoded");
    }
}
