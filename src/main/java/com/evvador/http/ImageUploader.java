/*
 * Saves a bitmap as a quality-100 JPEG in the app cache under a random name, then uploads it
 * through `MyHttpConnection` with the given id appended to the upload path. The parsed JSON reply
 * is returned only when its `code` equals `ConstanceError.CODE_OK`; any other outcome, including
 * any exception, returns null.
 */
package com.evvador.http;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.json.JSONObject;

public class ImageUploader {

    private final Activity ctx;

    public ImageUploader(Activity ctx){
        this.ctx = ctx;

    }


    public JSONObject uploadBmp(Bitmap bmp, int id) {
        try{
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] bmpContent = bytes.toByteArray();
            // A random UUID name keeps separate uploads from overwriting each other's cache files.
            File newImg = new File(ctx.getCacheDir(), UUID.randomUUID() +".jpg"); //$NON-NLS-1$
            newImg.createNewFile();
            FileOutputStream fos = new FileOutputStream(newImg);
            fos.write(bmpContent);
            fos.flush();
            fos.close();

            if(newImg.isFile()) {
                // The upload reply is parsed as JSON, so a reply that is not JSON throws and ends
                // in the catch, which returns null.
                JSONObject json = new JSONObject((new MyHttpConnection(ctx)).apiFulleAppsUpload(ctx, "https://api.pos-backend.example/upload_image/" + id,
                        "image/jpeg", newImg, null));
                if(json.getInt("code") == ConstanceError.CODE_OK){
                    return json;
                }
            }
            // The cache file is deleted only on the non-success path; after a successful upload it
            // remains in the cache.
            newImg.delete();
        } catch (Exception e) {
            // Every failure, from compressing to parsing, is only printed; the file may be left
            // behind.
            e.printStackTrace();
        }
        return null;
    }
}
