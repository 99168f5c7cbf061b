/*
 * A header bar with three clickable sort options, date, name and size, each with an arrow icon. It
 * tracks one active sort type and a direction. Tapping the active option flips the direction;
 * tapping another option makes it active and keeps the current direction. Only the active option's
 * arrow is visible. After each tap the new type and direction go to the optional
 * SortTypeChangeListener. Construction starts with date selected and ascending.
 */
package com.garteto.videocropped.activity.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garteto.videocropped.R;

public class SortListView extends LinearLayout implements View.OnClickListener {

    public static final int SORT_TYPE_DATE = 1;
    public static final int SORT_TYPE_NAME = 2;
    public static final int SORT_TYPE_SIZE = 3;
    private LinearLayout mDateContainer;
    private LinearLayout mNameContainer;
    private LinearLayout mSizeContainer;
    private ImageView mSizeIv;
    private ImageView mNameIv;
    private ImageView mDateIv;
    /**
     * Starts at 0, which matches no SORT_TYPE constant, so the first updateSortImage call from
     * init takes the change branch instead of toggling.
     */
    private int mCurrentSortType;
    private boolean isAscending = true;
    private LinearLayout mRootView;
    private SortTypeChangeListener sortTypeChangeListener;

    public SortListView(Context context) {
        super(context);

        init(context);
    }

    public SortListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SortListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getSortType() {
        return mCurrentSortType;
    }

    public boolean isAscending() {
        return isAscending;
    }

    public void setSortTypeChangeListener(SortTypeChangeListener sortTypeChangeListener) {
        this.sortTypeChangeListener = sortTypeChangeListener;
    }

    private void init(Context context) {
        // With this view as root, the layout is attached to it and the call returns this view, so
        // mRootView is this LinearLayout itself.
        mRootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sort_list_layout,this);
        mDateContainer = mRootView.findViewById(R.id.date_container);
        mDateContainer.setOnClickListener(this);
        mNameContainer = mRootView.findViewById(R.id.name_container);
        mNameContainer.setOnClickListener(this);
        mSizeContainer = mRootView.findViewById(R.id.size_container);
        mSizeContainer.setOnClickListener(this);
        mNameIv = mRootView.findViewById(R.id.name_arrow);
        mDateIv = mRootView.findViewById(R.id.date_arrow);
        mSizeIv = mRootView.findViewById(R.id.size_arrow);
        updateSortImage(SORT_TYPE_DATE);

    }

    /**
     * The same type toggles the direction, and a different type leaves isAscending as it is.
     * Example: starting at date ascending, tapping date gives date descending, then tapping name
     * gives name descending with only the name arrow visible.
     */
    private void updateSortImage(int sortType) {
        if (sortType == mCurrentSortType) {
            isAscending = !isAscending;
            updateArrowImage(sortType,isAscending);
        } else {
            mCurrentSortType = sortType;
            // INVISIBLE rather than GONE keeps the space of the hidden arrows, so the labels do
            // not shift when the selection moves.
            mDateIv.setVisibility(sortType == SORT_TYPE_DATE ? View.VISIBLE : View.INVISIBLE);
            mNameIv.setVisibility(sortType == SORT_TYPE_NAME ? View.VISIBLE : View.INVISIBLE);
            mSizeIv.setVisibility(sortType == SORT_TYPE_SIZE ? View.VISIBLE : View.INVISIBLE);
            updateArrowImage(sortType,isAscending);
        }
    }

    private void updateArrowImage(int sortType,boolean isAscending) {
        // ic_selected marks ascending and ic_share descending; only the arrow for the given type
        // is updated.
        Drawable drawable = getResources().getDrawable(isAscending ? R.mipmap.ic_selected : R.mipmap.ic_share);

        switch (sortType){
            case SORT_TYPE_DATE:
                mDateIv.setImageDrawable(drawable);
                break;
            case SORT_TYPE_SIZE:
                mSizeIv.setImageDrawable(drawable);
                break;
            case SORT_TYPE_NAME:
                mNameIv.setImageDrawable(drawable);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.date_container:
                // State is updated before the listener is called, so the listener receives the
                // direction after the toggle.
                updateSortImage(SORT_TYPE_DATE);
                if(sortTypeChangeListener != null)
                    sortTypeChangeListener.sortTypeChange(SORT_TYPE_DATE,isAscending);
                break;
            case R.id.name_container:
                updateSortImage(SORT_TYPE_NAME);
                if(sortTypeChangeListener != null)
                    sortTypeChangeListener.sortTypeChange(SORT_TYPE_NAME,isAscending);
                break;
            case R.id.size_container:
                updateSortImage(SORT_TYPE_SIZE);
                if(sortTypeChangeListener != null)
                    sortTypeChangeListener.sortTypeChange(SORT_TYPE_SIZE,isAscending);
                break;
        }


    }


    public interface SortTypeChangeListener{
        public void sortTypeChange(int sortType,boolean isAscending);
    }
}
