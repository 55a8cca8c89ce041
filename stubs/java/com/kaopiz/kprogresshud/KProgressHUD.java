// Stand-in for the KProgressHUD library (not served): a waiting dialog showing a label and the progress made.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        PIE_DETERMINATE(android.R.attr.progressBarStyleHorizontal);

        final int progressBarStyle;

        Style(int progressBarStyle) {
            this.progressBarStyle = progressBarStyle;
        }
    }

    private final Context context;
    private Dialog dialog;
    private ProgressBar progressBar;
    private Style style = Style.PIE_DETERMINATE;
    private String label;
    private boolean autoDismiss = true;
    private int maxProgress = 100;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    // whether the dialog closes itself once the progress reaches its maximum
    public KProgressHUD setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
        }
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (autoDismiss && progress >= maxProgress) {
            dismiss();
        }
    }

    public void show() {
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 48, 48, 48);
            progressBar = new ProgressBar(context, null, style.progressBarStyle);
            progressBar.setMax(maxProgress);
            TextView labelView = new TextView(context);
            labelView.setText(label);
            layout.addView(progressBar);
            layout.addView(labelView);
            dialog = new Dialog(context);
            dialog.setCancelable(false);
            dialog.setContentView(layout);
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
