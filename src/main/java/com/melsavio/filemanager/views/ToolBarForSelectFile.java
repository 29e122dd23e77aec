/*
 * A toolbar for the file-selection screen that switches between two rows, mNormalView and
 * mSearchView, the second holding a search text field. The constructor inflates its layout into
 * itself and binds the annotated fields, so they can be used as soon as construction ends. Clicks
 * and search-field events reach a MainToolBar only after setBrother supplies one. The other
 * methods update button icons, enabled state and which row is visible.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.callback.ListState;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;

public class ToolBarForSelectFile extends LinearLayout {
    private ListState fileSession;
    private MainToolBar.ToolBarListener navigator;
    private Context context;

    public ToolBarForSelectFile(Context context, ListState fileSession, MainToolBar.ToolBarListener navigator) {
        super(context, null);
        this.fileSession = fileSession;
        this.navigator = navigator;
        this.context = context;

        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // returned root is this same view.
        View root = LayoutInflater.from(context).inflate(R.layout.tool_bar_for_select_file, this, true);

        ButterKnife.bind(this, root);
    }

    private MainToolBar listener;

    /**
     * Until this is called, clicks are ignored. The same MainToolBar is registered on the search
     * field for its listener, focus-change and editor-action callbacks.
     */
    public void setBrother(MainToolBar listener) {
        this.listener = listener;
        this.mTextSearch2.setListener(listener);
        this.mTextSearch2.setOnFocusChangeListener(listener);
        this.mTextSearch2.setOnEditorActionListener(listener);
    }

    public void clearSearchFocus() {
        mTextSearch2.clearFocus();
        DeviceUtils.hideSoftInput(mTextSearch2);
    }


    @OnClick({R.id.go_back, R.id.view_type, R.id.img_search, R.id.img_search2, R.id.cancel_search})
    public void onClick(View view) {
        if (listener != null) {
            // The search icon first tells the MainToolBar to hide search; then every id is passed
            // on to its onClick.
            if (view.getId() == R.id.img_search) {
                listener.setSearchVisible(false);
            }
            listener.onClick(view);
        }
    }

    public void updateBackButton() {
        // Only the disabled branch clears hover state; enabling leaves hover as it is.
        if (navigator.isBackDisabled()) {
            mGoBack.setImageResource(R.drawable.arrow_left_disable);
            mGoBack.setEnabled(false);
            mGoBack.setHovered(false);
            mGoBack.setFocusable(false);
        } else {
            mGoBack.setImageResource(R.drawable.arrow_left);
            mGoBack.setEnabled(true);
            mGoBack.setFocusable(true);
        }
    }

    public void setViewTypeEnable(boolean enable) {
        mViewType.setEnabled(enable);
        mViewType.setFocusable(enable);
    }

    public void setViewShowType(MainToolBar.ViewShowType type) {
        // Any other type leaves the current icon unchanged; a null type throws
        // NullPointerException from the enum switch.
        switch (type) {
            case GRID:
                mViewType.setImageResource(R.drawable.selector_view_grid);
                break;
            case LIST:
                mViewType.setImageResource(R.drawable.selector_view_list);
                break;
            case SIMPLE_LIST:
                mViewType.setImageResource(R.drawable.selector_view_xlist);
                break;
        }
    }

    public void setSearchMode(boolean search) {
        // true shows mNormalView, hides mSearchView and empties the query; false shows the search
        // row and requests focus for the text field.
        if (search) {
            mNormalView.setVisibility(View.VISIBLE);
            mSearchView.setVisibility(View.GONE);
            mTextSearch2.setText("");
        } else {
            mNormalView.setVisibility(View.GONE);
            mSearchView.setVisibility(View.VISIBLE);
            mTextSearch2.requestFocus();
        }
    }

    @BindView(R.id.go_back)
    ImageButton mGoBack;

    @BindView(R.id.view_type)
    ImageButton mViewType;

    @BindView(R.id.img_search)
    ImageView mImgSearch;

    @BindView(R.id.normal_view)
    LinearLayout mNormalView;

    @BindView(R.id.img_search2)
    ImageView mImgSearch2;

    @BindView(R.id.text_search2)
    PEditText mTextSearch2;

    @BindView(R.id.cancel_search)
    ImageView mCancelSearch;

    @BindView(R.id.search_view)
    LinearLayout mSearchView;
}
