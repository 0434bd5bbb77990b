/*
 * Stand-in for io.pcyan:sweetdialog, which no registry serves. It keeps only the members the app
 * calls: a support DialogFragment that shows an optional image, a title, a content text and one
 * confirm button; the button calls the confirm listener, then dismisses when autoCancel is set.
 */
package io.pcyan.sweetdialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetDialog extends DialogFragment {

    public interface OnSweetClickListener {
        void onClick(SweetDialog dialog);
    }

    private CharSequence title, content;
    private int imageRes;
    private boolean autoCancel;
    private OnSweetClickListener confirmListener;

    public static SweetDialog build() {
        return new SweetDialog();
    }

    public SweetDialog setCancelAble(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public SweetDialog autoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public SweetDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public SweetDialog setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public SweetDialog setCustomImage(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public SweetDialog setOnConfirmListener(OnSweetClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public void showDialog(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (imageRes != 0) {
            ImageView image = new ImageView(getActivity());
            image.setImageResource(imageRes);
            root.addView(image, new LinearLayout.LayoutParams(pad * 4, pad * 4));
        }
        addText(root, android.R.id.title, title, 20);
        addText(root, android.R.id.message, content, 16);
        if (confirmListener != null) {
            Button confirm = new Button(getActivity());
            confirm.setId(android.R.id.button1);
            confirm.setText("OK");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmListener.onClick(SweetDialog.this);
                    if (autoCancel)
                        dismissAllowingStateLoss();
                }
            });
            root.addView(confirm);
        }
        return root;
    }

    private void addText(LinearLayout root, int id, CharSequence text, int size) {
        if (text == null)
            return;
        TextView view = new TextView(getActivity());
        view.setId(id);
        view.setText(text);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        root.addView(view);
    }
}
