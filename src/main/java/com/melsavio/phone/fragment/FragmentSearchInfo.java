/*
 * Shows search progress as a sentence with the hit count coloured, plus one button that stops a
 * running search or closes a finished one. showSearching, updateCount and showSearchOver need the
 * views from onCreateView. They set the searching flag that onClick uses to choose which
 * SearchActionListener method to call.
 */
package com.melsavio.phone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;

public class FragmentSearchInfo extends Fragment {

  @BindView(R.id.search_result_content)
  TextView searchResultContent;
  @BindView(R.id.search_cancel_button)
  Button searchCancelButton;
  @BindView(R.id.search_result_view)
  LinearLayout searchResultView;

  protected Unbinder unbinder;

  /**
   * True from showSearching until showSearchOver or resetSearching, and it decides what the button
   * does.
   */
  boolean searching = false;

  SearchActionListener listener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.search_result_new, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  /**
   * Starts the display at a count of 0 and gives the button focus.
   */
  public void showSearching(String searchIndex) {
    searchResultContent.setText(buildResultText(searchIndex, "0", false));
    searchCancelButton.setText(R.string.search_button_cacel);
    searchCancelButton.requestFocus();
    searching = true;
  }

  public void updateCount(String searchIndex, int count) {
    searchResultContent.setText(buildResultText(searchIndex, String.valueOf(count), false));
  }

  public void showSearchOver(String searchIndex, int count) {
    searchResultContent.setText(buildResultText(searchIndex, String.valueOf(count), true));
    searchCancelButton.setText(R.string.search_button_over);
    searching = false;
  }

  public void resetSearching() {
    searching = false;
  }

  /**
   * Builds the text as prefix, count, a space and a tail, colouring only the count with
   * 0xffff0000. Example: an 11-character formatted prefix becomes 12 characters with its added
   * space, so a count of "25" is coloured over 12 to 14.
   */
  private SpannableString buildResultText(String searchIndex, String count, boolean over) {

    int source = R.string.search_result_prefix;
    if (over) {
      source = R.string.search_result_ok_prefix;
    }

    // The search text is shortened by DeviceUtils.truncateText with a limit of 20 before it is
    // formatted into the prefix.
    String prefileString = getResources().getString(source, DeviceUtils.truncateText(searchIndex, 20)) + " ";
    int preLen = prefileString.length();

    String suffileString = prefileString + count + " ";
    int fileLen = count.length();
    // count is parsed back to a number, so callers must pass digits. Counts above 1 take the
    // plural tail, while "0" and "1" take the singular.
    if (Integer.valueOf(count) > 1) {
      suffileString = suffileString + getResources().getString(R.string.search_result_tails);
    } else {
      suffileString = suffileString + getResources().getString(R.string.search_result_tail);
    }
    SpannableString spannableString = new SpannableString(suffileString);
    spannableString.setSpan(new ForegroundColorSpan(0xffff0000), preLen, preLen + fileLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableString;
  }

  public void setListener(SearchActionListener listener) {
    this.listener = listener;
  }

  @OnClick(R.id.search_cancel_button)
  public void onClick() {
    // With no listener set, the click does nothing.
    if (listener != null) {
      if (searching) {
        listener.onStopSearch();
      } else {
        listener.onCloseSearch();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      unbinder.unbind();
    }
  }

  public interface SearchActionListener {

    public void onStopSearch();

    public void onCloseSearch();
  }

}
