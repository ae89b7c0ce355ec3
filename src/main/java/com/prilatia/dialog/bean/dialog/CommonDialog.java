/*
 * Builds a dialog with a title, a message and two buttons from the dialog_common layout. Builder
 * collects the texts, the cancelable flag and the click listeners. create then puts the layout
 * into a new dialog and wires both buttons through the same bindButton logic. The constructor is
 * private, so Builder is the only way to get one. create does not show the dialog; the caller does
 * that.
 */
package com.prilatia.dialog.bean.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lordarix.rjk1.R;

public class CommonDialog extends Dialog {
    private CommonDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * Dialogs are cancelable by default, so the back key closes them unless setIsCancel(false)
         * is given. isAutoDismiss starts false, so buttons leave the dialog open unless it is set.
         */
        private boolean isCancel = true;
        private boolean isAutoDismiss;
        private String title;
        private String content;
        private String cancelButton;
        private String confirmContent;
        private View.OnClickListener cancelClickListener;
        private View.OnClickListener confirmClickListener;

        public Builder setIsCancel(boolean isCancel) {
            this.isCancel = isCancel;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelButton(String cancelButton) {
            this.cancelButton = cancelButton;
            return this;
        }

        public Builder setConfirmContent(String confirmContent) {
            this.confirmContent = confirmContent;
            return this;
        }

        public Builder setIsAutoDismiss(boolean isAutoDismiss) {
            this.isAutoDismiss = isAutoDismiss;
            return this;
        }

        public Builder setCancelClickListener(View.OnClickListener cancelClickListener) {
            this.cancelClickListener = cancelClickListener;
            return this;
        }

        public Builder setConfirmClickListener(View.OnClickListener confirmClickListener) {
            this.confirmClickListener = confirmClickListener;
            return this;
        }

        public CommonDialog create(Context context) {
            CommonDialog dialog = new CommonDialog(context);
            // The window feature has to be requested before setContentView adds content, or
            // Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_common);
            dialog.setCancelable(isCancel);
            ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_content)).setText(content);
            // A text left unset reaches setText as null, which a TextView shows as empty. A button
            // with no listener still dismisses when auto-dismiss is on.
            bindButton(dialog, R.id.btn_cancel, cancelButton, cancelClickListener);
            bindButton(dialog, R.id.btn_confirm, confirmContent, confirmClickListener);
            return dialog;
        }

        private void bindButton(Dialog dialog, int id, String text, View.OnClickListener listener) {
            TextView button = dialog.findViewById(id);
            button.setText(text);
            button.setOnClickListener(view -> {
                // isAutoDismiss is read at click time, not when the button is bound. Dismiss runs
                // before the listener, so the listener runs with the dialog already closing.
                if (isAutoDismiss) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(view);
                }
            });
        }
    }
}
