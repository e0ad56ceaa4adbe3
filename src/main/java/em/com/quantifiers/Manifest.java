/*
 * Holds the app's C2D_MESSAGE permission name as a single string constant.
 */
package em.com.quantifiers;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="em.com.quantifiers.permission.C2D_MESSAGE";
    }
}
