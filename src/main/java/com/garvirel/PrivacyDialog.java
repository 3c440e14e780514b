/*
 * Privacy consent dialog shown by WelcomeActivity on the first run: a title, the prompt text (whose
 * clickable spans open the agreement and policy pages) and two buttons that report to the
 * ClickInterface set by the caller.
 */
package com.garvirel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class PrivacyDialog extends Dialog {
    private String title;
    private CharSequence content;
    private String confirmText;
    private CharSequence cancelText;
    private ClickInterface clickInterface;

    public interface ClickInterface {
        void doCofirm();
        void doCancel();
    }

    public PrivacyDialog(Context context, String title, CharSequence content, String confirmText, CharSequence cancelText) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    public void setClickListener(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        ((TextView) findViewById(R.id.privacy_title)).setText(title);
        TextView contentView = (TextView) findViewById(R.id.privacy_content);
        contentView.setText(content);
        // The clickable spans of the prompt only react with a link movement method.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView confirm = (TextView) findViewById(R.id.privacy_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickInterface != null) clickInterface.doCofirm();
            }
        });
        TextView cancel = (TextView) findViewById(R.id.privacy_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickInterface != null) clickInterface.doCancel();
            }
        });
    }
}
