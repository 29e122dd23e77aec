/*
 * Collects feedback on a screen built in code and hands it to another app as a plain-text share.
 * createContentView builds a column with a title, a multi-line message field, a single-line
 * contact field and a Send button; the two fields are kept in members so sendFeedback can read
 * them on click. sendFeedback appends the contact, the app label and version, the Android release
 * and the device to the message. It then opens a chooser with an ACTION_SEND intent and closes the
 * screen once the chooser starts.
 */
package com.melsavio.feedbacklib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Feedback screen: the user writes a message and an optional contact, and Send hands both, with
 * the app version and device, to a mail or messaging app of the user's choice.
 */
public class FeedbackActivity extends Activity {

    /**
     * Assigned in createContentView, which onCreate runs before any click can happen, so
     * sendFeedback finds them set.
     */
    private EditText messageView;
    private EditText contactView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
    }

    private View createContentView() {
        int padding = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Feedback");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new EditText(this);
        messageView.setHint("Describe the problem or your suggestion");
        // The multi-line flag lets the text span several lines, and setMinLines(5) keeps a
        // five-line box even while it is empty.
        messageView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageView.setGravity(Gravity.TOP | Gravity.START);
        messageView.setMinLines(5);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contactView = new EditText(this);
        contactView.setHint("Contact (optional)");
        contactView.setSingleLine(true);
        root.addView(contactView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        root.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void sendFeedback() {
        // Trimming first means a message of only spaces or new lines counts as empty, so nothing
        // is sent.
        String message = messageView.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, "Please write your feedback first", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder text = new StringBuilder(message);
        String contact = contactView.getText().toString().trim();
        if (!TextUtils.isEmpty(contact)) {
            text.append("\n\nContact: ").append(contact);
        }
        // The body becomes the message, then "Contact: ..." after a blank line if a contact was
        // given, then a blank line, the label and version, and a line such as "Android <release>,
        // <maker> <model>".
        text.append("\n\n").append(getAppDescription())
                .append("\nAndroid ").append(Build.VERSION.RELEASE)
                .append(", ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + getAppDescription());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            // finish runs only after startActivity returns. When no app can take the chooser
            // intent, the catch keeps the screen open with the typed text intact.
            startActivity(Intent.createChooser(intent, "Send feedback"));
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can send the feedback", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used for both the subject and the body. It joins the label and versionName, for example
     * "Files" and "2.3" give "Files 2.3"; if the package info cannot be read, it returns just the
     * label.
     */
    private String getAppDescription() {
        String label = getApplicationInfo().loadLabel(getPackageManager()).toString();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return label + " " + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return label;
        }
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating the fraction: at density
     * 2.0, dp(16) gives 32.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
