/*
 * Shows a client's pictures as a grid and lets the user open one at full size. onCreateView
 * creates an empty list and hands it to AdapterListPicture. It then starts an asynchronous request
 * for the client id read from the "CLIENT" argument, and on success each JSON entry becomes a
 * Picture added to that same list before the adapter is notified. Each cell loads its entry's
 * first URL as a thumbnail. Tapping a cell loads another URL of the entry into the expanded image
 * and advances the ViewSwitcher, and tapping the expanded image advances it again.
 */
package com.evvador.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvador.R;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditClientPictureFragment extends Fragment {

    private static final String TAG = "EditClientPictureFragment";

    /**
     * The adapter holds this same list instance, so appending here and then calling
     * notifyDataSetChanged is the only way rows appear.
     */
    private List<Picture> pictures;

    /**
     * Taken from the inflated view and used later by Glide inside the adapter and its click
     * lambdas.
     */
    private Context context;

    /**
     * Switches between the picture grid and the expanded image; both click handlers call showNext
     * on it.
     */
    private ViewSwitcher container;
    private ImageView expandedImage;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_client_picture, container, false);

        context = view.getContext();


        this.container = view.findViewById(R.id.container);
        RecyclerView listPicture = view.findViewById(R.id.listPicture);
        expandedImage = view.findViewById(R.id.expanded_image);
        expandedImage.setOnClickListener((_view) -> {
            this.container.showNext();
        });

        pictures = new ArrayList<>();
        // Stays 0 when there is no arguments bundle, and Bundle.getLong also yields 0 for a
        // missing key, so 0 is then sent as the client id.
        long argumentIdClient = 0;
        Bundle bundle = getArguments();
        if (bundle != null) argumentIdClient = bundle.getLong("CLIENT");

        // The column count comes from an integer resource, so it can differ between resource
        // configurations.
        listPicture.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_client_pictures)));
        AdapterListPicture adapterListPicture = new AdapterListPicture(pictures);
        listPicture.setAdapter(adapterListPicture);

        // If getJSONArray or getString throws for any entry, the catch skips notifyDataSetChanged.
        // Entries already appended stay in the list but are not shown until a later change
        // notification.
        new ApiFulleAppsAsyncTask(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray list = response.getJSONArray("list");


                    for(int i = 0; i < list.length(); i++) {
                        JSONObject jsonObject = list.getJSONObject(i);

                        // Copies the entry's "picture" JSON array into a plain String array; an
                        // entry with an empty array yields a zero-length array.
                        String[] UrlPicture = new String[jsonObject.getJSONArray("picture").length()];
                        for(int z = 0; z < jsonObject.getJSONArray("picture").length(); z++)
                            UrlPicture[z] = jsonObject.getJSONArray("picture").getString(z);

                        Picture myPict = new Picture(jsonObject.getString("date"), jsonObject.getString("n_document"), UrlPicture);
                        pictures.add(myPict);
                    }
                    adapterListPicture.notifyDataSetChanged();
                } catch(JSONException ignored) {}
            }

            // Failures are ignored, so the grid simply stays empty.
            @Override
            public void onError() {

            }
        }.executeRoutine(new ApiFulleApps(context).getClientPictures(argumentIdClient), null);

        return view;
    }


    private static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView picture;
        private final TextView date, nTicket;

        public ViewHolder(View itemView) {
            super(itemView);

            picture = itemView.findViewById(R.id.picture);
            date = itemView.findViewById(R.id.date);
            nTicket = itemView.findViewById(R.id.n_ticket);
        }
    }

    private static class Picture {

        private final String UrlPicture[];
        private final String date;
        private final String ticket;


        public Picture(String date, String ticket, String[] UrlPicture) {
            this.date = date;
            this.ticket = ticket;
            this.UrlPicture = UrlPicture;
        }
    }

    private class AdapterListPicture extends RecyclerView.Adapter<ViewHolder> {

        private final List<Picture> pictures;

        public AdapterListPicture (List<Picture> pictures){
            this.pictures = pictures;
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_client_picture, parent, false);
            return new ViewHolder(v);
        }

        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The position is read once from the holder and captured by the click lambda below,
            // which reads the list again at that position when tapped.
            int pos = holder.getAdapterPosition();
            Debug.d(TAG, pictures.get(pos).UrlPicture[0]);
            // The thumbnail is the entry's first URL, appended as the url query parameter of the
            // image redirect endpoint and scaled with fitCenter.
            Glide.with(context)
                    .load("http://pos.example/image_redirect.php?url=" + pictures.get(pos).UrlPicture[0])
                    .apply(RequestOptions.fitCenterTransform())
                    .into(holder.picture);
            holder.nTicket.setText(pictures.get(pos).ticket);
            holder.date.setText(Tools.frenchTime(pictures.get(pos).date));
            // The tap loads the URL at index 3 of the entry's array into the shared expanded
            // image, then advances the switcher so that image becomes visible.
            holder.picture.setOnClickListener((View view) -> {
                String picture = pictures.get(pos).UrlPicture[3];

                Glide.with(context).load("http://pos.example/image_redirect.php?url=" + picture).into(expandedImage);
                container.showNext();
            });
        }


        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }

}
