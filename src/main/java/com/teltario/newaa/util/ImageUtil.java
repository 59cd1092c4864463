/*
 * Bitmap helpers for a profile photo: writing a bitmap as PNG to a file path, decoding an image
 * from a Uri and shrinking it to fit a size limit, building a per-login private file Uri, and
 * encoding a bitmap as Base64 PNG text.
 */
package com.teltario.newaa.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.teltario.newaa.preference.Preference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public class ImageUtil {
    public static Bitmap moveImg(Bitmap bpPhoto, File rootFile, Uri personalFile) throws IOException {
        // mkdir creates only the last directory level; the file itself is written at
        // personalFile's path, so that Uri must carry a file path.
        if (!rootFile.exists()) rootFile.mkdir();
        File fFile = new File(personalFile.getPath());
        FileOutputStream fos = new FileOutputStream(fFile);
        bpPhoto.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        return bpPhoto;
    }

    public static Bitmap thumbImg(Context context, Uri personalPhotoFile, float sizeF) throws FileNotFoundException {
        Bitmap tempbpImg  = null;
        // On API 28 and later ImageDecoder is tried first, with BitmapFactory as the fallback if
        // it throws IOException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.Source source;
            try {
                source = ImageDecoder.createSource(context.getContentResolver(), personalPhotoFile);
                tempbpImg = ImageDecoder.decodeBitmap(source);
            } catch (IOException e) {
                e.printStackTrace();
                tempbpImg = decodeStreamFromUri(context, personalPhotoFile);
            }
        } else {
            tempbpImg = decodeStreamFromUri(context, personalPhotoFile);
        }
        if (tempbpImg != null) {
            int width = tempbpImg.getWidth();
            int height = tempbpImg.getHeight();
            // Only images wider or taller than sizeF are scaled; the factor is the smaller of
            // sizeF/width and sizeF/height, each truncated to four decimals, and is applied to
            // both axes. Example: 4000×3000 with sizeF 1000 gives 0.25 and 0.3333, so 0.25 yields
            // 1000×750.
            if(tempbpImg.getWidth()> sizeF || tempbpImg.getHeight()>sizeF){
                BigDecimal wsize = new BigDecimal(sizeF);
                wsize = wsize.divide(new BigDecimal(width), 4 , BigDecimal.ROUND_DOWN);
                BigDecimal hsize = new BigDecimal(sizeF);
                hsize = hsize.divide(new BigDecimal(height), 4 , BigDecimal.ROUND_DOWN);
                float wsizeF = wsize.floatValue();
                float hsizeF = hsize.floatValue();
                if(wsizeF < hsizeF){
                    hsizeF= wsizeF;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(hsizeF,hsizeF);
                tempbpImg = Bitmap.createBitmap(tempbpImg,0,0,width,height,matrix,true);
            }
            return tempbpImg;
        }else{
            // If the first decode produced null, BitmapFactory is tried once more and its result,
            // possibly null, is returned without scaling.
            tempbpImg = decodeStreamFromUri(context, personalPhotoFile);
            return tempbpImg;
        }
    }

    /**
     * Throws FileNotFoundException when the Uri can't be opened and returns null when the data
     * isn't a decodable image; the stream is closed either way.
     */
    private static Bitmap decodeStreamFromUri(Context context, Uri uri) throws FileNotFoundException {
        InputStream myInput = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(myInput);
        } finally {
            if (myInput != null) {
                try {
                    myInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Uri getPersonalPhotoUri(Context context) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File pDirectory = cw.getDir("Profile", Context.MODE_PRIVATE);
        // getDir creates the app-private directory if needed; appending the login id gives each
        // login its own photo file.
        File temppFile = new File(pDirectory, "Photo.png"+"_" + Preference.getLoginId());
       return Uri.fromFile(temppFile);
    }

    public static String transBase64(Bitmap bpPhoto) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bpPhoto.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bt=baos.toByteArray();
        // Base64.DEFAULT output contains line breaks.
        return Base64.encodeToString(bt, Base64.DEFAULT);
    }
}
