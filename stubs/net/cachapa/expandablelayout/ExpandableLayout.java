// Stand-in for the expandablelayout library (not served): a frame that shows its children when
// expanded and hides them when collapsed. It starts collapsed; changes are immediate.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    private boolean expanded = false;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The change takes effect at once here, unlike the library, where expand() and collapse()
     * animate by default.
     */
    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    /** The stand-in does not animate, so both ways of collapsing are the same. */
    public void collapse(boolean animate) {
        setExpanded(false);
    }

    private void setExpanded(boolean expand) {
        expanded = expand;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expand ? View.VISIBLE : View.GONE);
        }
        requestLayout();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
