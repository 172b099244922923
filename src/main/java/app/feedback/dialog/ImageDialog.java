/*
 * Shows a remote image with a caption in a dialog that has close and export buttons. Views are
 * bound in onCreate, so setContent works only after display() has shown the dialog. Export calls
 * the listener, which must already be assigned, and then dismisses.
 */
package app.feedback.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.ui.RoundedImageView;

import com.bumptech.glide.Glide;

public class ImageDialog extends BaseDialog {

    public interface ImageDialogListener{
        void onAction();
    }

    public ImageDialogListener listener;
    public RoundedImageView photoImage;
    public TextView captionText;

    public ImageDialog(@NonNull Context context) {
        super(context);
    }

    public void display(){
        show();
    }

    /**
     * Glide shows the placeholder drawable until the image at imageUrl loads into photoImage.
     */
    public void setContent(String imageUrl,String caption){
        Glide.with(getContext()).load(imageUrl).placeholder(R.drawable.placeholder_icon).into(photoImage);
        captionText.setText(caption);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_dialog_layout);
        findViewById(R.id.icon_close).setOnClickListener(this::onCloseClick);

        photoImage = findViewById(R.id.photo_image);
        captionText = findViewById(R.id.caption_text);

        findViewById(R.id.export_btn).setOnClickListener(view -> {
            // The listener runs before dismiss, so it still sees the dialog's current content.
            listener.onAction();
            dismiss();
        });

    }
    public void onCloseClick(View view){
        dismiss();
    }
}
