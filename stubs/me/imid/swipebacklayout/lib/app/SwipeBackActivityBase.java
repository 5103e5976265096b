// Stands in for me.imid.swipebacklayout.lib.app.SwipeBackActivityBase (ikew0ng/SwipeBackLayout),
// which is not on Maven Central.
package me.imid.swipebacklayout.lib.app;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * What an activity with swipe-back offers.
 */
public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();
}
