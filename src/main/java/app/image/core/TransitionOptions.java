package app.image.core;

import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.TransitionFactory;

/**
 * Options for the transition applied when a load completes; no transition by default.
 */
public abstract class TransitionOptions<CHILD extends TransitionOptions<CHILD, TranscodeType>, TranscodeType>
        implements Cloneable {
    /**
     * Defaults to no animation.
     */
    public TransitionFactory<? super TranscodeType> transition =
            NoTransition.getFactory();

    /**
     * The class implements Cloneable, so super.clone() cannot throw here. The catch only satisfies
     * the checked exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Never happens.
            throw new RuntimeException(e);
        }
    }

    // The unchecked cast is safe because we always return this as CHILD, which is itself
    // extending TransitionOptions<CHILD, T>.
    @SuppressWarnings("unchecked")
    public final CHILD copy() {
        // This is a shallow copy, so the clone shares the same transition factory object as the
        // original.
        try {
            return (CHILD) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
