/*
 * Shows a confirmation dialog built from the dialog_confirm layout. The close icon only dismisses
 * it, while the clear button dismisses it and then calls the optional ConfirmListener.
 */
package app.feedback.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvenor.live.wallpapers.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    public ConfirmListener confirmListener;

    public ConfirmDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_clear:
                // The dialog is dismissed before the callback runs. With no listener set, this
                // button acts as a plain dismiss.
                dismiss();
                if(confirmListener != null){
                    confirmListener.onConfirm();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
    }

    public interface ConfirmListener{
        void onConfirm();
    }
}
