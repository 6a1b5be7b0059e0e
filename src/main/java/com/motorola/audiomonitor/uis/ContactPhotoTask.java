/*
 * Loads a contact photo off the UI thread. doInBackground decodes the bitmap at photoUri through
 * the content resolver. onPostExecute, which runs on the UI thread, then puts the bitmap into the
 * image view given to the constructor. The ImageView params given to execute are not used.
 */
package com.motorola.audiomonitor.uis;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.motorola.audiomonitor.utils.EulaManager;

import java.io.FileNotFoundException;
import java.io.IOException;

// Referenced classes of package com.motorola.audiomonitor.uis:
//            TTMIncomingSMSActivity

class ContactPhotoTask extends AsyncTask
{

    final TTMIncomingSMSActivity activity;
    private final Context context;
    private ImageView imageView;
    private Uri photoUri;

    ContactPhotoTask(TTMIncomingSMSActivity activity, Context context, ImageView imageView, Uri photoUri)
    {
        this.activity = activity;
        this.context = context;
        this.imageView = imageView;
        this.photoUri = photoUri;
    }

    protected Object doInBackground(Object params[])
    {
        return loadBitmap((ImageView[])params);
    }

    protected Bitmap loadBitmap(ImageView views[])
    {
        ContentResolver resolver = context.getContentResolver();
        Bitmap bitmap = null;
        try
        {
            // A missing file or a read error is logged and leaves bitmap null, so the task returns
            // null instead of throwing.
            bitmap = MediaStore.Images.Media.getBitmap(resolver, photoUri);
        }
        catch(FileNotFoundException e)
        {
            Log.e(TTMIncomingSMSActivity.TAG, "File not found");
        }
        catch(IOException e)
        {
            Log.e(TTMIncomingSMSActivity.TAG, "IO error");
        }
        return bitmap;
    }

    protected void onPostExecute(Object result)
    {
        showBitmap((Bitmap)result);
    }

    protected void showBitmap(Bitmap bitmap)
    {
        super.onPostExecute(bitmap);
        // A null result leaves whatever the image view already shows. It is only logged at debug
        // level when EulaManager.enabled is set.
        if(bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        } else
        {
            if(EulaManager.enabled)
                Log.d(TTMIncomingSMSActivity.TAG, "Contact photo bitmap returned null");
            return;
        }
    }
}
