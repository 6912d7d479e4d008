/*
 * Turns a RelativeLayout into a list with pull-to-refresh, using a layout that holds a ListView
 * and a hint bar. The scroll listener records the list's scroll state and resets the hint whenever
 * the list is not being dragged. While a drag is at the very top, the touch listener adds up
 * finger travel in overScrollY and grows the hint up to its measured height. Past that height it
 * pushes the hint down with a top margin capped at 10 dp, and at the cap the text switches to the
 * release prompt. A release at or past the cap calls OnRefreshListener.refresh and resets the
 * hint. A Handler shows a one-time hint for 3 seconds, and alreadyShowPullDownHint gates it.
 */
package com.tutk.appteam;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.SmartHome.R;

public class FloatingSwipeListView extends RelativeLayout {
    /**
     * Cap, in dp, on the top margin that pushes the hint below its full height; pulling at least
     * this far beyond the hint height arms the refresh. At density 2.0 it is 20 px.
     */
    private static final int MAX_MARGIN_TOP_IN_DP = 10;
    /**
     * Message codes for the one-time hint: SHOW pins it visible at the capped margin and schedules
     * CLOSE 3000 ms later.
     */
    private static final int MSG_WHAT_SHOW_PULLDOWN_HINT = 0;
    private static final int MSG_WHAT_CLOSE_PULLDOWN_HINT = 1;

    private ListView listView = null;
    private BaseAdapter listViewAdapter = null;

    /**
     * Last state reported by the scroll listener; the touch listener tracks a pull only while it
     * equals SCROLL_STATE_TOUCH_SCROLL.
     */
    private int scrollState;
    private OnRefreshListener refreshListener = null;

    /**
     * Finger travel in px since the drag reached the top of the list; moving the finger back up
     * subtracts from it.
     */
    private float overScrollY = 0f;
    /**
     * Hint height measured when the pull starts, used as the divisor for how far the hint has
     * opened.
     */
    private int pullDownHintHeight = 0;
    private float prevY = 0f;
    /**
     * True once the current drag has reached the top and the hint has been collapsed to zero
     * height so it can grow.
     */
    private boolean overScroll = false;

    private RelativeLayout pullDownHint;
    private TextView pullDownHintText;
    private RelativeLayout.LayoutParams params;
    /**
     * Becomes true when the one-time hint is closed, by the timed CLOSE or by the first drag, and
     * from then on makes showPullDownHint do nothing.
     */
    private boolean alreadyShowPullDownHint = false;
    private boolean pullDownEnable = true;

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that builds this
     * view and handles both messages there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SHOW_PULLDOWN_HINT:
                    params = (LayoutParams) pullDownHint.getLayoutParams();
                    params.setMargins(0, (int) convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP), 0, 0);
                    pullDownHint.setLayoutParams(params);
                    pullDownHint.setVisibility(View.VISIBLE);

                    handler.sendMessageDelayed(handler.obtainMessage(MSG_WHAT_CLOSE_PULLDOWN_HINT), 3000);
                    break;
                case MSG_WHAT_CLOSE_PULLDOWN_HINT: // 關閉PullDown Refresh
                    // 復原參數
                    params = (LayoutParams) pullDownHint.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    pullDownHint.setLayoutParams(params);
                    pullDownHint.setVisibility(View.INVISIBLE);
                    alreadyShowPullDownHint = true;

                    break;
                default:
                    break;
            }
        }
    };

    public FloatingSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FloatingSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingSwipeListView(Context context) {
        super(context);
        init();
    }

    /**
     * Inflates with attachToRoot true so the layout's children become children of this view; the
     * findViewById calls and initListView rely on that and must come after it.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.floating_swipe_list_view, this, true);

        pullDownHint = (RelativeLayout) findViewById(R.id.pullDownWidget);
        pullDownHintText = (TextView) findViewById(R.id.msg);

        initListView();
    }

    /**
     * applyDimension multiplies dp by the display density: 10 dp at density 2.0 gives 20 px.
     */
    private static float convertDPtoPX(Context context, int dp) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Returns to the idle look: clears drag tracking, hides the hint, restores wrap-content height
     * and zero margin, and puts back the pull prompt and down icon. Runs when the list is not
     * being dragged, when a drag leaves the top, and after each release.
     */
    private void resetPullDownRefresh() {
        overScroll = false;
        overScrollY = 0f;
        prevY = 0f;
        pullDownHintHeight = 0;

        pullDownHint.setVisibility(View.INVISIBLE);
        params = (LayoutParams) pullDownHint.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        params.setMargins(0, 0, 0, 0);
        pullDownHint.setLayoutParams(params);

        pullDownHintText.setText(getResources().getString(R.string.pull_to_refresh));
        pullDownHintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pulldown_down, 0, 0, 0);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lstGatewayList);
        setListViewAdapter();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (pullDownEnable) {
                    // Idle or fling states end any pull in progress.
                    if (scrollState != SCROLL_STATE_TOUCH_SCROLL)
                        resetPullDownRefresh();
                    FloatingSwipeListView.this.scrollState = scrollState;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pullDownEnable) {
                    int scrolly = 0;
                    // onTouch sees the state last reported by the scroll listener, so a pull is
                    // tracked only after the list itself has reported a touch drag.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        // A drag while the one-time hint is still pending or showing closes it at
                        // once and drops the queued CLOSE message.
                        if (!alreadyShowPullDownHint) {
                            handler.removeMessages(MSG_WHAT_CLOSE_PULLDOWN_HINT);

                            // 復原參數
                            params = (LayoutParams) pullDownHint.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            pullDownHint.setLayoutParams(params);
                            pullDownHint.setVisibility(View.INVISIBLE);
                            alreadyShowPullDownHint = true;
                        }

                        View c = listView.getChildAt(0);
                        if (c != null) {
                            // Estimates the scroll offset from the first visible row, assuming
                            // every row has its height; the result is 0 when row 0 sits flush with
                            // the top. Example: row 2 first, 50 px tall, top at -10 gives 10 + 100
                            // = 110.
                            scrolly = -c.getTop() + listView.getFirstVisiblePosition() * c.getHeight();
                            if (scrolly == 0) {
                                // First event at the top: remember the hint's measured height,
                                // then collapse the hint to 0 and show it so it can grow with the
                                // finger. overScrollY stays 0 on this event because prevY is set
                                // only below.
                                if (!overScroll) {
                                    overScroll = true;
                                    pullDownHintHeight = pullDownHint.getMeasuredHeight();

                                    params = (LayoutParams) pullDownHint.getLayoutParams();
                                    params.height = 0;
                                    pullDownHint.setLayoutParams(params);
                                    pullDownHint.setVisibility(View.VISIBLE);
                                } else {
                                    float y = event.getY();
                                    overScrollY += y - prevY;
                                }
                                prevY = event.getY();

                                // Fraction of the hint revealed. A measured height of 0 gives
                                // Infinity or NaN in float arithmetic rather than an exception.
                                float proportion = overScrollY / pullDownHintHeight;

                                // Fully open: the pull beyond the hint's height becomes a top
                                // margin, capped at 10 dp. With height 60 px at density 2.0,
                                // overScrollY 70 gives a 10 px margin and the pull prompt;
                                // overScrollY 85 gives 20 px and the release prompt.
                                if (proportion >= 1) {
                                    params = (LayoutParams) pullDownHint.getLayoutParams();
                                    params.height = LayoutParams.WRAP_CONTENT;

                                    if (overScrollY - pullDownHintHeight >= convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP)) {
                                        params.setMargins(0, (int) convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP), 0, 0);
                                        pullDownHintText.setText(getResources().getString(R.string.release_to_refresh));
                                        pullDownHintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pulldown_up, 0, 0, 0);
                                    } else {
                                        params.setMargins(0, (int) (overScrollY - pullDownHintHeight), 0, 0);
                                        pullDownHintText.setText(getResources().getString(R.string.pull_to_refresh));
                                        pullDownHintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pulldown_down, 0, 0, 0);
                                    }
                                    pullDownHint.setLayoutParams(params);
                                } else {
                                    params = (LayoutParams) pullDownHint.getLayoutParams();
                                    // Partly open: height scales with the fraction, so overScrollY
                                    // 30 of 60 px gives 30 px; max keeps it from going negative
                                    // after an upward drag.
                                    params.height = Math.max(0, (int) (pullDownHintHeight * proportion));
                                    pullDownHintText.setText(getResources().getString(R.string.pull_to_refresh));
                                    pullDownHintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pulldown_down, 0, 0, 0);
                                    pullDownHint.setLayoutParams(params);
                                }
                            } else {
                                resetPullDownRefresh();
                            }
                        }
                    } else {
                        resetPullDownRefresh();
                    }
                    // A release fires the listener only under the same past-the-cap condition that
                    // shows the release prompt, then always resets so the next gesture starts from
                    // zero.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (overScrollY - pullDownHintHeight >= convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP)) {
                            if (refreshListener != null)
                                refreshListener.refresh();
                        }
                        resetPullDownRefresh();
                    }
                }
                // Returning false leaves the event to the ListView, so normal scrolling still
                // works.
                return false;
            }

        });
    }


    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setOnRefershListener(OnRefreshListener l) {
        refreshListener = l;
    }

    public void setListViewAdapter(BaseAdapter adapter) {
        listViewAdapter = adapter;
        setListViewAdapter();
    }

    public void clearListViewContent() {
        listViewAdapter = null;
        setListViewAdapter();
    }

    /**
     * Applies the stored adapter; when it is null, the list is left empty.
     */
    public void setListViewAdapter() {
        listView.setAdapter(listViewAdapter);
    }

    /**
     * Does nothing when no adapter is set.
     */
    public void refreshListView() {
        if (listViewAdapter != null)
            listViewAdapter.notifyDataSetChanged();
    }

    public void showPullDownHint() {
        // Posts SHOW to the handler, which runs it later rather than inside this call; once the
        // hint has been closed this does nothing.
        if (!alreadyShowPullDownHint) {
            Message msg = handler.obtainMessage(MSG_WHAT_SHOW_PULLDOWN_HINT);
            msg.sendToTarget();
        }
    }

    public interface OnRefreshListener {
        public void refresh();
    }
}
