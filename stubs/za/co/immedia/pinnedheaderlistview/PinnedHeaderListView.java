// Stands in for za.co.immedia.pinnedheaderlistview.PinnedHeaderListView (JimiSmith/PinnedHeaderListView),
// which is not on Maven Central.
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a SectionedBaseAdapter that keeps the header of the top section drawn at the top,
 * pushed up by the next section's header as it arrives.
 */
public class PinnedHeaderListView extends ListView {
    private View mPinnedHeader;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private SectionedBaseAdapter getSectionedAdapter() {
        return toSectionedAdapter(getAdapter());
    }

    private static SectionedBaseAdapter toSectionedAdapter(ListAdapter adapter) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SectionedBaseAdapter adapter = getSectionedAdapter();
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || getChildCount() == 0 || position < 0 || position >= adapter.getCount()) {
            return;
        }
        // The top row is a header sitting at the very top: it is its own pinned header.
        if (adapter.isSectionHeader(position) && getChildAt(0).getTop() >= 0) {
            return;
        }

        int section = adapter.getSectionForPosition(position);
        mPinnedHeader = adapter.getSectionHeaderView(section, mPinnedHeader, this);
        measurePinnedHeader(mPinnedHeader);

        // Push the pinned header up when the next section's header reaches it.
        int headerOffset = 0;
        int headerHeight = mPinnedHeader.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            int childPosition = position + i;
            if (childPosition >= adapter.getCount()) {
                break;
            }
            if (adapter.isSectionHeader(childPosition)) {
                int top = getChildAt(i).getTop();
                if (top < headerHeight) {
                    headerOffset = top - headerHeight;
                }
                break;
            }
        }

        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), headerOffset);
        canvas.clipRect(0, 0, mPinnedHeader.getMeasuredWidth(), headerHeight);
        mPinnedHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void measurePinnedHeader(View header) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int heightSpec;
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * Turns a list click into onItemClick(section, position) for items or onSectionClick(section)
     * for section headers. Clicks on the list's own header and footer views are not passed on.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
            int position = rawPosition;
            if (listAdapter instanceof HeaderViewListAdapter) {
                position -= ((HeaderViewListAdapter) listAdapter).getHeadersCount();
            }
            SectionedBaseAdapter adapter = toSectionedAdapter(listAdapter);
            if (adapter == null || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int section = adapter.getSectionForPosition(position);
            int positionInSection = adapter.getPositionInSectionForPosition(position);
            if (positionInSection == -1) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, positionInSection, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }
}
