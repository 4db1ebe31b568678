// Stand-in for co.mobiwise.materialintro.shape.FocusGravity (MaterialIntroView, not served by the
// registry): where on the target the focus circle sits.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
