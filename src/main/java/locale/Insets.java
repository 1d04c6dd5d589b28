/*
 * An immutable set of four edge offsets, built through of() and compared by value.
 */
package locale;

import java.util.Arrays;

public abstract class Insets {

    /**
     * The arguments go in the order left, right, top, bottom, so of(1, 2, 3, 4) gives left 1,
     * right 2, top 3, bottom 4.
     */
    public static Insets of(int left, int right, int top, int bottom) {
        return new InsetsImpl(left, right, top, bottom);
    }

    public abstract int getTop();

    public abstract int getBottom();

    public abstract int getLeft();

    public abstract int getRight();

    private static class InsetsImpl extends Insets {
        public final int left;
        public final int right;

        public final int top;
        public final int bottom;

        public InsetsImpl(int left, int right, int top, int bottom) {
            super();
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        public int getTop() {
            return top;
        }

        public int getBottom() {
            return bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

    }

    @Override
    public boolean equals(Object obj) {
        // Any Insets subclass can compare equal, because only the four getters are compared.
        if (!(obj instanceof Insets)) {
            return false;
        }
        final Insets i = (Insets) obj;
        return i.getTop() == this.getTop() && i.getBottom() == this.getBottom()
                && i.getLeft() == this.getLeft() && i.getRight() == this.getRight();
    }

    @Override
    public int hashCode() {
        // The hash is built from the same four values that equals compares, so equal instances
        // always have equal hashes.
        return Arrays.hashCode(new int[]{getLeft(), getRight(), getTop(), getBottom()});
    }
}
