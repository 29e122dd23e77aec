package com.melsavio.filemanager.views.radar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.FileRecordUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Radar field of the send screen: each found hotspot is shown as a clickable label with the
 * nickname its name carries, at a random place. addText/removeText change the names, refresh()
 * lays the labels out again. A click hands the label (its name is under the tag
 * R.id.view_tag_key) to the OnRippleViewClickListener.
 */
public class RandomTextView extends FrameLayout implements View.OnClickListener {

    public interface OnRippleViewClickListener {
        void onRippleViewClick(View view);
    }

    private final List<String> texts = new ArrayList<>();
    private final Random random = new Random();
    private OnRippleViewClickListener rippleListener;

    public RandomTextView(Context context) {
        super(context);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRippleViewClickListener(OnRippleViewClickListener listener) {
        this.rippleListener = listener;
    }

    public void addText(String text) {
        if (text != null && !texts.contains(text)) {
            texts.add(text);
        }
    }

    public void removeText(String text) {
        texts.remove(text);
    }

    /**
     * Rebuilds the labels from the current names, each at a random place inside this view.
     */
    public void refresh() {
        removeAllViews();
        int width = getWidth();
        int height = getHeight();
        for (String text : texts) {
            TextView label = new TextView(getContext());
            label.setText(FileRecordUtils.parseTagValue(text));
            label.setTag(R.id.view_tag_key, text);
            label.setOnClickListener(this);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
            params.leftMargin = width > 0 ? random.nextInt(Math.max(1, width * 2 / 3)) : 0;
            params.topMargin = height > 0 ? random.nextInt(Math.max(1, height * 2 / 3)) : 0;
            addView(label, params);
        }
    }

    @Override
    public void onClick(View v) {
        if (rippleListener != null) {
            rippleListener.onRippleViewClick(v);
        }
    }
}
