// Stand-in for co.mobiwise.materialintro.shape.Focus (MaterialIntroView, not served by the
// registry): how much of the target the focus circle takes in.
package co.mobiwise.materialintro.shape;

public enum Focus {
    /** A circle across the smaller side of the target. */
    MINIMUM
}
