/*
 * Shows itm.File entries as cards with a name, an id, a Picasso thumbnail and a download icon,
 * read through the entry's getters. The base url passed in is joined with "/media/" and the stored
 * file path for pictures, and with "/media/upload/" and the displayed name for downloads.
 * onCreateViewHolder stores the view group's context in a field, and the thumbnail dialog and
 * startDownload later read it. Downloads are handed to the system DownloadManager and saved in the
 * public Downloads folder.
 */
package com.torverio.rv;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torverio.R;
import com.torverio.Utils;
import com.torverio.itm.File;
import com.torverio.rcApplication;

import java.util.ArrayList;

public class RVAdapterFileOld extends RecyclerView.Adapter<RVAdapterFileOld.FilesViewHolder> {
    ArrayList<File> files;
    String url;
    String url2;
    rcApplication state;
    Context ctx;
    SharedPreferences sPref;

    public RVAdapterFileOld(ArrayList<File> files, String url, SharedPreferences sPref, rcApplication state) {
        // The list is kept by reference, so later changes show only after the adapter is notified.
        this.files = files;
        this.url = url;
        this.sPref = sPref;
        this.state = state;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public FilesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.object_context2, viewGroup, false);
        FilesViewHolder pvh = new FilesViewHolder(v);
        // Stored so that click handlers, which run after binding, have a context for the dialog
        // and the download service.
        ctx = viewGroup.getContext();
        return pvh;
    }

    @Override
    public void onBindViewHolder(FilesViewHolder filesViewHolder, int i) {
        if (files.get(i).getFile_name() != null) {
            filesViewHolder.userName.setText(files.get(i).getFile_name());
        }
        if (files.get(i).getFile() != null) {
            // E.g. base url "U" and path "p.png" give "U/media/p.png", which Picasso loads into
            // the row's thumbnail.
            url2 = url + "/media/" + files.get(i).getFile();
            Picasso.get().load(url2).into(filesViewHolder.iv);
        }
        if (files.get(i).getId() != null) {
            // getId returns text here, so it is set on the view directly, with no conversion.
            filesViewHolder.userAddress.setText(files.get(i).getId());
        }

        // The name is read from the view at click time, so the request follows what the row shows,
        // e.g. "a.txt" becomes base url + "/media/upload/a.txt".
        filesViewHolder.ivDownload.setOnClickListener(view -> {
            String urlFile = url + "/media/upload/";
            startDownload(urlFile, filesViewHolder.userName.getText().toString());
        });

        // The thumbnail tap opens a dialog without a title that shows the image from the same
        // address as the thumbnail.
        filesViewHolder.iv.setOnClickListener(view -> {
            Dialog dialog = new Dialog(ctx);//context- your activity context
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_image);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // The dialog's current window attributes are copied first so that only width and
            // height change.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            ImageView ivImage = dialog.findViewById(R.id.ivImage);
            String urlPath = url + "/media/" + files.get(i).getFile();
            Picasso.get().load(urlPath).into(ivImage);
            dialog.show();
            // The wrap-content size is applied to the window once the dialog is shown.
            dialog.getWindow().setAttributes(layoutParams);
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Builds the full url from folder and file name, logs it, then enqueues a download whose saved
     * name and title are both that file name.
     */
    private void startDownload(String folder, String file) {
        String urlFile = folder + file;
        Utils.l("URL=" + urlFile);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlFile))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file)
                .setTitle(file)
                .setDescription("Загрузка")
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        DownloadManager downloadmanager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);

        // When the download service is not available, the application's showError reports it and
        // nothing is enqueued.
        if (downloadmanager != null) {
            downloadmanager.enqueue(request);
        } else {
            state.showError("Ошибка при обращении к менеджеру загрузок!");
        }
    }

    public static class FilesViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView userName;
        TextView userAddress;
        TextView userPhoneType;
        TextView userPhone;
        ImageView iv;
        ImageView ivDownload;

        /**
         * The name appears in tvObjectName and the id in tvContractID; ivDownload is the icon that
         * starts a download.
         */
        FilesViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            userName = itemView.findViewById(R.id.tvObjectName);
            userAddress = itemView.findViewById(R.id.tvContractID);
            userPhoneType = itemView.findViewById(R.id.tvContractName);
            iv = itemView.findViewById(R.id.iv);
            ivDownload = itemView.findViewById(R.id.ivDownload);
            userPhone = itemView.findViewById(R.id.tvName);
        }
    }
}
