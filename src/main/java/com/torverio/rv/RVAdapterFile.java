/*
 * Lists RFFile entries as cards with a name, an id, a thumbnail loaded by Picasso and a download
 * icon. Picture addresses put "/media/" between the base url and the stored file path. Download
 * addresses put "/media/upload/" between the base url and the name shown in the row. The context
 * is captured in onCreateViewHolder and later used by the image dialog and by startDownload, so
 * both depend on a view holder having been created, which RecyclerView always does before binding.
 * Downloads go through the system DownloadManager into the public Downloads folder.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torverio.R;
import com.torverio.Utils;
import com.torverio.rcApplication;
import com.torverio.rf.RFFile;

import java.util.List;

public class RVAdapterFile extends RecyclerView.Adapter<RVAdapterFile.FilesViewHolder> {
    List<RFFile> files;
    String url;
    String url2;
    rcApplication state;
    Context ctx;
    SharedPreferences sPref;

    public RVAdapterFile(List<RFFile> files, String url, SharedPreferences sPref, rcApplication state) {
        // The list is kept by reference and read on each count and bind.
        this.files = files;
        this.url = url;
        this.sPref = sPref;
        this.state = state;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @NonNull
    @Override
    public FilesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.object_context2, viewGroup, false);
        FilesViewHolder pvh = new FilesViewHolder(v);
        // Kept in a field because startDownload and the image dialog run later, from click
        // handlers, and need a context.
        ctx = viewGroup.getContext();
        return pvh;
    }

    @Override
    public void onBindViewHolder(FilesViewHolder filesViewHolder, int i) {
        // A file without a name clears the row's name, so its download asks for no other file.
        if (files.get(i).fileName != null) {
            filesViewHolder.userName.setText(files.get(i).fileName);
        } else {
            filesViewHolder.userName.setText("");
        }
        if (files.get(i).file != null) {
            // E.g. base url "U" and file "x.jpg" give "U/media/x.jpg"; a null file path leaves the
            // thumbnail as it was.
            url2 = url + "/media/" + files.get(i).file;
            Picasso.get().load(url2).into(filesViewHolder.iv);
        }
        if (files.get(i).id != 0) {
            // Concatenating with "" turns the int id into text.
            filesViewHolder.userAddress.setText("" + files.get(i).id);
        }

        // The download asks for the name the row currently shows, e.g. name "doc.pdf" gives base
        // url + "/media/upload/doc.pdf".
        filesViewHolder.ivDownload.setOnClickListener(view -> {
            String urlFile = url + "/media/upload/";
            startDownload(urlFile, filesViewHolder.userName.getText().toString());
        });

        // Tapping the thumbnail opens a dialog without a title that shows the same picture, sized
        // to its content.
        filesViewHolder.iv.setOnClickListener(view -> {
            Dialog dialog = new Dialog(ctx);//context- your activity context
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_image);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            ImageView ivImage = dialog.findViewById(R.id.ivImage);
            // The address is built again at click time from the position captured when the row was
            // bound.
            String urlPath = url + "/media/" + files.get(i).file;
            Picasso.get().load(urlPath).into(ivImage);
            dialog.show();
            // The wrap-content size is applied once the dialog is shown; the other window
            // attributes are copied from the dialog's own window.
            dialog.getWindow().setAttributes(layoutParams);
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Joins folder and file into one url, logs it and enqueues a request. The same file string
     * also names the saved file and the notification title.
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

        // getSystemService can return null; the error then goes to the application's showError
        // instead of being thrown.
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
         * The file name shows in tvObjectName and the id in tvContractID; the other fields come
         * from the shared layout's ids.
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
