// Stand-in for co.mobiwise.materialintro.animation.MaterialIntroListener (MaterialIntroView, not
// served by the registry).
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {

    /** Called when the user dismisses the intro; the id is the one given to setUsageId. */
    void onUserClicked(String materialIntroViewId);
}
