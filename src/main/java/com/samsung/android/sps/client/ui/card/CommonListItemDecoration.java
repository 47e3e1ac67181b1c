/*
 * Adds dividers and drag-to-reorder to a list: onDrawOver draws a divider under each row except
 * the last item and section rows, then paints a snapshot of the dragged row on top. A drag starts
 * when setDragMode captures a row into a floating bitmap. onInterceptTouchEvent then claims the
 * gesture and starts ScrollHandler. onTouchEvent moves the snapshot with the finger, and
 * getItemOffsets shifts the neighbouring rows to open a gap. On release, getNewPosition turns the
 * snapshot's place into a drop index for OnItemMovedListener. setDragMode must run before the
 * touch path, because it creates mFloatingItemBounds, which the other methods read.
 */
package com.samsung.android.sps.client.ui.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sps.R;

import java.util.ArrayList;

public class CommonListItemDecoration extends RecyclerView.g implements RecyclerView.k {
    private static final float AUTO_SCROLL_SPEED = 0.1f;
    private static final float AUTO_SCROLL_WINDOW = 0.1f;
    private static final float FLOATING_ITEM_ALPHA = 0.8f;
    private static final String TAG = CommonListItemDecoration.class.getSimpleName();
    /**
     * Section bounds around the dragged row, found during getItemOffsets and read later by
     * getNewPosition; Integer.MAX_VALUE means none below.
     */
    int mBottomIndex;
    private boolean mChangeDragMode;
    private Context mContext;
    private Drawable mDivider;
    private OnDragStateChangedListener mDragStateChangedListener;
    /**
     * Y where the drag began; scrollListener shifts it by each scroll delta so it stays on the
     * same content.
     */
    private int mFingerAnchorY;
    /**
     * Distance from the finger down to the snapshot's top, less the shadow padding, so the
     * snapshot does not jump when the drag starts.
     */
    private int mFingerOffsetInViewY;
    private int mFingerY;
    private Rect mFloatingItemBounds;
    private BitmapDrawable mFloatingItemDrawable;
    /**
     * Bounds captured at drag start; their height stays fixed and is used to size and clamp the
     * moving bounds.
     */
    private Rect mFloatingItemStartedBounds;
    int mHeaderIndex;
    private boolean mIsDragMode;
    private boolean mIsNeedDivider;
    private OnItemMovedListener mMoveInterface;
    private RecyclerView mRecyclerView;
    private int mRoofHeight;
    /**
     * -1 means no row is being dragged; each reset path writes -1 back.
     */
    private int mSelectedDragItemPos = -1;
    private View mSelectedView;
    private ScrollHandler mScrollHandler;
    private ArrayList<Integer> mSections;
    private int mSize;
    private boolean mWithActionbar;
    private boolean mIsWithHeader = false;
    RecyclerView.l scrollListener = new RecyclerView.l() {
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            CommonListItemDecoration.this.mFingerAnchorY = CommonListItemDecoration.this.mFingerAnchorY - dy;
        }
    };
    Paint bgColor = new Paint();

    /**
     * Runs a self-reposting loop on the main looper: each message scrolls by the current amount
     * and queues the next message 5 ms later, until stopScroll clears the flag.
     */
    private class ScrollHandler extends Handler {
        private boolean mIsScrolling = false;
        private float mScrollAmount = 0.0f;

        public ScrollHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isScrolling()) {
                // The float amount is truncated, so an amount between -1 and 1 scrolls nothing on
                // that tick.
                CommonListItemDecoration.this.mRecyclerView.scrollBy(0, (int) this.mScrollAmount);
                CommonListItemDecoration.this.mRecyclerView.A();
                sendEmptyMessageDelayed(0, 5);
                return;
            }
            Log.d(CommonListItemDecoration.TAG, "auto scroll Stopped");
        }

        public void startScroll() {
            if (!isScrolling()) {
                Log.d(CommonListItemDecoration.TAG, "start auto scroll.");
                this.mIsScrolling = true;
                sendEmptyMessage(0);
            }
        }

        public void stopScroll() {
            Log.d(CommonListItemDecoration.TAG, "stop auto scroll.");
            this.mIsScrolling = false;
            setScrollAmount(0.0f);
            // Removing the pending message ends the loop at once instead of waiting for the next
            // tick to see the cleared flag.
            removeMessages(0);
        }

        public void setScrollAmount(float amount) {
            this.mScrollAmount = amount;
        }

        public boolean isScrolling() {
            return this.mIsScrolling;
        }
    }

    public interface OnDragStateChangedListener {
        void onDragStart();

        void onDragStop();
    }

    public interface OnItemMovedListener {
        void onItemMoved(int fromPosition, int toPosition);
    }

    public CommonListItemDecoration(Context context, int size, boolean isDragMode, RecyclerView rv, boolean withActionbar) {
        this.mIsDragMode = isDragMode;
        this.mContext = context;
        this.mSize = size;
        this.mWithActionbar = withActionbar;
        this.mRecyclerView = rv;
        this.mSections = new ArrayList<>();
        // The main looper puts the scroll ticks on the thread that handles touch and layout.
        this.mScrollHandler = new ScrollHandler(Looper.getMainLooper());
        this.mDivider = this.mContext.getResources().getDrawable(R.drawable.common_list_divider);
    }

    public void updateItemCount(int size) {
        this.mSize = size;
    }

    /**
     * The list is kept as given, so later changes to it change which positions count as sections.
     */
    public void setWithHeader(boolean withSection, ArrayList<Integer> sections) {
        this.mIsWithHeader = withSection;
        this.mSections = sections;
    }

    /**
     * Stores the status bar height in mRoofHeight, which the bottom auto-scroll check adds to the
     * finger Y; the display height is read, and the method returns 0 in every case.
     */
    private int calculatePaddingSize(Context context, boolean withActionbar) {
        int statusBarHeight = getStatusBarHeight();
        getDisplayHeight(context);
        this.mRoofHeight = statusBarHeight;
        return 0;
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform's own dimension; if it is absent, the height stays 0.
        int resourceId = this.mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = this.mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Shifts each visible row toward the dragged row by half of its overlap with the snapshot, so
     * a gap opens where the snapshot would land.
     */
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.s state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.g(view) != -1) {
            state.i();
            if (this.mIsDragMode) {
                Rect floatingItemBounds;
                int floatingItemMiddleY;
                // A section row cannot be dragged; finding one ends drag mode and leaves the
                // offsets untouched.
                if (this.mIsWithHeader && this.mSections != null) {
                    for (int i = 0; i < this.mSections.size(); i++) {
                        if (this.mSelectedDragItemPos == ((Integer) this.mSections.get(i)).intValue()) {
                            this.mChangeDragMode = false;
                            return;
                        }
                    }
                }
                int offset = outRect.top;
                int adapterPosition;
                if (this.mSelectedDragItemPos != -1) {
                    adapterPosition = parent.g(view);
                    if (adapterPosition == this.mSelectedDragItemPos) {
                        // The dragged row is hidden in place while its snapshot is drawn over the
                        // list.
                        view.setVisibility(4);
                    } else {
                        view.setVisibility(0);
                        // Searches for the nearest section header above the dragged item and the
                        // nearest at or below it. The checks below treat -1 and Integer.MAX_VALUE
                        // as "none found".
                        this.mHeaderIndex = -1;
                        this.mBottomIndex = Integer.MAX_VALUE;
                        // With sections [0, 4, 9] and row 6 dragged, mHeaderIndex becomes 4 and
                        // mBottomIndex becomes 9, so only rows 5 to 8 move.
                        if (this.mIsWithHeader && this.mSections != null) {
                            for (int j = 0; j < this.mSections.size(); j++) {
                                if (((Integer) this.mSections.get(j)).intValue() < this.mSelectedDragItemPos) {
                                    if (this.mHeaderIndex < ((Integer) this.mSections.get(j)).intValue()) {
                                        this.mHeaderIndex = ((Integer) this.mSections.get(j)).intValue();
                                    }
                                } else if (this.mBottomIndex > ((Integer) this.mSections.get(j)).intValue()) {
                                    this.mBottomIndex = ((Integer) this.mSections.get(j)).intValue();
                                }
                            }
                            // Items outside the dragged item's section are not shifted
                            if ((this.mHeaderIndex > -1 && this.mHeaderIndex >= adapterPosition) || (this.mBottomIndex < Integer.MAX_VALUE && this.mBottomIndex <= adapterPosition)) {
                                return;
                            }
                        }
                        floatingItemBounds = this.mFloatingItemBounds;
                        // floatingItemMiddleY is the snapshot's bottom edge here: top plus height.
                        floatingItemMiddleY = floatingItemBounds.top + this.mFloatingItemBounds.height();
                        // Example for a row below the drag: snapshot top 300 and height 100 give
                        // 400. If the row's top is 350, the gap is (400 - 350) / 2 = 25. Top
                        // becomes -25 and bottom +25, so the row moves up 25 while later rows keep
                        // their place. The gap is capped at height plus offset.
                        if (adapterPosition > this.mSelectedDragItemPos && floatingItemMiddleY > view.getTop()) {
                            float gap = ((float) (floatingItemMiddleY - view.getTop())) / 2.0f;
                            if (gap > ((float) (this.mFloatingItemBounds.height() + offset))) {
                                gap = (float) (this.mFloatingItemBounds.height() + offset);
                            }
                            outRect.top = (int) (((float) outRect.top) - gap);
                            outRect.bottom = (int) (((float) outRect.bottom) + gap);
                        }
                        // For rows above the drag, the row's own bottom edge is compared with the
                        // snapshot's top, and the row is pushed down by half the overlap, at most
                        // one snapshot height.
                        floatingItemMiddleY = view.getTop() + view.getHeight();
                        if (adapterPosition < this.mSelectedDragItemPos && floatingItemMiddleY > this.mFloatingItemBounds.top) {
                            float gap = ((float) (floatingItemMiddleY - this.mFloatingItemBounds.top)) / 2.0f;
                            if (gap > ((float) this.mFloatingItemBounds.height())) {
                                gap = (float) this.mFloatingItemBounds.height();
                            }
                            outRect.top = (int) (((float) outRect.top) + gap);
                            outRect.bottom = (int) (((float) outRect.bottom) - gap);
                        }
                    }
                } else {
                    view.setVisibility(0);
                }
            }
        }
    }

    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.s state) {
        int i;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.g(child);
            // No divider is drawn under the adapter's last item.
            if (position != parent.getAdapter().getItemCount() - 1) {
                android.support.v7.widget.RecyclerView.LayoutParams params = (android.support.v7.widget.RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = this.mDivider.getIntrinsicHeight() + top;
                boolean isSection = false;
                if (this.mIsWithHeader && this.mSections != null) {
                    for (int j = 0; j < this.mSections.size(); j++) {
                        if (((Integer) this.mSections.get(j)).intValue() == position) {
                            isSection = true;
                        }
                    }
                }
                if (!isSection) {
                    this.mDivider.setBounds(left, top, right, bottom);
                    this.mDivider.draw(canvas);
                }
            }
        }
        // Drawn after the dividers, so the snapshot covers them; alpha is on the 0–255 scale, and
        // color 0 is fully transparent.
        if (this.mFloatingItemDrawable != null) {
            this.mFloatingItemDrawable.setAlpha(204);
            this.bgColor.setColor(0);
            canvas.drawRect(this.mFloatingItemBounds, this.bgColor);
            this.mFloatingItemDrawable.draw(canvas);
        }
    }

    /**
     * Records both start and current bounds from the view's layout box and renders the view into
     * an ARGB_8888 bitmap of that size; a view with zero width or height makes createBitmap throw.
     */
    private BitmapDrawable createFloatingBitmap(View v) {
        this.mFloatingItemStartedBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        this.mFloatingItemBounds = new Rect(this.mFloatingItemStartedBounds);
        Bitmap b = Bitmap.createBitmap(this.mFloatingItemStartedBounds.width(), this.mFloatingItemStartedBounds.height(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        BitmapDrawable drawable = new BitmapDrawable(v.getResources(), b);
        drawable.setBounds(this.mFloatingItemBounds);
        return drawable;
    }

    /**
     * Acts only while a drag is active: it moves the snapshot, ends the drag on up or cancel, and
     * otherwise sets the auto-scroll speed.
     */
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (this.mChangeDragMode) {
            if (this.mFloatingItemDrawable != null) {
                // Uses the finger Y stored by the previous event, because mFingerY is updated
                // further down.
                this.mFloatingItemBounds.top = this.mFingerY - this.mFingerOffsetInViewY;
                // The snapshot may go at most half its height above the list top: height 120 stops
                // the top at -60.
                if (this.mFloatingItemBounds.top < (-this.mFloatingItemStartedBounds.height()) / 2) {
                    this.mFloatingItemBounds.top = (-this.mFloatingItemStartedBounds.height()) / 2;
                }
                this.mFloatingItemBounds.bottom = this.mFloatingItemBounds.top + this.mFloatingItemStartedBounds.height();
                this.mFloatingItemDrawable.setBounds(this.mFloatingItemBounds);
            }
            // Action 1 is ACTION_UP and 3 is ACTION_CANCEL; both restore the row, but only an up
            // can move an item.
            if (e.getAction() == 1 || e.getAction() == 3) {
                this.mScrollHandler.stopScroll();
                if (this.mSelectedView != null) {
                    this.mSelectedView.setAlpha(1.0f);
                    this.mSelectedView = null;
                }
                if (e.getAction() == 1 && this.mSelectedDragItemPos != -1) {
                    int newPosition = getNewPosition(rv);
                    // A result equal to the item count is pulled back to the last valid index.
                    if (newPosition == this.mSize) {
                        newPosition--;
                    }
                    this.mHeaderIndex = -1;
                    this.mBottomIndex = Integer.MAX_VALUE;
                    // Dropping onto the same place resets state without calling the listener.
                    if (newPosition == this.mSelectedDragItemPos) {
                        setIsDragging(false);
                        this.mSelectedDragItemPos = -1;
                        this.mFloatingItemDrawable = null;
                        this.mChangeDragMode = false;
                        rv.A();
                        return;
                    } else if (this.mMoveInterface != null && newPosition > -1) {
                        this.mMoveInterface.onItemMoved(this.mSelectedDragItemPos, newPosition);
                    }
                }
                setIsDragging(false);
                this.mSelectedDragItemPos = -1;
                this.mFloatingItemDrawable = null;
                this.mChangeDragMode = false;
                rv.A();
                return;
            }
            this.mFingerY = (int) e.getY();
            // Auto scroll when the floating item nears the top or bottom edge
            float adjustScrollAmount = 0.0f;
            // Example: list height 1000, finger at 850, snapshot 100, roof 0. Then 950 exceeds 900
            // by 50, so each tick scrolls 0.1 * 50 = 5 px down. A finger at 150 is below 0.1 *
            // 1000 + 100 = 200, giving -5 px, which scrolls up.
            if (((float) ((this.mFingerY + this.mFloatingItemBounds.height()) + this.mRoofHeight)) > ((float) rv.getHeight()) * 0.9f) {
                adjustScrollAmount = ((float) ((this.mFingerY + this.mFloatingItemBounds.height()) + this.mRoofHeight)) - ((float) rv.getHeight()) * 0.9f;
            } else if (((float) this.mFingerY) < ((float) rv.getHeight()) * 0.1f + this.mFloatingItemBounds.height()) {
                adjustScrollAmount = ((float) this.mFingerY) - (((float) rv.getHeight()) * 0.1f + this.mFloatingItemBounds.height());
            }
            // A zero amount leaves the loop running but scrolling nothing, until the finger leaves
            // the edge bands or the drag ends.
            this.mScrollHandler.setScrollAmount(AUTO_SCROLL_SPEED * adjustScrollAmount);
        }
    }

    // Finds the drop position from the visible children around the floating item's middle
    private int getNewPosition(RecyclerView rv) {
        // maxR is the largest position whose middle is above the snapshot's middle; minHat is the
        // smallest at or below it. Their starting values mean none found, although maxR starts at
        // 0.
        int minHat = Integer.MAX_VALUE;
        int maxR = 0;
        float floatTop = (float) (this.mFloatingItemBounds.top + (this.mFloatingItemBounds.height() / 2));
        int count = rv.getLayoutManager().G();
        for (int i = 0; i < count; i++) {
            View v = rv.getLayoutManager().j(i);
            // Skips invisible rows, which includes the hidden dragged row; 0 is View.VISIBLE.
            if (v.getVisibility() == 0) {
                int p = rv.g(v);
                if (p != this.mSelectedDragItemPos) {
                    float dividerHei = (float) v.getHeight();
                    float dividerMiddle = (float) (v.getTop() + ((int) (dividerHei / 2.0f)));
                    if (floatTop > dividerMiddle) {
                        if (p > maxR) {
                            maxR = p;
                        }
                    } else if (floatTop <= dividerMiddle && p < minHat) {
                        minHat = p;
                    }
                }
            }
        }
        // Clamps the drop inside the dragged row's section, using the bounds left by the last
        // getItemOffsets pass: just after the header, or just before the next section.
        if (this.mIsWithHeader) {
            if (this.mHeaderIndex == 0 && maxR == 0) {
                return 1;
            }
            if (this.mHeaderIndex > 0 && maxR <= this.mHeaderIndex) {
                return this.mHeaderIndex + 1;
            }
            if (this.mBottomIndex < Integer.MAX_VALUE && minHat >= this.mBottomIndex) {
                return this.mBottomIndex - 1;
            }
        }
        // Dragging row 2 down so that the snapshot's middle sits above row 6 gives minHat 6 and a
        // result of 5. Dragging row 5 up to above row 2 gives minHat 2 and a result of 2.
        if (minHat != Integer.MAX_VALUE) {
            return (minHat < this.mSelectedDragItemPos ? minHat + 1 : minHat) - 1;
        } else if (maxR < this.mSelectedDragItemPos) {
            return maxR + 1;
        } else {
            return maxR;
        }
    }

    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * During drag mode with a selected view, any action other than up or cancel starts the drag.
     * Up or cancel before that restores the row and clears the state. Both branches return true.
     */
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (this.mChangeDragMode && this.mSelectedView != null) {
            if (e.getAction() != 1) {
                if (e.getAction() != 3) {
                    setIsDragging(true);
                    this.mFingerAnchorY = (int) e.getY();
                    // The shadow padding dimension is subtracted so the snapshot lines up with the
                    // visible card rather than with its padded top.
                    this.mFingerOffsetInViewY = (this.mFingerAnchorY - this.mSelectedView.getTop()) - this.mContext.getResources().getDimensionPixelSize(R.dimen.card_stack_item_shadow_top_padding);
                    this.mFingerY = this.mFingerAnchorY;
                    this.mScrollHandler.startScroll();
                    return true;
                }
            }
            if (this.mSelectedView != null) {
                this.mSelectedView.setAlpha(1.0f);
                this.mSelectedView = null;
            }
            setIsDragging(false);
            this.mSelectedDragItemPos = -1;
            this.mFloatingItemDrawable = null;
            this.mChangeDragMode = false;
            rv.A();
            return true;
        }
        return false;
    }

    private void setIsDragging(boolean isDrag) {
        if (this.mDragStateChangedListener != null) {
            if (isDrag) {
                this.mDragStateChangedListener.onDragStart();
            } else {
                this.mDragStateChangedListener.onDragStop();
            }
        }
    }

    public void setDivider(int id) {
        this.mDivider = this.mContext.getResources().getDrawable(id);
    }

    public RecyclerView.l getScrollListener() {
        return this.scrollListener;
    }

    /**
     * Does nothing unless the decoration was built with isDragMode. It refuses section rows,
     * restores the alpha of any earlier selected view, dims the new one to FLOATING_ITEM_ALPHA and
     * snapshots it.
     */
    public void setDragMode(boolean changeDragMode, View selectedView) {
        if (this.mIsDragMode) {
            this.mSelectedDragItemPos = this.mRecyclerView.g(selectedView);
            if (this.mIsWithHeader && this.mSections != null) {
                for (int i = 0; i < this.mSections.size(); i++) {
                    if (this.mSelectedDragItemPos == ((Integer) this.mSections.get(i)).intValue()) {
                        this.mChangeDragMode = false;
                        return;
                    }
                }
            }
            if (this.mSelectedView != null) {
                this.mSelectedView.setAlpha(1.0f);
            }
            this.mSelectedView = selectedView;
            this.mChangeDragMode = changeDragMode;
            selectedView.setAlpha(FLOATING_ITEM_ALPHA);
            // The view is snapshotted after being dimmed, so the floating bitmap also carries the
            // 0.8 alpha.
            this.mFloatingItemDrawable = createFloatingBitmap(selectedView);
        }
    }

    public void setOnItemMovedListener(OnItemMovedListener l) {
        this.mMoveInterface = l;
    }

    public void setOnDragStateChangedListener(OnDragStateChangedListener l) {
        this.mDragStateChangedListener = l;
    }
}
