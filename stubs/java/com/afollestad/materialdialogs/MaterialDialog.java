/*
 * Stub of material-dialogs 0.9's MaterialDialog (its support-library dependencies are not served):
 * a thin appcompat AlertDialog with only the builder calls the app makes. The buttons call the
 * builder's callbacks and dismiss the dialog when autoDismiss is set.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * Unlike the library's MaterialDialog, which builds on the platform Dialog with its own layout,
 * this one is an appcompat AlertDialog, so its title, message and buttons are AlertDialog's views.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setTitle(builder.title);
        if (builder.iconRes != 0) {
            setIcon(builder.iconRes);
        }
        setMessage(builder.content);
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (OnClickListener) null);
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (OnClickListener) null);
        }
        setOnShowListener(dialog -> onShown());
    }

    private void onShown() {
        if (builder.backgroundColor != null && getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        }
        setTextColor(findViewById(androidx.appcompat.R.id.alertTitle), builder.titleColor);
        setTextColor(findViewById(android.R.id.message), builder.contentColor);
        bindButton(getButton(BUTTON_POSITIVE), builder.positiveColor, builder.onPositive, DialogAction.POSITIVE);
        bindButton(getButton(BUTTON_NEGATIVE), builder.negativeColor, builder.onNegative, DialogAction.NEGATIVE);
    }

    private static void setTextColor(TextView view, Integer color) {
        if (view != null && color != null) {
            view.setTextColor(color);
        }
    }

    private void bindButton(Button button, Integer color, SingleButtonCallback callback, DialogAction action) {
        if (button == null) {
            return;
        }
        setTextColor(button, color);
        button.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick(this, action);
            }
            if (builder.autoDismiss) {
                dismiss();
            }
        });
    }

    public static class Builder {
        protected final Context context;
        CharSequence title;
        int iconRes;
        CharSequence content;
        Integer backgroundColor;
        Integer titleColor;
        Integer contentColor;
        Integer positiveColor;
        Integer negativeColor;
        CharSequence positiveText;
        CharSequence negativeText;
        boolean autoDismiss = true;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder contentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder autoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(@NonNull SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
