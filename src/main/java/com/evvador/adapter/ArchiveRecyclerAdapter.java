/*
 * Lists archive records and, on request, copies an archive file from app-internal storage into an
 * "archives" folder under the app's external files directory. Each row shows a zero-padded id, the
 * period, date and file name, and a sync icon when the record is flagged synchronized. A tap on
 * the copy button builds a CopyArchiveTask, whose constructor shows a progress dialog. execute()
 * then hands doInBackground and onPostExecute to Observable.fromCallable. The copy result reaches
 * onPostExecute, which closes the dialog and shows a toast.
 */
package com.evvador.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.ArchiveHelper;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.tools.FontManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;

public class ArchiveRecyclerAdapter extends RecyclerView.Adapter<ArchiveRecyclerAdapter.ViewHolder> {

    private ArrayList<ArchiveHelper.ArchiveCursor> archives;
    private Context ctx;

    public ArchiveRecyclerAdapter(Context ctx, ArrayList<ArchiveHelper.ArchiveCursor> archives) {
        this.archives = archives;
        this.ctx = ctx;
    }

    public static String TAG = "ArchiveRecyclerAdapter";

    @NonNull
    @Override
    public ArchiveRecyclerAdapter.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType)
    {

        // Passes the adapter's context so the holder can load the Font Awesome typeface for its
        // icons.
        return new ArchiveRecyclerAdapter.ViewHolder(ctx, LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_archive, parent, false));
    }

    @Override
    public int getItemCount() {
        return archives.size();
    }

    @Override
    public void onBindViewHolder(
            @NonNull ArchiveRecyclerAdapter.ViewHolder holder,
            int position)
    {
        ArchiveHelper.ArchiveCursor item = archives.get(position);

        holder.bindItem(item);

        holder.itemView.setTag(item);
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {

        TextView archiveID;
        TextView archivePeriod;
        TextView archiveDate;
        TextView archiveFile;
        FrameLayout archiveCheck;
        TextView copyBtn;
        TextView syncIcon;

        ViewHolder(Context context, View itemView)
        {
            super(itemView);

            copyBtn = (TextView) itemView.findViewById(R.id.CopyFile);
            copyBtn.setTypeface(FontManager.getFontAwesome(context));

            archiveID = itemView.findViewById(R.id.ArchiveId);
            archivePeriod = itemView.findViewById(R.id.ArchivePeriod);
            archiveDate = itemView.findViewById(R.id.ArchiveDate);
            archiveFile = itemView.findViewById(R.id.ArchiveFile);

            syncIcon = itemView.findViewById(R.id.SyncIcon);
            syncIcon.setTypeface(FontManager.getFontAwesome(context));
        }

        void bindItem(final ArchiveHelper.ArchiveCursor item) {

            // The id is left-padded with zeros to eight characters, e.g. idLine 42 gives
            // "#00000042". Longer ids are shown in full.
            archiveID.setText("#" + StringUtils.leftPad(String.valueOf(item.idLine), 8, '0'));
            archivePeriod.setText(item.period);
            archiveDate.setText(item.date);
            archiveFile.setText(item.file);
            // isSynchronized is an int flag, and only the value 1 shows the icon. GONE also
            // removes the icon's space.
            syncIcon.setVisibility(item.isSynchronized == 1 ? View.VISIBLE : View.GONE);
            // The listener is rebound on every bind so the captured item always matches the row
            // currently shown.
            copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CopyArchiveTask(item).execute();
                }
            });

        }
    }

    /**
     * One instance is made per tap. The constructor already shows the progress dialog, so
     * execute() must follow, or only onPostExecute would dismiss it.
     */
    private class CopyArchiveTask {
        private File file, toFile;
        private ArchiveHelper.ArchiveCursor item;
        private ProgressDialog progress;

        public CopyArchiveTask(ArchiveHelper.ArchiveCursor item) {
            this.item = item;
            this.progress = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
            this.progress.show();
        }

        public void execute() {
            Observable.Companion.fromCallable(
                    this::doInBackground,
                    this::onPostExecute
            );
        }

        protected Boolean doInBackground() {
            // mkdirs' result is ignored; an existing folder is left as is.
            File myArchives = new File(ctx.getExternalFilesDir(null) + "/archives");
            myArchives.mkdirs();

            // The source is item.file in internal storage. The destination has the same name in
            // the external archives folder, and FileOutputStream overwrites any file already
            // there.
            file = new File(ctx.getFilesDir(), item.file);

            toFile = new File(myArchives, item.file);

            FileInputStream fileInputStream = null;
            FileOutputStream outputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                FileChannel in = fileInputStream.getChannel();

                outputStream = new FileOutputStream(toFile);
                FileChannel out = outputStream.getChannel();

                try {

                    // Copies the whole source channel, from position 0 to its size, in a single
                    // transferTo call.
                    in.transferTo(0, in.size(), out);
                    return true;
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            } catch (IOException e) {
                return false;
            }
        }

        @SuppressLint("SetTextI18n")
        protected Unit onPostExecute(Boolean result) {
            progress.dismiss();

            if (result) {
                // On success the toast names the destination path so the user can find the copy.
                Toast.makeText(ctx, ctx.getString(R.string.copy_ok) + " " +  toFile.getPath(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, ctx.getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
            }
            return null;
        }

    }
}
