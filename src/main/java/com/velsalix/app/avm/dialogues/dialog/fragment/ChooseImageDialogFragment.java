/*
 * Lets the user either take a photo with a camera app or pick an image from the gallery, then
 * returns that image as a path, a Bitmap and a File. A button click starts the matching external
 * activity for a result. In onActivityResult, the camera branch saves the returned bitmap as a
 * JPEG in external storage. The gallery branch resolves the item's file path and decodes a
 * downscaled bitmap from its content stream. Both branches put the three values into an Intent
 * under the KEY_ constants, report RESULT_CODE_OK or RESULT_CODE_ERROR through setResult, and
 * dismiss. The nested settings hold the title, the message and two or three button labels, and go
 * through a Parcel in the same order the reading constructor uses.
 */
package com.velsalix.app.avm.dialogues.dialog.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogSettings;
import com.velsalix.app.avm.utils.DateUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public final class ChooseImageDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The request codes tell the two external activities apart in onActivityResult; the result
     * codes are what the caller of this dialog receives.
     */
    private static final byte REQUEST_CODE_CAMERA = 0x00;
    private static final byte REQUEST_CODE_GALLERY = 0x01;
    public static final byte RESULT_CODE_ERROR = 0x00;
    public static final byte RESULT_CODE_OK = 0x01;

    public static final String TAG = "com.velsalix.app.avm.dialogues.dialog.fragment.ChooseImageDialogFragment";
    /**
     * Extra keys for the result Intent, each prefixed with TAG.
     */
    public static final String KEY_PATH = TAG + ".key_path";
    public static final String KEY_BITMAP = TAG + ".key_bitmap";
    public static final String KEY_FILE = TAG + ".key_file";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View dialogView = inflater.inflate(R.layout.dialog_choose_image, null);

        // The first two buttons get this listener again below; setting it twice only replaces the
        // same listener.
        dialogView.findViewById(R.id.dialog_choose_image_btn_take_photo).setOnClickListener(this);
        dialogView.findViewById(R.id.dialog_choose_image_btn_choose_library).setOnClickListener(this);
        dialogView.findViewById(R.id.dialog_choose_image_btn_close_dialog).setOnClickListener(this);

        ChooseImageDialogSettings settings = getSettings();
        // Without a title the header is hidden and the take-photo button, which is then the top
        // row, gets a different background.
        if (settings.getTitle() != null) {
            ((TextView) dialogView.findViewById(R.id.dialog_choose_image_txt_title)).setText(settings.getTitle());
        } else {
            dialogView.findViewById(R.id.dialog_choose_image_rel_header).setVisibility(View.GONE);
            dialogView.findViewById(R.id.dialog_choose_image_btn_take_photo).setBackgroundResource(R.drawable.img_dialog_row_size_height);
        }

        // A message, when present, gets its section shown and the header background switched to
        // the header drawable.
        if (settings.getMessage() != null) {
            TextView text = (TextView) dialogView.findViewById(R.id.dialog_choose_image_txt_message);
            text.setText(settings.getMessage());
            text.setMovementMethod(new ScrollingMovementMethod());
            dialogView.findViewById(R.id.dialog_choose_image_rel_header).setBackgroundResource(R.drawable.bg_dialog_header);
            dialogView.findViewById(R.id.dialog_choose_image_rel_message).setVisibility(View.VISIBLE);
        }

        Button btnTakePhoto = (Button) dialogView.findViewById(R.id.dialog_choose_image_btn_take_photo);
        btnTakePhoto.setText(settings.getButtonText()[0]);
        btnTakePhoto.setOnClickListener(this);

        Button btnChooseLibrary = (Button) dialogView.findViewById(R.id.dialog_choose_image_btn_choose_library);
        btnChooseLibrary.setText(settings.getButtonText()[1]);
        btnChooseLibrary.setOnClickListener(this);

        // The close button is shown only when three labels are stored, and index 2 is read only in
        // that case.
        if (settings.getButtonCount() == ChooseImageDialogSettings.BUTTON_THREE) {
            Button btnCloseDialog = (Button) dialogView.findViewById(R.id.dialog_choose_image_btn_close_dialog);
            btnCloseDialog.setText(settings.getButtonText()[2]);
            btnCloseDialog.setOnClickListener(this);
            dialogView.findViewById(R.id.dialog_choose_image_btn_close_dialog).setVisibility(View.VISIBLE);
        }

        return dialogView;
    }

    @Override
    public void onClick(View v) {
        // Camera and gallery clicks leave the dialog open until onActivityResult dismisses it;
        // only the close button answers at once, with RESULT_CODE_ERROR.
        if (v.getId() == R.id.dialog_choose_image_btn_take_photo) {
            onGetCamera();
        } else if (v.getId() == R.id.dialog_choose_image_btn_choose_library) {
            onGetGallery();
        } else if (v.getId() == R.id.dialog_choose_image_btn_close_dialog) {
            setResult(RESULT_CODE_ERROR, null);
            dismiss();
        }
    }

    @Override
    public ChooseImageDialogSettings getSettings() {
        return (ChooseImageDialogSettings) super.getSettings();
    }

    private void onGetCamera() {
        // No output Uri is supplied, so the camera app returns its picture as a bitmap in the
        // "data" extra, which onActivityResult reads.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }

    private void onGetGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // The branch is chosen by requestCode alone; resultCode is not checked.
        if (requestCode == REQUEST_CODE_CAMERA) {
            try {
                // The file is named after the current time down to the second, with a ".JPG"
                // suffix, and placed at the root of external storage.
                String filename = DateUtils.dateToString(Calendar.getInstance(), "yyyy-MM-dd-HH-mm-ss");
                String pathImage = Environment.getExternalStorageDirectory().toString();
                File fileImage = new File(pathImage, filename + ".JPG");

                // A missing result Intent or missing "data" extra throws here, and the catch below
                // turns that into RESULT_CODE_ERROR.
                Bitmap bitmap = (Bitmap) result.getExtras().get("data");
                OutputStream fOutputStream;

                fOutputStream = new FileOutputStream(fileImage);
                // Quality 100 is the highest JPEG setting; the stream is flushed and closed before
                // the path is reported.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
                fOutputStream.flush();
                fOutputStream.close();

                Intent intent = new Intent();
                intent.putExtra(KEY_PATH, fileImage.getAbsolutePath());
                intent.putExtra(KEY_BITMAP, bitmap);
                intent.putExtra(KEY_FILE, fileImage);
                setResult(RESULT_CODE_OK, intent);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_CODE_ERROR, null);
            }
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            try {
                Uri selectedImageUri = result.getData();
                // The File is built from the resolved path, while the bitmap is decoded from the
                // content stream, so decoding does not depend on that path.
                String selectedImagePath = getRealPathFromURI(selectedImageUri);
                File fileImage = new File(selectedImagePath);

                ContentResolver cr = AVMApplication.getInstance().getContentResolver();
                InputStream inputStream = cr.openInputStream(selectedImageUri);
                // Decoded with sampling toward 800 by 800 pixels, as worked out in
                // createScaledBitmapFromStream.
                Bitmap bitmap = createScaledBitmapFromStream(inputStream, 800, 800);

                Intent intent = new Intent();
                intent.putExtra(KEY_PATH, fileImage.getAbsolutePath());
                intent.putExtra(KEY_BITMAP, bitmap);
                intent.putExtra(KEY_FILE, fileImage);
                setResult(RESULT_CODE_OK, intent);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_CODE_ERROR, null);
            }
        }
        // Runs for every request code, after setResult in the two known branches; an unknown
        // request code dismisses without setting a result.
        dismiss();
    }

    private String getRealPathFromURI(Uri contentUri) {
        // Without a cursor the Uri's own path is returned; otherwise the DATA column of the first
        // row gives the path.
        Cursor cursor = AVMApplication.getInstance().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            } finally {
                // The cursor is closed even when reading from it throws.
                cursor.close();
            }
        }
    }

    /**
     * Decodes at RGB_565 and, when both targets are positive, first reads only the image bounds to
     * choose a sample size, then decodes again from the rewound stream.
     */
    public static Bitmap createScaledBitmapFromStream(InputStream inputStream, int targetW, int targetH) throws Exception {
        // The 32 KB buffer matches the mark limit below, so the header read can be rewound.
        BufferedInputStream is = new BufferedInputStream(inputStream, 32 * 1024);
        try {
            Options options = new Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (targetW > 0 && targetH > 0) {
                Options decodeBoundsOptions = new Options();
                decodeBoundsOptions.inJustDecodeBounds = true;
                // The bounds pass reads only the header; mark and reset rewind the stream so the
                // full decode starts at the beginning. If that pass reads past the 32 KB mark
                // limit, reset may throw an IOException, which is rethrown wrapped in Exception.
                is.mark(32 * 1024);
                BitmapFactory.decodeStream(is, null, decodeBoundsOptions);
                is.reset();
                // Adjust the options to shrink the image on load
                int widthRatio = decodeBoundsOptions.outWidth / targetW;
                int heightRatio = decodeBoundsOptions.outHeight / targetH;
                // Uses the smaller ratio so that neither side drops below its target when that can
                // be avoided, and never less than 1. For example, 3000x2000 toward 800x800 gives
                // ratios 3 and 2, so inSampleSize is 2; 600x600 gives 0 and 0, so it is 1 and the
                // image stays at full size.
                options.inSampleSize = Math.max(1, Math.min(widthRatio, heightRatio));
            }
            // If BitmapFactory cannot decode the data it returns null rather than throwing, and
            // that null becomes the bitmap extra.
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException ex) {
            throw new Exception(ex);
        } finally {
            // Closing the buffer also closes the caller's stream; a close failure is only printed,
            // so the decoded bitmap is still returned.
            try {
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected int getAnimation() {
        return R.style.animation_dialog_default;
    }

    public static class ChooseImageDialogSettings extends BaseDialogSettings {
        private static final byte BUTTON_DOUBLE = 2;
        private static final byte BUTTON_THREE = 3;

        /**
         * Three empty labels by default, so the close button appears with no text until labels are
         * set.
         */
        private String[] buttonText = {"", "", ""};

        @Override
        public ChooseImageDialogSettings reloadText(String title, String message) {
            return (ChooseImageDialogSettings) super.reloadText(title, message);
        }

        @Override
        public ChooseImageDialogSettings reloadMessage(String message) {
            return (ChooseImageDialogSettings) super.reloadMessage(message);
        }

        /**
         * Takes the title from app resources, clears the message, and sets three labels: take
         * photo, choose from library, and the platform Cancel string.
         */
        public ChooseImageDialogSettings loadDefaultString() {
            Context context = AVMApplication.getInstance();
            reloadText(context.getString(R.string.dialog_choose_image_txt_title), null);
            setButtonText(new String[]{context.getString(R.string.dialog_choose_image_btn_take_photo),
                    context.getString(R.string.dialog_choose_image_btn_choose_library),
                    context.getString(android.R.string.cancel)});
            return this;
        }

        String[] getButtonText() {
            return buttonText;
        }

        /**
         * Null, or a length outside 2..3, resets the labels to three empty strings, unlike
         * ActionDialogSettings, which falls back to two. A valid two-label array hides the close
         * button.
         */
        public ChooseImageDialogSettings setButtonText(String[] buttonText) {
            if (buttonText == null || !isValidButtonCount((byte) buttonText.length)) {
                this.buttonText = new String[]{"", "", ""};
            } else {
                this.buttonText = buttonText;
            }
            return this;
        }

        @Override
        public ChooseImageDialogSettings setMessage(String message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public ChooseImageDialogSettings setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public ChooseImageDialogSettings setKeyboardSaveState(boolean showKeyboardOnInitAndHideOnDismiss) {
            super.setKeyboardSaveState(showKeyboardOnInitAndHideOnDismiss);
            return this;
        }

        @Override
        public ChooseImageDialogSettings setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        /**
         * Returns true only for two or three labels and logs a warning otherwise.
         */
        private boolean isValidButtonCount(byte buttonCount) {
            if (buttonCount > BUTTON_THREE) {
                Log.w(getClass().getName(), "The number of buttons can not be more than three.");
                return false;
            } else if (buttonCount < BUTTON_DOUBLE) {
                Log.w(getClass().getName(), "The number of buttons may not be less than three.");
                return false;
            } else {
                return true;
            }
        }

        byte getButtonCount() {
            return (byte) buttonText.length;
        }

        /**
         * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
         */
        public static final Parcelable.Creator<ChooseImageDialogSettings> CREATOR = new Parcelable.Creator<ChooseImageDialogSettings>() {
            @Override
            public ChooseImageDialogSettings createFromParcel(Parcel in) {
                return new ChooseImageDialogSettings(in);
            }

            @Override
            public ChooseImageDialogSettings[] newArray(int size) {
                return new ChooseImageDialogSettings[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The count byte is written before the labels so that the Parcel constructor can size
            // its array; this order must match the reading constructor.
            dest.writeByte((byte) getButtonText().length);
            dest.writeStringArray(buttonText);
        }

        public ChooseImageDialogSettings() {

        }

        protected ChooseImageDialogSettings(Parcel in) {
            super(in);
            // Reads the base fields, then the count byte, then the labels, which setButtonText
            // validates again.
            byte buttonCount = in.readByte();
            String[] buttonText = new String[buttonCount];
            in.readStringArray(buttonText);
            setButtonText(buttonText);
        }
    }
}
