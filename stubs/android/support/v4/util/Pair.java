package android.support.v4.util;

/**
 * Replacement for the support library's Pair: the framework's own android.util.Pair.
 */
public class Pair<F, S> extends android.util.Pair<F, S> {

    public Pair(F first, S second) {
        super(first, second);
    }
}
